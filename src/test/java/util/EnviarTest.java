package util;

import static org.junit.jupiter.api.Assertions.*;

import java.net.ConnectException;

import org.junit.jupiter.api.Test;

/** Sending to the authorization host: Enviar, against the stand-in of stubs/. */
class EnviarTest {

    private static final String TRAMA = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><Heading><Message type=\"Rqst\" Proc_cde=\"%s\">"
            + "<FIID Val=\"ABC\"/><Prefix Lgth=\"16\" Val=\"420001\"/><Profile Val=\"0020\"/></Message></Heading>";

    @Test
    void enviarTrama() throws Exception {
        assertEquals("00", Enviar.EnviarTrama("localhost", Apoyo.puerto(), "5000", String.format(TRAMA, "Change")));
    }

    @Test
    void respuestasDeError() throws Exception {
        assertEquals("30", Enviar.EnviarTrama("localhost", Apoyo.puerto(), "5000", String.format(TRAMA, "Query")));
        // A request too long for writeUTF opens the connection but gets no reply.
        assertEquals("TIMEOUT", Enviar.EnviarTrama("localhost", Apoyo.puerto(), "5000", "x".repeat(70000)));
        assertThrows(ConnectException.class, () -> Enviar.EnviarTrama("localhost", Apoyo.puertoLibre(), "5000", String.format(TRAMA, "Change")));
    }
}
