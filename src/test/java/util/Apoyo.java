/*
 * Shared test helpers: puerto starts SimuladorTandem once and copies its output into LINEAS,
 * lineas polls that output by prefix, sql runs plain statements on jdbc/ABM, and perfil and
 * activar wrap the usual Parametros calls.
 */
package util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.naming.InitialContext;
import javax.sql.DataSource;

/** Test helpers: the authorization-host stand-in of stubs/ on a free port, and plain SQL on jdbc/ABM. */
class Apoyo {

    /**
     * Fixed date for every activation, so log rows compare exactly instead of against the clock.
     */
    static final String FECHA = "2026-12-16";
    /** Every line the stand-in printed. */
    static final List<String> LINEAS = Collections.synchronizedList(new ArrayList<>());
    private static String puerto;

    /**
     * Synchronized so parallel tests share one process and port; a failed start leaves puerto
     * null, so the next call tries again.
     */
    static synchronized String puerto() throws Exception {
        if (puerto == null) {
            String libre = puertoLibre();
            String java = System.getProperty("java.home") + "/bin/java";
            // Launches the stub as a single source file with this JDK; the relative path needs the
            // project root as working directory.
            Process tandem = new ProcessBuilder(java, "stubs/SimuladorTandem.java", libre).redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(tandem::destroy));
            BufferedReader salida = new BufferedReader(new InputStreamReader(tandem.getInputStream()));
            String linea = salida.readLine();
            // The stub prints its listening line only after binding, so no request reaches a port
            // that is not yet open.
            if (linea == null || !linea.contains("escuchando"))
                throw new IllegalStateException("SimuladorTandem no arranco: " + linea);
            // Drains the output in the background so the child never stalls on a full pipe.
            Thread lector = new Thread(() -> {
                try {
                    for (String l; (l = salida.readLine()) != null; ) {
                        LINEAS.add(l);
                        System.out.println("tandem> " + l);
                    }
                } catch (Exception e) { }
            });
            lector.setDaemon(true);
            lector.start();
            puerto = libre;
        }
        return puerto;
    }

    /** A port on which nothing listens. */
    static String puertoLibre() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return String.valueOf(s.getLocalPort());
        }
    }

    /** The stand-in's lines that name this prefix, waiting briefly for them to be printed. */
    static List<String> lineas(String prefijo, int cuantas) throws Exception {
        List<String> vistas = new ArrayList<>();
        // Up to 50 passes, 100 ms apart after the first (about 4.9 s), rescanning all lines and
        // stopping at cuantas matches; if time runs out, the shorter list is returned.
        for (int i = 0; i < 50 && vistas.size() < cuantas; i++) {
            Thread.sleep(i == 0 ? 0 : 100);
            vistas.clear();
            // The list's lock is held while iterating because the reader thread keeps appending;
            // the spaces around the prefix keep 41008 from matching 410081.
            synchronized (LINEAS) {
                for (String l : LINEAS)
                    if (l.contains(" prefijo " + prefijo + " "))
                        vistas.add(l);
            }
        }
        return vistas;
    }

    /** Runs one statement on jdbc/ABM; for a query, the first column of its first row, or null. */
    static String sql(String sentencia, String... valores) throws Exception {
        DataSource ds = (DataSource) new InitialContext().lookup("jdbc/ABM");
        try (Connection conn = ds.getConnection(); PreparedStatement ps = conn.prepareStatement(sentencia)) {
            for (int i = 0; i < valores.length; i++)
                ps.setString(i + 1, valores[i]);
            // Inserts and updates return null; a query gives its first value as text, such as "0"
            // for an empty count.
            if (!ps.execute())
                return null;
            try (ResultSet rs = ps.getResultSet()) {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /** Creates a profile on a prefix, saves its parameters and returns its number. */
    static String perfil(String nombre, String prefijo, String fiid, String pre, String monto, String transdia, String horai, String horaf) throws Exception {
        // Only amount, count and the two hours reach AgregarParametro; its other parameters stay
        // empty.
        String num = Parametros.AgregarFiltro(nombre, prefijo, "", fiid, pre, "", "", "");
        Parametros.AgregarParametro(nombre, monto, transdia, "", horai, horaf, "", "", "", fiid);
        return num;
    }

    static String activar(String fiid, String num, String activo, String puerto) throws Exception {
        return Parametros.ActivarFiltro(fiid, "prueba", num, activo, "localhost", puerto, "5000", FECHA, "10:00:00");
    }
}
