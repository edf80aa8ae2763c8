package com.ibm.saf.ipd;

import com.ibm.saf.server.external.LogFactory;
import com.ibm.saf.server.util.ServerUtils;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;

/**
 * The agent's store of problem alerts: an embedded Derby database in the ipdStore folder beside
 * the document root (or where the system property com.ibm.saf.ipd.db points). Once the database
 * has been dropped, the store refuses work until resetShutdownFlag is called.
 */
public class IPDStore
{
	private static final String CLAS = IPDStore.class.getCanonicalName();

	/** alert state of an open alert */
	private static final int STATE_OPEN = 0;

	/** alert state of a closed alert */
	private static final int STATE_CLOSED = 1;

	private static volatile boolean shutdown = false;

	private static File dbDir()
	{
		String dir = System.getProperty("com.ibm.saf.ipd.db");
		if (dir != null)
		{
			return new File(dir);
		}
		return new File(new File(ServerUtils.getDocRoot()).getAbsoluteFile().getParentFile(), "ipdStore");
	}

	/**
	 * @return a connection to the store, creating the database and its table when missing
	 * @throws SQLException when the store has been dropped or cannot be opened
	 */
	public static synchronized Connection getConnection() throws SQLException
	{
		if (shutdown)
		{
			throw new SQLException("The IPD store has been dropped");
		}
		Connection c = DriverManager.getConnection("jdbc:derby:" + dbDir().getPath() + ";create=true");
		ResultSet rs = c.getMetaData().getTables(null, null, "ALERTS", null);
		boolean exists = rs.next();
		rs.close();
		if (!exists)
		{
			Statement s = c.createStatement();
			s.executeUpdate("CREATE TABLE ALERTS (ALERT_ID INT GENERATED ALWAYS AS IDENTITY PRIMARY KEY, SEVERITY INT, "
				+ "DISPLAY_NAME VARCHAR(512), DESCRIPTION VARCHAR(4000), SOLUTIONS VARCHAR(1024), SOLUTION_UIDS VARCHAR(1024), "
				+ "RESOURCES VARCHAR(1024), EARLIEST BIGINT, LATEST BIGINT, REPEAT_COUNT INT, STATE INT, CLOSE_DATE BIGINT, "
				+ "CLOSED_BY VARCHAR(128), DIRECTIVES VARCHAR(2048), CATALOG_UID VARCHAR(128), SOLUTION VARCHAR(4000))");
			s.close();
		}
		return c;
	}

	/**
	 * Records an alert. An open alert with the same display name and resources is counted again
	 * (repeat count and latest occurrence) instead of being added twice.
	 * 
	 * @return the id of the alert
	 */
	public static int addAlert(BaseAlert alert) throws SQLException
	{
		Connection c = getConnection();
		try
		{
			PreparedStatement find = c.prepareStatement("SELECT ALERT_ID, REPEAT_COUNT FROM ALERTS WHERE STATE = ? AND DISPLAY_NAME = ? AND RESOURCES = ?");
			find.setInt(1, STATE_OPEN);
			find.setString(2, alert.getDisplayName());
			find.setString(3, alert.getAffectedResources());
			ResultSet rs = find.executeQuery();
			if (rs.next())
			{
				int id = rs.getInt(1);
				PreparedStatement upd = c.prepareStatement("UPDATE ALERTS SET REPEAT_COUNT = ?, LATEST = ? WHERE ALERT_ID = ?");
				upd.setInt(1, rs.getInt(2) + 1);
				upd.setLong(2, alert.getLatestOccurrence());
				upd.setInt(3, id);
				upd.executeUpdate();
				upd.close();
				rs.close();
				find.close();
				return id;
			}
			rs.close();
			find.close();
			PreparedStatement ins = c.prepareStatement("INSERT INTO ALERTS (SEVERITY, DISPLAY_NAME, DESCRIPTION, SOLUTIONS, SOLUTION_UIDS, RESOURCES, "
				+ "EARLIEST, LATEST, REPEAT_COUNT, STATE, CLOSE_DATE, CLOSED_BY, DIRECTIVES, CATALOG_UID, SOLUTION) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
				Statement.RETURN_GENERATED_KEYS);
			ins.setInt(1, alert.getSeverity());
			ins.setString(2, alert.getDisplayName());
			ins.setString(3, alert.getDescription());
			ins.setString(4, alert.getAffectedSolutions());
			ins.setString(5, alert.getAffectedSolutionUids());
			ins.setString(6, alert.getAffectedResources());
			ins.setLong(7, alert.getEarliestOccurrence());
			ins.setLong(8, alert.getLatestOccurrence());
			ins.setInt(9, Math.max(1, alert.getRepeatCount()));
			ins.setInt(10, STATE_OPEN);
			ins.setLong(11, 0L);
			ins.setString(12, null);
			ins.setString(13, alert.getActionDirectives() == null ? null : String.join(",", alert.getActionDirectives()));
			ins.setString(14, alert.getSymptomCatalogUid());
			ins.setString(15, alert.getSolution());
			ins.executeUpdate();
			ResultSet keys = ins.getGeneratedKeys();
			keys.next();
			int id = keys.getInt(1);
			keys.close();
			ins.close();
			return id;
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * @param solution a solution name the alerts must affect, or null for all
	 * @param from earliest latest-occurrence time, or 0
	 * @param to last latest-occurrence time, or Long.MAX_VALUE
	 * @return the alerts, newest first
	 */
	public static ArrayList<BaseAlert> getAlerts(String solution, long from, long to) throws SQLException
	{
		ArrayList<BaseAlert> list = new ArrayList<BaseAlert>();
		Connection c = getConnection();
		try
		{
			PreparedStatement ps = c.prepareStatement("SELECT * FROM ALERTS WHERE LATEST >= ? AND LATEST <= ? ORDER BY LATEST DESC, ALERT_ID DESC");
			ps.setLong(1, from);
			ps.setLong(2, to);
			ResultSet rs = ps.executeQuery();
			while (rs.next())
			{
				BaseAlert a = read(rs);
				if (solution == null || BaseAlert.getStringAsList(String.valueOf(a.getAffectedSolutions())).contains(solution))
				{
					list.add(a);
				}
			}
			rs.close();
			ps.close();
		}
		finally
		{
			c.close();
		}
		return list;
	}

	/**
	 * @return the alert with the id, or null
	 */
	public static BaseAlert getAlert(int id) throws SQLException
	{
		Connection c = getConnection();
		try
		{
			PreparedStatement ps = c.prepareStatement("SELECT * FROM ALERTS WHERE ALERT_ID = ?");
			ps.setInt(1, id);
			ResultSet rs = ps.executeQuery();
			BaseAlert a = rs.next() ? read(rs) : null;
			rs.close();
			ps.close();
			return a;
		}
		finally
		{
			c.close();
		}
	}

	/**
	 * Closes an open alert.
	 * 
	 * @return true when an open alert with the id was closed
	 */
	public static boolean closeAlert(int id, String user) throws SQLException
	{
		Connection c = getConnection();
		try
		{
			PreparedStatement ps = c.prepareStatement("UPDATE ALERTS SET STATE = ?, CLOSE_DATE = ?, CLOSED_BY = ? WHERE ALERT_ID = ? AND STATE = ?");
			ps.setInt(1, STATE_CLOSED);
			ps.setLong(2, System.currentTimeMillis());
			ps.setString(3, user);
			ps.setInt(4, id);
			ps.setInt(5, STATE_OPEN);
			int n = ps.executeUpdate();
			ps.close();
			return n == 1;
		}
		finally
		{
			c.close();
		}
	}

	private static BaseAlert read(ResultSet rs) throws SQLException
	{
		BaseAlert a = new BaseAlert();
		a.setAlertUid(rs.getInt("ALERT_ID"));
		a.setSeverity(rs.getInt("SEVERITY"));
		a.setDisplayName(rs.getString("DISPLAY_NAME"));
		a.setDescription(rs.getString("DESCRIPTION"));
		a.setAffectedSolutions(rs.getString("SOLUTIONS"));
		a.setAffectedSolutionUids(rs.getString("SOLUTION_UIDS"));
		a.setAffectedResources(rs.getString("RESOURCES"));
		a.setEarliestOccurrence(rs.getLong("EARLIEST"));
		a.setLatestOccurrence(rs.getLong("LATEST"));
		a.setRepeatCount(rs.getInt("REPEAT_COUNT"));
		a.setState(rs.getInt("STATE"));
		a.setCloseDate(rs.getLong("CLOSE_DATE"));
		a.setClosedByUserid(rs.getString("CLOSED_BY"));
		String d = rs.getString("DIRECTIVES");
		a.setActionDirectives(d == null || d.length() == 0 ? new String[0] : d.split(","));
		a.setSymptomCatalogUid(rs.getString("CATALOG_UID"));
		a.setSolution(rs.getString("SOLUTION"));
		return a;
	}

	/**
	 * Shuts the database down and deletes it; the store then refuses work until
	 * resetShutdownFlag is called.
	 */
	public static synchronized void dropDerbyDatabase()
	{
		shutdown = true;
		File dir = dbDir();
		try
		{
			DriverManager.getConnection("jdbc:derby:" + dir.getPath() + ";shutdown=true").close();
		}
		catch (SQLException e)
		{
			// Derby reports a completed shutdown (08006) and a database that was never opened
			// (XJ004) as exceptions
			if (!"08006".equals(e.getSQLState()) && !"XJ004".equals(e.getSQLState()))
			{
				LogFactory.getLogger().exception(CLAS, "dropDerbyDatabase", e);
			}
		}
		delete(dir);
	}

	/**
	 * Lets the store be used again (it is created afresh on first use).
	 */
	public static synchronized void resetShutdownFlag()
	{
		shutdown = false;
	}

	private static void delete(File f)
	{
		File[] kids = f.listFiles();
		if (kids != null)
		{
			for (File k : kids)
			{
				delete(k);
			}
		}
		f.delete();
	}
}
