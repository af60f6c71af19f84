// Stand-in for the authorization host ("tandem"): a small socket server that Enviar.EnviarTrama
// can talk to, for the tests and the example. It is not the real host.
// Start: java stubs/SimuladorTandem.java <port>
//
// One connection per request: the request comes with readUTF, the reply goes with writeUTF as XML
// without a declaration, <MESSAGE Proc_cde="..." Resp_cde="..."/>. The request is read leniently
// (it is not always well-formed XML): "00" when it holds a Message with Proc_cde Change or Del, a
// non-empty FIID Val and a non-empty Prefix Val; "30" (format error) otherwise. Per FIID and
// prefix it keeps the rule numbers last sent: Change replaces them, Del drops them.

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SimuladorTandem {

    private static final Map<String, List<String>> reglasPorPrefijo = new HashMap<>();

    public static void main(String[] args) throws IOException {
        try (ServerSocket servidor = new ServerSocket(Integer.parseInt(args[0]))) {
            System.out.println("SimuladorTandem escuchando en el puerto " + servidor.getLocalPort());
            while (true) {
                try (Socket socket = servidor.accept()) {
                    DataInputStream entrada = new DataInputStream(socket.getInputStream());
                    String trama = entrada.readUTF();
                    String proceso = atributo(trama, "Message", "Proc_cde");
                    String respuesta = responder(trama, proceso);
                    new DataOutputStream(socket.getOutputStream())
                            .writeUTF("<MESSAGE Proc_cde=\"" + proceso + "\" Resp_cde=\"" + respuesta + "\"/>");
                } catch (IOException e) {
                    System.out.println("conexion sin trama: " + e);
                }
            }
        }
    }

    private static String responder(String trama, String proceso) {
        String fiid = atributo(trama, "FIID", "Val");
        String prefijo = atributo(trama, "Prefix", "Val");
        if (!("Change".equals(proceso) || "Del".equals(proceso))
                || fiid == null || fiid.isEmpty() || prefijo == null || prefijo.isEmpty()) {
            System.out.println("rechazada (30): " + trama);
            return "30";
        }
        List<String> reglas = new ArrayList<>();
        Matcher regla = Pattern.compile("<Rule\\s+Val=\"([^\"]*)\"").matcher(trama);
        while (regla.find()) {
            reglas.add(regla.group(1));
        }
        String clave = fiid + "/" + prefijo;
        if (proceso.equals("Del")) {
            reglasPorPrefijo.remove(clave);
        } else {
            reglasPorPrefijo.put(clave, reglas);
        }
        System.out.println("aplicada (00): " + proceso + " FIID " + fiid + " prefijo " + prefijo
                + " reglas " + reglasPorPrefijo.getOrDefault(clave, List.of()));
        return "00";
    }

    // Value of an attribute in the first tag of that name, scanning the text; null when absent.
    private static String atributo(String trama, String etiqueta, String nombre) {
        Matcher tag = Pattern.compile("<" + etiqueta + "(\\s[^>]*)>").matcher(trama);
        if (!tag.find()) {
            return null;
        }
        Matcher valor = Pattern.compile("\\s" + nombre + "=\"([^\"]*)\"").matcher(tag.group(1));
        return valor.find() ? valor.group(1) : null;
    }
}
