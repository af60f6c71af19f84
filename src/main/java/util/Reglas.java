/*
 * Builds rule-definition XML strings from form-style string arguments, with each method making its
 * own DOM document, serializing it with a JAXP Transformer and restoring the `Q="&"` qualifiers
 * that the serializer escapes. GeneraXML and GeneraXMLGYG return a complete Heading/Message
 * document whose Profile holds up to two Rule elements: rule 0001 for amount, day, count, merchant
 * and entry-mode conditions, and rule 0002 for an hour window. GeneraRegla1 and GeneraRegla2 build
 * those same two rules as standalone fragments without an XML declaration. The methods share no
 * state and need no call order. Empty strings mean "not set", and activo must be exactly "1"
 * before any rule is produced.
 */
package util;

import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Has no fields, so each call depends only on its arguments and the current clock, and one
 * instance can serve any number of calls.
 */
public class Reglas {		
	
	/**
	 * Returns the full message for one FIID and prefix: a Message stamped with the current date
	 * and time, then User, FIID, Prefix and a Profile holding rule 0001 and/or rule 0002,
	 * depending on which arguments are non-empty. Every String argument that the chosen path reads
	 * must be non-null, or a NullPointerException escapes. Retl_ID and Sic in rule 0001 follow
	 * gir, and both are literal values in rule 0002.
	 */
	public String GeneraXML(String fiid, String user, String prefijo, String activo, String montoxml, String daysxml, String transdiaxml, String afiliacionxml, String horai1, String horaf1, String modo, String comercio, String tipotrans, String giroxml, String gir) throws Exception
	{
		String xmlString = "";
			try {
		    // Creating the XML document
		      Date todayXML = new Date();
		      // Both stamps are formatted from the same Date, so Date (yyMMdd) and Time (HHmmss)
		      // describe one instant in the JVM's default time zone, even when a call runs across
		      // midnight.
		      DateFormat formatterXML = new SimpleDateFormat("yyMMdd");
		      String fechaXML = formatterXML.format(todayXML);
		      DateFormat formatterHoraXML = new SimpleDateFormat("HHmmss");
		      String horaXML = formatterHoraXML.format(todayXML);
		      
		      // A new factory and builder are made on every call, so no parser or document state
		      // carries over between messages.
		      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				DocumentBuilder docBuilder = factory.newDocumentBuilder();
		      Document doc = docBuilder.newDocument();
		      // The elements are created top-down but attached bottom-up at the end: Profile goes
		      // into Message, Message into Heading, and Heading becomes the document root only
		      // after all rules are filled.
		      Element heading = doc.createElement("Heading");
		      Element message = doc.createElement("Message");
		      message.setAttribute("type", "Rqst");
		      message.setAttribute("Proc_cde", "Change");
		      message.setAttribute("Date", fechaXML);
		      message.setAttribute("Time", horaXML);
		      message.setAttribute("Seq_Num", "0001");
		      Element userElement = doc.createElement("User");
		      userElement.setAttribute("Id", "1");
		      userElement.setAttribute("Term", user);
		      message.appendChild(userElement);
		      Element fiidElement = doc.createElement("FIID");
		      // Only this attribute is upper-cased; the Grp names built later concatenate fiid as
		      // passed, so fiid "abc" gives FIID Val "ABC" but Grp "abc_0020_12".
		      fiidElement.setAttribute("Val", fiid.toUpperCase());
		      message.appendChild(fiidElement);
		      Element prefix = doc.createElement("Prefix");
		      prefix.setAttribute("Val", prefijo);
		      // The length is always written as 16, whatever the actual length of prefijo.
		      prefix.setAttribute("Lgth", "16");
		      message.appendChild(prefix);
		      Element profile = doc.createElement("Profile");
		      profile.setAttribute("Val", "0020");
		      // Only the exact string "1" enables rules; any other value skips both, and the
		      // Profile below is still appended with no children, so the result is a message with
		      // an empty Profile.
		      if(activo.equals("1")){ 	    	  
		    	  // Rule 0001 opens when any of amount, days (two or more characters), count,
		    	  // merchant category or affiliation is present. tipotrans, modo and comercio only
		    	  // add conditions to a rule opened by one of those; on their own they produce
		    	  // nothing. An amount or count of "0" still opens the rule, but that condition is
		    	  // then left out.
		    	  if((montoxml.length()>=1) || (daysxml.length()>=2)|| (transdiaxml.length()>=1) || giroxml.length() != 0 || afiliacionxml.length() != 0){ 
		    		  // Children of Query are appended in a fixed order whatever the argument
		    		  // order: Retl_ID, Sic, tc, Entry_MDE, Amt, Days, Cnt, Ecom. Resp_cde is
		    		  // attached before Query, so it always comes first in the Rule.
		    		  Element ruleD = doc.createElement("Rule");
		    		  ruleD.setAttribute("Val", "0001");
		    		  Element respD = doc.createElement("Resp_cde");
		    		  respD.setAttribute("POS", "094");
		    		  ruleD.appendChild(respD);
		    		  Element queryD = doc.createElement("Query");
		    		   		    		  
		    		  // In this method the affiliation always goes in literally as Val;
		    		  // GeneraXMLGYG writes it as a Grp name instead.
		    		  if(afiliacionxml.length() != 0){
		    			  Element retl = doc.createElement("Retl_ID");
		    			  retl.setAttribute("Q", "+");
			    		  retl.setAttribute("Val", afiliacionxml);
			    		  queryD.appendChild(retl);
			    		  }  		    		  
		    		  
		    		  if(giroxml.length() != 0){ 		    		  
		    			  // gir must be exactly "G" to get a group reference. The Grp name joins
		    			  // fiid, the fixed "_0020_" that matches the Profile Val, and giroxml, so
		    			  // fiid "abc" with giro "12" gives "abc_0020_12". Any other gir,
		    			  // including an empty one, writes giroxml as a literal Val.
		    			  if(gir.equals("G")){
		    				  Element sic = doc.createElement("Sic");
			    			  sic.setAttribute("Q", "+");  
			    			  sic.setAttribute("Grp", fiid+"_0020_"+giroxml);  
			    			  queryD.appendChild(sic); 
		    			  }
		    			  else {
			    			  Element sic = doc.createElement("Sic");
				    		  sic.setAttribute("Val", giroxml);
				    		  sic.setAttribute("Q", "+");  
				    		  queryD.appendChild(sic);
		    			  }		  
		    		  }        
		    		  
		    		  // The transaction type is copied as given; there is no check of its content.
		    		  if(tipotrans.length() != 0){
		    			  Element tc = doc.createElement("tc");
		    			  tc.setAttribute("Val", tipotrans);
		    			  tc.setAttribute("Q", "+");
		    			  queryD.appendChild(tc);
	    			  }
		    		  
		    		  // modo is read by containment, not by position. Each digit 1 to 8 found
		    		  // anywhere adds one Entry_MDE with its mapped code and Q "&". A repeated
		    		  // digit adds one element, and other characters are ignored. The output
		    		  // follows digit order, so modo "73" gives Val "05" and then Val "80".
		    		  if(modo.length() != 0){
		    			  if(modo.indexOf("1") != -1){
		    				  Element mde = doc.createElement("Entry_MDE");
		    				  mde.setAttribute("Val", "02");
		    				  mde.setAttribute("Q", "&");
		    				  queryD.appendChild(mde);	
		    			  }		    			 
		    			  if(modo.indexOf("2") != -1){
		    				  Element mde = doc.createElement("Entry_MDE");
		    				  mde.setAttribute("Val", "90");
		    				  mde.setAttribute("Q", "&");
		    				  queryD.appendChild(mde);	
		    			  }
		    			  if(modo.indexOf("3") != -1){
		    				  Element mde = doc.createElement("Entry_MDE");
		    				  mde.setAttribute("Val", "05");
		    				  mde.setAttribute("Q", "&");
		    				  queryD.appendChild(mde);	
		    			  }
		    			  if(modo.indexOf("4") != -1){
		    				  Element mde = doc.createElement("Entry_MDE");
		    				  mde.setAttribute("Val", "95");
		    				  mde.setAttribute("Q", "&");
		    				  queryD.appendChild(mde);	
		    			  }
		    			  if(modo.indexOf("5") != -1){
		    				  Element mde = doc.createElement("Entry_MDE");
		    				  mde.setAttribute("Val", "01");
		    				  mde.setAttribute("Q", "&");
		    				  queryD.appendChild(mde);	
		    			  }
		    			  if(modo.indexOf("6") != -1){
		    				  Element mde = doc.createElement("Entry_MDE");
		    				  mde.setAttribute("Val", "81");
		    				  mde.setAttribute("Q", "&");
		    				  queryD.appendChild(mde);	
		    			  }
		    			  if(modo.indexOf("7") != -1){
		    				  Element mde = doc.createElement("Entry_MDE");
		    				  mde.setAttribute("Val", "80");
		    				  mde.setAttribute("Q", "&");
		    				  queryD.appendChild(mde);	
		    			  }
		    			  if(modo.indexOf("8") != -1){
		    				  Element mde = doc.createElement("Entry_MDE");
		    				  mde.setAttribute("Val", "00");
		    				  mde.setAttribute("Q", "&");
		    				  queryD.appendChild(mde);	
		    			  }
		    		  }
		    		  		    		  	    		  	    		  
		    		  // "0" means no amount condition, so no Amt is written. Any other non-empty
		    		  // value gets "00" appended as text with no parsing, so "150" becomes Val
		    		  // "15000" and a non-numeric value passes through unchanged.
		    		  if(montoxml.equals("0")){		    		  
		    			  montoxml ="";		    				  			    		  
		    		  }
		    		  else
		    		  {
		    			  if(montoxml.length()>=1){
		    				  Element Amt = doc.createElement("Amt");
		    				  Amt.setAttribute("Id", "0001");
		    				  Amt.setAttribute("Val", montoxml+"00");
		    				  Amt.setAttribute("Q", "Gt");
		    				  Amt.setAttribute("Period", "D");
		    				  queryD.appendChild(Amt);
		    			  }
		    		  }
		    		 
		    		  // The first character is dropped and the rest becomes the value, so "x30"
		    		  // gives Days Val "30". A value shorter than two characters writes nothing
		    		  // and, as the condition above shows, does not open the rule.
		    		  if(daysxml.length()>=2){
		    			  Element days = doc.createElement("Days");
		    			  days.setAttribute("Val", daysxml.substring(1));
		    			  queryD.appendChild(days);
		    		  }
		    		   		    		  
		    		  // As with the amount, "0" suppresses the condition. Otherwise the count is
		    		  // written as given, so "5" gives Cnt Val "5" with a daily period and Q "Gt",
		    		  // with no "00" suffix.
		    		  if(transdiaxml.equals("0")){		    		  
		    			  transdiaxml ="";		    				  			    		  
		    		  }
		    		  else
		    		  {
		    		  if(transdiaxml.length()>=1){
		    				  Element cnt = doc.createElement("Cnt");
		    				  cnt.setAttribute("Id", "0001");
		    				  cnt.setAttribute("Val", transdiaxml);
		    				  cnt.setAttribute("Period", "D");
		    				  cnt.setAttribute("Q", "Gt");
		    				  queryD.appendChild(cnt);  				  
		    		  }		    		  
		    		  }
		    		  
		    		  // Each of the digits 5, 6 and 7 found in comercio adds an Ecom with that
		    		  // same digit, in that order, and other characters are ignored; "75" gives
		    		  // Ecom 5 and then Ecom 7.
		    		  if(comercio.length() != 0){
					  if(comercio.indexOf("5")!=-1){
				    		 Element ecom = doc.createElement("Ecom");
				    		 ecom.setAttribute("Val", "5");
				    		 queryD.appendChild(ecom);
				    	}
				    	if(comercio.indexOf("6")!=-1){
				    		 Element ecom = doc.createElement("Ecom");
				    		 ecom.setAttribute("Val", "6");
				    		 queryD.appendChild(ecom);
				    	}
				    	if(comercio.indexOf("7")!=-1){
				    		 Element ecom = doc.createElement("Ecom");
				    		 ecom.setAttribute("Val", "7");
				    		 queryD.appendChild(ecom);
				    	}
		    		  }
					
					// Query is attached only after all its children are added, and the whole rule
					// goes into Profile ahead of rule 0002, so rule 0001 always comes first when
					// both exist.
					ruleD.appendChild(queryD);
		    		profile.appendChild(ruleD);	   		  	    	
		    	  }
		    	
		    	  
		    	  // The hour rule is skipped only when either hour string has exactly one
		    	  // character. An empty or non-numeric hour passes this check and reaches
		    	  // Integer.parseInt, whose NumberFormatException escapes the method.
		    	  if(horai1.length()==1 || horaf1.length()==1){}
			    	else  
			    	{
			    		// Rule 0002 is independent of rule 0001, so with activo "1" and only the
			    		// two hours set, the Profile holds rule 0002 alone.
			    		Element rule2 = doc.createElement("Rule");
		    			rule2.setAttribute("Val", "0002");
		    			Element resp2 = doc.createElement("Resp_cde");
		    			resp2.setAttribute("POS", "087");
		    			rule2.appendChild(resp2);	    		  
		    		  Element query2 = doc.createElement("Query");	    		  
		    		  
		    		 // Query gets Q "*" only when the start hour is numerically greater than the
		    		 // end hour. For example, horai1 "2200" and horaf1 "0600" give Q "*", while
		    		 // "0800" to "2000" leaves Query without a Q.
		    		 if(Integer.parseInt(horai1) > Integer.parseInt(horaf1) ){			  
		    		    query2.setAttribute("Q", "*");			    		   
			    	  }
		    		  	    		  		    		  		    		  	    		 	    		 
		    		  // Unlike rule 0001, this rule writes Retl_ID and Sic as literal Val
		    		  // attributes, with no Grp form here.
		    		  if(afiliacionxml.length() != 0){
		    			  Element retl2 = doc.createElement("Retl_ID");
		    			  retl2.setAttribute("Q", "+"); 
		    			  retl2.setAttribute("Val", afiliacionxml);
		    			  query2.appendChild(retl2);
		    		  }
		    		
		    		  if(giroxml.length() != 0){
		    			  Element sic = doc.createElement("Sic");
		    			  sic.setAttribute("Val", giroxml);
		    			  sic.setAttribute("Q", "+"); 
		    			  query2.appendChild(sic);	   			  
		    		  }
		    		  	    		  		    		  	    		  
		    		  if(tipotrans.length() != 0){
		    			  Element tc = doc.createElement("tc");
		    			  tc.setAttribute("Val", tipotrans);
		    			  tc.setAttribute("Q", "+");
		    			  query2.appendChild(tc);
	    			  }	    		  
		    		  
		    	    		  // Same digit-to-code table as rule 0001, so both rules list the same
		    	    		  // entry modes in the same order.
		    	    		  if(modo.length() != 0){
		    	    			  if(modo.indexOf("1") != -1){
		    	    				  Element mde = doc.createElement("Entry_MDE");
		    	    				  mde.setAttribute("Val", "02");
		    	    				  mde.setAttribute("Q", "&");
		    	    				  query2.appendChild(mde);	
		    	    			  }
		    	    			 
		    	    			  if(modo.indexOf("2") != -1){
		    	    				  Element mde = doc.createElement("Entry_MDE");
		    	    				  mde.setAttribute("Val", "90");
		    	    				  mde.setAttribute("Q", "&");
		    	    				  query2.appendChild(mde);	
		    	    			  }
		    	    			  if(modo.indexOf("3") != -1){
		    	    				  Element mde = doc.createElement("Entry_MDE");
		    	    				  mde.setAttribute("Val", "05");
		    	    				  mde.setAttribute("Q", "&");
		    	    				  query2.appendChild(mde);	
		    	    			  }
		    	    			  if(modo.indexOf("4") != -1){
		    	    				  Element mde = doc.createElement("Entry_MDE");
		    	    				  mde.setAttribute("Val", "95");
		    	    				  mde.setAttribute("Q", "&");
		    	    				  query2.appendChild(mde);	
		    	    			  }
		    	    			  if(modo.indexOf("5") != -1){
		    	    				  Element mde = doc.createElement("Entry_MDE");
		    	    				  mde.setAttribute("Val", "01");
		    	    				  mde.setAttribute("Q", "&");
		    	    				  query2.appendChild(mde);	
		    	    			  }
		    	    			  if(modo.indexOf("6") != -1){
		    	    				  Element mde = doc.createElement("Entry_MDE");
		    	    				  mde.setAttribute("Val", "81");
		    	    				  mde.setAttribute("Q", "&");
		    	    				  query2.appendChild(mde);	
		    	    			  }
		    	    			  if(modo.indexOf("7") != -1){
		    	    				  Element mde = doc.createElement("Entry_MDE");
		    	    				  mde.setAttribute("Val", "80");
		    	    				  mde.setAttribute("Q", "&");
		    	    				  query2.appendChild(mde);	
		    	    			  }
		    	    			  if(modo.indexOf("8") != -1){
		    	    				  Element mde = doc.createElement("Entry_MDE");
		    	    				  mde.setAttribute("Val", "00");
		    	    				  mde.setAttribute("Q", "&");
		    	    				  query2.appendChild(mde);	
		    	    			  }

		    	    		  }
		    	    		 		    	    		 
		    	    		 // The LT bound always gets the smaller hour and the GT bound the
		    	    		 // larger one, keeping the original strings so leading zeros survive.
		    	    		 // With "2200" and "0600", LT is "0600" and GT is "2200". When the two
		    	    		 // hours are numerically equal, LT takes horaf1 and GT takes horai1.
		    	    		 Element horauno = doc.createElement("TIME");
		    	    		 if(Integer.parseInt(horai1) < Integer.parseInt(horaf1) ){
			    	    		 horauno.setAttribute("Val", horai1);
						     }
			    	    	 else
			    	    	 {
			    	    		 horauno.setAttribute("Val", horaf1);
			    	    	 }
						    	
						    	horauno.setAttribute("Q", "LT");	
						    	query2.appendChild(horauno);	
						    					    			    	
					    	 // This comparison is the mirror of the one above, so the two TIME
					    	 // values are always the two input strings, never the same string
					    	 // twice unless they are equal.
					    	 Element horados = doc.createElement("TIME");	
						     if(Integer.parseInt(horaf1) > Integer.parseInt(horai1)){
						    	 horados.setAttribute("Val", horaf1);
						     }			    		 
						     else
						     {
						    	horados.setAttribute("Val", horai1);
						     }			    	
							    	 			    				    	
							 horados.setAttribute("Q", "GT");	
							 query2.appendChild(horados);	
						    			    	
			    		 rule2.appendChild(query2);		    	  
			    		 profile.appendChild(rule2);
			    	} 
				}
		      // Profile is always appended, even when empty, and after User, FIID and Prefix,
		      // which fixes the order of Message's children.
		      message.appendChild(profile);
		      heading.appendChild(message);
        	  doc.appendChild(heading);		      	  
		      // The Transformer is a plain identity copy with no output properties set, so the
		      // serialized text carries the default XML declaration and no indentation is
		      // requested.
		      TransformerFactory transfac = TransformerFactory.newInstance();
		      Transformer trans = transfac.newTransformer();
		      StringWriter sw = new StringWriter();
		      StreamResult result = new StreamResult(sw);
		      DOMSource source = new DOMSource(doc);
		      trans.transform(source,result);
		      // The serializer escapes "&" in attribute values as "&amp;". This turns back to a
		      // bare "&" only the Q attributes whose whole value is "&"; an "&" in any other
		      // attribute stays escaped. The returned string keeps the XML declaration.
		      xmlString = sw.toString().replace(" Q=\"&amp;\"", " Q=\"&\"");
			}
			catch (Exception e) {
				// Any parsing, DOM or transform exception is rethrown unchanged, so a caller
				// either gets the finished string or an exception, never a partial document.
				throw e;
			}
		return xmlString;
		}
	
	/**
	 * Builds the same message layout and rule conditions as GeneraXML, except that Retl_ID and Sic
	 * are always written as Grp names of the form fiid + "_0020_" + value in both rules. Non-null
	 * arguments are needed wherever they are read, and hour strings of length other than one must
	 * parse as integers.
	 */
	public String GeneraXMLGYG(String fiid, String user, String prefijo, String activo, String montoxml, String daysxml, String transdiaxml, String afiliacionxml, String horai1, String horaf1, String modo, String comercio, String tipotrans, String giroxml, String gir) throws Exception
	{
		String xmlString = "";
		try {
	    // Creating the XML document
	      Date todayXML = new Date();
	      // Date and Time come from one Date instance, formatted in the JVM's default time zone,
	      // so the two stamps agree.
	      DateFormat formatterXML = new SimpleDateFormat("yyMMdd");
	      String fechaXML = formatterXML.format(todayXML);
	      DateFormat formatterHoraXML = new SimpleDateFormat("HHmmss");
	      String horaXML = formatterHoraXML.format(todayXML);
	      
	      DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder docBuilder = factory.newDocumentBuilder();
	      Document doc = docBuilder.newDocument();
	      Element heading = doc.createElement("Heading");
	      Element message = doc.createElement("Message");
	      message.setAttribute("type", "Rqst");
	      message.setAttribute("Proc_cde", "Change");
	      message.setAttribute("Date", fechaXML);
	      message.setAttribute("Time", horaXML);
	      message.setAttribute("Seq_Num", "0001");
	      Element userElement = doc.createElement("User");
	      userElement.setAttribute("Id", "1");
	      userElement.setAttribute("Term", user);
	      message.appendChild(userElement);
	      Element fiidElement = doc.createElement("FIID");
	      // Upper-cased here only; the Grp names below use fiid exactly as passed.
	      fiidElement.setAttribute("Val", fiid.toUpperCase());
	      message.appendChild(fiidElement);
	      Element prefix = doc.createElement("Prefix");
	      prefix.setAttribute("Val", prefijo);
	      prefix.setAttribute("Lgth", "16");
	      message.appendChild(prefix);
	      Element profile = doc.createElement("Profile");
	      profile.setAttribute("Val", "0020");
	      // Only activo "1" yields rules; otherwise the message carries an empty Profile.
	      if(activo.equals("1")){
	    	  
	    	  // Same opening condition as GeneraXML: affiliation or merchant category alone is
	    	  // enough to open rule 0001, while type, mode and channel only refine it.
	    	  if((montoxml.length()>=1) || (daysxml.length()>=2)|| (transdiaxml.length()>=1) || giroxml.length() != 0 || afiliacionxml.length() != 0){ 
	    		  Element ruleD = doc.createElement("Rule");
	    		  ruleD.setAttribute("Val", "0001");
	    		  Element respD = doc.createElement("Resp_cde");
	    		  respD.setAttribute("POS", "094");
	    		  ruleD.appendChild(respD);
	    		  Element queryD = doc.createElement("Query");
	    		   		    		  
	    		  if(afiliacionxml.length() != 0){
	    			  Element retl = doc.createElement("Retl_ID");
	    			  retl.setAttribute("Q", "+");
	    			  // The affiliation becomes a group name rather than a value, for example fiid
	    			  // "abc" with affiliation "77" gives Grp "abc_0020_77".
	    			  retl.setAttribute("Grp", fiid+"_0020_"+afiliacionxml);
		    		  queryD.appendChild(retl);
		    		  }  		    		  
	    		  
	    		  // Here the merchant category is always a group reference, so no Val form of Sic
	    		  // is produced.
	    		  if(giroxml.length() != 0){ 		    		  
	    			  Element sic = doc.createElement("Sic");
	    			  sic.setAttribute("Q", "+");
	    			  sic.setAttribute("Grp", fiid+"_0020_"+giroxml); 
		    		  queryD.appendChild(sic);
	    	    		  		  
	    		  }        
	    		  
	    		  if(tipotrans.length() != 0){
	    			  Element tc = doc.createElement("tc");
	    			  tc.setAttribute("Val", tipotrans);
	    			  tc.setAttribute("Q", "+");
	    			  queryD.appendChild(tc);
    			  }
	    		  
	    		  // Each digit 1 to 8 present in modo adds its mapped Entry_MDE once, in digit
	    		  // order, with Q "&" restored after serialization.
	    		  if(modo.length() != 0){
	    			  if(modo.indexOf("1") != -1){
	    				  Element mde = doc.createElement("Entry_MDE");
	    				  mde.setAttribute("Val", "02");
	    				  mde.setAttribute("Q", "&");
	    				  queryD.appendChild(mde);	
	    			  }
	    			
	    			  if(modo.indexOf("2") != -1){
	    				  Element mde = doc.createElement("Entry_MDE");
	    				  mde.setAttribute("Val", "90");
	    				  mde.setAttribute("Q", "&");
	    				  queryD.appendChild(mde);	
	    			  }
	    			  if(modo.indexOf("3") != -1){
	    				  Element mde = doc.createElement("Entry_MDE");
	    				  mde.setAttribute("Val", "05");
	    				  mde.setAttribute("Q", "&");
	    				  queryD.appendChild(mde);	
	    			  }
	    			  if(modo.indexOf("4") != -1){
	    				  Element mde = doc.createElement("Entry_MDE");
	    				  mde.setAttribute("Val", "95");
	    				  mde.setAttribute("Q", "&");
	    				  queryD.appendChild(mde);	
	    			  }
	    			  if(modo.indexOf("5") != -1){
	    				  Element mde = doc.createElement("Entry_MDE");
	    				  mde.setAttribute("Val", "01");
	    				  mde.setAttribute("Q", "&");
	    				  queryD.appendChild(mde);	
	    			  }
	    			  if(modo.indexOf("6") != -1){
	    				  Element mde = doc.createElement("Entry_MDE");
	    				  mde.setAttribute("Val", "81");
	    				  mde.setAttribute("Q", "&");
	    				  queryD.appendChild(mde);	
	    			  }
	    			  if(modo.indexOf("7") != -1){
	    				  Element mde = doc.createElement("Entry_MDE");
	    				  mde.setAttribute("Val", "80");
	    				  mde.setAttribute("Q", "&");
	    				  queryD.appendChild(mde);	
	    			  }
	    			  if(modo.indexOf("8") != -1){
	    				  Element mde = doc.createElement("Entry_MDE");
	    				  mde.setAttribute("Val", "00");
	    				  mde.setAttribute("Q", "&");
	    				  queryD.appendChild(mde);	
	    			  }
	    		  }
	    		  		    		  	    		  	    		  
	    		  // "0" writes no Amt; any other value gets "00" appended as text, so "40" becomes
	    		  // "4000".
	    		  if(montoxml.equals("0")){		    		  
	    			  montoxml ="";		    				  			    		  
	    		  }
	    		  else
	    		  {
	    			  if(montoxml.length()>=1){
	    				  Element Amt = doc.createElement("Amt");
	    				  Amt.setAttribute("Id", "0001");
	    				  Amt.setAttribute("Val", montoxml+"00");
	    				  Amt.setAttribute("Q", "Gt");
	    				  Amt.setAttribute("Period", "D");
	    				  queryD.appendChild(Amt);
	    			  }
	    		  }	
	    		 
	    		  // Drops the first character; fewer than two characters writes no Days.
	    		  if(daysxml.length()>=2){
	    			  Element days = doc.createElement("Days");
	    			  days.setAttribute("Val", daysxml.substring(1));
	    			  queryD.appendChild(days);
	    		  }
	    		   		    		  
	    		  // "0" writes no Cnt; otherwise the count is copied unchanged.
	    		  if(transdiaxml.equals("0")){		    		  
	    			  transdiaxml ="";		    				  			    		  
	    		  }
	    		  else
	    		  {
	    		  if(transdiaxml.length()>=1){
	    				  Element cnt = doc.createElement("Cnt");
	    				  cnt.setAttribute("Id", "0001");
	    				  cnt.setAttribute("Val", transdiaxml);
	    				  cnt.setAttribute("Period", "D");
	    				  cnt.setAttribute("Q", "Gt");
	    				  queryD.appendChild(cnt);  				  
	    		  }		    		  
	    		  }
	    		  
	    		  // Digits 5, 6 and 7 in comercio each add one Ecom carrying that digit.
	    		  if(comercio.length() != 0){
				  if(comercio.indexOf("5")!=-1){
			    		 Element ecom = doc.createElement("Ecom");
			    		 ecom.setAttribute("Val", "5");
			    		 queryD.appendChild(ecom);
			    	}
			    	if(comercio.indexOf("6")!=-1){
			    		 Element ecom = doc.createElement("Ecom");
			    		 ecom.setAttribute("Val", "6");
			    		 queryD.appendChild(ecom);
			    	}
			    	if(comercio.indexOf("7")!=-1){
			    		 Element ecom = doc.createElement("Ecom");
			    		 ecom.setAttribute("Val", "7");
			    		 queryD.appendChild(ecom);
			    	}
	    		  }
	    		  
				ruleD.appendChild(queryD);
	    		profile.appendChild(ruleD);	   		  	    	
	    	  }
	    	    
	    	  // Exactly one character in either hour skips rule 0002; empty or non-numeric hours
	    	  // instead throw NumberFormatException from the parse calls below.
	    	  if(horai1.length()==1 || horaf1.length()==1){}
		    	else  
		    	{
		    		Element rule2 = doc.createElement("Rule");
	    			rule2.setAttribute("Val", "0002");
	    			Element resp2 = doc.createElement("Resp_cde");
	    			resp2.setAttribute("POS", "087");
	    			rule2.appendChild(resp2);	    		  
	    		  Element query2 = doc.createElement("Query");	    		  
	    		  
	    		 // Q "*" marks a start hour greater than the end hour, such as "2300" to "0500".
	    		 if(Integer.parseInt(horai1) > Integer.parseInt(horaf1) ){			  
	    		    query2.setAttribute("Q", "*");			    		   
		    	  }
	    		  	    		  		    		  		    		  	    		 	    		 
	    		  // Rule 0002 also uses group names, matching rule 0001 in this method.
	    		  if(afiliacionxml.length() != 0){
	    			  Element retl = doc.createElement("Retl_ID");
	    			  retl.setAttribute("Q", "+");
	    			  retl.setAttribute("Grp", fiid+"_0020_"+afiliacionxml);
	    			  query2.appendChild(retl);
	    		  }
	    		
	    		  if(giroxml.length() != 0){
	    			  Element sic = doc.createElement("Sic");
	    			  sic.setAttribute("Q", "+");  
	    			  sic.setAttribute("Grp", fiid+"_0020_"+giroxml); 
	    			  query2.appendChild(sic);	   			  
	    		  }
	    		  	    		  		    		  	    		  
	    		  if(tipotrans.length() != 0){
	    			  Element tc = doc.createElement("tc");
	    			  tc.setAttribute("Val", tipotrans);
	    			  tc.setAttribute("Q", "+");
	    			  query2.appendChild(tc);
    			  }	    		  
	    		  
	    	    		  if(modo.length() != 0){
	    	    			  if(modo.indexOf("1") != -1){
	    	    				  Element mde = doc.createElement("Entry_MDE");
	    	    				  mde.setAttribute("Val", "02");
	    	    				  mde.setAttribute("Q", "&");
	    	    				  query2.appendChild(mde);	
	    	    			  }
	    	    			 
	    	    			  if(modo.indexOf("2") != -1){
	    	    				  Element mde = doc.createElement("Entry_MDE");
	    	    				  mde.setAttribute("Val", "90");
	    	    				  mde.setAttribute("Q", "&");
	    	    				  query2.appendChild(mde);	
	    	    			  }
	    	    			  if(modo.indexOf("3") != -1){
	    	    				  Element mde = doc.createElement("Entry_MDE");
	    	    				  mde.setAttribute("Val", "05");
	    	    				  mde.setAttribute("Q", "&");
	    	    				  query2.appendChild(mde);	
	    	    			  }
	    	    			  if(modo.indexOf("4") != -1){
	    	    				  Element mde = doc.createElement("Entry_MDE");
	    	    				  mde.setAttribute("Val", "95");
	    	    				  mde.setAttribute("Q", "&");
	    	    				  query2.appendChild(mde);	
	    	    			  }
	    	    			  if(modo.indexOf("5") != -1){
	    	    				  Element mde = doc.createElement("Entry_MDE");
	    	    				  mde.setAttribute("Val", "01");
	    	    				  mde.setAttribute("Q", "&");
	    	    				  query2.appendChild(mde);	
	    	    			  }
	    	    			  if(modo.indexOf("6") != -1){
	    	    				  Element mde = doc.createElement("Entry_MDE");
	    	    				  mde.setAttribute("Val", "81");
	    	    				  mde.setAttribute("Q", "&");
	    	    				  query2.appendChild(mde);	
	    	    			  }
	    	    			  if(modo.indexOf("7") != -1){
	    	    				  Element mde = doc.createElement("Entry_MDE");
	    	    				  mde.setAttribute("Val", "80");
	    	    				  mde.setAttribute("Q", "&");
	    	    				  query2.appendChild(mde);	
	    	    			  }
	    	    			  if(modo.indexOf("8") != -1){
	    	    				  Element mde = doc.createElement("Entry_MDE");
	    	    				  mde.setAttribute("Val", "00");
	    	    				  mde.setAttribute("Q", "&");
	    	    				  query2.appendChild(mde);	
	    	    			  }

	    	    		  }
	    	    		 		    	    		 
	    	    		 // LT receives the smaller hour string and GT the larger, so "2300" and
	    	    		 // "0500" give LT "0500" and GT "2300".
	    	    		 Element horauno = doc.createElement("TIME");
	    	    		 if(Integer.parseInt(horai1) < Integer.parseInt(horaf1) ){
		    	    		 horauno.setAttribute("Val", horai1);
					     }
		    	    	 else
		    	    	 {
		    	    		 horauno.setAttribute("Val", horaf1);
		    	    	 }
					    	
					    	horauno.setAttribute("Q", "LT");	
					    	query2.appendChild(horauno);	
					    					    			    	
				    	 Element horados = doc.createElement("TIME");	
					     if(Integer.parseInt(horaf1) > Integer.parseInt(horai1)){
					    	 horados.setAttribute("Val", horaf1);
					     }			    		 
					     else
					     {
					    	horados.setAttribute("Val", horai1);
					     }			    	
						    	 			    				    	
						 horados.setAttribute("Q", "GT");	
						 query2.appendChild(horados);	
					    			    	
		    		 rule2.appendChild(query2);		    	  
		    		 profile.appendChild(rule2);
		    	} 
			}
	      // Profile is appended even without rules, after User, FIID and Prefix.
	      message.appendChild(profile);
	      heading.appendChild(message);
    	  doc.appendChild(heading);		      	  
	      TransformerFactory transfac = TransformerFactory.newInstance();
	      Transformer trans = transfac.newTransformer();
	      StringWriter sw = new StringWriter();
	      StreamResult result = new StreamResult(sw);
	      DOMSource source = new DOMSource(doc);
	      trans.transform(source,result);
	      // The Entry_MDE qualifiers are the only attributes set to "&" in this document, so they
	      // are what this replacement turns back; the XML declaration stays in front.
	      xmlString = sw.toString().replace(" Q=\"&amp;\"", " Q=\"&\"");
		}
		catch (Exception e) {
			// Exceptions are passed on unchanged, and no partial result is returned.
			throw e;
		}
	return xmlString;
	}
	
	/**
	 * Returns only the Rule 0001 element as text, without an XML declaration, or "" when activo is
	 * not "1" or no opening condition holds. afi and gir each choose, by being exactly "G",
	 * between a Grp name and a literal Val for Retl_ID and Sic. Unlike GeneraXML, an affiliation
	 * on its own does not open the rule here.
	 */
	public String GeneraRegla1(String activo, String montoxml, String daysxml, String transdiaxml, String afi, String afiliacionxml, String gir, String giroxml, String modo, String comercio, String tipotrans, String fiid) throws Exception
	{
		String xmlString = "";
		try{		
			if(activo.equals("1")){
		    	 // The opening condition lists amount, days of two or more characters, count and
		    	 // merchant category; afiliacionxml is not among them, so an affiliation alone
		    	 // returns "".
		    	 if((montoxml.length()>=1) || (daysxml.length()>=2)|| (transdiaxml.length()>=1) || giroxml.length() != 0){
			    	// The document is only built once a rule is known to be needed, so the ""
			    	// result costs no parser work.
			    	DocumentBuilderFactory factory1 = DocumentBuilderFactory.newInstance();
					DocumentBuilder docBuilder1 = factory1.newDocumentBuilder();
			    	Document docrule1 = docBuilder1.newDocument();
		    		  Element ruleD1 = docrule1.createElement("Rule");
		    		  ruleD1.setAttribute("Val", "0001");
		    		  Element respD1 = docrule1.createElement("Resp_cde");
		    		  respD1.setAttribute("POS", "094");
		    		  ruleD1.appendChild(respD1);
		    		  Element queryD1 = docrule1.createElement("Query");
		    		   		    		  
		    		  if(afiliacionxml.length() != 0){
		    			  Element retl1 = docrule1.createElement("Retl_ID");
		    			  retl1.setAttribute("Q", "+");
		    			  // afi "G" gives Grp, for example fiid "abc" and affiliation "77" give
		    			  // "abc_0020_77"; any other afi writes the affiliation as Val.
		    			  if(afi.equals("G")){
		    				  retl1.setAttribute("Grp", fiid+"_0020_"+afiliacionxml);
		    			  }
		    			  else
		    			  {
		    				  retl1.setAttribute("Val", afiliacionxml);
		    			  }
			    		  queryD1.appendChild(retl1);
			    	  }  		    		  		    		  
		    		  
		    		  if(giroxml.length() != 0){		
		    			  // gir "G" gives a Sic group name built the same way; any other gir gives
		    			  // a literal Val.
		    			  if(gir.equals("G")){
		    				  Element sic = docrule1.createElement("Sic");
			    			  sic.setAttribute("Q", "+");
			    			  sic.setAttribute("Grp", fiid+"_0020_"+giroxml);
				    		  queryD1.appendChild(sic);
		    			  }
		    			  else {
			    			  Element sic = docrule1.createElement("Sic");
				    		  sic.setAttribute("Val", giroxml);
				    		  sic.setAttribute("Q", "+");  
				    		  queryD1.appendChild(sic);
		    			  }		  
		    		  }        
		    		  
		    		  if(tipotrans.length() != 0){
		    			  Element tc = docrule1.createElement("tc");
		    			  tc.setAttribute("Val", tipotrans);
		    			  tc.setAttribute("Q", "+");
		    			  queryD1.appendChild(tc);
	    			  }		    		 
		    		  
		    		  // Digits 1 to 8 in modo each add one Entry_MDE in digit order; "21" gives
		    		  // Val "02" and then Val "90".
		    		  if(modo.length() != 0){
		    			  if(modo.indexOf("1") != -1){
		    				  Element mde = docrule1.createElement("Entry_MDE");
		    				  mde.setAttribute("Val", "02");
		    				  mde.setAttribute("Q", "&");
		    				  queryD1.appendChild(mde);	
		    			  }
		    			  if(modo.indexOf("2") != -1){
		    				  Element mde = docrule1.createElement("Entry_MDE");
		    				  mde.setAttribute("Val", "90");
		    				  mde.setAttribute("Q", "&");
		    				  queryD1.appendChild(mde);	
		    			  }
		    			  if(modo.indexOf("3") != -1){
		    				  Element mde = docrule1.createElement("Entry_MDE");
		    				  mde.setAttribute("Val", "05");
		    				  mde.setAttribute("Q", "&");
		    				  queryD1.appendChild(mde);	
		    			  }
		    			  if(modo.indexOf("4") != -1){
		    				  Element mde = docrule1.createElement("Entry_MDE");
		    				  mde.setAttribute("Val", "95");
		    				  mde.setAttribute("Q", "&");
		    				  queryD1.appendChild(mde);	
		    			  }
		    			  if(modo.indexOf("5") != -1){
		    				  Element mde = docrule1.createElement("Entry_MDE");
		    				  mde.setAttribute("Val", "01");
		    				  mde.setAttribute("Q", "&");
		    				  queryD1.appendChild(mde);	
		    			  }
		    			  if(modo.indexOf("6") != -1){
		    				  Element mde = docrule1.createElement("Entry_MDE");
		    				  mde.setAttribute("Val", "81");
		    				  mde.setAttribute("Q", "&");
		    				  queryD1.appendChild(mde);	
		    			  }
		    			  if(modo.indexOf("7") != -1){
		    				  Element mde = docrule1.createElement("Entry_MDE");
		    				  mde.setAttribute("Val", "80");
		    				  mde.setAttribute("Q", "&");
		    				  queryD1.appendChild(mde);	
		    			  }
		    			  if(modo.indexOf("8") != -1){
		    				  Element mde = docrule1.createElement("Entry_MDE");
		    				  mde.setAttribute("Val", "00");
		    				  mde.setAttribute("Q", "&");
		    				  queryD1.appendChild(mde);	
		    			  }		    			  		    			
		    		  }
		    		  		    		  	    		  	    		  
		    		  // "0" leaves the amount out; otherwise "00" is appended, so "250" becomes
		    		  // Val "25000".
		    		  if(montoxml.equals("0")){		    		  
		    			  montoxml ="";		    				  			    		  
		    		  }
		    		  else
		    		  {
		    			  if(montoxml.length()>=1){
		    				  Element Amt = docrule1.createElement("Amt");
		    				  Amt.setAttribute("Id", "0001");
		    				  Amt.setAttribute("Val", montoxml+"00");
		    				  Amt.setAttribute("Q", "Gt");
		    				  Amt.setAttribute("Period", "D");
		    				  queryD1.appendChild(Amt);
		    			  }
		    		  }
		    		 
		    		  // The first character is dropped, so "d7" gives Days Val "7".
		    		  if(daysxml.length()>=2){
		    			  Element days = docrule1.createElement("Days");
		    			  days.setAttribute("Val", daysxml.substring(1));
		    			  queryD1.appendChild(days);
		    		  }
		    		   		    		  
		    		  // "0" leaves the count out; otherwise it is written as given with a daily
		    		  // period.
		    		  if(transdiaxml.equals("0")){		    		  
		    			  transdiaxml ="";		    				  			    		  
		    		  }
		    		  else
		    		  {
		    		  if(transdiaxml.length()>=1){
		    				  Element cnt = docrule1.createElement("Cnt");
		    				  cnt.setAttribute("Id", "0001");
		    				  cnt.setAttribute("Val", transdiaxml);
		    				  cnt.setAttribute("Period", "D");
		    				  cnt.setAttribute("Q", "Gt");
		    				  queryD1.appendChild(cnt);  				  
		    		  }		    		  
		    		  }
		    		  
		    		  // Digits 5, 6 and 7 in comercio each add an Ecom with the same digit.
		    		  if(comercio.length() != 0){
					  if(comercio.indexOf("5")!=-1){
				    		 Element ecom = docrule1.createElement("Ecom");
				    		 ecom.setAttribute("Val", "5");
				    		 queryD1.appendChild(ecom);
				    	}
				    	if(comercio.indexOf("6")!=-1){
				    		 Element ecom = docrule1.createElement("Ecom");
				    		 ecom.setAttribute("Val", "6");
				    		 queryD1.appendChild(ecom);
				    	}
				    	if(comercio.indexOf("7")!=-1){
				    		 Element ecom = docrule1.createElement("Ecom");
				    		 ecom.setAttribute("Val", "7");
				    		 queryD1.appendChild(ecom);
				    	}
		    		  }   		    		
					  ruleD1.appendChild(queryD1);				 
					  // Rule is the document root, so the serialized text is just that element and
					  // its children, ready to be placed inside a larger message.
					  docrule1.appendChild(ruleD1);					 
					  TransformerFactory transfac1 = TransformerFactory.newInstance();
					  Transformer trans1 = transfac1.newTransformer();
					  StringWriter sw1 = new StringWriter();
					  StreamResult result1 = new StreamResult(sw1);
					  DOMSource source1 = new DOMSource(docrule1);
					  // The fragment is written without an XML declaration, whatever the serializer.
					  trans1.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
					  trans1.transform(source1,result1);
					  xmlString = sw1.toString();
					  // The unescape is limited to attributes whose whole value is "&", which here
					  // are the Entry_MDE qualifiers.
					  xmlString = xmlString.replace(" Q=\"&amp;\"", " Q=\"&\"");		  
		    	  }
		     }
		}
		catch (Exception e) {
			throw e;
		}
	return xmlString;
	}
	
	/**
	 * Returns only the Rule 0002 hour-window element as text without an XML declaration, or ""
	 * when activo is not "1" or either hour has exactly one character. Hours of any other length
	 * must parse as integers, or NumberFormatException escapes. afi and gir, each when exactly
	 * "G", turn Retl_ID and Sic into Grp names.
	 */
	public String GeneraRegla2(String activo, String afi, String afiliacionxml, String gir, String giroxml, String horai1, String horaf1, String fiid, String modo, String tipotrans) throws Exception	{
		String xmlString = "";
		try{
			if(activo.equals("1"))
			{	
				// A one-character hour in either field returns ""; an empty hour is not caught
				// here and fails in Integer.parseInt below.
				if(horai1.length()==1 || horaf1.length()==1){}
			    else  
				{
			  	  DocumentBuilderFactory factory2 = DocumentBuilderFactory.newInstance();
				  DocumentBuilder docBuilder2 = factory2.newDocumentBuilder();
			  	  Document docrule2 = docBuilder2.newDocument();
				  Element rule2 = docrule2.createElement("Rule");
	    		  rule2.setAttribute("Val", "0002");
	    		  Element resp2 = docrule2.createElement("Resp_cde");
	    		  resp2.setAttribute("POS", "087");
	    		  rule2.appendChild(resp2);	    		  
			  	  Element query2 = docrule2.createElement("Query");
			  	  
			  	  // The whole Query gets Q "*" when the start hour is numerically greater than the
			  	  // end hour, so "2100" to "0300" is marked, while "0900" to "1700" is not.
			  	  if(Integer.parseInt(horai1) > Integer.parseInt(horaf1) ){			  
		    		    query2.setAttribute("Q", "*");			    		   
		    	  }
			  	  
			  	  if(afiliacionxml.length() != 0){
			  		  Element retl2 = docrule2.createElement("Retl_ID");
			  		  retl2.setAttribute("Q", "+");
			  		  				    		  
		    		  // afi "G" writes the affiliation as a Grp name, fiid + "_0020_" +
		    		  // affiliation; any other afi writes it as Val.
		    		  if(afi.equals("G")){
		    			  retl2.setAttribute("Grp", fiid+"_0020_"+afiliacionxml);
		    		  }
		    		  else
		    		  {
		    			  retl2.setAttribute("Val", afiliacionxml);
		    		  }
		    		  query2.appendChild(retl2);
			  	  }			
			    		  
			    		if(giroxml.length() != 0){		 
			   			// gir "G" writes the merchant category as a Grp name; otherwise it is
			   			// written as a literal Val.
			   			if(gir.equals("G")){
			   				Element sic = docrule2.createElement("Sic");
		  	    			sic.setAttribute("Q", "+"); 
		  	    			sic.setAttribute("Grp", fiid+"_0020_"+giroxml);
		  	    			query2.appendChild(sic);
			   			}
			   			else
			   			{
			   				Element sic = docrule2.createElement("Sic");
			  	    		sic.setAttribute("Val", giroxml);
			  	    		sic.setAttribute("Q", "+");  
			  	    		query2.appendChild(sic);
			   			}		  
		    		  }
			    		
			    		if(tipotrans.length() != 0){
			    			  Element tc = docrule2.createElement("tc");
			    			  tc.setAttribute("Val", tipotrans);
			    			  tc.setAttribute("Q", "+");
			    			  query2.appendChild(tc);
		    			 }	
			    		 
			    		 // Each digit 1 to 8 found in modo adds its mapped Entry_MDE once, in
			    		 // digit order.
			    		 if(modo.length() != 0){
			    			  if(modo.indexOf("1") != -1){
			    				  Element mde = docrule2.createElement("Entry_MDE");
			    				  mde.setAttribute("Val", "02");
			    				  mde.setAttribute("Q", "&");
			    				  query2.appendChild(mde);	
			    			  }
			    			  if(modo.indexOf("2") != -1){
			    				  Element mde = docrule2.createElement("Entry_MDE");
			    				  mde.setAttribute("Val", "90");
			    				  mde.setAttribute("Q", "&");
			    				  query2.appendChild(mde);	
			    			  }
			    			  if(modo.indexOf("3") != -1){
			    				  Element mde = docrule2.createElement("Entry_MDE");
			    				  mde.setAttribute("Val", "05");
			    				  mde.setAttribute("Q", "&");
			    				  query2.appendChild(mde);	
			    			  }
			    			  if(modo.indexOf("4") != -1){
			    				  Element mde = docrule2.createElement("Entry_MDE");
			    				  mde.setAttribute("Val", "95");
			    				  mde.setAttribute("Q", "&");
			    				  query2.appendChild(mde);	
			    			  }
			    			  if(modo.indexOf("5") != -1){
			    				  Element mde = docrule2.createElement("Entry_MDE");
			    				  mde.setAttribute("Val", "01");
			    				  mde.setAttribute("Q", "&");
			    				  query2.appendChild(mde);	
			    			  }
			    			  if(modo.indexOf("6") != -1){
			    				  Element mde = docrule2.createElement("Entry_MDE");
			    				  mde.setAttribute("Val", "81");
			    				  mde.setAttribute("Q", "&");
			    				  query2.appendChild(mde);	
			    			  }
			    			  if(modo.indexOf("7") != -1){
			    				  Element mde = docrule2.createElement("Entry_MDE");
			    				  mde.setAttribute("Val", "80");
			    				  mde.setAttribute("Q", "&");
			    				  query2.appendChild(mde);	
			    			  }
			    			  if(modo.indexOf("8") != -1){
			    				  Element mde = docrule2.createElement("Entry_MDE");
			    				  mde.setAttribute("Val", "00");
			    				  mde.setAttribute("Q", "&");
			    				  query2.appendChild(mde);	
			    			  }
			    		  }
			    		 			    		 
			    		 // Both TIME bounds are always written. LT holds the smaller hour string
			    		 // and GT the larger, as the original text, so "2100" and "0300" give LT
			    		 // "0300" and GT "2100"; equal hours put horaf1 in LT and horai1 in GT.
			    		 Element horauno2 = docrule2.createElement("TIME");
			    		 if(Integer.parseInt(horai1) < Integer.parseInt(horaf1)){
			    			 horauno2.setAttribute("Val", horai1);
						 }
						 else
						 {
						    horauno2.setAttribute("Val", horaf1);
						 }		 
						 horauno2.setAttribute("Q", "LT");	
						 query2.appendChild(horauno2);			 			    				    	
						    			    	
					 	 Element horados2 = docrule2.createElement("TIME");		
						 if(Integer.parseInt(horaf1) > Integer.parseInt(horai1)){
						    	horados2.setAttribute("Val", horaf1);
						 }			    		 
						 else
						 {
						    	horados2.setAttribute("Val", horai1);
						 }			
						 horados2.setAttribute("Q", "GT");	
						 query2.appendChild(horados2);			  

						 rule2.appendChild(query2);	 					 
						 // Rule is the document root, so the output is this single element without
						 // a surrounding message.
						 docrule2.appendChild(rule2);		
						 TransformerFactory transfac2 = TransformerFactory.newInstance();
						 Transformer trans2 = transfac2.newTransformer();
						 StringWriter sw2 = new StringWriter();
						 StreamResult result2 = new StreamResult(sw2);
						 DOMSource source2 = new DOMSource(docrule2);
						 // no XML declaration; the "&amp;" qualifiers are turned back into "&"
						 trans2.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
						 trans2.transform(source2,result2);
						 xmlString = sw2.toString();
						 xmlString = xmlString.replace(" Q=\"&amp;\"", " Q=\"&\"");
				}
			 }
		}
		catch (Exception e) {
			throw e;
		}
		// The result is "" whenever a check above skipped the rule; errors propagate as exceptions
		// instead.
		return xmlString;
	}
	
}
