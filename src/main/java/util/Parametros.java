package util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

/**
 * The class has no fields, so calls share no state except the database rows. Every method except
 * ConsultarReglaActiva is static.
 */
public class Parametros {
    
    // Prepara la sentencia y asigna cada valor, en orden, como parámetro de texto (null como NULL)
    private static PreparedStatement preparar(Connection conn, String sql, String... valores) throws SQLException{
        // Values must come in the same order as the ? marks in sql, because the loop binds them by
        // position.
        PreparedStatement ps = conn.prepareStatement(sql);
        // JDBC parameter indexes start at 1, so valores[0] fills the first ? mark.
        for(int i = 0; i < valores.length; i++)
            ps.setString(i + 1, valores[i]);
        // The caller owns the returned statement and must close it.
        return ps;
    }
    
    /**
     * Returns the des_perfil names of the profiles whose cve_fiid equals fiid, in whatever order
     * the database returns them, since the query has no order by. The list is empty when no
     * profile matches.
     */
    public static ArrayList CargarFiltros(String fiid) throws SQLException, NamingException{
        
        // Raw list whose elements are the String values read from des_perfil.
        ArrayList codigos = new ArrayList();
        ResultSet rs = null;
        
        // A new naming context is built on every call; nothing is cached between calls.
        InitialContext ctx = new InitialContext();
        // Se obtiene el datasource usando el nombre del JDNI
        DataSource ds = (DataSource)ctx.lookup("jdbc/ABM");
        
        // Obteniendo la conección de la fuente de datos
        Connection conn = ds.getConnection();

        // Crea un statement en la conección        
        PreparedStatement stmt = preparar(conn, "select a.des_perfil from tbl_abm_perfiles a where a.cve_fiid=?", fiid);
        
        try {
            // Execute SQL query
            rs = stmt.executeQuery();

            // Each matching row adds one element, so duplicate names are kept.
            while (rs.next()) {
                
                // A NULL des_perfil is added as a null element.
                codigos.add(rs.getString("des_perfil"));
            }
        
            // Closing here and setting each variable to null lets the finally block skip resources
            // that are already closed.
            rs.close();rs = null;
            stmt.close();stmt = null;
            conn.close();conn = null;
        } catch (SQLException e) {
            throw e;
        }finally {
            // The finally block only closes what the success path did not reach, which means after
            // a failed query or read.
            if (rs != null) {
                try {
                    rs.close();rs = null;
                } catch (SQLException e) { throw e;}
            }
            if (stmt != null) {
                try {
                    stmt.close();stmt = null;
                } catch (SQLException e) { throw e;}
            }
            if (conn != null) {
                try {
                    conn.close();conn = null;
                } catch (SQLException e) { throw e;}
            }
        }
        return codigos;
    }
    
    /**
     * Returns one row of nine parameter columns for the profile named perfil. The url, user and
     * pass arguments are not read, because the connection comes from the data source.
     */
    public static String[][] ConsultarParametros(String url, String user, String pass,String perfil) throws SQLException, NamingException{
        // Column order is des_perfil, num_montomaximo, num_transdia, des_horainicial,
        // des_horafinal, num_dias, des_modo, des_comercio, des_tipotrans. With no matching row
        // every cell stays null.
        String[][] valor = new String[1][9];

        ResultSet rs = null;
        InitialContext ctx = new InitialContext();

        // Se obtiene el datasource usando el nombre del JDNI
        DataSource ds = (DataSource)ctx.lookup("jdbc/ABM");
        // Obteniendo la conección de la fuente de datos
        Connection conn = ds.getConnection();
        // Crea un statement en la conección
        PreparedStatement stmt = preparar(conn, "select * from tbl_abm_parametros where des_perfil=?", perfil);
        
        try {
            
            rs = stmt.executeQuery();
           // Each row overwrites row 0, so if several rows share the profile name the last one
           // returned wins.
           while (rs.next()) {    
               valor[0][0] =rs.getString("des_perfil");
               valor[0][1] =rs.getString("num_montomaximo");
               valor[0][2] =rs.getString("num_transdia");
               valor[0][3] =rs.getString("des_horainicial");
               valor[0][4] =rs.getString("des_horafinal");
               valor[0][5] =rs.getString("num_dias");
               valor[0][6] =rs.getString("des_modo");
               valor[0][7] =rs.getString("des_comercio");
               valor[0][8] =rs.getString("des_tipotrans");
                
           }    
        rs.close();rs = null;
        stmt.close();stmt = null;
        conn.close();conn = null;
            
        } catch (SQLException e) {
            throw e;
        }finally {
            if (rs != null) {
                try {
                    rs.close();rs = null;
                } catch (SQLException e) { throw e;}
            }
            if (stmt != null) {
                try {
                    stmt.close();stmt = null;
                } catch (SQLException e) { throw e;}
            }
            if (conn != null) {
                try {
                    conn.close();conn = null;
                } catch (SQLException e) { throw e;}
            }
        }
        
        
        return valor;
        
    }
    
    /**
     * At least 500 rows, ordered by num_perfil; the unused rows hold only nulls.
     */
    public static String[][] ConsultarActivados(String fiid) throws SQLException, NamingException{
        
        // Starts with 500 rows of 14 columns. Index 0 is num_activado and index 5 is des_giro
        // here, whereas ConsultarPrea puts num_montomaximo at index 5, so callers must not mix the
        // two layouts.
        String[][] valor = new String[500][14];
        ResultSet rs = null;
        
        InitialContext ctx = new InitialContext();
        // Se obtiene el datasource usando el nombre del JDNI
        DataSource ds = (DataSource)ctx.lookup("jdbc/ABM");
        
        // Obteniendo la conección de la fuente de datos
        Connection conn = ds.getConnection();

        // Crea un statement en la conección        
        PreparedStatement stmt = preparar(conn, "select * from tbl_abm_parametros where cve_fiid=? order by num_perfil", fiid);
        
        try {
            // Execute SQL query
            rs = stmt.executeQuery();
            // Index of the next row to fill; it also counts the rows read so far.
            int a = 0;
            while (rs.next()) {
                // valor is replaced by whatever Consulta.crecer returns for index a, so that call
                // must hand back an array with at least a+1 rows before row a is written.
                valor = Consulta.crecer(valor, a);
                valor[a][0] =rs.getString("num_activado");
                valor[a][1] =rs.getString("num_perfil");
                valor[a][2] =rs.getString("des_perfil");
                valor[a][3] =rs.getString("des_prefijo");
                valor[a][4] =rs.getString("des_grupo");
                valor[a][5] =rs.getString("des_giro");
                valor[a][6] =rs.getString("num_montomaximo");
                valor[a][7] =rs.getString("num_transdia");
                valor[a][8] =rs.getString("des_horainicial");
                valor[a][9] =rs.getString("des_horafinal");
                valor[a][10] =rs.getString("num_dias");
                valor[a][11] =rs.getString("des_modo");
                valor[a][12] =rs.getString("des_comercio");
                valor[a][13] =rs.getString("des_tipotrans");
                // With no matching rows a stays 0 and the 500 starting rows are returned
                // untouched.
                a++;
            }
        
            rs.close();rs = null;
            stmt.close();stmt = null;
            conn.close();conn = null;
        } catch (SQLException e) {
            throw e;
        }finally {
            if (rs != null) {
                try {
                    rs.close();rs = null;
                } catch (SQLException e) { throw e;}
            }
            if (stmt != null) {
                try {
                    stmt.close();stmt = null;
                } catch (SQLException e) { throw e;}
            }
            if (conn != null) {
                try {
                    conn.close();conn = null;
                } catch (SQLException e) { throw e;}
            }
        }
        
        
        
        
        
        return valor;
    }
    
    /**
     * Inserts a new profile row and returns its number as a string. The number is the table-wide
     * maximum num_perfil plus one, not a per-fiid count, and it is "1" when the table has no rows.
     */
    public static String AgregarFiltro(String perfil, String prefijo, String afiliacion,String fiid, String pre, String afi, String giro, String gir) throws SQLException, NamingException{
        // The default "1" is kept when the max query yields NULL, which happens on an empty table.
        String valor = "1";
        ResultSet rs = null;
        
        InitialContext ctx = new InitialContext();
        // Se obtiene el datasource usando el nombre del JDNI
        DataSource ds = (DataSource)ctx.lookup("jdbc/ABM");
        
        // Obteniendo la conección de la fuente de datos
        Connection conn = ds.getConnection();

        // Crea un statement en la conección        
        java.sql.Statement stmt = conn.createStatement();
        
        try {
            // Execute SQL query
            rs = stmt.executeQuery("select max(num_perfil)+1 as num_perfil from tbl_abm_perfiles");

            while (rs.next()) {
                // The getString call returns null only for the empty-table case, so the "1"
                // default survives.
                if(rs.getString("num_perfil") != null)
                    valor =rs.getString("num_perfil"); 
            }
            // The number is spliced into the SQL text and the other eight values are bound. The
            // insert has no column list, so the value order must match the table's column order.
            PreparedStatement ps = preparar(conn, "insert into tbl_abm_perfiles values("+valor+",?,?,?,?,?,?,?,?)", perfil, prefijo, afiliacion, giro, fiid, pre, afi, gir);
            try {
                ps.executeUpdate();
            } finally {
                // The insert statement is closed even when executeUpdate fails.
                ps.close();
            }
            
            
            stmt.close();stmt = null;
            conn.close();conn = null;
        } catch (SQLException e) {
            throw e;
        }finally {
            if (stmt != null) {
                try {
                    stmt.close();stmt = null;
                } catch (SQLException e) { throw e;}
            }
            if (conn != null) {
                try {
                    conn.close();conn = null;
                } catch (SQLException e) { throw e;}
            }
        }
        
        return valor;
    }
    
    /**
     * Returns one row of four columns for the profile named perfil: des_perfil, des_prefijo,
     * des_afiliacion and des_giro. url, user and pass are not read.
     */
    public static String[][] ConsultarPerfiles(String url, String user, String pass,String perfil) throws SQLException, NamingException{
        // All four cells stay null when no profile matches.
        String[][] valor = new String[1][4];

        ResultSet rs = null;
        InitialContext ctx = new InitialContext();

        // Se obtiene el datasource usando el nombre del JDNI
        DataSource ds = (DataSource)ctx.lookup("jdbc/ABM");
        // Obteniendo la conección de la fuente de datos
        Connection conn = ds.getConnection();
        // Crea un statement en la conección
        PreparedStatement stmt = preparar(conn, "select * from tbl_abm_perfiles where des_perfil=?", perfil);
        
        try {
            // Execute SQL query
           rs = stmt.executeQuery();
           // Several matching rows overwrite one another, so the last row returned is the one
           // kept.
           while (rs.next()) {    
               valor[0][0] =rs.getString("des_perfil");
               valor[0][1] =rs.getString("des_prefijo");
               valor[0][2] =rs.getString("des_afiliacion");
               valor[0][3] =rs.getString("des_giro");
           }    
        rs.close();rs = null;
        stmt.close();stmt = null;
        conn.close();conn = null;
            
        } catch (SQLException e) {
            throw e;
        }finally {
            if (rs != null) {
                try {
                    rs.close();rs = null;
                } catch (SQLException e) { throw e;}
            }
            if (stmt != null) {
                try {
                    stmt.close();stmt = null;
                } catch (SQLException e) { throw e;}
            }
            if (conn != null) {
                try {
                    conn.close();conn = null;
                } catch (SQLException e) { throw e;}
            }
        }
        
        
        return valor;
        
    }
    
    /**
     * Deletes every profile row with this name, then every parameter row with the same des_perfil,
     * and always returns "". If the first delete throws, the second one is not run.
     */
    public static String EliminarFiltro(String perfil) throws SQLException, NamingException{
        String valor = "";
        
        InitialContext ctx = new InitialContext();
        // Se obtiene el datasource usando el nombre del JDNI
        DataSource ds = (DataSource)ctx.lookup("jdbc/ABM");
        
        // Obteniendo la conección de la fuente de datos
        Connection conn = ds.getConnection();

        // Crea un statement en la conección        
        java.sql.Statement stmt = conn.createStatement();
        
        try {
            // Execute SQL 
            PreparedStatement ps = preparar(conn, "delete from tbl_abm_perfiles where des_perfil=?", perfil);
            try {
                ps.executeUpdate();
            } finally {
                ps.close();
            }
            ps = preparar(conn, "delete from tbl_abm_parametros where des_perfil=?", perfil);
            try {
                ps.executeUpdate();
            } finally {
                ps.close();
            }
            
            stmt.close();stmt = null;
            conn.close();conn = null;
        } catch (SQLException e) {
            throw e;
        }finally {
            if (stmt != null) {
                try {
                    stmt.close();stmt = null;
                } catch (SQLException e) { throw e;}
            }
            if (conn != null) {
                try {
                    conn.close();conn = null;
                } catch (SQLException e) { throw e;}
            }
        }
        
        return valor;
    }
    
    /**
     * Replaces the parameter row of the profile named perfil. It reads that profile's number and
     * filter columns, deletes any parameter row with that number, and inserts a new row that
     * combines the profile data with the given limits, hours and modes. It always returns "".
     */
    public static String AgregarParametro(String perfil, String maximodia, String transdia, String dias, String horai, String horaf, String modo, String comercio, String tipotrans, String fiid) throws SQLException, NamingException{
        String valor = "";
        String pre = "";
        String afi = "";
        String gir = "";
        String prefijo = "";
        String afiliacion = "";
        String giro = "";
        // Sentinel kept when no profile has the given name; the delete and insert then run with
        // num_perfil -1.
        int numperfil = -1;
        
        ResultSet rs = null;
        
        InitialContext ctx = new InitialContext();
        // Se obtiene el datasource usando el nombre del JDNI
        DataSource ds = (DataSource)ctx.lookup("jdbc/ABM");
        
        // Obteniendo la conección de la fuente de datos
        Connection conn = ds.getConnection();

        // Crea un statement en la conección        
        java.sql.Statement stmt = conn.createStatement();
        
        try {
            // Execute SQL query
            PreparedStatement ps = preparar(conn, "select * from tbl_abm_perfiles where des_perfil=?", perfil);
            try {
                rs = ps.executeQuery();

                // If several profiles share the name, the values from the last row returned are
                // used.
                while (rs.next()) {
                    numperfil = rs.getInt("num_perfil");
                    prefijo = rs.getString("des_prefijo");
                    // afiliacion and giro stay "" when the column is NULL, while prefijo, pre, afi
                    // and gir take null as read.
                    if(rs.getString("des_afiliacion") != null)
                        afiliacion = rs.getString("des_afiliacion");
                    if(rs.getString("des_giro") != null)
                        giro = rs.getString("des_giro");
                    pre = rs.getString("des_pre");
                    afi = rs.getString("des_afi");
                    gir = rs.getString("des_gir");
                }
            } finally {
                // Closing ps also closes rs, so rs is not read again after this.
                ps.close();
            }
            // Removing the old row first keeps a single parameter row per profile number.
            // numperfil is an int and is spliced straight into the text.
            stmt.executeUpdate("delete from tbl_abm_parametros where num_perfil="+numperfil);
            // The row has 22 values by position: the number, 16 bound strings, SQL NULL literals
            // in the 7th, 9th, 21st and 22nd places and a literal 0 in the 13th place. With
            // numperfil 5 the text begins "values(5,?,?,?,?,?,null,?,null,...".
            ps = preparar(conn, "insert into tbl_abm_parametros values("+numperfil+",?,?,?,?,?,"+null+",?,"+null+",?,?,?,"+0+",?,?,?,?,?,?,?,"+null+","+null+")", perfil, prefijo, afiliacion, giro, maximodia, transdia, dias, horai, horaf, pre, afi, gir, modo, comercio, tipotrans, fiid);
            try {
                ps.executeUpdate();
            } finally {
                ps.close();
            }
            
            rs.close();rs = null;
            stmt.close();stmt = null;
            conn.close();conn = null;
        } catch (SQLException e) {
            throw e;
        }finally {
            if (rs != null) {
                try {
                    rs.close();rs = null;
                } catch (SQLException e) { throw e;}
            }
            if (stmt != null) {
                try {
                    stmt.close();stmt = null;
                } catch (SQLException e) { throw e;}
            }
            if (conn != null) {
                try {
                    conn.close();conn = null;
                } catch (SQLException e) { throw e;}
            }
        }
        
        // Always returns "", whatever the insert did.
        return valor;
    }
    
    
    /**
     * Activates or deactivates the parameter row numbered numperfil on the host. The message is
     * built per target prefix and carries the profile's own rules followed by the active rules of
     * other profiles on that prefix. The method returns the last reply code from
     * Enviar.EnviarTrama, or "" when nothing was sent, for example a prefix group with no members.
     * Only a "00" reply leads to the database update and the log insert.
     */
    public static String ActivarFiltro(String fiid,String user,String numperfil,String activo,String host,String port,String timeout,String fecha,String tiempo) throws SQLException, Exception{
       
        String prefijoxml = "";
        String afiliacionxml = "";
        String giroxml = "";
        String montoxml = "";
        String daysxml = "";
        String transdiaxml = "";
        // The hours default to "1", so a missing or empty start or end time is passed to the rule
        // and message builders as "1".
        String horai = "1";
        String horaf = "1";
        String prexml = "";
        String afixml = "";
        String girxml = "";
        String modo = "";
        String comercio = "";
        // Unlike the other fields, tipotrans defaults to null, and it keeps that value when
        // des_tipotrans is NULL.
        String tipotrans = null;
        String perfil = "";
        String horail = "";
        String horafl = "";
        // Declared outside the try so the finally block can close whichever statement is current
        // when a failure happens.
        PreparedStatement ps = null;
        
        ResultSet rs = null;
        InitialContext ctx = new InitialContext();
        // Se obtiene el datasource usando el nombre del JDNI
        DataSource ds = (DataSource)ctx.lookup("jdbc/ABM");
        
        // Obteniendo la conección de la fuente de datos
        Connection conn = ds.getConnection();

        // Crea un statement en la conección        
        java.sql.Statement stmt = conn.createStatement();
        
        try {
            // Execute SQL 
            ps = preparar(conn, "select * from tbl_abm_parametros where num_perfil=?", numperfil);
            rs = ps.executeQuery();
             // If no row matches, every field keeps its default and prexml stays "", so the
             // single-prefix branch runs with an empty prefix.
             while (rs.next()) {    
                perfil =rs.getString("des_perfil");
                prefijoxml =rs.getString("des_prefijo");
                if(rs.getString("des_grupo") != null)
                    afiliacionxml =rs.getString("des_grupo");
                if(rs.getString("des_giro") != null)
                    giroxml =rs.getString("des_giro");
                if(rs.getString("num_montomaximo") != null)
                    montoxml =rs.getString("num_montomaximo");
                if(rs.getString("num_transdia") != null)
                    transdiaxml =rs.getString("num_transdia");
                // Colons are removed, so "08:30" becomes "0830". horail keeps that stripped value
                // for the log, but it stays "" when the column is NULL, while horai falls back to
                // "1".
                if(rs.getString("des_horainicial") != null){
                    horai =rs.getString("des_horainicial");
                    horai = horai.replace(":","");
                    horail = horai;
                }else{
                    horai = "1";
                }
                // A value that is empty after the colons are removed, such as ":", also becomes
                // "1".
                if(horai.length() == 0)
                    horai = "1";
                if(rs.getString("des_horafinal") != null){
                    horaf =rs.getString("des_horafinal");
                    horaf = horaf.replace(":","");
                    horafl = horaf;
                }else{
                    horaf = "1";
                }
                if(horaf.length() == 0)
                    horaf = "1";
                daysxml =rs.getString("num_dias");
                // prexml equal to "G" means that des_prefijo holds a group name rather than a
                // single prefix, as the group lookup below uses it.
                prexml =rs.getString("des_grp");
                afixml =rs.getString("des_afi");
                girxml =rs.getString("des_gir");
                if(rs.getString("des_modo") != null)
                    modo =rs.getString("des_modo");
                
                comercio =rs.getString("des_comercio");
                if(rs.getString("des_tipotrans") != null)
                    tipotrans = rs.getString("des_tipotrans");
             }
             
            ArrayList prefijos = new ArrayList();
                
            // In the group case, the distinct non-null member prefixes of the group are collected
            // for this fiid, and each one gets its own message below.
            if(prexml.equals("G")){//grupo prefijo
                // Closing the previous statement also closes the result set it produced, before ps
                // and rs are reassigned.
                ps.close();
                ps = preparar(conn, "select distinct cve_prefijo from tbl_abm_gruposprefijos where des_grupo =? and cve_fiid=?" +
                        " and cve_prefijo is not null", prefijoxml, fiid);
                rs = ps.executeQuery();
                
                
                while (rs.next()) {    
                    prefijos.add(rs.getString("cve_prefijo"));
                }  
                
            }
            String tandem = "";
            String xmlString = "";
            //ya tenemos el numperfil y todos los parametros
            
            Reglas reg = new Reglas();
            
            
            // The increments that follow regla1 and regla2 change this counter, but each branch
            // below resets it to 2 before any rule is numbered.
            int contreglas = 1;
            String reglasAdi = "";
            
            // regla1 and regla2 are built once from this profile's values and are the ones stored
            // by the final update, whatever the prefix loop does.
            String regla1 = reg.GeneraRegla1(activo, montoxml, daysxml, transdiaxml, afixml, afiliacionxml, girxml, giroxml, modo, comercio, tipotrans, fiid);
            if(regla1.length() != 0)
                 contreglas++;
            else
                regla1 = null;
            // An empty rule is replaced by null, which the update below stores as SQL NULL, so
            // the rule queries skip it.
            String regla2 = reg.GeneraRegla2(activo, afixml, afiliacionxml, girxml, giroxml, horai, horaf, fiid, modo, tipotrans);
            if(regla2.length() != 0)
                 contreglas++;
            else
                regla2 = null;
            // Prints both rules to standard output for tracing.
            System.out.println("genera regla1:"+regla1);
            System.out.println("genera regla 2:"+regla2);
            
           if(prexml.equals("G")){//grupo prefijo
               System.out.println("*******************************caso grupo prefijo *************************");
               // Each member prefix is sent separately, and tandem is overwritten each time, so
               // only the last reply decides whether the database is updated.
               for (int a=0;a < prefijos.size();a++ ) {
                        // Both the extra rules and the numbering restart for every prefix, so each
                        // message numbers its first appended rule "0003".
                        reglasAdi = "";
                        contreglas = 2;
                       
                            // The group-and-group builder is used only when both afixml and girxml
                            // are "G"; every other combination uses GeneraXML.
                            if(afixml.equals("G") && girxml.equals("G")){//caso grupo y grupo
                                
                                xmlString = reg.GeneraXMLGYG(fiid, user, prefijos.get(a).toString(), activo, montoxml, daysxml, transdiaxml, afiliacionxml, horai, horaf, modo, comercio, tipotrans, giroxml,girxml);
                                // The long closing sequence is removed before the short one. In
                                // the reverse order, the short replace would leave a dangling
                                // "</Profile>" behind.
                                xmlString = xmlString.replace("</Profile></Message></Heading>","");
                                xmlString = xmlString.replace("</Message></Heading>","");
                                
                                ps.close();
                                // Active rules of other profiles on the same prefix. Excluding
                                // numperfil keeps this profile's previously stored rules from
                                // being sent twice. This query does not filter on cve_fiid.
                                ps = preparar(conn, "select des_regla1,des_regla2 from tbl_abm_parametros where num_activado="+1+" and num_perfil!=? and des_prefijo=?", numperfil, prefijos.get(a).toString());
                                rs = ps.executeQuery();
                                while (rs.next()) {  
                                    if(rs.getString("des_regla1") != null){
                                         contreglas++;
                                        // The stored rule loses its first 17 characters and gets a
                                        // renumbered Rule tag in front. The number is "000"
                                        // plus the counter, so 3 gives "0003" and 10 gives
                                        // "00010".
                                        reglasAdi = reglasAdi +"<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla1").substring(17);
                                        
                                    }
                                    // A second rule is appended only when it is longer than 20
                                    // characters. A stored value of 20 characters or fewer is
                                    // skipped, and the counter is not advanced.
                                    if(rs.getString("des_regla2") != null){
                                        if(rs.getString("des_regla2").length() > 20){
                                            contreglas++;
                                            reglasAdi = reglasAdi +"<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla2").substring(17);
                                        }
                                    }
                                    
                                }
                                //reglas activas de los grupos de prefijo que contienen este prefijo
                                ps.close();
                                // Active rules of other profiles, limited to this fiid, whose
                                // des_prefijo is the name of a group that contains this prefix.
                                ps = preparar(conn, "select des_regla1,des_regla2 from tbl_abm_parametros where num_activado="+1+" and num_perfil!=? and cve_fiid=? and des_prefijo in (select des_grupo from tbl_abm_gruposprefijos where cve_prefijo =?)", numperfil, fiid, prefijos.get(a).toString());
                                rs = ps.executeQuery();
                                while (rs.next()) {    
                                    if(rs.getString("des_regla1") != null){
                                         contreglas++;
                                        reglasAdi = reglasAdi + "<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla1").substring(17);
                                        
                                    }
                                    if(rs.getString("des_regla2") != null){
                                        if(rs.getString("des_regla2").length() > 20){
                                            System.out.println("*****regla2: "+rs.getString("des_regla2"));
                                            contreglas++;
                                            reglasAdi = reglasAdi +"<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla2").substring(17);
                                        }
                                    }
                                    
                                }
                                System.out.println("gyg:"+a+" reglasADI "+reglasAdi);
                                // Closing tags carried inside the copied rules are stripped, and
                                // then exactly one closing sequence is appended. With no extra
                                // rules reglasAdi becomes just "</Profile></Message></Heading>".
                                reglasAdi = reglasAdi.replace("</Profile></Message></Heading>","");
                                reglasAdi = reglasAdi+"</Profile></Message></Heading>";
                                xmlString = xmlString+reglasAdi;
                                // When deactivating and no other rule was appended (the counter is
                                // still 2), every "Change" in the message becomes "Del". A single
                                // appended rule raises the counter to 3 and keeps "Change".
                                if(activo.equals("0") && contreglas ==2)
                                        xmlString = xmlString.replace("Change","Del");

                                    System.out.println("gyg:"+a+" "+xmlString);
                                // The finished message goes to Enviar.EnviarTrama with the host,
                                // port and timeout, and its reply code is kept.
                                tandem = Enviar.EnviarTrama(host, port, timeout, xmlString);

                                
                            }else{//caso grupo y individual
                                // Group prefix with individual afiliación or giro: the same steps
                                // as above, but the base message comes from GeneraXML.
                                xmlString = reg.GeneraXML(fiid, user, prefijos.get(a).toString(), activo, montoxml, daysxml, transdiaxml, afiliacionxml, horai, horaf, modo, comercio, tipotrans, giroxml,girxml);
                                xmlString = xmlString.replace("</Profile></Message></Heading>","");
                                xmlString = xmlString.replace("</Message></Heading>","");
                                ps.close();
                                ps = preparar(conn, "select des_regla1,des_regla2 from tbl_abm_parametros where num_activado="+1+" and num_perfil!=? and des_prefijo=?", numperfil, prefijos.get(a).toString());
                                rs = ps.executeQuery();
                                while (rs.next()) {  
                                    if(rs.getString("des_regla1") != null){
                                         contreglas++;
                                        reglasAdi = reglasAdi +"<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla1").substring(17);
                                        
                                    }
                                    if(rs.getString("des_regla2") != null){
                                        if(rs.getString("des_regla2").length() > 20){
                                            contreglas++;
                                            reglasAdi = reglasAdi +"<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla2").substring(17);
                                        }
                                    }
                                    
                                }
                                //reglas activas de los grupos de prefijo que contienen este prefijo
                                ps.close();
                                ps = preparar(conn, "select des_regla1,des_regla2 from tbl_abm_parametros where num_activado="+1+" and num_perfil!=? and cve_fiid=? and des_prefijo in (select des_grupo from tbl_abm_gruposprefijos where cve_prefijo =?)", numperfil, fiid, prefijos.get(a).toString());
                                rs = ps.executeQuery();
                                while (rs.next()) {    
                                    if(rs.getString("des_regla1") != null){
                                         contreglas++;
                                        reglasAdi = reglasAdi + "<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla1").substring(17);
                                        
                                    }
                                    if(rs.getString("des_regla2") != null){
                                        if(rs.getString("des_regla2").length() > 20){
                                            contreglas++;
                                            reglasAdi = reglasAdi +"<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla2").substring(17);
                                        }
                                    }
                                    
                                }
                                // Prints the collected rules for this prefix to standard output.
                                System.out.println("gyai:"+a+" reglasADI "+reglasAdi);
                                reglasAdi = reglasAdi.replace("</Profile></Message></Heading>","");
                                reglasAdi = reglasAdi+"</Profile></Message></Heading>";
                                xmlString = xmlString+reglasAdi;
                                if(activo.equals("0") && contreglas ==2)
                                        xmlString = xmlString.replace("Change","Del");

                                System.out.println("gyai:"+a+" "+xmlString);
                                tandem = Enviar.EnviarTrama(host, port, timeout, xmlString);
                                
                            }
                   }
            }else{//solo prefijo
                // A single prefix means a single message, built from prefijoxml.
                reglasAdi = "";
                contreglas = 2;
                       
                if(afixml.equals("G") && girxml.equals("G")){//caso grupo y grupo

                    // GeneraXMLGYG is chosen only when both afixml and girxml are "G".
                    xmlString = reg.GeneraXMLGYG(fiid, user, prefijoxml, activo, montoxml, daysxml, transdiaxml, afiliacionxml, horai, horaf, modo, comercio, tipotrans, giroxml,girxml);
                    xmlString = xmlString.replace("</Profile></Message></Heading>","");
                    xmlString = xmlString.replace("</Message></Heading>","");

                    ps.close();
                    // Same exclusion of this profile's own row as in the group branch; there is no
                    // cve_fiid filter on this query.
                    ps = preparar(conn, "select des_regla1,des_regla2 from tbl_abm_parametros where num_activado="+1+" and num_perfil!=? and des_prefijo=?", numperfil, prefijoxml);
                    rs = ps.executeQuery();
                    while (rs.next()) {  
                        if(rs.getString("des_regla1") != null){
                             contreglas++;
                            reglasAdi = reglasAdi + "<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla1").substring(17);

                        }
                        if(rs.getString("des_regla2") != null){
                            if(rs.getString("des_regla2").length() > 20){
                                contreglas++;
                                reglasAdi = reglasAdi +"<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla2").substring(17);
                            }
                        }

                    }
                    //reglas activas de los grupos de prefijo que contienen este prefijo
                    
                    ps.close();
                    // This query is limited to fiid and to groups that contain prefijoxml.
                    ps = preparar(conn, "select des_regla1,des_regla2 from tbl_abm_parametros where num_activado="+1+" and num_perfil!=? and cve_fiid=? and des_prefijo in (select des_grupo from tbl_abm_gruposprefijos where cve_prefijo =?)", numperfil, fiid, prefijoxml);
                    rs = ps.executeQuery();
                    while (rs.next()) {    
                        if(rs.getString("des_regla1") != null){
                             contreglas++;
                            reglasAdi = reglasAdi + "<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla1").substring(17);

                        }
                        if(rs.getString("des_regla2") != null){
                            if(rs.getString("des_regla2").length() > 20){
                                contreglas++;
                                reglasAdi = reglasAdi +"<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla2").substring(17);
                            }
                        }

                    }
                    System.out.println("pyg: "+"reglasADI "+reglasAdi);
                    
                    // Only one closing sequence is left at the end of the appended rules.
                    reglasAdi = reglasAdi.replace("</Profile></Message></Heading>","");
                    reglasAdi = reglasAdi+"</Profile></Message></Heading>";
                    xmlString = xmlString+reglasAdi;
                    // Deactivation with no other active rules turns the message into a delete.
                    if(activo.equals("0") && contreglas ==2)
                            xmlString = xmlString.replace("Change","Del");

                    System.out.println("pyg: "+xmlString);
                    tandem = Enviar.EnviarTrama(host, port, timeout, xmlString);

                }else{
                    //caso individual
                    xmlString = reg.GeneraXML(fiid, user, prefijoxml, activo, montoxml, daysxml, transdiaxml, afiliacionxml, horai, horaf, modo, comercio, tipotrans, giroxml,girxml);
                    // GeneraXML is used unless both afixml and girxml are "G".
                    xmlString = xmlString.replace("</Profile></Message></Heading>","");
                    xmlString = xmlString.replace("</Message></Heading>","");
                    ps.close();
                    // Active rules of other profiles on this exact prefix.
                    ps = preparar(conn, "select des_regla1,des_regla2 from tbl_abm_parametros where num_activado="+1+" and num_perfil!=? and des_prefijo=?", numperfil, prefijoxml);
                    rs = ps.executeQuery();
                    while (rs.next()) {  
                        if(rs.getString("des_regla1") != null){
                             contreglas++;
                            reglasAdi = reglasAdi + "<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla1").substring(17);

                        }
                        if(rs.getString("des_regla2") != null){
                            if(rs.getString("des_regla2").length() > 20){
                                contreglas++;
                                reglasAdi = reglasAdi +"<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla2").substring(17);
                            }
                        }

                    }
                     //reglas activas de los grupos de prefijo que contienen este prefijo
                    ps.close();
                    // Active rules of other profiles whose group, within this fiid, contains this
                    // prefix.
                    ps = preparar(conn, "select des_regla1,des_regla2 from tbl_abm_parametros where num_activado="+1+" and num_perfil!=? and cve_fiid=? and des_prefijo in (select des_grupo from tbl_abm_gruposprefijos where cve_prefijo =?)", numperfil, fiid, prefijoxml);
                    rs = ps.executeQuery();
                    while (rs.next()) {    
                        if(rs.getString("des_regla1") != null){
                             contreglas++;
                            reglasAdi = reglasAdi + "<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla1").substring(17);

                        }
                        if(rs.getString("des_regla2") != null){
                            if(rs.getString("des_regla2").length() > 20){
                                contreglas++;
                                reglasAdi = reglasAdi +"<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla2").substring(17);
                            }
                        }

                    }
                    System.out.println("pyai: "+"reglasADI "+reglasAdi);
                    
                    reglasAdi = reglasAdi.replace("</Profile></Message></Heading>","");
                    reglasAdi = reglasAdi+"</Profile></Message></Heading>";
                    xmlString = xmlString+reglasAdi;
                    // With activo "0" and the counter still 2, each "Change" becomes "Del".
                    if(activo.equals("0") && contreglas ==2)
                            xmlString = xmlString.replace("Change","Del");

                    System.out.println("pyai: "+xmlString);
                    tandem = Enviar.EnviarTrama(host, port, timeout, xmlString);
                    
                }
                            
            }
            
            
            // Any reply other than "00", including "" when nothing was sent, leaves the stored row
            // and the log untouched.
            if(tandem.equals("00")){//actualizar bd
                ps.close();
                // Stores the new activation flag, both rules (NULL when empty) and, in
                // num_montoacumulado, the appended rules of the last prefix processed, without
                // their closing sequence.
                ps = preparar(conn, "update tbl_abm_parametros set num_activado=?,des_regla1=?,des_regla2=?,num_montoacumulado=?"+" where num_perfil=?", activo, regla1, regla2, reglasAdi.replace("</Profile></Message></Heading>",""), numperfil);
                ps.executeUpdate();
                ps.close();
                // The log row has 19 values, with SQL NULL in the 6th and 8th places. It records
                // the hours as read without colons, with "" rather than the "1" fallback when they
                // were missing.
                ps = preparar(conn, "insert into tbl_abm_logparametros values(?,?,?,?,?,"+null+",?,"+null+",?,?,?,?,?,?,?,?,?,?,?)", perfil, prefijoxml, afiliacionxml, giroxml, montoxml, transdiaxml, daysxml, horail, horafl, activo, modo, comercio, tipotrans, fiid, user, fecha, tiempo);
                ps.executeUpdate();
            }

            rs.close();rs = null;
            stmt.close();stmt = null;
            conn.close();conn = null;
            
            // The finally block still runs after this return and closes the last insert statement.
            return tandem;
        } catch (SQLException e) {
            throw e;
        }finally {
            // ps is checked first because, on the success path, it still holds the log insert.
            if (ps != null) {
                try {
                    ps.close();ps = null;
                } catch (SQLException e) { throw e;}
            }
            if (rs != null) {
                try {
                    rs.close();rs = null;
                } catch (SQLException e) { throw e;}
            }
            if (stmt != null) {
                try {
                    stmt.close();stmt = null;
                } catch (SQLException e) { throw e;}
            }
            if (conn != null) {
                try {
                    conn.close();conn = null;
                } catch (SQLException e) { throw e;}
            }
        }
        
    }
    
   
    /**
     * Reads every fiid with 15 columns, including both stored rules. At least 500 rows, like
     * ConsultarActivados.
     */
    public static String[][] ConsultarPrea() throws SQLException, NamingException    {
        
        // Unlike ConsultarActivados, there is no fiid filter, and the columns follow a different
        // layout: index 12 and 13 hold the stored rules and index 14 holds num_montoacumulado,
        // which ActivarFiltro fills with the appended rules.
        String[][] valor = new String[500][15];
        ResultSet rs = null;
        
        InitialContext ctx = new InitialContext();
        // Se obtiene el datasource usando el nombre del JDNI
        DataSource ds = (DataSource)ctx.lookup("jdbc/ABM");
        
        // Obteniendo la conección de la fuente de datos
        Connection conn = ds.getConnection();

        // Crea un statement en la conección        
        java.sql.Statement stmt = conn.createStatement();
        
        try {
            // Execute SQL query
            rs = stmt.executeQuery("select * from tbl_abm_parametros order by num_perfil");

            // Row counter and next index to fill, as in ConsultarActivados.
            int a = 0;
            while (rs.next()) {
                // Consulta.crecer must return an array with at least a+1 rows before row a is
                // written.
                valor = Consulta.crecer(valor, a);
                valor[a][0] =rs.getString("num_activado");
                valor[a][1] =rs.getString("num_perfil");
                valor[a][2] =rs.getString("des_perfil");
                valor[a][3] =rs.getString("des_prefijo");
                valor[a][4] =rs.getString("des_grupo");
                valor[a][5] =rs.getString("num_montomaximo");
                valor[a][6] =rs.getString("num_transdia");
                valor[a][7] =rs.getString("des_horainicial");
                valor[a][8] =rs.getString("des_horafinal");
                valor[a][9] =rs.getString("num_dias");
                valor[a][10] =rs.getString("des_modo");
                valor[a][11] =rs.getString("des_comercio");
                valor[a][12] =rs.getString("des_regla1");
                valor[a][13] =rs.getString("des_regla2");
                valor[a][14] =rs.getString("num_montoacumulado");
                a++;
            }
        
            rs.close();rs = null;
            stmt.close();stmt = null;
            conn.close();conn = null;
        } catch (SQLException e) {
            throw e;
        }finally {
            if (rs != null) {
                try {
                    rs.close();rs = null;
                } catch (SQLException e) { throw e;}
            }
            if (stmt != null) {
                try {
                    stmt.close();stmt = null;
                } catch (SQLException e) { throw e;}
            }
            if (conn != null) {
                try {
                    conn.close();conn = null;
                } catch (SQLException e) { throw e;}
            }
        }
        
        
        return valor;
    }
    
  /**
   * Collects active rules for the prefix; the counter starts at 3, so the first rule is numbered
   * "0004". Unlike ActivarFiltro, it excludes no profile and ignores cve_fiid. Like ActivarFiltro,
   * it appends a second rule only when it is longer than 20 characters.
   */
  public static String ReglasADI(String prefijo) throws SQLException, NamingException  {
        String reglasAdi = "";
        
        ResultSet rs = null;
        InitialContext ctx = new InitialContext();
        // Se obtiene el datasource usando el nombre del JDNI
        DataSource ds = (DataSource)ctx.lookup("jdbc/ABM");
        
        // Obteniendo la conección de la fuente de datos
        Connection conn = ds.getConnection();

        // Crea un statement en la conección        
        java.sql.Statement stmt = conn.createStatement();
        
        PreparedStatement ps = null;
        try {
            int contreglas = 3;
                
            // First, the active rules whose des_prefijo equals the prefix itself.
            ps = preparar(conn, "select des_regla1,des_regla2 from tbl_abm_parametros where num_activado="+1+" and des_prefijo=?", prefijo);
            rs = ps.executeQuery();
            while (rs.next()) {
                if(rs.getString("des_regla1") != null){
                     contreglas++;
                    // The first 17 characters of the stored rule are dropped and replaced by a new
                    // numbered tag. The first rule found gets "0004", since the counter starts at
                    // 3.
                    reglasAdi = reglasAdi +"<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla1").substring(17);
                }
                // The null check comes first, so length() is never called on a NULL column.
                if(rs.getString("des_regla2") != null && rs.getString("des_regla2").length() > 20){
                    contreglas++;
                    reglasAdi = reglasAdi +"<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla2").substring(17);
                }
            }
            ps.close();
            // Then, the active rules whose des_prefijo names a group that contains the prefix. The
            // counter continues from the first query, so numbering does not restart.
            ps = preparar(conn, "select des_regla1,des_regla2 from tbl_abm_parametros where num_activado="+1+" and des_prefijo in (select des_grupo from tbl_abm_gruposprefijos where cve_prefijo =?)", prefijo);
            rs = ps.executeQuery();
            while (rs.next()) {    
                if(rs.getString("des_regla1") != null){
                     contreglas++;
                    reglasAdi = reglasAdi + "<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla1").substring(17);
                }
                if(rs.getString("des_regla2") != null && rs.getString("des_regla2").length() > 20){
                     contreglas++;
                    reglasAdi = reglasAdi +"<Rule Val=\"000"+contreglas+"\">"+rs.getString("des_regla2").substring(17);
                }
            }
         
            rs.close();rs = null;
            stmt.close();stmt = null;
            conn.close();conn = null;
        }catch (SQLException e) {
            throw e;
        }finally {
            if (ps != null) {
                try {
                    ps.close();ps = null;
                } catch (SQLException e) { throw e;}
            }
            if (rs != null) {
                try {
                    rs.close();rs = null;
                } catch (SQLException e) { throw e;}
            }
            if (stmt != null) {
                try {
                    stmt.close();stmt = null;
                } catch (SQLException e) { throw e;}
            }
            if (conn != null) {
                try {
                    conn.close();conn = null;
                } catch (SQLException e) { throw e;}
            }
        }
        
        
        // Returns the concatenated rules without adding a closing sequence, or "" when no rule
        // matched.
        return reglasAdi;
    }
  
  /**
   * Returns cve_fiid, des_nombre and des_bloqueo joined by two spaces, or the "No se encontraron
   * datos." text when no shop has that afiliación.
   */
  public static String ConsultarComercio(String afiliacion) throws SQLException, NamingException{
        String valor = "No se encontraron datos.";
        
        ResultSet rs = null;
        InitialContext ctx = new InitialContext();
        // Se obtiene el datasource usando el nombre del JDNI
        DataSource ds = (DataSource)ctx.lookup("jdbc/ABM");
        
        // Obteniendo la conección de la fuente de datos
        Connection conn = ds.getConnection();

        // Crea un statement en la conección        
        PreparedStatement stmt = preparar(conn, "select * from tbl_abm_comercios where des_afiliacion=?", afiliacion);
        
        try {
            
            
            rs = stmt.executeQuery();
            while (rs.next()) {    
                // A NULL column shows up as the text "null", for example "X  null  N". With
                // several matching rows the last one wins.
                valor =rs.getString("cve_fiid")+"  "+rs.getString("des_nombre")+"  "+rs.getString("des_bloqueo");
            
            }
            rs.close();rs = null;
            stmt.close();stmt = null;
            conn.close();conn = null;
        } catch (SQLException e) {
            throw e;
        }finally {
            if (rs != null) {
                try {
                    rs.close();rs = null;
                } catch (SQLException e) { throw e;}
            }
            if (stmt != null) {
                try {
                    stmt.close();stmt = null;
                } catch (SQLException e) { throw e;}
            }
            if (conn != null) {
                try {
                    conn.close();conn = null;
                } catch (SQLException e) { throw e;}
            }
        }
        return valor;       
    }
 
 /**
  * Instance method that returns 1 when at least one parameter row for the profile named perfil has
  * num_activado 1, and returns 0 otherwise.
  */
 public int ConsultarReglaActiva(String perfil) throws SQLException, NamingException{
        int valor = 0;
        
        ResultSet rs = null;
        InitialContext ctx = new InitialContext();
        // Se obtiene el datasource usando el nombre del JDNI
        DataSource ds = (DataSource)ctx.lookup("jdbc/ABM");
        
        // Obteniendo la conección de la fuente de datos
        Connection conn = ds.getConnection();

        // Crea un statement en la conección        
        PreparedStatement stmt = preparar(conn, "select * from tbl_abm_parametros where des_perfil=? and num_activado=1", perfil);
        
        try {
            
            rs = stmt.executeQuery();
           // Every matching row sets the same value, so the result shows only whether a match
           // exists, not how many there are.
           while (rs.next()) {    
               valor = 1;
                
           }    
        rs.close();rs = null;
        stmt.close();stmt = null;
        conn.close();conn = null;
            
        } catch (SQLException e) {
            throw e;
        }finally {
            if (rs != null) {
                try {
                    rs.close();rs = null;
                } catch (SQLException e) { throw e;}
            }
            if (stmt != null) {
                try {
                    stmt.close();stmt = null;
                } catch (SQLException e) { throw e;}
            }
            if (conn != null) {
                try {
                    conn.close();conn = null;
                } catch (SQLException e) { throw e;}
            }
        }
        
        
        return valor;
        
    }
   
}
