package com.taldevex.parse;

/**
 * This class contains the initial symbol table
 *
 */

public class parseDefInitSymTab implements parseIInitSymTab, parseConstants {

	/**
	 * @see parseIInitSymTab#initialize
	 * @param tokenizer tokenizer used for the initialization
	 */

	public void initialize(parseTokenizer tokenizer) {
		// Codes here are the token numbers the parsers test against (such as 514 for "(" and 173
		// for SELECT in parseDDL), so changing one means changing every parser that uses it.
		tokenizer.addKeyword("ACTION", 2);
		tokenizer.addKeyword("ADD", 3);
		tokenizer.addKeyword("AFTER", 4);
		tokenizer.addKeyword("ALL", 5);
		tokenizer.addKeyword("ALTER", 6);
		tokenizer.addKeyword("AND", 7);
		tokenizer.addKeyword("AS", 9);
		tokenizer.addKeyword("ASC", 10);
		// Synonyms share a code so the parser cannot tell them apart: ASC and ASCENDING both give
		// 10, as do CHAR_LENGTH and CHARACTER_LENGTH with 29.
		tokenizer.addKeyword("ASCENDING", 10);
		tokenizer.addKeyword("AT", 11);
		tokenizer.addKeyword("ATOMIC", 12);
		tokenizer.addKeyword("AUTHORIZATION", 13);
		tokenizer.addKeyword("AVG", 14);
		tokenizer.addKeyword("BEFORE", 15);
		tokenizer.addKeyword("BEGIN", 16);
		tokenizer.addKeyword("BETWEEN", 17);
		tokenizer.addKeyword("BINARY", 18);
		tokenizer.addKeyword("BIT", 251);
		tokenizer.addKeyword("BLOB", 19);
		tokenizer.addKeyword("BOOLEAN", 20);
		tokenizer.addKeyword("BOTH", 21);
		tokenizer.addKeyword("BY", 22);
		tokenizer.addKeyword("CALL", 23);
		tokenizer.addKeyword("CASCADE", 24);
		tokenizer.addKeyword("CAST", 26);
		tokenizer.addKeyword("CASE", 25);
		tokenizer.addKeyword("CHAR", 27);
		tokenizer.addKeyword("CHAR_LENGTH", 29);
		tokenizer.addKeyword("CHARACTER", 28);
		tokenizer.addKeyword("CHARACTER_LENGTH", 29);
		tokenizer.addKeyword("CHECK", 31);
		tokenizer.addKeyword("CLOB", 32);
		tokenizer.addKeyword("COLUMN", 34);
		tokenizer.addKeyword("COMMIT", 35);
		tokenizer.addKeyword("COMMITTED", 36);
		tokenizer.addKeyword("CONNECT", 37);
		tokenizer.addKeyword("CONSTRAINT", 39);
		tokenizer.addKeyword("CONTAINS", 238);
		tokenizer.addKeyword("COUNT", 40);
		tokenizer.addKeyword("COUNTRY", 274);
		tokenizer.addKeyword("CREATE", 41);
		tokenizer.addKeyword("CROSS", 42);
		tokenizer.addKeyword("CURRENT", 44);
		tokenizer.addKeyword("CURRENT_DATABASE", 243);
		tokenizer.addKeyword("CURRENT_DATE", 45);
		tokenizer.addKeyword("CURRENT_LSN", 264);
		tokenizer.addKeyword("CURRENT_PATH", 46);
		tokenizer.addKeyword("CURRENT_SCHEMA", 244);
		tokenizer.addKeyword("CURRENT_TIME", 47);
		tokenizer.addKeyword("CURRENT_TIMESTAMP", 48);
		tokenizer.addKeyword("CURRENT_USER", 49);
		// CURRENT_DATABASE and CURRENT_SCHEMA are added a second time with the same codes as
		// above.
		tokenizer.addKeyword("CURRENT_DATABASE", 243);
		tokenizer.addKeyword("CURRENT_SCHEMA", 244);
		tokenizer.addKeyword("CURRENT_SESSION", 245);
		tokenizer.addKeyword("DATA", 241);
		tokenizer.addKeyword("DATABASE", 226);
		tokenizer.addKeyword("DATALOG", 252);
		tokenizer.addKeyword("DATE", 51);
		tokenizer.addKeyword("DAY", 52);
		tokenizer.addKeyword("DEC", 53);
		tokenizer.addKeyword("DECIMAL", 54);
		tokenizer.addKeyword("DEFAULT", 56);
		tokenizer.addKeyword("DEFERRABLE", 57);
		tokenizer.addKeyword("DELETE", 59);
		tokenizer.addKeyword("DESC", 60);
		tokenizer.addKeyword("DESCENDING", 60);
		tokenizer.addKeyword("DETERMINISTIC", 242);
		tokenizer.addKeyword("DIAGNOSTICS", 61);
		tokenizer.addKeyword("DISCONNECT", 62);
		tokenizer.addKeyword("DISTINCT", 63);
		tokenizer.addKeyword("DOUBLE", 64);
		tokenizer.addKeyword("DROP", 65);
		tokenizer.addKeyword("EACH", 66);
		tokenizer.addKeyword("END", 69);
		tokenizer.addKeyword("EXCEPT", 72);
		tokenizer.addKeyword("EXECUTE", 73);
		tokenizer.addKeyword("EXTERNAL", 75);
		tokenizer.addKeyword("EXTRACT", 76);
		tokenizer.addKeyword("FALSE", 77);
		tokenizer.addKeyword("FILTER_COLUMN", 272);
		tokenizer.addKeyword("FILTER_ROW", 273);
		tokenizer.addKeyword("FLOAT", 81);
		tokenizer.addKeyword("FOR", 82);
		tokenizer.addKeyword("FOREIGN", 83);
		tokenizer.addKeyword("FROM", 84);
		tokenizer.addKeyword("FULL", 85);
		tokenizer.addKeyword("FUNCTION", 86);
		// Single letters G, K and M are reserved, so they cannot serve as plain identifiers.
		tokenizer.addKeyword("G", 223);       
		tokenizer.addKeyword("GETLASTLSN", 277);
		tokenizer.addKeyword("GRANT", 89);
		tokenizer.addKeyword("GROUP", 90);
		tokenizer.addKeyword("HAVING", 92);
		tokenizer.addKeyword("HOUR", 94);
		tokenizer.addKeyword("IMAGE", 406);
		tokenizer.addKeyword("IMMEDIATE", 95);
		tokenizer.addKeyword("IN", 96);
		tokenizer.addKeyword("INDEX", 97);
		tokenizer.addKeyword("INDEXONLY", 261);
		tokenizer.addKeyword("INITIALLY", 98);
		tokenizer.addKeyword("INNER", 99);
		tokenizer.addKeyword("INOUT", 235);
		tokenizer.addKeyword("INSERT", 101);
		tokenizer.addKeyword("INT", 102);
		tokenizer.addKeyword("INTEGER", 103);
		tokenizer.addKeyword("INTO", 105);
		tokenizer.addKeyword("IS", 106);
		tokenizer.addKeyword("ISOLATION", 107);
		tokenizer.addKeyword("JAVA", 246);
		tokenizer.addKeyword("JOIN", 108);
    tokenizer.addKeyword("K", 224);
		tokenizer.addKeyword("KEY", 109);
		tokenizer.addKeyword("LANGUAGE", 247);
		tokenizer.addKeyword("LARGE", 110);
		tokenizer.addKeyword("LEADING", 112);
		tokenizer.addKeyword("LEFT", 229);
		tokenizer.addKeyword("LEVEL", 113);
		tokenizer.addKeyword("LIKE", 114);
		tokenizer.addKeyword("LOB", 260);
		tokenizer.addKeyword("LONG", 402);
		tokenizer.addKeyword("LONGRAW", 403);
		tokenizer.addKeyword("LOWER", 222);
		tokenizer.addKeyword("LSN_CURRENT_ID", 265);
		tokenizer.addKeyword("LSN_CURRENT_OFFSET", 266);
		tokenizer.addKeyword("LSN_SKIP_ID", 267);
		tokenizer.addKeyword("LSN_SKIP_OFFSET", 268);
		tokenizer.addKeyword("LSN_START_ID", 269);
		tokenizer.addKeyword("LSN_START_OFFSET", 270);
    tokenizer.addKeyword("M", 225);
		tokenizer.addKeyword("MATCH", 116);
		tokenizer.addKeyword("MAX", 117);
		tokenizer.addKeyword("METHOD", 228);
		tokenizer.addKeyword("MIN", 118);
		tokenizer.addKeyword("MINUTE", 119);
		tokenizer.addKeyword("MODIFIES", 240);
		tokenizer.addKeyword("MONTH", 121);
		tokenizer.addKeyword("NAME", 231);
		tokenizer.addKeyword("NATURAL", 122);
		tokenizer.addKeyword("NEW", 123);
		tokenizer.addKeyword("NO", 125);
		tokenizer.addKeyword("NOT", 126);
		tokenizer.addKeyword("NUMBER", 604);
		tokenizer.addKeyword("NUMERIC", 128);
		tokenizer.addKeyword("NULL", 127);
		tokenizer.addKeyword("OBJECT", 129);
		tokenizer.addKeyword("OCTET_LENGTH", 130);
		tokenizer.addKeyword("OF", 131);
		tokenizer.addKeyword("OFF", 132);
		tokenizer.addKeyword("OLD", 133);
		tokenizer.addKeyword("ON", 134);
		tokenizer.addKeyword("ONLY", 135);
		tokenizer.addKeyword("OPTION", 137);
		tokenizer.addKeyword("OR", 138);
		tokenizer.addKeyword("ORDER", 139);
		tokenizer.addKeyword("OUT", 236);
		tokenizer.addKeyword("OUTER", 140);
		tokenizer.addKeyword("PAGESIZE", 259);
		tokenizer.addKeyword("PARAMETER", 232);
		tokenizer.addKeyword("PASSWORD", 227);
		tokenizer.addKeyword("PATH", 143);
		tokenizer.addKeyword("PLANONLY", 253);
		tokenizer.addKeyword("POSITION", 144);
		tokenizer.addKeyword("PRECISION", 145);
		tokenizer.addKeyword("PRIMARY", 147);
		tokenizer.addKeyword("PRIVILEGES", 149);
		tokenizer.addKeyword("PROCEDURE", 150);
		tokenizer.addKeyword("PUBLICATION", 257);
		tokenizer.addKeyword("RAW", 404);
		tokenizer.addKeyword("READ", 152);
		tokenizer.addKeyword("READS", 239);
		tokenizer.addKeyword("REAL", 153);
		tokenizer.addKeyword("REFERENCES", 156);
		tokenizer.addKeyword("REFERENCING", 157);
		tokenizer.addKeyword("RELEASE", 159);
		tokenizer.addKeyword("REPEATABLE", 160);
		tokenizer.addKeyword("RESTRICT", 161);
		tokenizer.addKeyword("RETURN", 162);
		tokenizer.addKeyword("RETURNS", 234);
		tokenizer.addKeyword("REVOKE", 163);
		tokenizer.addKeyword("RIGHT", 230);
		tokenizer.addKeyword("ROLLBACK", 164);
		tokenizer.addKeyword("ROUTINE", 166);
		tokenizer.addKeyword("ROW", 167);
		tokenizer.addKeyword("SAVEPOINT", 169);
		tokenizer.addKeyword("SCALAR", 248);
		tokenizer.addKeyword("SCHEMA", 170);
		tokenizer.addKeyword("SECOND", 172);
		tokenizer.addKeyword("SELECT", 173);
		tokenizer.addKeyword("SERIALIZABLE", 175);
		tokenizer.addKeyword("SESSION_USER", 249);
		tokenizer.addKeyword("SET", 176);
		tokenizer.addKeyword("SIGNAL", 275);
		tokenizer.addKeyword("SIZE", 178);
		tokenizer.addKeyword("SMALLINT", 179);
		tokenizer.addKeyword("SNAPSHOT", 250);
		tokenizer.addKeyword("SPECIFIC", 182);
		tokenizer.addKeyword("SQL", 237);
		tokenizer.addKeyword("SQLSTATE", 276);
		tokenizer.addKeyword("START", 183);
		tokenizer.addKeyword("STATEMENT", 184);
		tokenizer.addKeyword("STYLE", 233);
		tokenizer.addKeyword("SUBSCRIPTION", 258);
		tokenizer.addKeyword("SUBSTRING", 185);
		tokenizer.addKeyword("SUM", 186);
		tokenizer.addKeyword("SYSDATE", 254);
		tokenizer.addKeyword("SYSTIME", 255);
		tokenizer.addKeyword("SYSTIMESTAMP", 256);
		tokenizer.addKeyword("TABLE", 187);
		tokenizer.addKeyword("TEXT", 405);
		tokenizer.addKeyword("TIME", 190);
		tokenizer.addKeyword("TIMESTAMP", 191);
		tokenizer.addKeyword("TINYINT", 407);
		tokenizer.addKeyword("TO", 194);
		tokenizer.addKeyword("TRAILING", 195);
		tokenizer.addKeyword("TRANSACTION", 196);
		tokenizer.addKeyword("TRIGGER", 197);
		tokenizer.addKeyword("TRIM", 198);
		tokenizer.addKeyword("TRUE", 199);
		tokenizer.addKeyword("UNCOMMITTED", 201);
		tokenizer.addKeyword("UNION", 203);
		tokenizer.addKeyword("UNIQUE", 204);
		tokenizer.addKeyword("UNISYNC", 271);
		tokenizer.addKeyword("UNKNOWN", 205);
		tokenizer.addKeyword("UPDATE", 206);
		tokenizer.addKeyword("UPPER", 221);
		tokenizer.addKeyword("USER", 208);
		tokenizer.addKeyword("USING", 209);
		tokenizer.addKeyword("VALUES", 210);
		tokenizer.addKeyword("VARBINARY", 408);
		tokenizer.addKeyword("VARCHAR", 211);
		tokenizer.addKeyword("VARCHAR2", 401);
		tokenizer.addKeyword("WHEN", 214);
		tokenizer.addKeyword("WHERE", 215);
		tokenizer.addKeyword("WITH", 216);
		tokenizer.addKeyword("WRITE", 218);
		tokenizer.addKeyword("WORK", 217);
		tokenizer.addKeyword("YEAR", 219);
		tokenizer.addKeyword("ZONE", 220);
		// Words whose codes the parsers test (names as in parseConstants): EXISTS and ESCAPE in
		// bexpParser, LOCATE in expParser, BIGINT and VARYING in parsePrimitives, PARTIAL in
		// defParse, ENCRYPTED in cuserParser, GRANTED in parseGrantRevoke, VIEW, LOCAL and CASCADED
		// in cviewParser.
		tokenizer.addKeyword("BIGINT", 409);
		tokenizer.addKeyword("ENCRYPTED", 280);
		tokenizer.addKeyword("ESCAPE", 70);
		tokenizer.addKeyword("EXISTS", 74);
		tokenizer.addKeyword("GRANTED", 288);
		tokenizer.addKeyword("LOCATE", 284);
		// The built-in functions ABS, LENGTH and SQRT of expSQLFunctionTable are reached by these codes.
		tokenizer.addKeyword("ABS", 1);
		tokenizer.addKeyword("LENGTH", 281);
		tokenizer.addKeyword("SQRT", 285);
		tokenizer.addKeyword("PARTIAL", 142);
		tokenizer.addKeyword("VARYING", 212);
		tokenizer.addKeyword("VIEW", 213);
		tokenizer.addKeyword("LOCAL", 115);
		tokenizer.addKeyword("CASCADED", 286);



		// Symbols take codes from 500 upward, apart from keywords such as TEXT or LONG in the 400s
		// and NUMBER at 604.
		tokenizer.addSymbol("-", 517);
		tokenizer.addSymbol("'", 523);
		tokenizer.addSymbol("(", 514);
		tokenizer.addSymbol(")", 526);
		tokenizer.addSymbol("*", 502);
		tokenizer.addSymbol(",", 505);
		tokenizer.addSymbol(".", 520);
		tokenizer.addSymbol("/", 528);
		tokenizer.addSymbol("?", 522);
		tokenizer.addSymbol("\"", 507);
		tokenizer.addSymbol("+", 521);
		tokenizer.addSymbol("<", 515);
		// Both one- and two-character forms are registered, for example "<" and "<="; "<>" and
		// "!=" share code 518, so both mean the same operator.
		tokenizer.addSymbol("<=", 516);
		tokenizer.addSymbol("<>", 518);
		tokenizer.addSymbol("!=", 518);
		tokenizer.addSymbol("=", 509);
		tokenizer.addSymbol(">", 510);
		tokenizer.addSymbol(">=", 511);
		tokenizer.addSymbol("||", 506);
		tokenizer.addSymbol(";", 527);

		// The end of input is entered as a keyword with code 508; the spaces in its name keep it
		// from matching any token in the input.
		tokenizer.addKeyword("end of SQL command", 508);
	}

}
