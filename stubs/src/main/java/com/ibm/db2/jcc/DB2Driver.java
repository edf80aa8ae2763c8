/*
 * Stand-in for the DB2 JDBC driver class com.ibm.db2.jcc.DB2Driver, which the
 * repository loads by name. It serves "jdbc:db2:<database>" URLs from an
 * embedded Apache Derby database of the same name, kept in the directory that
 * the system property "db2stub.dir" names (default /var/opt/ibm/bbp/db2stub).
 * A database that was never made is reported as DB2 reports it (SQL state
 * 42705, code -1013); only the BC repository database, named by the system
 * property "db2stub.bcrepo" (default BCREPO), is made on first use, as the
 * product's install makes it.
 * The SQL the callers send stays as written; only the few DB2-only clauses
 * that Derby lacks are rewritten on the way (see DB2Dialect), and Derby's SQL
 * states are reported under the DB2 states the callers test.
 * Its main makes a database, as DB2's CREATE DATABASE does, for the stand-in
 * of DB2's command line (stubs/db2/bbpdb2cmd.sh).
 */
package com.ibm.db2.jcc;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.Properties;
import java.util.logging.Logger;

public class DB2Driver implements Driver
{
	/** System property naming the directory that holds the databases. */
	public static final String DIR_PROPERTY = "db2stub.dir";

	/** Directory used when the property is not set. */
	public static final String DEFAULT_DIR = "/var/opt/ibm/bbp/db2stub";

	/** System property naming the database that is made on first use. */
	private static final String BCREPO_PROPERTY = "db2stub.bcrepo";

	private static final String PREFIX = "jdbc:db2:";

	static
	{
		try
		{
			DriverManager.registerDriver(new DB2Driver());
		}
		catch (SQLException e)
		{
			throw new ExceptionInInitializerError(e);
		}
	}

	public DB2Driver()
	{
	}

	/** Makes the database named by the one argument in the store. */
	public static void main(String[] args) throws SQLException
	{
		DriverManager.getConnection("jdbc:derby:" + System.getProperty(DIR_PROPERTY, DEFAULT_DIR) + "/" + args[0]
			+ ";create=true").close();
	}

	@Override
	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public Connection connect(String url, Properties info) throws SQLException
	{
		if (!acceptsURL(url))
			return null;
		String name = url.substring(PREFIX.length());
		int semi = name.indexOf(';');
		if (semi >= 0)
			name = name.substring(0, semi);
		if (name.startsWith("//"))
			name = name.substring(name.lastIndexOf('/') + 1);
		String dir = System.getProperty(DIR_PROPERTY, DEFAULT_DIR);
		Properties props = new Properties();
		if (info != null && info.getProperty("user") != null)
			props.setProperty("user", info.getProperty("user"));
		Connection conn;
		try
		{
			String derbyUrl = "jdbc:derby:" + dir + "/" + name
				+ (name.equals(System.getProperty(BCREPO_PROPERTY, "BCREPO")) ? ";create=true" : "");
			conn = DriverManager.getDriver(derbyUrl).connect(derbyUrl, props);
		}
		catch (SQLException e)
		{
			throw DB2Dialect.toDb2(e);
		}
		return (Connection)wrap(conn, Connection.class);
	}

	/**
	 * Wraps a Derby connection or statement so that SQL text is rewritten before
	 * Derby sees it, statements it hands out are wrapped too, and every
	 * SQLException carries the DB2 SQL state.
	 */
	static Object wrap(final Object target, Class<?> iface)
	{
		return Proxy.newProxyInstance(DB2Driver.class.getClassLoader(), new Class<?>[] { iface },
			new InvocationHandler()
			{
				@Override
				public Object invoke(Object proxy, Method m, Object[] args) throws Throwable
				{
					if (args != null && args.length > 0 && args[0] instanceof String
							&& m.getParameterTypes()[0] == String.class)
					{
						String name = m.getName();
						if (name.startsWith("prepare") || name.startsWith("execute")
								|| name.equals("addBatch") || name.equals("nativeSQL"))
							args[0] = DB2Dialect.rewrite((String)args[0]);
					}
					Object result;
					try
					{
						result = m.invoke(target, args);
					}
					catch (InvocationTargetException e)
					{
						Throwable cause = e.getCause();
						if (cause instanceof SQLException)
							throw DB2Dialect.toDb2((SQLException)cause);
						throw cause;
					}
					if (result instanceof CallableStatement)
						return wrap(result, CallableStatement.class);
					if (result instanceof PreparedStatement)
						return wrap(result, PreparedStatement.class);
					if (result instanceof Statement)
						return wrap(result, Statement.class);
					return result;
				}
			});
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion()
	{
		return 4;
	}

	@Override
	public int getMinorVersion()
	{
		return 0;
	}

	@Override
	public boolean jdbcCompliant()
	{
		return false;
	}

	@Override
	public Logger getParentLogger() throws SQLFeatureNotSupportedException
	{
		throw new SQLFeatureNotSupportedException();
	}
}
