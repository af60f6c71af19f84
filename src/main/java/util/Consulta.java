/*
 * Runs a caller-supplied SQL query against the DataSource bound at jdbc/ABM and copies each row
 * into a String table, with one public method per result shape (three of six columns, one of
 * sixteen). Every method follows the same order: JNDI lookup, connection, statement, then a row
 * loop that grows the table through crecer, then closing the result set, statement and connection.
 * The returned table always has at least 5000 rows. Rows after the last result row have only null
 * cells, while a filled row always holds text in its date column.
 */
package util;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

public class Consulta {
	public Consulta() {
		
	}
	
	// Cuando el resultado llena el arreglo, lo duplica con filas vacias, como las que ya tenia
	static String[][] crecer(String[][] valor, int a) {
		// a is the index of the row about to be written, so the same array is returned while it
		// still fits; with 5000 rows, writing row 5000 makes a copy of 10000 rows.
		if (a < valor.length)
			return valor;
		// copyOf keeps the old row references and pads the new slots with null, so the loop gives
		// each a fresh row as wide as row 0, which assumes valor is not empty.
		String[][] mayor = java.util.Arrays.copyOf(valor, a * 2);
		for (int i = a; i < mayor.length; i++)
			mayor[i] = new String[valor[0].length];
		return mayor;
	}
	
	/**
	 * The query runs unchanged and must return every column read below, since getString throws
	 * SQLException for a missing column name.
	 */
	public static String[][] ConsultarGruposComercios(String query) throws SQLException, NamingException {
		// 5000 rows are allocated up front, so a short result still returns 5000 rows, padded with
		// rows of nulls.
		String[][] valor = new String[5000][6];
		ResultSet rs = null;
		InitialContext ctx = new InitialContext();
		DataSource ds = (DataSource) ctx.lookup("jdbc/ABM");
		Connection conn = ds.getConnection();
		Statement stmt = conn.createStatement();
		try {
			rs = stmt.executeQuery(query);
			int a = 0;
			while (rs.next()) {
				// Grows the table before writing so that index a always exists.
				valor = crecer(valor, a);
				valor[a][0] = rs.getString("des_grupo");
				valor[a][1] = rs.getString("num_afiliacion");
				valor[a][2] = rs.getString("des_accion");
				valor[a][3] = rs.getString("des_usuario");
				// A SQL NULL date comes back as null and String.valueOf turns it into the text
				// "null", so this cell is never null in a filled row.
				valor[a][4] = String.valueOf(rs.getDate("FEC_FECHA"));
				valor[a][5] = rs.getString("fec_hora");
				a++;
			}
			
			// On success each resource is closed and set to null so the finally block skips it.
			// After a failure, finally closes whichever are still open, in the order result set,
			// statement, connection.
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;
		} catch(SQLException e){
			throw e;
		} finally {
			if(rs != null) {
				try {
					rs.close();
					rs = null;
				} catch(SQLException e) { throw e; }
			}
			if(stmt != null) {
				try {
					stmt.close();
					stmt = null;
				} catch(SQLException e) { throw e; }
			}
			if(conn != null) {
				try {
					conn.close();
					conn = null;
				} catch(SQLException e) { throw e; }
			}
		}
		// Callers must detect the end of the data themselves, because the row count is not
		// returned.
		return valor;
	}
	
	
	/**
	 * Same flow as ConsultarGruposComercios, but column 1 is read from num_prefijo.
	 */
	public static String[][] ConsultarGruposPrefijos(String query) throws SQLException, NamingException {
		String[][] valor = new String[5000][6];
		ResultSet rs = null;
		InitialContext ctx = new InitialContext();
		DataSource ds = (DataSource) ctx.lookup("jdbc/ABM");
		Connection conn = ds.getConnection();
		Statement stmt = conn.createStatement();
		try {
			rs = stmt.executeQuery(query);
			int a = 0;
			while (rs.next()) {
				valor = crecer(valor, a);
				valor[a][0] = rs.getString("des_grupo");
				valor[a][1] = rs.getString("num_prefijo");
				valor[a][2] = rs.getString("des_accion");
				valor[a][3] = rs.getString("des_usuario");
				valor[a][4] = String.valueOf(rs.getDate("FEC_FECHA"));
				valor[a][5] = rs.getString("fec_hora");
				a++;
			}
			
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;
		} catch(SQLException e){
			throw e;
		} finally {
			if(rs != null) {
				try {
					rs.close();
					rs = null;
				} catch(SQLException e) { throw e; }
			}
			if(stmt != null) {
				try {
					stmt.close();
					stmt = null;
				} catch(SQLException e) { throw e; }
			}
			if(conn != null) {
				try {
					conn.close();
					conn = null;
				} catch(SQLException e) { throw e; }
			}
		}
		return valor;
	}
	
	
	/**
	 * Reads sixteen columns per row, and the text date lands in column 13 rather than column 4.
	 */
	public static String[][] ConsultarActivados(String query) throws SQLException, NamingException {
		String[][] valor = new String[5000][16];
		ResultSet rs = null;
		InitialContext ctx = new InitialContext();
		DataSource ds = (DataSource) ctx.lookup("jdbc/ABM");
		Connection conn = ds.getConnection();
		Statement stmt = conn.createStatement();
		try {
			rs = stmt.executeQuery(query);
			int a = 0;
			while (rs.next()) {
				valor = crecer(valor, a);
				valor[a][0] = rs.getString("num_activado");
				valor[a][1] = rs.getString("des_perfil");
				valor[a][2] = rs.getString("des_prefijo");
				valor[a][3] = rs.getString("des_grupo");
				valor[a][4] = rs.getString("num_montomaximo");
				valor[a][5] = rs.getString("num_transdia");
				valor[a][6] = rs.getString("des_horainicial");
				valor[a][7] = rs.getString("des_horafinal");
				valor[a][8] = rs.getString("num_dias");
				valor[a][9] = rs.getString("des_modo");
				valor[a][10] = rs.getString("des_comercio");
				valor[a][11] = rs.getString("des_tipotrans");
				valor[a][12] = rs.getString("des_usuario");
				valor[a][13] = String.valueOf(rs.getDate("FEC_FECHA"));
				valor[a][14] = rs.getString("fec_hora");
				valor[a][15] = rs.getString("des_giro");
				a++;
			}
			
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;
		} catch(SQLException e){
			throw e;
		} finally {
			if(rs != null) {
				try {
					rs.close();
					rs = null;
				} catch(SQLException e) { throw e; }
			}
			if(stmt != null) {
				try {
					stmt.close();
					stmt = null;
				} catch(SQLException e) { throw e; }
			}
			if(conn != null) {
				try {
					conn.close();
					conn = null;
				} catch(SQLException e) { throw e; }
			}
		}
		return valor;
	}
	
	/**
	 * Same flow as ConsultarGruposComercios, but column 1 is read from num_giro.
	 */
	public static String[][] ConsultarGruposGiros(String query) throws SQLException, NamingException {
		String[][] valor = new String[5000][6];
		ResultSet rs = null;
		InitialContext ctx = new InitialContext();
		DataSource ds = (DataSource) ctx.lookup("jdbc/ABM");
		Connection conn = ds.getConnection();
		Statement stmt = conn.createStatement();
		try {
			rs = stmt.executeQuery(query);
			int a = 0;
			while (rs.next()) {
				valor = crecer(valor, a);
				valor[a][0] = rs.getString("des_grupo");
				valor[a][1] = rs.getString("num_giro");
				valor[a][2] = rs.getString("des_accion");
				valor[a][3] = rs.getString("des_usuario");
				valor[a][4] = String.valueOf(rs.getDate("FEC_FECHA"));
				valor[a][5] = rs.getString("fec_hora");
				a++;
			}
			
			rs.close();
			rs = null;
			stmt.close();
			stmt = null;
			conn.close();
			conn = null;
		} catch(SQLException e){
			throw e;
		} finally {
			if(rs != null) {
				try {
					rs.close();
					rs = null;
				} catch(SQLException e) { throw e; }
			}
			if(stmt != null) {
				try {
					stmt.close();
					stmt = null;
				} catch(SQLException e) { throw e; }
			}
			if(conn != null) {
				try {
					conn.close();
					conn = null;
				} catch(SQLException e) { throw e; }
			}
		}
		return valor;
	}
}
