/*
 * Checks that each Consulta method runs the caller's SQL on a log table and returns every row as
 * an array of strings, followed by a row whose first value is null.
 */
package util;

import static org.junit.jupiter.api.Assertions.*;
import static util.Apoyo.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** History queries on the caller's SQL: Consulta. */
class ConsultaTest {

    @Test
    void consultarGruposComercios() throws Exception {
        sql("insert into tbl_abm_loggruposcomercios values('GC1', '99101', 'ALTA', 'ana', date '2026-12-01', '09:15:00')");
        String[][] filas = Consulta.ConsultarGruposComercios("select * from tbl_abm_loggruposcomercios where des_grupo='GC1'");
        // Rows go straight into the table, so only reading is tested; the DATE column comes back
        // as yyyy-MM-dd text.
        assertArrayEquals(new String[] {"GC1", "99101", "ALTA", "ana", "2026-12-01", "09:15:00"}, filas[0]);
        assertNull(filas[1][0]);
        // More rows than the first 5000 are all returned.
        sql("insert into tbl_abm_loggruposcomercios select 'GC5K', x, 'ALTA', 'ana', date '2026-12-01', '09:15:00' from system_range(1, 5001)");
        filas = Consulta.ConsultarGruposComercios("select * from tbl_abm_loggruposcomercios where des_grupo='GC5K'");
        // system_range(1, 5001) makes 5001 rows, so index 5000 is the last of them and shows there
        // is no cut at 5000; index 5001 is the null end row.
        assertEquals("GC5K", filas[5000][0]);
        assertNull(filas[5001][0]);
    }

    @Test
    void consultarGruposPrefijos() throws Exception {
        sql("insert into tbl_abm_loggruposprefijos values('GP1', '430001', 'BAJA', 'luis', date '2026-12-02', '10:00:00')");
        assertArrayEquals(new String[] {"GP1", "430001", "BAJA", "luis", "2026-12-02", "10:00:00"},
                Consulta.ConsultarGruposPrefijos("select * from tbl_abm_loggruposprefijos where des_grupo='GP1'")[0]);
    }

    @Test
    void consultarGruposGiros() throws Exception {
        sql("insert into tbl_abm_loggruposgiros values('GG1', '5411', 'ALTA', 'eva', date '2026-12-03', '11:30:00')");
        assertArrayEquals(new String[] {"GG1", "5411", "ALTA", "eva", "2026-12-03", "11:30:00"},
                Consulta.ConsultarGruposGiros("select * from tbl_abm_loggruposgiros where des_grupo='GG1'")[0]);
    }

    @Test
    void consultarActivados() throws Exception {
        String num = perfil("LOG1", "430004", "FLOG", "", "", "", "08:30", "18:00");
        // The log row below exists only if the host answered 00.
        assertEquals("00", activar("FLOG", num, "1", puerto()));
        String[][] filas = Consulta.ConsultarActivados("select * from tbl_abm_logparametros where cve_fiid='FLOG'");
        // Hours given as 08:30 and 18:00 are logged as 0830 and 1800, followed by user prueba,
        // FECHA and the activation time.
        assertEquals(Arrays.asList("1", "LOG1", "430004", "", "", "", "0830", "1800", "", "", "", "", "prueba", FECHA, "10:00:00", ""), Arrays.asList(filas[0]));
        assertNull(filas[1][0]);
    }
}
