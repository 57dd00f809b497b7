/*
 * Builds and serves a catalogue of column data types for one database, held in two hash tables:
 * one keyed by type name and one keyed by JDBC type code. A product name, passed in or read from a
 * connection, selects one of the built-in tables. Only when no table matches are the types read
 * from the driver's type metadata instead. Every entry goes through the add methods, which put the
 * same DataType into both tables, so a later entry with an existing name or code replaces the
 * earlier one in that table. Callers then look types up by code or name, or list the names held.
 */
package com.bramemex.util.ddl;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;

/**
 * Object to hold type information for a particular database.
 * Every instance of DataTypeList contains a list of data types that
 *   are supported by a particular database.
 *   Every entry in the list is a DataType object.
 *   Each DataType object gives length and scale information for each Type
 */
public class DataTypeList {

	/**
	 * Maps each type name, exactly as added, to its DataType. Names are upper case in every
	 * built-in table and are upper-cased when read from metadata, so lookups by name are case
	 * sensitive.
	 */
	public Hashtable nameIndex = new Hashtable();

	/**
	 * Maps each JDBC type code, boxed as an Integer, to the DataType added last for that code.
	 * Several names share a code in most tables, so this table holds fewer entries than the name
	 * table.
	 */
	public Hashtable typeIndex = new Hashtable();

	/**
	 * Leaves both tables empty, so every get returns null until entries are added.
	 */
	public DataTypeList() {
	} // end public DataTypeList

	/**
	 * The result of populate is ignored here. A product name that matches no built-in table leaves
	 * both tables empty, since there is no connection to fall back on.
	 */
	public DataTypeList(String jdbcProduct) {
		populate(jdbcProduct);
	} // end public DataTypeList

	/**
	 * The driver's product name picks a built-in table first. Only an unmatched name leads to
	 * reading the driver's own type information, which may throw SQLException.
	 */
	public DataTypeList(Connection jdbcConnection) throws SQLException {
		String jdbcProduct = jdbcConnection.getMetaData().getDatabaseProductName();

		if (!populate(jdbcProduct)) {
			populate(jdbcConnection);
		}
	}

	/**
	 * Builds a numeric DataType and registers it under both its name and its code, replacing any
	 * entry already held under either key.
	 */
	private void addNumericType(
		String name,
		int typeJDBC,
		int maxPrecision,
		int minScale,
		int maxScale,
		boolean isNullable,
		String params) {

		DataType newItem =
			new DataType(name, typeJDBC, maxPrecision, minScale, maxScale, isNullable, params);

		// The name is stored as a new String. Hashtable compares keys by equals, so lookups with
		// any equal string still find it.
		nameIndex.put(new String(name), newItem);
		typeIndex.put(new Integer(typeJDBC), newItem);
	}

	/**
	 * Registers a string-style type (dates, characters, large objects) under both its name and its
	 * code, with the FOR BIT DATA flag left false.
	 */
	private void addStringType(
		String name,
		int typeJDBC,
		long length,
		boolean isNullable,
		boolean isBlob,
		String literalPrefix,
		String literalSuffix,
		String params) {

		DataType newItem =
			new DataType(
				name,
				typeJDBC,
				length,
				isNullable,
				isBlob,
				literalPrefix,
				literalSuffix,
				params);

		nameIndex.put(new String(name), newItem);
		typeIndex.put(new Integer(typeJDBC), newItem);
	}

	/**
	 * Same as the previous overload, but the FOR BIT DATA flag comes from the argument. It is used
	 * for binary-character types and for every metadata row.
	 */
	private void addStringType(
		String name,
		int typeJDBC,
		long length,
		boolean isNullable,
		boolean isBlob,
		String literalPrefix,
		String literalSuffix,
		boolean forBitData,
		String params) {

		DataType newItem =
			new DataType(
				name,
				typeJDBC,
				length,
				isNullable,
				isBlob,
				literalPrefix,
				literalSuffix,
				forBitData,
				params);

		nameIndex.put(new String(name), newItem);
		typeIndex.put(new Integer(typeJDBC), newItem);
	}

	/**
	 * Collects each held DataType's name as a key of a temporary Properties table, which drops
	 * duplicates, and returns those keys. The order follows hash order, not insertion order.
	 */
	public Enumeration enumNames() {
		Object k;
		Properties tmpList = new Properties();

		for (Enumeration e = nameIndex.keys(); e.hasMoreElements();) {
			k = e.nextElement();

			tmpList.put(((DataType) nameIndex.get(k)).getName(), "1");
		}

		return tmpList.keys();
	}

	/**
	 * Returns names, not codes: the names of the types kept in the code table, with duplicates
	 * dropped. In the Oracle table the codes -7, -6, -5, 2, 4 and 5 each hold an entry named
	 * NUMBER, so NUMBER appears once.
	 */
	public Enumeration enumTypes() {
		Object k;
		Properties tmpList = new Properties();

		for (Enumeration e = typeIndex.keys(); e.hasMoreElements();) {
			k = e.nextElement();

			tmpList.put(((DataType) typeIndex.get(k)).getName(), "1");
		}

		return tmpList.keys();
	}

	/**
	 * Boxes the code and looks it up, returning null when no entry holds that code. For example,
	 * after populate390, get(4) returns the INT entry, since INT was added after INTEGER with the
	 * same code.
	 */
	public DataType get(int dataTypeId) {
		return (DataType) typeIndex.get(new Integer(dataTypeId));
	}

	/**
	 * The lookup is exact and case sensitive: "varchar" finds nothing where "VARCHAR" is held, and
	 * the result is null when absent.
	 */
	public DataType get(String dataTypeName) {
		return (DataType) nameIndex.get(dataTypeName);
	}

	/**
	 * Upper-cases the product name so one set of comparisons serves any spelling, then tests the
	 * families in order and fills the tables from the first match. Returns true when a table was
	 * chosen, so the caller knows whether a metadata fallback is needed. A null name throws
	 * NullPointerException at toUpperCase.
	 */
	private boolean populate(String jdbcProduct) {

		boolean identifiedDb = false;
		jdbcProduct = jdbcProduct.toUpperCase();

		// Any name beginning with DSN matches here, whatever follows the prefix. The other names
		// in this test must match exactly.
		if ((jdbcProduct.startsWith("DSN"))
			|| (jdbcProduct.equals("DB2"))
			|| (jdbcProduct.equals("DB2/390"))
			|| (jdbcProduct.equals("DB2/MVS"))
			|| (jdbcProduct.equals("Z/OS"))) {

			// A product identified here is filled from the built-in tables, and the JDBC
			// fallback is not used.
			populate390();
			identifiedDb = true;

		} else if ((jdbcProduct.equals("DB2/NT"))
			|| (jdbcProduct.equals("DB2/WIN"))
			|| (jdbcProduct.equals("DB2/6000"))
			|| (jdbcProduct.equals("DB2/6000 PE"))
			|| (jdbcProduct.equals("DB2/LINUX"))
			|| (jdbcProduct.equals("DB2/LINUX390"))
			|| (jdbcProduct.equals("DB2/HPUX"))
			|| (jdbcProduct.equals("DB2/SNI"))
			|| (jdbcProduct.equals("DB2/SUN"))
			|| (jdbcProduct.equals("DB2/2"))
			|| (jdbcProduct.equals("OS2"))
			|| (jdbcProduct.equals("DB2/PTX"))
			|| (jdbcProduct.equals("DB2/SCO"))
			|| (jdbcProduct.equals("DATAJOINER"))
			|| (jdbcProduct.indexOf("WINDOWS") != -1)) {

			// Reached for the listed names and for any name containing WINDOWS, since that test is
			// a substring search. This branch is tested before the Oracle and Informix ones.
			populateUDB();
			identifiedDb = true;

		} else if ((jdbcProduct.equals("DB2 UDB FOR AS/400"))
			|| (jdbcProduct.equals("DB2/400"))
			|| (jdbcProduct.equals("AS"))) {

			populate400();
			identifiedDb = true;

		} else if (jdbcProduct.indexOf("ORACLE") != -1) {
			// Matches by substring, so any product name containing ORACLE, in any case before
			// upper-casing, lands here.
			populateOracle();
			identifiedDb = true;
		} else if (jdbcProduct.indexOf("INFORMIX") != -1) {
			// Also a substring test, so any name containing INFORMIX selects the Informix table.
			populateIDS();
			identifiedDb = true;
		}
		return identifiedDb;
	}

	/**
	 * Serves as the constructor's fallback entry point and only delegates to the metadata reader.
	 */
	private void populate(Connection jdbcConnection) throws SQLException {

		populateJDBC(jdbcConnection);

	}

	/**
	 * Where names share a code, the code table keeps the last one: code 4 ends on INT, 8 on DOUBLE
	 * PRECISION, 3 on DECIMAL, 1 on CHAR, -2 on BINARY and -3 on VARBINARY. So a lookup by code -2
	 * returns the entry without the FOR BIT DATA flag.
	 */
	private void populate390() {
		// DB2 for z/OS built-in data types
		// addNumericType(String name, int typeJDBC, int maxPrecision, int minScale, int maxScale, boolean isNullable, String params)
		addNumericType("SMALLINT", 5, 5, 0, 0, true, null);
		addNumericType("INTEGER", 4, 10, 0, 0, true, null);
		addNumericType("INT", 4, 10, 0, 0, true, null);
		addNumericType("BIGINT", -5, 19, 0, 0, true, null);
		addNumericType("FLOAT", 6, 53, 0, 0, true, "(precision:int)");
		addNumericType("REAL", 7, 24, 0, 0, true, null);
		addNumericType("DOUBLE", 8, 53, 0, 0, true, null);
		addNumericType("DOUBLE PRECISION", 8, 53, 0, 0, true, null);
		addNumericType("NUMERIC", 2, 31, 0, 31, true, "(precision:int,scale:int)");
		addNumericType("DEC", 3, 31, 0, 31, true, "(precision:int,scale:int)");
		addNumericType("DECIMAL", 3, 31, 0, 31, true, "(precision:int,scale:int)");

		//addStringType(String name, int typeJDBC, long length, boolean isNullable, boolean isBlob, String literalPrefix, String literalSuffix, String params)
		addStringType("DATE", 91, 10, true, false, "'", "'", null);
		addStringType("TIME", 92, 8, true, false, "'", "'", null);
		addStringType("TIMESTAMP", 93, 26, true, false, "'", "'", null);
		addStringType("CHARACTER", 1, 255, true, false, "'", "'", "(length:int)");
		addStringType("CHAR", 1, 255, true, false, "'", "'", "(length:int)");
		addStringType("VARCHAR", 12, 32704, true, false, "'", "'", "(length:int)");
		// The X' prefix and the flag passed as true mark these two as the FOR BIT DATA forms. They
		// are registered under their full names, so get("CHAR FOR BIT DATA") finds them.
		addStringType("CHAR FOR BIT DATA", -2, 255, true, false, "X'", "'", true, "(length)");
		addStringType("VARCHAR FOR BIT DATA", -3, 32704, true, false, "X'", "'", true, "(length)");
		addStringType("BINARY", -2, 255, true, false, "BX'", "'", "(length)");
		addStringType("VARBINARY", -3, 32704, true, false, "BX'", "'", "(length)");
		// Integer.MAX_VALUE widens to long when passed as the string constructor's length.
		addStringType("BLOB", 2004, Integer.MAX_VALUE, true, true, null, null, "(length[KMG])");
		addStringType("CLOB", 2005, Integer.MAX_VALUE, true, false, null, null, "(length[KMG])");
		addStringType("GRAPHIC", 4000, 127, true, false, "G'", "'", "(l)");
		addStringType("VARGRAPHIC", 4001, 16352, true, false, "G'", "'", "(l)");
		addStringType("DBCLOB", 4003, 1073741823, true, false, "G'", "'", "(length[KMG])");
		addStringType("ROWID", -8, 40, false, false, null, null, null);
		addStringType("XML", 2009, Integer.MAX_VALUE, true, false, null, null, null);
	}

	/**
	 * Uses the same layout as the z/OS table, with larger character and decimal limits and an
	 * added DATALINK type. The same code collisions apply, so code 1 ends on CHAR and code -2 on
	 * BINARY.
	 */
	private void populate400() {
		// DB2 for i (AS/400) built-in data types
		// addNumericType(String name, int typeJDBC, int maxPrecision, int minScale, int maxScale, boolean isNullable, String params)
		addNumericType("SMALLINT", 5, 5, 0, 0, true, null);
		addNumericType("INTEGER", 4, 10, 0, 0, true, null);
		addNumericType("INT", 4, 10, 0, 0, true, null);
		addNumericType("BIGINT", -5, 19, 0, 0, true, null);
		addNumericType("FLOAT", 6, 53, 0, 0, true, "(precision:int)");
		addNumericType("REAL", 7, 24, 0, 0, true, null);
		addNumericType("DOUBLE", 8, 53, 0, 0, true, null);
		addNumericType("DOUBLE PRECISION", 8, 53, 0, 0, true, null);
		addNumericType("NUMERIC", 2, 63, 0, 63, true, "(precision:int,scale:int)");
		addNumericType("DEC", 3, 63, 0, 63, true, "(precision:int,scale:int)");
		addNumericType("DECIMAL", 3, 63, 0, 63, true, "(precision:int,scale:int)");

		//addStringType(String name, int typeJDBC, long length, boolean isNullable, boolean isBlob, String literalPrefix, String literalSuffix, String params)
		addStringType("DATE", 91, 10, true, false, "'", "'", null);
		addStringType("TIME", 92, 8, true, false, "'", "'", null);
		addStringType("TIMESTAMP", 93, 26, true, false, "'", "'", null);
		addStringType("CHARACTER", 1, 32765, true, false, "'", "'", "(length:int)");
		addStringType("CHAR", 1, 32765, true, false, "'", "'", "(length:int)");
		addStringType("VARCHAR", 12, 32739, true, false, "'", "'", "(length:int)");
		addStringType("CHAR FOR BIT DATA", -2, 32765, true, false, "X'", "'", true, "(length)");
		addStringType("VARCHAR FOR BIT DATA", -3, 32739, true, false, "X'", "'", true, "(length)");
		addStringType("BINARY", -2, 32765, true, false, "BX'", "'", "(length)");
		addStringType("VARBINARY", -3, 32739, true, false, "BX'", "'", "(length)");
		addStringType("BLOB", 2004, Integer.MAX_VALUE, true, true, null, null, "(length[KMG])");
		addStringType("CLOB", 2005, Integer.MAX_VALUE, true, false, null, null, "(length[KMG])");
		addStringType("GRAPHIC", 4000, 16382, true, false, "G'", "'", "(l)");
		addStringType("VARGRAPHIC", 4001, 16369, true, false, "G'", "'", "(l)");
		addStringType("DBCLOB", 4003, 1073741823, true, false, "G'", "'", "(length[KMG])");
		addStringType("DATALINK", 70, 32717, true, false, "'", "'", "(length:int)");
		addStringType("ROWID", -8, 40, false, false, null, null, null);
		addStringType("XML", 2009, Integer.MAX_VALUE, true, false, null, null, null);
	}

	private void populateIDS() {
		// Informix Dynamic Server built-in data types; the SERIAL types come first, so the plain
		// integer types are the ones kept for their codes.
		// addNumericType(String name, int typeJDBC, int maxPrecision, int minScale, int maxScale, boolean isNullable, String params)
		addNumericType("SERIAL", 4, 10, 0, 0, false, "(start:int)");
		// In this table only the three SERIAL entries are marked not nullable. They stay reachable
		// by name even after the plain types take over their codes.
		addNumericType("SERIAL8", -5, 19, 0, 0, false, "(start:int)");
		addNumericType("BIGSERIAL", -5, 19, 0, 0, false, "(start:int)");
		addNumericType("SMALLINT", 5, 5, 0, 0, true, null);
		addNumericType("INTEGER", 4, 10, 0, 0, true, null);
		addNumericType("INT", 4, 10, 0, 0, true, null);
		addNumericType("INT8", -5, 19, 0, 0, true, null);
		addNumericType("BIGINT", -5, 19, 0, 0, true, null);
		addNumericType("SMALLFLOAT", 7, 9, 0, 0, true, null);
		addNumericType("REAL", 7, 9, 0, 0, true, null);
		addNumericType("DOUBLE PRECISION", 8, 17, 0, 0, true, null);
		addNumericType("FLOAT", 6, 17, 0, 0, true, "(precision:int)");
		addNumericType("MONEY", 3, 32, 0, 32, true, "(precision:int,scale:int)");
		addNumericType("NUMERIC", 2, 32, 0, 32, true, "(precision:int,scale:int)");
		addNumericType("DEC", 3, 32, 0, 32, true, "(precision:int,scale:int)");
		addNumericType("DECIMAL", 3, 32, 0, 32, true, "(precision:int,scale:int)");

		//addStringType(String name, int typeJDBC, long length, boolean isNullable, boolean isBlob, String literalPrefix, String literalSuffix, String params)
		addStringType("BOOLEAN", 16, 1, true, false, "'", "'", null);
		addStringType("DATE", 91, 10, true, false, "'", "'", null);
		addStringType("DATETIME", 93, 25, true, false, "'", "'", "(first:qualifier TO last:qualifier)");
		addStringType("CHARACTER", 1, 32767, true, false, "'", "'", "(length:int)");
		addStringType("CHAR", 1, 32767, true, false, "'", "'", "(length:int)");
		addStringType("NCHAR", -15, 32767, true, false, "'", "'", "(length:int)");
		addStringType("VARCHAR", 12, 255, true, false, "'", "'", "(max:int,reserve:int)");
		addStringType("NVARCHAR", -9, 255, true, false, "'", "'", "(max:int,reserve:int)");
		// TEXT follows LVARCHAR on code -1, so get(-1) returns TEXT.
		addStringType("LVARCHAR", -1, 32739, true, false, "'", "'", "(max:int)");
		addStringType("TEXT", -1, Integer.MAX_VALUE, true, true, null, null, null);
		addStringType("BYTE", -4, Integer.MAX_VALUE, true, true, null, null, null);
		// 4398046511104L exceeds Integer.MAX_VALUE, so it fits only because the length parameter
		// is a long.
		addStringType("BLOB", 2004, 4398046511104L, true, true, null, null, null);
		addStringType("CLOB", 2005, 4398046511104L, true, true, null, null, null);
	}

	/**
	 * Reads each row of the driver's type information into a Properties map and cleans the type
	 * name and creation parameters. It then registers the row as a numeric or string type
	 * according to its JDBC code.
	 */
	private void populateJDBC(Connection con) throws SQLException {
		Properties dt = null;
		String value = null;
		String newValue = null;
		ResultSet rs = null;
		try {
			rs = con.getMetaData().getTypeInfo();

			while (rs.next()) { //new metadata row. new record.
				// Each row is collected into its own Properties object, which is then handed on
				// to both indexes.
				dt = new Properties();
				// TYPE_NAME	String =>	Type name
				value = rs.getString("TYPE_NAME");
				newValue = value;
				boolean fbd = false;
				if (!rs.wasNull()) {
					// Trailing decorations are cut in this order: " FOR BIT DATA", then " ()",
					// then "()". Each cut keeps only the text before the first match. For example,
					// "CHAR () FOR BIT DATA" becomes "CHAR ()" and then "CHAR".
					if (newValue.indexOf(" FOR BIT DATA") != -1) {
						newValue =
							newValue.substring(0, newValue.indexOf(" FOR BIT DATA"));
					}

					if (newValue.indexOf(" ()") != -1) {
						newValue = newValue.substring(0, newValue.indexOf(" ()"));
					}

					if (newValue.indexOf("()") != -1) {
						newValue = newValue.substring(0, newValue.indexOf("()"));
					}
					newValue = newValue.toUpperCase();
					// The flag depends only on the cleaned name. Any row named CHARACTER, VARCHAR
					// or LONG VARCHAR is flagged, whether or not the driver's name carried FOR BIT
					// DATA, while a row named CHAR is not.
					if (newValue.equals("CHARACTER")
						|| newValue.equals("VARCHAR")
						|| newValue.equals("LONG VARCHAR"))
						dt.put("FOR_BIT_DATA", "1");
					dt.put("TYPE_NAME", newValue.toUpperCase());
				}
				// CREATE_PARAMS	String =>	parameters used in creating the type (may be null)
				value = rs.getString("CREATE_PARAMS");
				newValue = value;
				if (!rs.wasNull()) {
					// Uses the same trimming as the type name, but the parameters keep their case.
					if (newValue.indexOf(" FOR BIT DATA") != -1) {
						newValue =
							newValue.substring(0, newValue.indexOf(" FOR BIT DATA"));
					}

					if (newValue.indexOf(" ()") != -1) {
						newValue = newValue.substring(0, newValue.indexOf(" ()"));
					}

					if (newValue.indexOf("()") != -1) {
						newValue = newValue.substring(0, newValue.indexOf("()"));
					}
					dt.put("CREATE_PARAMS", newValue);
				}
				// DATA_TYPE	int =>	SQL data type from java.sql.Types
				value = rs.getString("DATA_TYPE");
				// DATA_TYPE is read as a string so it can sit in the Properties map. It is parsed
				// back to an int when the row is registered.
				if (!rs.wasNull()) {
					dt.put("DATA_TYPE", value);
				}
				// SQL_DATA_TYPE	int =>	is this a column from java.sql.Types
				value = rs.getString("SQL_DATA_TYPE");
				if (!rs.wasNull()) {
					dt.put("SQL_DATA_TYPE", value);
				}
				// COLUMN_SIZE	int =>	maximum precision
				try {
					// If COLUMN_SIZE cannot be read, PRECISION is tried as the column name. If
					// both fail, value still holds the SQL_DATA_TYPE string from the earlier read.
					value = rs.getString("COLUMN_SIZE");
				} catch (SQLException s) {
					try {
						value = rs.getString("PRECISION");
					} catch (SQLException e) { // support PRECISION as an
											   // alias
					}
				}

				if (!rs.wasNull()) {
					// COLUMN_SIZE is stored as an Integer rather than a string. A non-numeric
					// value throws NumberFormatException here.
					dt.put("COLUMN_SIZE", new Integer(value));
				}
				// LOCAL_TYPE_NAME	String =>	local type name (may be null)
				value = rs.getString("LOCAL_TYPE_NAME");
				if (!rs.wasNull()) {
					dt.put("LOCAL_TYPE_NAME", value);
				}
				// NULLABLE	short =>	is NULL allowed
				value = rs.getString("NULLABLE");
				if (!rs.wasNull()) {
					dt.put("NULLABLE", value);
				}
				// CASE_SENSITIVE	short =>	is literal case sensitive
				value = rs.getString("CASE_SENSITIVE");
				if (!rs.wasNull()) {
					dt.put("CASE_SENSITIVE", value);
				}
				// LITERAL_PREFIX	String =>	literal prefix (may be null)
				value = rs.getString("LITERAL_PREFIX");
				if (!rs.wasNull()) {
					dt.put("LITERAL_PREFIX", value);
					// The prefix is stored under two keys, but only LITERAL_PREFIX is read when
					// the type is registered.
					dt.put("LITERAL", value);
				}
				// LITERAL_SUFFIX	String =>	literal suffix (may be null)
				value = rs.getString("LITERAL_SUFFIX");
				if (!rs.wasNull()) {
					dt.put("LITERAL_SUFFIX", value);
				}
				// DATE and SMALLINT rows lose their creation parameters, so they are registered
				// with a null parameter string whatever the driver reports.
				if ((((String) dt.get("TYPE_NAME")).equals("DATE"))
					|| (((String) dt.get("TYPE_NAME")).equals("SMALLINT"))) {
					dt.remove("CREATE_PARAMS");
				}
				// GRAPHIC and VARGRAPHIC rows get a plain quote as prefix and suffix, replacing
				// any values from the driver.
				if ((((String) dt.get("TYPE_NAME")).equals("GRAPHIC"))
					|| (((String) dt.get("TYPE_NAME")).equals("VARGRAPHIC"))) {
					dt.put("LITERAL_PREFIX", "'");
					dt.put("LITERAL_SUFFIX", "'");
					dt.put("LITERAL", "'");
				}
				String tn = ((String) dt.get("TYPE_NAME")).toUpperCase();
				if (!tn.equals("DATALINK")) {
					// The row is added as a numeric or a string type. DATALINK rows are skipped.
					int type = Integer.parseInt((String) dt.get("DATA_TYPE"));
					// A row with no COLUMN_SIZE is registered with a size of 0.
					int size = dt.get("COLUMN_SIZE") != null ? ((Integer) dt.get("COLUMN_SIZE")).intValue() : 0;
					// DatabaseMetaData.typeNoNulls is 0, so only a row whose NULLABLE reads "0" is
					// marked not nullable. A missing NULLABLE compares against null and gives
					// true.
					boolean nullable = !String.valueOf(DatabaseMetaData.typeNoNulls).equals(dt.get("NULLABLE"));
					String params = (String) dt.get("CREATE_PARAMS");
					String prefix = (String) dt.get("LITERAL_PREFIX");
					String suffix = (String) dt.get("LITERAL_SUFFIX");
					// For metadata rows, only the BLOB and CLOB codes set the large-object flag.
					boolean blob = type == Types.BLOB || type == Types.CLOB;
					switch (type) {
						// These ten codes take the numeric path, with scale limits read straight
						// from the row. getInt yields 0 for a SQL NULL scale.
						case Types.BIT: case Types.TINYINT: case Types.SMALLINT: case Types.INTEGER: case Types.BIGINT:
						case Types.FLOAT: case Types.REAL: case Types.DOUBLE: case Types.NUMERIC: case Types.DECIMAL:
							addNumericType(tn, type, size, rs.getInt("MINIMUM_SCALE"), rs.getInt("MAXIMUM_SCALE"), nullable, params);
							break;
						// Every other code, including dates, binaries and large objects, takes the
						// string path, with the FOR BIT DATA flag set earlier from the cleaned
						// name.
						default:
							addStringType(tn, type, size, nullable, blob, prefix, suffix, dt.get("FOR_BIT_DATA") != null, params);
					}
				}
			}
			// Ends any transaction the metadata query opened on a connection without auto-commit.
			// Connections in auto-commit mode are left alone.
			if (!con.getAutoCommit()) {
				con.commit();
			}

		} catch (SQLException sex1) {
			// Errors are printed and passed on to the caller, after any rollback.
			try {
				// Rolls back only when auto-commit is off. A failing rollback is printed and does
				// not replace the original exception, which is rethrown below.
				if (!con.getAutoCommit()) {
					con.rollback();
				}
			} catch (SQLException sex2) {
				System.out.println(
					"DataTypeList.populateJDBC() rollback SQLException = " + sex2.getMessage());
			}
			System.out.println(
				"DataTypeList.populateJDBC() SQLException = " + sex1.getMessage());
			throw sex1;
		} finally {
			// The result set is closed on every path, success or failure. A close error is printed
			// and not thrown.
			try {
				if (rs != null) {
					rs.close();
					rs = null;
				}
			} catch (SQLException sex2) {
				System.out.println(
					"DataTypeList.populateJDBC() close result set SQLException = " + sex2.getMessage());

			}
		}

	}

	/**
	 * All six integer-like codes carry the name NUMBER, so the name table keeps only the last one,
	 * code 5 with precision 5. The code table keeps each code with its own precision, for example
	 * 38 for code 2. Likewise, DATE by name is the code 92 entry and RAW by name is the code -3
	 * entry.
	 */
	private void populateOracle() {
		// addNumericType(String name, int typeJDBC, int maxPrecision, int minScale, int maxScale, boolean isNullable, String params)
		addNumericType("NUMBER", -7, 1, -84, 127, true, null);
		addNumericType("NUMBER", -6, 3, -84, 127, true, null);
		addNumericType("NUMBER", -5, 38, -84, 127, true, null); // Could be even bigger
		addNumericType("NUMBER", 2, 38, -84, 127, true, null); // Could be even bigger
		addNumericType("NUMBER", 4, 10, -84, 127, true, null);
		addNumericType("NUMBER", 5, 5, -84, 127, true, null);
		addNumericType("FLOAT", 6, 63, -84, 127, true, null);
		addNumericType("REAL", 7, 63, -84, 127, true, null);
		addNumericType("DOUBLE", 8, 63, -84, 127, true, null);

		//addStringType(String name, int typeJDBC, long length, boolean isNullable, boolean isBlob, String literalPrefix, String literalSuffix, String params)
		addStringType("DATE", 91, 7, true, false, null, null, null);
		addStringType("DATE", 92, 7, true, false, null, null, null);
		addStringType("TIMESTAMP", 93, 11, true, false, null, null, null);
		addStringType("CHAR", 1, 2000, true, false, "'", "'", "(length:int)");
		addStringType(
			"VARCHAR2",
			12,
			4000,
			true,
			false,
			"'",
			"'",
			"(length:int)");
		addStringType("LONG", -1, Integer.MAX_VALUE, true, true, "'", "'", null);
		addStringType("RAW", -2, 2000, true, false, "'", "'", "(length)");
		addStringType("RAW", -3, 2000, true, false, "'", "'", "(length)");
		addStringType(
			"LONG RAW",
			-4,
			Integer.MAX_VALUE,
			true,
			true,
			"'",
			"'",
			null);
		// The double is cast to long, giving 4294967295, which fits only because the length
		// parameter is a long.
		addStringType(
			"BLOB",
			2004,
			(long) 4294967295.0,
			true,
			true,
			null,
			null,
			"(length:int)");
		addStringType(
			"CLOB",
			2005,
			(long) 4294967295.0,
			true,
			true,
			null,
			null,
			"(length:int)");
		addStringType(
			"NCHAR",
			4000,
			Integer.MAX_VALUE,
			true,
			true,
			"N'",
			"'",
			"(length:int)");
		addStringType(
			"NVARCHAR",
			4001,
			Integer.MAX_VALUE,
			true,
			true,
			"N'",
			"'",
			"(length:int)");
		addStringType(
			"NLONGVARCHAR",
			4002,
			Integer.MAX_VALUE,
			true,
			true,
			"N'",
			"'",
			null);
		addStringType(
			"NCLOB",
			4003,
			Integer.MAX_VALUE,
			true,
			true,
			"N'",
			"'",
			"(length[KMG])");
		addStringType("ROWID", -8, 15, false, false, null, null, null);
	}

	/**
	 * Several names here are registered twice: SMALLINT for codes 5, -6 and -7, CHAR for 1 and -2,
	 * VARCHAR for 12 and -3, and LONG VARCHAR for -1 and -4. A name lookup returns the later
	 * entry, so get("CHAR") gives the code -2 entry with FOR BIT DATA set, and get("SMALLINT")
	 * gives the code -7 entry.
	 */
	private void populateUDB() {

		//underlying column size			min scale	max scale

		addNumericType("SMALLINT", 5, 5, 0, 0, true, null);
		addNumericType("INTEGER", 4, 10, 0, 0, true, null);
		addNumericType("INT", 4, 10, 0, 0, true, null);
		addNumericType("BIGINT", -5, 19, 0, 0, true, null);
		addNumericType("FLOAT", 6, 15, 0, 0, true, "(precision:int)");	
		//underlying precision aka length
		addNumericType("REAL", 7, 10, 0, 0, true, null);
		addNumericType("DOUBLE", 8, 10, 0, 0, true, null);
		addNumericType("DOUBLE PRECISION", 8, 10, 0, 0, true, null);	
		//same as DOUBLE
		addNumericType(
			"NUMERIC",
			2,
			31,
			0,
			31,
			true,
			"(precision:int,scale:int)");	//underlying precision
		addNumericType(
			"NUM",
			3,
			31,
			0,
			31,
			true,
			"(precision:int,scale:int)");
		// DEC follows NUMERIC on code 2, so code 2 ends on DEC, while code 3 ends on DECIMAL,
		// which follows NUM.
		addNumericType("DEC", 2, 31, 0, 31, true, "(precision:int,scale:int)");	
		addNumericType(
			"DECIMAL",
			3,
			31,
			0,
			31,
			true,
			"(precision:int,scale:int)");
		// In java.sql.Types, -6 is TINYINT and -7 is BIT, so both codes map to SMALLINT entries.
		addNumericType("SMALLINT", -6, 5, 0, 0, true, null);
		addNumericType("SMALLINT", -7, 5, 0, 0, true, null);

		//addStringType(String name, int typeJDBC, long length, boolean isNullable, boolean isBlob, String literalPrefix, String literalSuffix, String params)
		addStringType("DATE", 91, 10, true, false, "'", "'", null);
		addStringType("TIME", 92, 8, true, false, "'", "'", null);
		addStringType(
			"TIMESTAMP",
			93,
			26,
			true,
			false,
			"'",
			"'",
			null);
		addStringType("CHAR", 1, 254, true, false, "'", "'", "(length:int)");
		// CHARACTER follows CHAR on code 1, so get(1) returns CHARACTER. Code 12 likewise ends on
		// CHAR VARYING.
		addStringType("CHARACTER", 1, 254, true, false, "'", "'", "(length:int)");
		addStringType(
			"VARCHAR",
			12,
			32672,
			true,
			false,
			"'",
			"'",
			"(length:int)");
		addStringType(
			"CHARACTER VARYING",
			12,
			32672,
			true,
			false,
			"'",
			"'",
			"(length:int)");
		addStringType(
			"CHAR VARYING",
			12,
			32672,
			true,
			false,
			"'",
			"'",
			"(length:int)");
		addStringType(
			"LONG VARCHAR",
			-1,
			32700,
			true,
			false,
			"'",
			"'",
			null);
		// The FOR BIT DATA forms reuse the plain names with binary codes and the flag set to true.
		addStringType(
			"CHAR",
			-2,
			254,
			true,
			false,
			"'",
			"'",
			true,
			"(length)");
		addStringType(
			"VARCHAR",
			-3,
			32672,
			true,
			false,
			"'",
			"'",
			true,
			"(length)");
		addStringType(
			"LONG VARCHAR",
			-4,
			32672,
			true,
			false,
			"'",
			"'",
			true,
			null);
		addStringType(
			"BLOB",
			2004,
			Integer.MAX_VALUE,
			true,
			true,
			null,
			null,
			"(length[KMG])");
		addStringType(
			"CLOB",
			2005,
			Integer.MAX_VALUE,
			true,
			false,
			null,
			null,
			"(length[KMG])");
		addStringType(
			"GRAPHIC",
			4000,
			Integer.MAX_VALUE,
			true,
			false,
			"G'",
			"'",
			"(l)");
		addStringType(
			"VARGRAPHIC",
			4001,
			Integer.MAX_VALUE,
			true,
			false,
			"G'",
			"'",
			"(l)");
		addStringType(
			"LONG VARGRAPHIC",
			4002,
			Integer.MAX_VALUE,
			true,
			false,
			"G'",
			"'",
			null);
		addStringType(
			"DBCLOB",
			4003,
			Integer.MAX_VALUE,
			true,
			false,
			"G'",
			"'",
			"(length[KMG])");
		addStringType(
			"DATALINK",
			4100,
			Integer.MAX_VALUE,
			true,
			false,
			"'",
			"'",
			"(linkparms)");
		// REF shares code 4100 with DATALINK and replaces it in the code table. Both stay
		// reachable by name.
		addStringType(
			"REF",
			4100,
			Integer.MAX_VALUE,
			true,
			false,
			"'",
			"'",
			"(refparams)");
	}

	/**
	 * Joins each entry's DataType.toString in hash order, each followed by ", ", so the text ends
	 * with a separator. An empty list gives an empty string, and each name appears once because
	 * the name table holds one entry per name.
	 */
	public String toString() {
		String retval = new String();

		String k;
		for (Enumeration e = nameIndex.keys(); e.hasMoreElements();) {
			k = (String) e.nextElement();
			retval = retval + nameIndex.get(k) + ", ";
		}

		return retval;
	} //end toString
}
