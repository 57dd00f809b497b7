/*
 * Tests DataTypeList, which returns data type descriptions by name or by java.sql.Types code. A
 * product name selects one of the built-in tables, and an unknown name gives an empty list. A
 * Connection to a product with no table, here an in-memory H2 database, builds the list from what
 * the driver reports. A last test checks the range of column positions that Table accepts.
 */
package com.bramemex.util.ddl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

class DataTypeListTest {

	static List<?> names(DataTypeList list) {
		// The enumeration becomes a list so contains and isEmpty can be used.
		return Collections.list(list.enumNames());
	}

	@Test
	void eachProductBranchHasItsTable() {
		DataTypeList zos = new DataTypeList("DB2/390");
		assertEquals(32704, zos.get("VARCHAR").getMaxLength());
		assertTrue(zos.get("VARCHAR FOR BIT DATA").isForBitData());
		assertEquals("VARBINARY", zos.get(Types.VARBINARY).getName());

		// INTEGER and INT share code 4: the code gives the one added last, each name its own
		DataTypeList udb = new DataTypeList("DB2/LINUX");
		assertEquals("INT", udb.get(Types.INTEGER).getName());
		assertEquals("INTEGER", udb.get("INTEGER").getName());
		assertTrue(udb.get("INTEGER").isNumeric());
		assertTrue(names(udb).contains("DOUBLE PRECISION"));
		// REF is looked for among the type names from enumTypes, not among enumNames.
		assertTrue(Collections.list(udb.enumTypes()).contains("REF"));

		DataTypeList as400 = new DataTypeList("DB2 UDB for AS/400");
		assertEquals(63, as400.get("DECIMAL").getMaxScale());
		assertEquals(32765, as400.get(Types.CHAR).getMaxLength());

		DataTypeList oracle = new DataTypeList("Oracle");
		assertEquals("VARCHAR2", oracle.get(Types.VARCHAR).getName());

		DataTypeList ids = new DataTypeList("Informix Dynamic Server");
		assertEquals("INT", ids.get(Types.INTEGER).getName());
		assertFalse(ids.get("SERIAL").isNullable());
		assertEquals("'", ids.get("CHAR").getPrefix());
		assertTrue(ids.get("BLOB").isBlob());

		// An unknown product gives an empty list: no names, an empty toString, and null for a code
		// lookup instead of an exception.
		DataTypeList unknown = new DataTypeList("NoSuchDB");
		assertTrue(names(unknown).isEmpty());
		assertEquals("", unknown.toString());
		assertNull(unknown.get(Types.INTEGER));
	}

	@Test
	void unlistedProductIsReadFromTheDriver() throws Exception {
		// An unnamed-user, in-memory H2 database that is dropped when this connection closes.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:types")) {
			DataTypeList list = new DataTypeList(con);
			DataType integer = list.get(Types.INTEGER);
			assertEquals("INTEGER", integer.getName());
			assertTrue(integer.isNumeric());
			assertEquals(32, integer.getMaxLength());
			DataType chars = list.get("CHARACTER VARYING");
			assertTrue(chars.isString());
			assertEquals("'", chars.getPrefix());
			// The lookup uses the driver's name, CHARACTER VARYING, while getDataType returns the
			// code for VARCHAR.
			assertEquals(Types.VARCHAR, chars.getDataType());
			assertEquals(32767, list.get("NUMERIC").getMaxScale());
			// DATE literals are wrapped between the prefix DATE ' and the suffix '.
			assertEquals("DATE '", list.get("DATE").getPrefix());
			assertEquals("'", list.get("DATE").getSuffix());
			assertTrue(list.get(Types.BLOB).isBlob());
		}
	}

	@Test
	void tablePositionsOutOfRangeThrow() {
		// Positions run from 0 to the column count. Three adds leave three columns, index 3 would
		// append, and 4 throws. Deleting index 2 leaves two columns, so index 2 then throws.
		Table table = new Table();
		table.addColumn(new Column());
		table.addColumn(0, new Column());
		table.addColumn(2, new Column());
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> table.addColumn(4, new Column()));
		table.deleteColumn(2);
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> table.deleteColumn(2));
	}
}
