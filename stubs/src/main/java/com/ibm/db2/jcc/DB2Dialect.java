/*
 * Stand-in part of the DB2 JDBC driver (see DB2Driver): the rewriting of the
 * DB2-only clauses that Apache Derby does not take, and the mapping of
 * Derby's SQL states to the DB2 states the callers test.
 */
package com.ibm.db2.jcc;

import java.sql.SQLException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class DB2Dialect
{
	/** ", NO CACHE" inside an identity clause: Derby never caches identity values. */
	private static final Pattern NO_CACHE = Pattern.compile(",\\s*NO\\s+CACHE\\b", Pattern.CASE_INSENSITIVE);

	/** "(VALUES 1)" used as a table: Derby needs a correlation name. */
	private static final Pattern VALUES_TABLE = Pattern.compile("\\(\\s*VALUES\\s+1\\s*\\)(?!\\s+AS\\b)",
		Pattern.CASE_INSENSITIVE);

	/** DB2's REORG through ADMIN_CMD becomes Derby's table compression, which does the same job. */
	private static final Pattern REORG = Pattern.compile(
		"CALL\\s+SYSPROC\\.ADMIN_CMD\\s*\\(\\s*'REORG\\s+TABLE\\s+([A-Za-z0-9_]+)\\.([A-Za-z0-9_]+)\\s*'\\s*\\)",
		Pattern.CASE_INSENSITIVE);

	/** DB2's "CCSID UNICODE" column tag: Derby stores all text as Unicode. */
	private static final Pattern CCSID = Pattern.compile("\\s+CCSID\\s+(UNICODE|\\d+)\\b", Pattern.CASE_INSENSITIVE);

	/**
	 * Column names that DB2 allows but Derby reserves: they are quoted where
	 * they stand as names (KEY after PRIMARY or FOREIGN stays a keyword).
	 */
	private static final Pattern RESERVED_NAME = Pattern.compile(
		"(?<!PRIMARY\\s{1,20})(?<!FOREIGN\\s{1,20})(?<![\\w\"])(KEY|VALUE)(?![\\w\"])",
		Pattern.CASE_INSENSITIVE);

	private DB2Dialect()
	{
	}

	static String rewrite(String sql)
	{
		String out = NO_CACHE.matcher(sql).replaceAll("");
		out = VALUES_TABLE.matcher(out).replaceAll("(VALUES 1) AS DB2VALUES");
		out = CCSID.matcher(out).replaceAll("");
		out = quoteReservedNames(out);
		Matcher m = REORG.matcher(out);
		if (m.matches())
			out = "CALL SYSCS_UTIL.SYSCS_COMPRESS_TABLE('" + m.group(1).toUpperCase() + "', '"
				+ m.group(2).toUpperCase() + "', 1)";
		return out;
	}

	/** Quotes the reserved names outside string literals. */
	private static String quoteReservedNames(String sql)
	{
		StringBuilder sb = new StringBuilder();
		int start = 0;
		boolean inLiteral = false;
		for (int i = 0; i <= sql.length(); i++)
		{
			if (i == sql.length() || sql.charAt(i) == '\'')
			{
				String part = sql.substring(start, i);
				if (inLiteral)
					sb.append(part);
				else
				{
					Matcher m = RESERVED_NAME.matcher(part);
					while (m.find())
						m.appendReplacement(sb, "\"" + m.group(1).toUpperCase() + "\"");
					m.appendTail(sb);
				}
				if (i < sql.length())
					sb.append('\'');
				inLiteral = !inLiteral;
				start = i + 1;
			}
		}
		return sb.toString();
	}

	/**
	 * Returns an exception carrying the DB2 SQL state for the Derby one, or the
	 * exception itself when the two states agree.
	 */
	static SQLException toDb2(SQLException e)
	{
		String state = e.getSQLState();
		String db2 = null;
		int code = e.getErrorCode();
		if (state == null)
			return e;
		switch (state)
		{
			case "42X05": // table or view does not exist
			case "42Y07": // schema does not exist
			case "42Y55": // DROP of a missing table
				db2 = "42704";
				code = -204;
				break;
			case "42X04": // column not known
				db2 = "42703";
				code = -206;
				break;
			case "X0Y32": // object already exists
			case "X0Y68": // schema already exists
				db2 = "42710";
				code = -601;
				break;
			case "XJ004": // database not found
				db2 = "42705";
				code = -1013;
				break;
			case "23505":
				code = -803;
				break;
			default:
				return e;
		}
		SQLException d = new SQLException(e.getMessage(), db2 != null ? db2 : state, code, e);
		d.setNextException(e.getNextException());
		return d;
	}
}
