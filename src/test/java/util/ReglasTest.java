/*
 * Checks the XML that Reglas builds by comparing whole strings: GeneraXML and GeneraXMLGYG return
 * a full Change request with header and Profile, while GeneraRegla1 and GeneraRegla2 return single
 * Rule fragments. Each expected string fixes argument positions, element order and attribute
 * order.
 */
package util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Building the change request: Reglas. */
class ReglasTest {

    /**
     * FIID abc comes out upper-cased here, while group names keep it lower-case.
     */
    private static final String INICIO = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Heading><Message Proc_cde=\"Change\" Seq_Num=\"0001\" type=\"Rqst\">"
            + "<User Id=\"1\" Term=\"usr\"/><FIID Val=\"ABC\"/><Prefix Lgth=\"16\" Val=\"411111\"/>";
    private static final String FIN = "</Message></Heading>";
    private final Reglas reglas = new Reglas();

    /** The request without its Date and Time, which come from the clock. */
    private static String sinFecha(String xml) {
        // Checks that Date and Time are present with six digits each before stripping them, so the
        // removal cannot hide a missing attribute.
        assertTrue(xml.matches(".*<Message Date=\"\\d{6}\" Proc_cde=\"[A-Za-z]+\" Seq_Num=\"0001\" Time=\"\\d{6}\".*"), xml);
        return xml.replaceFirst(" Date=\"\\d{6}\"", "").replaceFirst(" Time=\"\\d{6}\"", "");
    }

    @Test
    void generaXML() throws Exception {
        // Amount 1500 is expected as 150000 and count 3 as a Cnt in rule 0001; hours 0800 and 2000
        // become TIME LT 0800 and GT 2000 in rule 0002.
        String xml = reglas.GeneraXML("abc", "usr", "411111", "1", "1500", "", "3", "", "0800", "2000", "1", "", "", "", "");
        assertEquals(INICIO + "<Profile Val=\"0020\"><Rule Val=\"0001\"><Resp_cde POS=\"094\"/><Query><Entry_MDE Q=\"&\" Val=\"02\"/>"
                + "<Amt Id=\"0001\" Period=\"D\" Q=\"Gt\" Val=\"150000\"/><Cnt Id=\"0001\" Period=\"D\" Q=\"Gt\" Val=\"3\"/></Query></Rule>"
                + "<Rule Val=\"0002\"><Resp_cde POS=\"087\"/><Query><Entry_MDE Q=\"&\" Val=\"02\"/><TIME Q=\"LT\" Val=\"0800\"/><TIME Q=\"GT\" Val=\"2000\"/></Query></Rule>"
                + "</Profile>" + FIN, sinFecha(xml));
    }

    @Test
    void generaXMLGYG() throws Exception {
        // Retail id 777 and giro 5411 become group references of the form FIID_0020_value instead
        // of plain values.
        String xml = reglas.GeneraXMLGYG("abc", "usr", "411111", "1", "", "", "", "777", "0800", "2000", "", "", "", "5411", "");
        assertEquals(INICIO + "<Profile Val=\"0020\"><Rule Val=\"0001\"><Resp_cde POS=\"094\"/><Query><Retl_ID Grp=\"abc_0020_777\" Q=\"+\"/><Sic Grp=\"abc_0020_5411\" Q=\"+\"/></Query></Rule>"
                + "<Rule Val=\"0002\"><Resp_cde POS=\"087\"/><Query><Retl_ID Grp=\"abc_0020_777\" Q=\"+\"/><Sic Grp=\"abc_0020_5411\" Q=\"+\"/><TIME Q=\"LT\" Val=\"0800\"/><TIME Q=\"GT\" Val=\"2000\"/></Query></Rule>"
                + "</Profile>" + FIN, sinFecha(xml));
    }

    @Test
    void generaRegla1() throws Exception {
        // G in the fifth argument makes only the retail id a group reference; 5411 stays a plain
        // Sic value, and x12 becomes Days 12.
        assertEquals("<Rule Val=\"0001\"><Resp_cde POS=\"094\"/><Query><Retl_ID Grp=\"abc_0020_777\" Q=\"+\"/><Sic Q=\"+\" Val=\"5411\"/><tc Q=\"+\" Val=\"01\"/>"
                + "<Entry_MDE Q=\"&\" Val=\"05\"/><Amt Id=\"0001\" Period=\"D\" Q=\"Gt\" Val=\"150000\"/><Days Val=\"12\"/><Ecom Val=\"5\"/></Query></Rule>",
                reglas.GeneraRegla1("1", "1500", "x12", "", "G", "777", "", "5411", "3", "5", "01", "abc"));
    }

    @Test
    void generaRegla2() throws Exception {
        // With start 2200 and end 0600, the Query carries Q="*" and TIME LT takes the earlier
        // 0600; the 0800 to 2000 cases have no such marker.
        assertEquals("<Rule Val=\"0002\"><Resp_cde POS=\"087\"/><Query Q=\"*\"><Retl_ID Q=\"+\" Val=\"777\"/><Sic Grp=\"abc_0020_5411\" Q=\"+\"/>"
                + "<Entry_MDE Q=\"&\" Val=\"90\"/><TIME Q=\"LT\" Val=\"0600\"/><TIME Q=\"GT\" Val=\"2200\"/></Query></Rule>",
                reglas.GeneraRegla2("1", "", "777", "G", "5411", "2200", "0600", "abc", "2", ""));
    }

    @Test
    void reglasDeGeneraXML() throws Exception {
        String mde = "<Entry_MDE Q=\"&\" Val=\"02\"/><Entry_MDE Q=\"&\" Val=\"90\"/><Entry_MDE Q=\"&\" Val=\"05\"/><Entry_MDE Q=\"&\" Val=\"95\"/>"
                + "<Entry_MDE Q=\"&\" Val=\"01\"/><Entry_MDE Q=\"&\" Val=\"81\"/><Entry_MDE Q=\"&\" Val=\"80\"/><Entry_MDE Q=\"&\" Val=\"00\"/>";
        // Zero amount and count add no Amt or Cnt; the eight digits of the eleventh argument yield
        // eight Entry_MDE elements, repeated in both rules.
        String xml = reglas.GeneraXML("abc", "usr", "411111", "1", "0", "x12", "0", "", "2200", "0600", "87654321", "1234567", "", "5411", "G");
        assertEquals(INICIO + "<Profile Val=\"0020\"><Rule Val=\"0001\"><Resp_cde POS=\"094\"/><Query><Sic Grp=\"abc_0020_5411\" Q=\"+\"/>" + mde
                + "<Days Val=\"12\"/><Ecom Val=\"5\"/><Ecom Val=\"6\"/><Ecom Val=\"7\"/></Query></Rule>"
                + "<Rule Val=\"0002\"><Resp_cde POS=\"087\"/><Query Q=\"*\"><Sic Q=\"+\" Val=\"5411\"/>" + mde
                + "<TIME Q=\"LT\" Val=\"0600\"/><TIME Q=\"GT\" Val=\"2200\"/></Query></Rule></Profile>" + FIN, sinFecha(xml));

        // Start and end both 1 give no 0002 rule, while amount 10 still appears as 1000.
        String sinHorario = reglas.GeneraXML("abc", "usr", "411111", "1", "10", "", "", "", "1", "1", "", "", "", "", "");
        assertTrue(sinHorario.contains("Val=\"1000\"/></Query></Rule></Profile>"), sinHorario);
        assertFalse(sinHorario.contains("0002"), sinHorario);

        // A 0 in the fourth argument leaves an empty Profile element with no rules.
        assertEquals(INICIO + "<Profile Val=\"0020\"/>" + FIN, sinFecha(reglas.GeneraXML("abc", "usr", "411111", "0", "10", "", "", "", "0800", "2000", "", "", "", "", "")));
    }

    @Test
    void reglasSueltasVacias() throws Exception {
        // An inactive flag, or an active one with no amount, hours or G flag, gives an empty
        // string.
        assertEquals("", reglas.GeneraRegla1("0", "1500", "", "", "", "", "", "", "", "", "", "abc"));
        assertEquals("", reglas.GeneraRegla2("0", "", "", "", "", "0800", "2000", "abc", "", ""));
        assertEquals("", reglas.GeneraRegla1("1", "", "", "", "", "777", "", "", "1", "", "", "abc"));
    }

    @Test
    void reglasSueltasConElTransformadorDelJDK() throws Exception {
        // Selects the JDK's built-in XSLTC factory, so the same fragments must come out whichever
        // TransformerFactory the classpath would otherwise supply.
        System.setProperty("javax.xml.transform.TransformerFactory", "com.sun.org.apache.xalan.internal.xsltc.trax.TransformerFactoryImpl");
        try {
            assertEquals("<Rule Val=\"0001\"><Resp_cde POS=\"094\"/><Query><Amt Id=\"0001\" Period=\"D\" Q=\"Gt\" Val=\"150000\"/></Query></Rule>",
                    reglas.GeneraRegla1("1", "1500", "", "", "", "", "", "", "", "", "", "abc"));
            assertEquals("<Rule Val=\"0002\"><Resp_cde POS=\"087\"/><Query><TIME Q=\"LT\" Val=\"0800\"/><TIME Q=\"GT\" Val=\"2000\"/></Query></Rule>",
                    reglas.GeneraRegla2("1", "", "", "", "", "0800", "2000", "abc", "", ""));
        } finally {
            // Cleared in finally so later tests in the same JVM use the default lookup again.
            System.clearProperty("javax.xml.transform.TransformerFactory");
        }
    }
}
