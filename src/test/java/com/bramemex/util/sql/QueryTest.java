/*
 * Checks that Query keeps its settings when written with toXml and read back with parse. It also
 * checks how parse handles plain SQL, a non-numeric numeric attribute, and a LOB element with only
 * one mime attribute.
 */
package com.bramemex.util.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class QueryTest {

	@Test
	void xmlRoundTripKeepsSettingsAndMarkup() {
		Query q = new Query();
		// The SQL holds <, >, & and both quote kinds, so toXml must escape them for parse to give
		// back the same text.
		q.setQuery("SELECT * FROM T WHERE A < 1 AND B > 2 AND C = 'x' AND D = \"y\" AND E & 4");
		// 5000000000 exceeds Integer.MAX_VALUE (2147483647), so the row limit must survive as a
		// long.
		q.setQueryRowLimit(5000000000L);
		q.setQueryTimeOut(30);
		q.setAutoCommit(Query.COMMIT_EVERY);
		q.setResultName("\"R&D\" <result>");
		q.setLobOperation(Query.LOB_EMBED);
		q.setLobSizeLimit(1024);
		q.setLobMimeMapping(Query.LOB_MIME_STATIC, "image/png=png&text/csv=csv");

		Query back = new Query();
		back.parse(q.toXml());
		assertEquals(q.getQuery(), back.getQuery());
		assertEquals(5000000000L, back.getQueryRowLimit());
		assertEquals(30, back.getQueryTimeOut());
		assertEquals(Query.COMMIT_EVERY, back.getAutoCommit());
		assertEquals("\"R&D\" <result>", back.getResultName());
		assertEquals(Query.LOB_EMBED, back.getLobOperation());
		assertEquals(1024, back.getLobSizeLimit());
		assertEquals(Query.LOB_MIME_STATIC, back.getLobMimeMapping());
		assertEquals("image/png=png&text/csv=csv", back.getLobMimeExt());
	}

	@Test
	void plainSqlBecomesTheQuery() {
		Query q = new Query();
		q.parse("SELECT 1 FROM SYSIBM.SYSDUMMY1 WHERE 2 < 3");
		assertEquals("SELECT 1 FROM SYSIBM.SYSDUMMY1 WHERE 2 < 3", q.getQuery());
		// so does XML whose numeric attribute is not a number
		q.parse("<QUERY><RUN timeOut='soon'/><SQL>S</SQL></QUERY>");
		// Because timeOut='soon' is not a number, the whole text, markup included, is expected as
		// the query.
		assertEquals("<QUERY><RUN timeOut='soon'/><SQL>S</SQL></QUERY>", q.getQuery());
	}

	@Test
	void lobNeedsBothMimeAttributes() {
		Query q = new Query();
		q.setLobMimeMapping(Query.LOB_MIME_STATIC, "text/plain=txt");
		// Only mimeMapping is given here and only mimeExt next, so neither parse may change the
		// mapping set just above.
		q.parse("<QUERY><LOB mimeMapping='2'/><SQL>S</SQL></QUERY>");
		q.parse("<QUERY><LOB mimeExt='a=b'/></QUERY>");
		assertEquals(Query.LOB_MIME_STATIC, q.getLobMimeMapping());
		assertEquals("text/plain=txt", q.getLobMimeExt());
		// The second parse has no SQL element, so the query from the first parse remains.
		assertEquals("S", q.getQuery());
	}
}
