package ejemplo;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import util.Consulta;
import util.Parametros;

/**
 * Calls the library as its screens do. The host's part, jdbc/ABM, comes from jndi.properties on the
 * test classpath (simple-jndi on H2); the authorization host is the stand-in in stubs/.
 * Run: mvn -q test-compile exec:java -Dexec.args=PORT
 */
public class Ejemplo {

    public static void main(String[] args) throws Exception {
        String puerto = args[0];
        String fecha = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String hora = new SimpleDateFormat("HH:mm:ss").format(new Date());

        String limites = Parametros.AgregarFiltro("LIMITES", "455500", "", "BANC", "", "", "", "");
        String horario = Parametros.AgregarFiltro("HORARIO", "455500", "", "BANC", "", "", "", "");
        Parametros.AgregarParametro("LIMITES", "5000", "10", "", "", "", "13", "", "", "BANC");
        Parametros.AgregarParametro("HORARIO", "", "", "", "22:00", "06:00", "", "", "", "BANC");

        System.out.println("LIMITES: " + Parametros.ActivarFiltro("BANC", "ejemplo", limites, "1", "localhost", puerto, "5000", fecha, hora));
        System.out.println("HORARIO: " + Parametros.ActivarFiltro("BANC", "ejemplo", horario, "1", "localhost", puerto, "5000", fecha, hora));

        for (String[] fila : Parametros.ConsultarActivados("BANC"))
            if (fila[0] != null)
                System.out.println("perfil: " + Arrays.toString(fila));
        for (String[] fila : Consulta.ConsultarActivados("select * from tbl_abm_logparametros"))
            if (fila[0] != null)
                System.out.println("log: " + Arrays.toString(fila));
    }
}
