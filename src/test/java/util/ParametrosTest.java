/*
 * Exercises the public jobs of Parametros against the H2 database behind jdbc/ABM and, for
 * activations, the SimuladorTandem process started by Apoyo.puerto. Database effects are checked
 * through Parametros or Consulta calls or direct SQL, and host effects through the lines printed
 * for a prefix.
 */
package util;

import static org.junit.jupiter.api.Assertions.*;
import static util.Apoyo.*;

import java.net.ConnectException;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The jobs of Parametros, on jdbc/ABM (H2 through simple-jndi) and the stand-in host. Each test uses data of its own. */
class ParametrosTest {

    @Test
    void agregarFiltroTomaElSiguienteNumero() throws Exception {
        // Profile numbers are the table maximum plus one, so the expectation follows whatever
        // earlier tests inserted: with a maximum of 7, AF1 gets 8 and AF2 gets 9; an empty table
        // gives 1.
        String max = sql("select max(num_perfil) from tbl_abm_perfiles");
        String num = Parametros.AgregarFiltro("AF1", "410001", "123", "FAF", "", "", "5411", "");
        assertEquals(max == null ? "1" : String.valueOf(Integer.parseInt(max) + 1), num);
        assertEquals(String.valueOf(Integer.parseInt(num) + 1), Parametros.AgregarFiltro("AF2", "410001", "", "FAF", "", "", "", ""));
        assertEquals("FAF", sql("select cve_fiid from tbl_abm_perfiles where num_perfil=" + num));
    }

    @Test
    void cargarFiltrosPorFiid() throws Exception {
        Parametros.AgregarFiltro("CF1", "410002", "", "FCF", "", "", "", "");
        Parametros.AgregarFiltro("CF2", "410002", "", "FCF", "", "", "", "");
        // Names come back in insertion order, and an unknown FIID gives an empty list.
        assertEquals(List.of("CF1", "CF2"), Parametros.CargarFiltros("FCF"));
        assertTrue(Parametros.CargarFiltros("NOHAY").isEmpty());
    }

    @Test
    void consultarPerfiles() throws Exception {
        Parametros.AgregarFiltro("CP1", "410003", "777", "FCP", "", "", "5999", "G");
        // Name, prefix, and the third and seventh AgregarFiltro arguments; no match still yields
        // one row of four nulls.
        assertArrayEquals(new String[] {"CP1", "410003", "777", "5999"}, Parametros.ConsultarPerfiles("", "", "", "CP1")[0]);
        assertArrayEquals(new String[4], Parametros.ConsultarPerfiles("", "", "", "NOHAY")[0]);
    }

    @Test
    void agregarParametroCopiaElPerfilYReemplaza() throws Exception {
        Parametros.AgregarFiltro("AP1", "410004", "888", "FAP", "P", "A", "5411", "G");
        Parametros.AgregarParametro("AP1", "100", "1", "", "", "", "", "", "", "FAP");
        Parametros.AgregarParametro("AP1", "200", "2", "x12", "08:00", "20:00", "13", "5", "01", "FAP");
        String[][] filas = Parametros.ConsultarActivados("FAP");
        // Two AgregarParametro calls leave one row with the second call's values; the leading 0
        // marks it inactive, and its number is taken from the row itself because it varies.
        assertArrayEquals(new String[] {"0", filas[0][1], "AP1", "410004", "888", "5411", "200", "2", "08:00", "20:00", "x12", "13", "5", "01"}, filas[0]);
        assertNull(filas[1][0]);
        // The row also copies the fifth, sixth and eighth AgregarFiltro arguments: P, A and G
        // concatenate to PAG.
        assertEquals("PAG", sql("select des_grp||des_afi||des_gir from tbl_abm_parametros where des_perfil='AP1'"));
    }

    @Test
    void consultarParametros() throws Exception {
        Parametros.AgregarFiltro("CPA1", "410005", "", "FCPA", "", "", "", "");
        Parametros.AgregarParametro("CPA1", "300", "3", "x1", "07:00", "09:00", "2", "6", "00", "FCPA");
        // In this column order both hours come before x1, unlike the argument order.
        assertArrayEquals(new String[] {"CPA1", "300", "3", "07:00", "09:00", "x1", "2", "6", "00"}, Parametros.ConsultarParametros("", "", "", "CPA1")[0]);
    }

    @Test
    void consultarActivadosOrdenaPorNumero() throws Exception {
        String uno = perfil("CA1", "410006", "FCA", "", "10", "", "", "");
        String dos = perfil("CA2", "410006", "FCA", "", "20", "", "", "");
        assertEquals("00", activar("FCA", dos, "1", puerto()));
        String[][] filas = Parametros.ConsultarActivados("FCA");
        // Only CA2 was activated, yet CA1 comes first: rows are ordered by profile number, with 0
        // or 1 marking activation.
        assertEquals(Arrays.asList("0", uno, "CA1"), Arrays.asList(filas[0]).subList(0, 3));
        assertEquals(Arrays.asList("1", dos, "CA2"), Arrays.asList(filas[1]).subList(0, 3));
        assertNull(Parametros.ConsultarActivados("NOHAY")[0][0]);
        sql("insert into tbl_abm_parametros (num_perfil, cve_fiid) select -1000 - x, 'F501' from system_range(1, 501)");
        // The extra rows are numbered -1001 down to -1501; ascending order puts -1001 at index
        // 500, which also shows the result holds more than 500 rows.
        assertEquals("-1001", Parametros.ConsultarActivados("F501")[500][1]);
    }

    @Test
    void activarYDesactivarFiltro() throws Exception {
        String num = perfil("ACT1", "410007", "FACT", "", "5000", "10", "", "");
        assertEquals("00", activar("FACT", num, "1", puerto()));
        assertEquals(1, new Parametros().ConsultarReglaActiva("ACT1"));
        String[][] log = Consulta.ConsultarActivados("select * from tbl_abm_logparametros where des_perfil='ACT1'");
        assertEquals(Arrays.asList("1", "ACT1", "410007", "", "5000", "10"), Arrays.asList(log[0]).subList(0, 6));
        assertEquals(Arrays.asList("prueba", FECHA, "10:00:00"), Arrays.asList(log[0]).subList(12, 15));

        assertEquals("00", activar("FACT", num, "0", puerto()));
        assertEquals(0, new Parametros().ConsultarReglaActiva("ACT1"));
        List<String> lineas = lineas("410007", 2);
        // The host saw a Change carrying only rule 0001, since this profile has an amount and
        // count but no hours, and then a Del.
        assertTrue(lineas.get(0).contains("Change FIID FACT prefijo 410007 reglas [0001]"), lineas.get(0));
        assertTrue(lineas.get(1).contains("Del FIID FACT"), lineas.get(1));
        // Deactivation logs its own row; ordered by num_activado, the row with 0 comes first.
        assertEquals("0", Consulta.ConsultarActivados("select * from tbl_abm_logparametros where des_perfil='ACT1' order by num_activado")[0][0]);
    }

    @Test
    void grupoDePrefijosEnviaUnaTramaPorPrefijo() throws Exception {
        // 410083 belongs to another FIID, so only two of the group's three prefixes should get a
        // request.
        sql("insert into tbl_abm_gruposprefijos values('GRP8', '410081', 'FGR'), ('GRP8', '410082', 'FGR'), ('GRP8', '410083', 'OTRO')");
        String num = perfil("GR1", "GRP8", "FGR", "G", "100", "", "", "");
        assertEquals("00", activar("FGR", num, "1", puerto()));
        assertEquals(1, lineas("410081", 1).size());
        assertEquals(1, lineas("410082", 1).size());
        assertTrue(lineas("410083", 0).isEmpty());
        // A profile on a single prefix of the group carries the group's rules along.
        String otro = perfil("GR2", "410081", "FGR", "", "", "5", "", "");
        assertEquals("00", activar("FGR", otro, "1", puerto()));
        // get(1) is the second request seen on 410081, the one for GR2.
        assertTrue(lineas("410081", 2).get(1).contains("reglas [0001, 0003]"));
    }

    @Test
    void consultarPreaDevuelveLasReglas() throws Exception {
        sql("insert into tbl_abm_parametros (num_perfil, cve_fiid) select -2000 - x, 'FP501' from system_range(1, 501)");
        String num = perfil("PRE1", "410009", "FPRE", "", "", "", "0800", "2000");
        activar("FPRE", num, "1", puerto());
        // PRE1 must be found even with 501 filler rows present.
        String[] fila = Arrays.stream(Parametros.ConsultarPrea()).filter(f -> "PRE1".equals(f[2])).findFirst().get();
        assertEquals(Arrays.asList("1", num, "PRE1", "410009"), Arrays.asList(fila).subList(0, 4));
        assertNull(fila[12]);
        // This hours-only profile has null in column 12 and its 0002 rule in column 13.
        assertTrue(fila[13].startsWith("<Rule Val=\"0002\"><Resp_cde POS=\"087\"/>"), fila[13]);
    }

    @Test
    void reglasADIDelPrefijoYSusGrupos() throws Exception {
        sql("insert into tbl_abm_gruposprefijos values('GRP10', '410010', 'FADI')");
        String ventana = perfil("ADI1", "410010", "FADI", "", "", "", "0800", "2000");
        String limite = perfil("ADI2", "GRP10", "FADI", "G", "700", "", "", "");
        assertEquals("00", activar("FADI", ventana, "1", puerto()));
        // 410010 is reached twice: directly by ADI1's hours and through GRP10 by ADI2's limit of
        // 700.
        assertEquals("00", activar("FADI", limite, "1", puerto()));
        // A second rule stored as the text "null" (as before it was stored as NULL) adds nothing.
        sql("insert into tbl_abm_parametros (num_perfil, des_prefijo, num_activado, des_regla2) values(-3000, '410010', 1, 'null')");
        String reglas = Parametros.ReglasADI("410010");
        // The collected rules are renumbered: ADI1's window rule is expected as 0004 and ADI2's
        // limit as 0005, with 700 written as 70000.
        assertTrue(reglas.startsWith("<Rule Val=\"0004\"><Resp_cde POS=\"087\"/>"), reglas);
        assertTrue(reglas.contains("</Rule><Rule Val=\"0005\"><Resp_cde POS=\"094\"/><Query><Amt Id=\"0001\" Period=\"D\" Q=\"Gt\" Val=\"70000\"/>"), reglas);
        assertEquals("", Parametros.ReglasADI("NOHAY"));
    }

    @Test
    void eliminarFiltro() throws Exception {
        perfil("EL1", "410011", "FEL", "", "1", "", "", "");
        // Removal returns an empty string and clears both the profile list and the saved
        // parameters.
        assertEquals("", Parametros.EliminarFiltro("EL1"));
        assertTrue(Parametros.CargarFiltros("FEL").isEmpty());
        assertNull(Parametros.ConsultarParametros("", "", "", "EL1")[0][0]);
    }

    @Test
    void consultarComercio() throws Exception {
        sql("insert into tbl_abm_comercios values('99001', 'FCO', 'TIENDA', 'N')");
        // Columns are joined by two spaces; a missing commerce gives a message instead of null.
        assertEquals("FCO  TIENDA  N", Parametros.ConsultarComercio("99001"));
        assertEquals("No se encontraron datos.", Parametros.ConsultarComercio("99002"));
    }

    @Test
    void consultarReglaActiva() throws Exception {
        String num = perfil("RA1", "410013", "FRA", "", "1", "", "", "");
        assertEquals(0, new Parametros().ConsultarReglaActiva("RA1"));
        activar("FRA", num, "1", puerto());
        assertEquals(1, new Parametros().ConsultarReglaActiva("RA1"));
    }

    @Test
    void activarFiltroSinRespuestaCeroCeroNoCambiaNada() throws Exception {
        String num = perfil("ER1", "410014", "FER", "", "1", "", "", "");
        // The stand-in rejects an empty FIID with "30".
        assertEquals("30", activar("", num, "1", puerto()));
        assertThrows(ConnectException.class, () -> activar("FER", num, "1", puertoLibre()));
        // Neither a 30 reply nor a refused connection may leave an active rule, a stored first
        // rule or a log row.
        assertEquals(0, new Parametros().ConsultarReglaActiva("ER1"));
        assertNull(sql("select des_regla1 from tbl_abm_parametros where des_perfil='ER1'"));
        assertEquals("0", sql("select count(*) from tbl_abm_logparametros where des_perfil='ER1'"));
    }

    @Test
    void perfilDeSoloHorarioNoImpideOtroEnElPrefijo() throws Exception {
        String ventana = perfil("HV1", "410015", "FHV", "", "", "", "22:00", "06:00");
        String limite = perfil("HV2", "410015", "FHV", "", "900", "4", "", "");
        assertEquals("00", activar("FHV", ventana, "1", puerto()));
        assertEquals("00", activar("FHV", limite, "1", puerto()));
        assertTrue(lineas("410015", 2).get(1).contains("reglas [0001, 0003]"));
        String regla2 = sql("select des_regla2 from tbl_abm_parametros where des_perfil='HV1'");
        String adicionales = sql("select num_montoacumulado from tbl_abm_parametros where des_perfil='HV2'");
        // substring(17) drops the 17-character <Rule Val="0002"> opening, so HV2 must store HV1's
        // window rule renumbered as 0003.
        assertEquals("<Rule Val=\"0003\">" + regla2.substring(17), adicionales);
    }
}
