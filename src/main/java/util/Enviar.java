/*
 * Sends an XML frame over TCP and returns the response code taken from the XML reply. EnviarTrama
 * connects with a timeout, writes the frame with writeUTF, reads a single readUTF reply, parses it
 * and returns one attribute of its first MESSAGE element. Failures while connecting propagate to
 * the caller, while failures during the exchange end in TIMEOUT.
 */
package util;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Enviar {
	
	/**
	 * timeout is in milliseconds and serves as both the connect and the read timeout. A
	 * non-numeric port or timeout throws NumberFormatException, which reaches the caller.
	 */
	public static String EnviarTrama(String host, String port, String timeout, String xmlString) throws Exception {
        Socket socket=null;              // socket de conexion al servidor
        DataInputStream delServidor;     // stream de entrada
        DataOutputStream alServidor;     // stream de salida
        InetAddress addr;                // dir. de internet del host remoto
        SocketAddress sockaddr;          // socket Address
        String tandem = "100";
        String recibe = "";
        
        // Prints the whole outgoing frame to standard output on every call.
        System.out.println("trama enviada al tandem:"+xmlString);
        
        try {
        	
            socket = new Socket();
            // con getByName convertimos un String con una IP a InetAddress.
            addr = InetAddress.getByName(host);
            sockaddr =  new InetSocketAddress(addr,Integer.parseInt(port));
            
            socket.connect(sockaddr, Integer.parseInt(timeout));
            delServidor = new DataInputStream(socket.getInputStream());
            alServidor = new DataOutputStream(socket.getOutputStream());
           
            // Set before the exchange so that any failure swallowed by the inner catch leaves
            // TIMEOUT as the value returned.
            tandem = "TIMEOUT";
            
            try {
               
                socket.setSoTimeout(Integer.parseInt(timeout));
                // writeUTF sends a two-byte length followed by modified UTF-8, so the server must
                // answer in the same framing. A frame over 65535 encoded bytes throws
                // UTFDataFormatException.
                alServidor.writeUTF(xmlString);
                recibe = delServidor.readUTF();
                
                // A declaration is prepended because the reply is expected to lack one, and a
                // second declaration would make the parse fail.
                recibe = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + recibe;
                
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				// no se resuelven entidades externas en la respuesta
				factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				factory.setXIncludeAware(false);
				factory.setExpandEntityReferences(false);
				DocumentBuilder builder;
					
				builder = factory.newDocumentBuilder();
				Document document = builder.parse(new InputSource(new StringReader(recibe)));
				
				NodeList nlist = document.getElementsByTagName("MESSAGE");
				// Takes the attribute at index 1 of the first MESSAGE element. With no MESSAGE
				// element, item(0) is null and the resulting exception ends in TIMEOUT.
				recibe = nlist.item(0).getAttributes().item(1).getNodeValue();
                
                if (recibe.equals("00")) {
                	tandem = "00";
                
                } else {
                	tandem = recibe;
                }
            
                
            } catch (Exception e){
            	// Exceptions here are not rethrown: streams and socket are closed and the method
            	// goes on to return the current tandem value.
            	alServidor.close(); 
        		delServidor.close();
                socket.close();
            }
            
            alServidor.close(); 
            delServidor.close();
            socket.close();
            
            return tandem;
        } catch (Exception e) {
        	throw e;
        }
    
	}
}
