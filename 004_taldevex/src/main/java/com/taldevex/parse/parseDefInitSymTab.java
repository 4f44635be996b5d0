/*
 * Fills the tokenizer it is given with the SQL keywords and punctuation symbols that the parsers
 * recognize, each paired with an integer token code, and keeps no state of its own. initialize
 * works through the keywords with addKeyword, then the one- and two-character symbols with
 * addSymbol, and last a keyword entry that carries the end-of-statement code. Several spellings
 * can share one code, so the code a parser sees does not always tell which spelling was written.
 * Most codes are named constants from parseConstants, but a few keywords are given bare integers.
 */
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
		// Codes here are the token numbers the parsers test against (such as PARSE_TYPE_LEFTPAREN for "(" and PARSE_TYPE_SELECT
		// for SELECT in parseDDL), so changing one means changing every parser that uses it.
		tokenizer.addKeyword("ACTION", PARSE_TYPE_ACTION);
		// Entries are kept in alphabetical order, so a new word placed by that order lands next to
		// any entry that already has the same spelling.
		tokenizer.addKeyword("ADD", PARSE_TYPE_ADD);
		tokenizer.addKeyword("AFTER", PARSE_TYPE_AFTER);
		tokenizer.addKeyword("ALL", PARSE_TYPE_ALL);
		tokenizer.addKeyword("ALTER", PARSE_TYPE_ALTER);
		tokenizer.addKeyword("AND", PARSE_TYPE_AND);
		tokenizer.addKeyword("AS", PARSE_TYPE_AS);
		tokenizer.addKeyword("ASC", PARSE_TYPE_ASC);
		// Synonyms share a code so the parser cannot tell them apart: ASC and ASCENDING both give
		// PARSE_TYPE_ASC, as do CHAR_LENGTH and CHARACTER_LENGTH with PARSE_TYPE_CHARLENGTH.
		tokenizer.addKeyword("ASCENDING", PARSE_TYPE_ASC);
		tokenizer.addKeyword("AT", PARSE_TYPE_AT);
		tokenizer.addKeyword("ATOMIC", PARSE_TYPE_ATOMIC);
		tokenizer.addKeyword("AUTHORIZATION", PARSE_TYPE_AUTHORIZATION);
		tokenizer.addKeyword("AVG", PARSE_TYPE_AVG);
		tokenizer.addKeyword("BEFORE", PARSE_TYPE_BEFORE);
		tokenizer.addKeyword("BEGIN", PARSE_TYPE_BEGIN);
		tokenizer.addKeyword("BETWEEN", PARSE_TYPE_BETWEEN);
		tokenizer.addKeyword("BINARY", PARSE_TYPE_BINARY);
		tokenizer.addKeyword("BIT", PARSE_TYPE_BIT);
		tokenizer.addKeyword("BLOB", PARSE_TYPE_BLOB);
		tokenizer.addKeyword("BOOLEAN", PARSE_TYPE_BOOLEAN);
		tokenizer.addKeyword("BOTH", PARSE_TYPE_BOTH);
		tokenizer.addKeyword("BY", PARSE_TYPE_BY);
		tokenizer.addKeyword("CALL", PARSE_TYPE_CALL);
		tokenizer.addKeyword("CASCADE", PARSE_TYPE_CASCADE);
		tokenizer.addKeyword("CAST", PARSE_TYPE_CAST);
		tokenizer.addKeyword("CASE", PARSE_TYPE_CASE);
		// CHAR and CHARACTER are registered under separate constants, unlike ASC and ASCENDING, so
		// a parser that accepts both must test for each code.
		tokenizer.addKeyword("CHAR", PARSE_TYPE_CHAR);
		tokenizer.addKeyword("CHAR_LENGTH", PARSE_TYPE_CHARLENGTH);
		tokenizer.addKeyword("CHARACTER", PARSE_TYPE_CHARACTER);
		tokenizer.addKeyword("CHARACTER_LENGTH", PARSE_TYPE_CHARLENGTH);
		tokenizer.addKeyword("CHECK", PARSE_TYPE_CHECK);
		tokenizer.addKeyword("CLOB", PARSE_TYPE_CLOB);
		tokenizer.addKeyword("COLUMN", PARSE_TYPE_COLUMN);
		tokenizer.addKeyword("COMMIT", PARSE_TYPE_COMMIT);
		tokenizer.addKeyword("COMMITTED", PARSE_TYPE_COMMITTED);
		tokenizer.addKeyword("CONNECT", PARSE_TYPE_CONNECT);
		tokenizer.addKeyword("CONSTRAINT", PARSE_TYPE_CONSTRAINT);
		tokenizer.addKeyword("CONTAINS", PARSE_TYPE_CONTAINS);
		tokenizer.addKeyword("COUNT", PARSE_TYPE_COUNT);
		tokenizer.addKeyword("COUNTRY", PARSE_TYPE_COUNTRY);
		tokenizer.addKeyword("CREATE", PARSE_TYPE_CREATE);
		tokenizer.addKeyword("CROSS", PARSE_TYPE_CROSS);
		tokenizer.addKeyword("CURRENT", PARSE_TYPE_CURRENT);
		// CURRENT_DATABASE, CURRENT_SCHEMA and the other CURRENT_ words are each one
		// underscore-joined spelling with its own code, not the word CURRENT followed by a second
		// keyword.
		tokenizer.addKeyword("CURRENT_DATABASE", PARSE_TYPE_CURRENTDATABASE);
		tokenizer.addKeyword("CURRENT_DATE", PARSE_TYPE_CURRENTDATE);
		tokenizer.addKeyword("CURRENT_LSN", PARSE_TYPE_CURRENTLSN);
		tokenizer.addKeyword("CURRENT_PATH", PARSE_TYPE_CURRENTPATH);
		tokenizer.addKeyword("CURRENT_SCHEMA", PARSE_TYPE_CURRENTSCHEMA);
		tokenizer.addKeyword("CURRENT_TIME", PARSE_TYPE_CURRENTTIME);
		tokenizer.addKeyword("CURRENT_TIMESTAMP", PARSE_TYPE_CURRENTTIMESTAMP);
		tokenizer.addKeyword("CURRENT_USER", PARSE_TYPE_CURRENTUSER);
		tokenizer.addKeyword("CURRENT_DATABASE", PARSE_TYPE_CURRENTDATABASE);
		tokenizer.addKeyword("CURRENT_SCHEMA", PARSE_TYPE_CURRENTSCHEMA);
		tokenizer.addKeyword("CURRENT_SESSION", PARSE_TYPE_CURRENTSESSION);
		tokenizer.addKeyword("DATA", PARSE_TYPE_DATA);
		tokenizer.addKeyword("DATABASE", PARSE_TYPE_DATABASE);
		tokenizer.addKeyword("DATALOG", PARSE_TYPE_DATALOG);
		tokenizer.addKeyword("DATE", PARSE_TYPE_DATE);
		tokenizer.addKeyword("DAY", PARSE_TYPE_DAY);
		// DEC and DECIMAL, like INT and INTEGER and VARCHAR and VARCHAR2 below, use separate
		// constants rather than one shared code.
		tokenizer.addKeyword("DEC", PARSE_TYPE_DEC);
		tokenizer.addKeyword("DECIMAL", PARSE_TYPE_DECIMAL);
		tokenizer.addKeyword("DEFAULT", PARSE_TYPE_DEFAULT);
		tokenizer.addKeyword("DEFERRABLE", PARSE_TYPE_DEFERRABLE);
		tokenizer.addKeyword("DELETE", PARSE_TYPE_DELETE);
		tokenizer.addKeyword("DESC", PARSE_TYPE_DESC);
		// DESCENDING shares PARSE_TYPE_DESC with DESC, so a parser that checks for that code
		// accepts either spelling.
		tokenizer.addKeyword("DESCENDING", PARSE_TYPE_DESC);
		tokenizer.addKeyword("DETERMINISTIC", PARSE_TYPE_DETERMINISTIC);
		tokenizer.addKeyword("DIAGNOSTICS", PARSE_TYPE_DIAGNOSTICS);
		tokenizer.addKeyword("DISCONNECT", PARSE_TYPE_DISCONNECT);
		tokenizer.addKeyword("DISTINCT", PARSE_TYPE_DISTINCT);
		tokenizer.addKeyword("DOUBLE", PARSE_TYPE_DOUBLE);
		tokenizer.addKeyword("DROP", PARSE_TYPE_DROP);
		tokenizer.addKeyword("EACH", PARSE_TYPE_EACH);
		tokenizer.addKeyword("END", PARSE_TYPE_END);
		tokenizer.addKeyword("EXCEPT", PARSE_TYPE_EXCEPT);
		tokenizer.addKeyword("EXECUTE", PARSE_TYPE_EXECUTE);
		tokenizer.addKeyword("EXTERNAL", PARSE_TYPE_EXTERNAL);
		tokenizer.addKeyword("EXTRACT", PARSE_TYPE_EXTRACT);
		tokenizer.addKeyword("FALSE", PARSE_TYPE_FALSE);
		tokenizer.addKeyword("FILTER_COLUMN", PARSE_TYPE_FILTERCOLUMN);
		tokenizer.addKeyword("FILTER_ROW", PARSE_TYPE_FILTERROW);
		tokenizer.addKeyword("FLOAT", PARSE_TYPE_FLOAT);
		tokenizer.addKeyword("FOR", PARSE_TYPE_FOR);
		tokenizer.addKeyword("FOREIGN", PARSE_TYPE_FOREIGN);
		tokenizer.addKeyword("FROM", PARSE_TYPE_FROM);
		tokenizer.addKeyword("FULL", PARSE_TYPE_FULL);
		tokenizer.addKeyword("FUNCTION", PARSE_TYPE_FUNCTION);
		// G, K and M are one-letter keywords with their own codes, so an input word spelled as one
		// of these letters can come back with that code.
		tokenizer.addKeyword("G", PARSE_TYPE_GIGABYTE);       
		tokenizer.addKeyword("GETLASTLSN", PARSE_TYPE_GETLASTLSN);
		tokenizer.addKeyword("GRANT", PARSE_TYPE_GRANT);
		tokenizer.addKeyword("GROUP", PARSE_TYPE_GROUP);
		tokenizer.addKeyword("HAVING", PARSE_TYPE_HAVING);
		tokenizer.addKeyword("HOUR", PARSE_TYPE_HOUR);
		tokenizer.addKeyword("IMAGE", PARSE_TYPE_IMAGE);
		tokenizer.addKeyword("IMMEDIATE", PARSE_TYPE_IMMEDIATE);
		tokenizer.addKeyword("IN", PARSE_TYPE_IN);
		tokenizer.addKeyword("INDEX", PARSE_TYPE_INDEX);
		tokenizer.addKeyword("INDEXONLY", PARSE_TYPE_INDEXONLY);
		tokenizer.addKeyword("INITIALLY", PARSE_TYPE_INITIALLY);
		tokenizer.addKeyword("INNER", PARSE_TYPE_INNER);
		tokenizer.addKeyword("INOUT", PARSE_TYPE_INOUT);
		tokenizer.addKeyword("INSERT", PARSE_TYPE_INSERT);
		tokenizer.addKeyword("INT", PARSE_TYPE_INT);
		tokenizer.addKeyword("INTEGER", PARSE_TYPE_INTEGER);
		tokenizer.addKeyword("INTO", PARSE_TYPE_INTO);
		tokenizer.addKeyword("IS", PARSE_TYPE_IS);
		tokenizer.addKeyword("ISOLATION", PARSE_TYPE_ISOLATION);
		tokenizer.addKeyword("JAVA", PARSE_TYPE_JAVA);
		tokenizer.addKeyword("JOIN", PARSE_TYPE_JOIN);
    // K is one of the three one-letter keywords, along with G and M.
    tokenizer.addKeyword("K", PARSE_TYPE_KILOBYTE);
		tokenizer.addKeyword("KEY", PARSE_TYPE_KEY);
		tokenizer.addKeyword("LANGUAGE", PARSE_TYPE_LANGUAGE);
		tokenizer.addKeyword("LARGE", PARSE_TYPE_LARGE);
		tokenizer.addKeyword("LEADING", PARSE_TYPE_LEADING);
		tokenizer.addKeyword("LEFT", PARSE_TYPE_LEFT);
		tokenizer.addKeyword("LEVEL", PARSE_TYPE_LEVEL);
		tokenizer.addKeyword("LIKE", PARSE_TYPE_LIKE);
		tokenizer.addKeyword("LOB", PARSE_TYPE_LOB);
		tokenizer.addKeyword("LONG", PARSE_TYPE_LONG);
		tokenizer.addKeyword("LONGRAW", PARSE_TYPE_LONGRAW);
		tokenizer.addKeyword("LOWER", PARSE_TYPE_LOWER);
		// The six LSN_ words each get their own constant; none of them shares a code with
		// CURRENT_LSN or GETLASTLSN.
		tokenizer.addKeyword("LSN_CURRENT_ID", PARSE_TYPE_LSNCURRENTID);
		tokenizer.addKeyword("LSN_CURRENT_OFFSET", PARSE_TYPE_LSNCURRENTOFFSET);
		tokenizer.addKeyword("LSN_SKIP_ID", PARSE_TYPE_LSNSKIPID);
		tokenizer.addKeyword("LSN_SKIP_OFFSET", PARSE_TYPE_LSNSKIPOFFSET);
		tokenizer.addKeyword("LSN_START_ID", PARSE_TYPE_LSNSTARTID);
		tokenizer.addKeyword("LSN_START_OFFSET", PARSE_TYPE_LSNSTARTOFFSET);
    // M is the third one-letter keyword, after G and K.
    tokenizer.addKeyword("M", PARSE_TYPE_MEGABYTE);
		tokenizer.addKeyword("MATCH", PARSE_TYPE_MATCH);
		tokenizer.addKeyword("MAX", PARSE_TYPE_MAX);
		tokenizer.addKeyword("METHOD", PARSE_TYPE_METHOD);
		tokenizer.addKeyword("MIN", PARSE_TYPE_MIN);
		tokenizer.addKeyword("MINUTE", PARSE_TYPE_MINUTE);
		tokenizer.addKeyword("MODIFIES", PARSE_TYPE_MODIFIES);
		tokenizer.addKeyword("MONTH", PARSE_TYPE_MONTH);
		tokenizer.addKeyword("NAME", PARSE_TYPE_NAME);
		tokenizer.addKeyword("NATURAL", PARSE_TYPE_NATURAL);
		tokenizer.addKeyword("NEW", PARSE_TYPE_NEW);
		tokenizer.addKeyword("NO", PARSE_TYPE_NO);
		tokenizer.addKeyword("NOT", PARSE_TYPE_NOT);
		tokenizer.addKeyword("NUMBER", PARSE_TYPE_NUMBER);
		tokenizer.addKeyword("NUMERIC", PARSE_TYPE_NUMERIC);
		tokenizer.addKeyword("NULL", PARSE_TYPE_NULL);
		tokenizer.addKeyword("OBJECT", PARSE_TYPE_OBJECT);
		tokenizer.addKeyword("OCTET_LENGTH", PARSE_TYPE_OCTETLENGTH);
		tokenizer.addKeyword("OF", PARSE_TYPE_OF);
		tokenizer.addKeyword("OFF", PARSE_TYPE_OFF);
		tokenizer.addKeyword("OLD", PARSE_TYPE_OLD);
		tokenizer.addKeyword("ON", PARSE_TYPE_ON);
		tokenizer.addKeyword("ONLY", PARSE_TYPE_ONLY);
		tokenizer.addKeyword("OPTION", PARSE_TYPE_OPTION);
		tokenizer.addKeyword("OR", PARSE_TYPE_OR);
		tokenizer.addKeyword("ORDER", PARSE_TYPE_ORDER);
		tokenizer.addKeyword("OUT", PARSE_TYPE_OUT);
		tokenizer.addKeyword("OUTER", PARSE_TYPE_OUTER);
		tokenizer.addKeyword("PAGESIZE", PARSE_TYPE_PAGESIZE);
		tokenizer.addKeyword("PARAMETER", PARSE_TYPE_PARAMETER);
		tokenizer.addKeyword("PASSWORD", PARSE_TYPE_PASSWORD);
		tokenizer.addKeyword("PATH", PARSE_TYPE_PATH);
		tokenizer.addKeyword("PLANONLY", PARSE_TYPE_PLANONLY);
		tokenizer.addKeyword("POSITION", PARSE_TYPE_POSITION);
		tokenizer.addKeyword("PRECISION", PARSE_TYPE_PRECISION);
		tokenizer.addKeyword("PRIMARY", PARSE_TYPE_PRIMARY);
		tokenizer.addKeyword("PRIVILEGES", PARSE_TYPE_PRIVILEGES);
		tokenizer.addKeyword("PROCEDURE", PARSE_TYPE_PROCEDURE);
		tokenizer.addKeyword("PUBLICATION", PARSE_TYPE_PUBLICATION);
		tokenizer.addKeyword("RAW", PARSE_TYPE_RAW);
		tokenizer.addKeyword("READ", PARSE_TYPE_READ);
		tokenizer.addKeyword("READS", PARSE_TYPE_READS);
		tokenizer.addKeyword("REAL", PARSE_TYPE_REAL);
		tokenizer.addKeyword("REFERENCES", PARSE_TYPE_REFERENCES);
		tokenizer.addKeyword("REFERENCING", PARSE_TYPE_REFERENCING);
		tokenizer.addKeyword("RELEASE", PARSE_TYPE_RELEASE);
		tokenizer.addKeyword("REPEATABLE", PARSE_TYPE_REPEATABLE);
		tokenizer.addKeyword("RESTRICT", PARSE_TYPE_RESTRICT);
		tokenizer.addKeyword("RETURN", PARSE_TYPE_RETURN);
		tokenizer.addKeyword("RETURNS", PARSE_TYPE_RETURNS);
		tokenizer.addKeyword("REVOKE", PARSE_TYPE_REVOKE);
		tokenizer.addKeyword("RIGHT", PARSE_TYPE_RIGHT);
		tokenizer.addKeyword("ROLLBACK", PARSE_TYPE_ROLLBACK);
		tokenizer.addKeyword("ROUTINE", PARSE_TYPE_ROUTINE);
		tokenizer.addKeyword("ROW", PARSE_TYPE_ROW);
		tokenizer.addKeyword("SAVEPOINT", PARSE_TYPE_SAVEPOINT);
		tokenizer.addKeyword("SCALAR", PARSE_TYPE_SCALAR);
		tokenizer.addKeyword("SCHEMA", PARSE_TYPE_SCHEMA);
		tokenizer.addKeyword("SECOND", PARSE_TYPE_SECOND);
		tokenizer.addKeyword("SELECT", PARSE_TYPE_SELECT);
		tokenizer.addKeyword("SERIALIZABLE", PARSE_TYPE_SERIALIZABLE);
		// SESSION_USER, CURRENT_USER and USER use three separate constants, so each parser that
		// accepts more than one of them must test each code.
		tokenizer.addKeyword("SESSION_USER", PARSE_TYPE_SESSIONUSER);
		tokenizer.addKeyword("SET", PARSE_TYPE_SET);
		tokenizer.addKeyword("SIGNAL", PARSE_TYPE_SIGNAL);
		tokenizer.addKeyword("SIZE", PARSE_TYPE_SIZE);
		tokenizer.addKeyword("SMALLINT", PARSE_TYPE_SMALLINT);
		tokenizer.addKeyword("SNAPSHOT", PARSE_TYPE_SNAPSHOT);
		tokenizer.addKeyword("SPECIFIC", PARSE_TYPE_SPECIFIC);
		tokenizer.addKeyword("SQL", PARSE_TYPE_SQL);
		tokenizer.addKeyword("SQLSTATE", PARSE_TYPE_SQLSTATE);
		tokenizer.addKeyword("START", PARSE_TYPE_START);
		tokenizer.addKeyword("STATEMENT", PARSE_TYPE_STATEMENT);
		tokenizer.addKeyword("STYLE", PARSE_TYPE_STYLE);
		tokenizer.addKeyword("SUBSCRIPTION", PARSE_TYPE_SUBSCRIPTION);
		tokenizer.addKeyword("SUBSTRING", PARSE_TYPE_SUBSTRING);
		tokenizer.addKeyword("SUM", PARSE_TYPE_SUM);
		// SYSDATE, SYSTIME and SYSTIMESTAMP have constants separate from CURRENT_DATE,
		// CURRENT_TIME and CURRENT_TIMESTAMP.
		tokenizer.addKeyword("SYSDATE", PARSE_TYPE_SYSDATE);
		tokenizer.addKeyword("SYSTIME", PARSE_TYPE_SYSTIME);
		tokenizer.addKeyword("SYSTIMESTAMP", PARSE_TYPE_SYSTIMESTAMP);
		tokenizer.addKeyword("TABLE", PARSE_TYPE_TABLE);
		tokenizer.addKeyword("TEXT", PARSE_TYPE_TEXT);
		tokenizer.addKeyword("TIME", PARSE_TYPE_TIME);
		tokenizer.addKeyword("TIMESTAMP", PARSE_TYPE_TIMESTAMP);
		tokenizer.addKeyword("TINYINT", PARSE_TYPE_TINYINT);
		tokenizer.addKeyword("TO", PARSE_TYPE_TO);
		tokenizer.addKeyword("TRAILING", PARSE_TYPE_TRAILING);
		tokenizer.addKeyword("TRANSACTION", PARSE_TYPE_TRANSACTION);
		tokenizer.addKeyword("TRIGGER", PARSE_TYPE_TRIGGER);
		tokenizer.addKeyword("TRIM", PARSE_TYPE_TRIM);
		// TRUE, FALSE and UNKNOWN are each registered as a keyword with a code of its own.
		tokenizer.addKeyword("TRUE", PARSE_TYPE_TRUE);
		tokenizer.addKeyword("UNCOMMITTED", PARSE_TYPE_UNCOMMITTED);
		tokenizer.addKeyword("UNION", PARSE_TYPE_UNION);
		tokenizer.addKeyword("UNIQUE", PARSE_TYPE_UNIQUE);
		tokenizer.addKeyword("UNISYNC", PARSE_TYPE_UNISYNC);
		tokenizer.addKeyword("UNKNOWN", PARSE_TYPE_UNKNOWN);
		tokenizer.addKeyword("UPDATE", PARSE_TYPE_UPDATE);
		tokenizer.addKeyword("UPPER", PARSE_TYPE_UPPER);
		tokenizer.addKeyword("USER", PARSE_TYPE_USER);
		tokenizer.addKeyword("USING", PARSE_TYPE_USING);
		tokenizer.addKeyword("VALUES", PARSE_TYPE_VALUES);
		tokenizer.addKeyword("VARBINARY", PARSE_TYPE_VARBINARY);
		tokenizer.addKeyword("VARCHAR", PARSE_TYPE_VARCHAR);
		// VARCHAR2 is one spelling with a digit in it and gets a constant apart from VARCHAR's.
		tokenizer.addKeyword("VARCHAR2", PARSE_TYPE_VARCHAR2);
		tokenizer.addKeyword("WHEN", PARSE_TYPE_WHEN);
		tokenizer.addKeyword("WHERE", PARSE_TYPE_WHERE);
		tokenizer.addKeyword("WITH", PARSE_TYPE_WITH);
		tokenizer.addKeyword("WRITE", PARSE_TYPE_WRITE);
		tokenizer.addKeyword("WORK", PARSE_TYPE_WORK);
		tokenizer.addKeyword("YEAR", PARSE_TYPE_YEAR);
		tokenizer.addKeyword("ZONE", PARSE_TYPE_ZONE);
		// Words whose codes the parsers test (names as in parseConstants): EXISTS and ESCAPE in
		// bexpParser, LOCATE in expParser, BIGINT and VARYING in parsePrimitives, PARTIAL in
		// defParse, ENCRYPTED in cuserParser, GRANTED in parseGrantRevoke, VIEW, LOCAL and CASCADED
		// in cviewParser.
		tokenizer.addKeyword("BIGINT", 409);
		// ENCRYPTED's code is a bare integer, not a named constant, so this number must stay equal
		// to the value that cuserParser compares against, or the word will no longer be recognized
		// there.
		tokenizer.addKeyword("ENCRYPTED", 280);
		// The constant's spelling PARSE_TYPE_EXCAPE is the name as it stands in parseConstants,
		// and ESCAPE is registered under it.
		tokenizer.addKeyword("ESCAPE", PARSE_TYPE_EXCAPE);
		tokenizer.addKeyword("EXISTS", PARSE_TYPE_EXISTS);
		// GRANTED is registered with a bare integer code, so the number here and the one tested in
		// parseGrantRevoke must change together.
		tokenizer.addKeyword("GRANTED", 288);
		// LOCATE also takes a bare integer code, and this number has to match what expParser
		// compares against.
		tokenizer.addKeyword("LOCATE", 284);
		// The built-in functions ABS, LENGTH and SQRT of expSQLFunctionTable are reached by these codes.
		tokenizer.addKeyword("ABS", PARSE_TYPE_ABS);
		// LENGTH and SQRT use bare integers while ABS uses a named constant; each of these numbers
		// must equal the code under which expSQLFunctionTable reaches that function.
		tokenizer.addKeyword("LENGTH", 281);
		tokenizer.addKeyword("SQRT", 285);
		// PARTIAL, VARYING, VIEW and LOCAL use named constants, unlike the bare integers given to
		// the words around them.
		tokenizer.addKeyword("PARTIAL", PARSE_TYPE_PARTIAL);
		tokenizer.addKeyword("VARYING", PARSE_TYPE_VARYING);
		tokenizer.addKeyword("VIEW", PARSE_TYPE_VIEW);
		tokenizer.addKeyword("LOCAL", PARSE_TYPE_LOCAL);
		// CASCADED has a bare integer code separate from CASCADE's constant, so the two words are
		// not interchangeable.
		tokenizer.addKeyword("CASCADED", 286);



		// Punctuation goes in through addSymbol rather than addKeyword; "-" gets one code whether
		// it is read as subtraction or as a sign.
		tokenizer.addSymbol("-", PARSE_TYPE_MINUSSIGN);
		// The single quote and the double quote each get a symbol code of their own.
		tokenizer.addSymbol("'", PARSE_TYPE_QUOTE);
		tokenizer.addSymbol("(", PARSE_TYPE_LEFTPAREN);
		tokenizer.addSymbol(")", PARSE_TYPE_RIGHTPAREN);
		// "*" has a single code, so every use of an asterisk reaches the parser as the same token
		// and its meaning must be settled from where it appears.
		tokenizer.addSymbol("*", PARSE_TYPE_ASTERISK);
		tokenizer.addSymbol(",", PARSE_TYPE_COMMA);
		// The period has a code of its own.
		tokenizer.addSymbol(".", PARSE_TYPE_PERIOD);
		// "/" is registered under PARSE_TYPE_SOLIDUS.
		tokenizer.addSymbol("/", PARSE_TYPE_SOLIDUS);
		// "?" has a code of its own, PARSE_TYPE_QUESTIONMARK.
		tokenizer.addSymbol("?", PARSE_TYPE_QUESTIONMARK);
		tokenizer.addSymbol("\"", PARSE_TYPE_DOUBLEQUOTE);
		// "+" is entered separately from "-", each with its own code.
		tokenizer.addSymbol("+", PARSE_TYPE_PLUSSIGN);
		// "<" is entered on its own as well as being the first character of "<=" and "<>", which
		// come next.
		tokenizer.addSymbol("<", PARSE_TYPE_LESSTHAN);
		// Both one- and two-character forms are registered, for example "<" and "<="; "<>" and
		// "!=" share code PARSE_TYPE_NOTEQUAL, so both mean the same operator.
		tokenizer.addSymbol("<=", PARSE_TYPE_LESSTHANOREQUAL);
		tokenizer.addSymbol("<>", PARSE_TYPE_NOTEQUAL);
		// "!=" is the only entry that begins with "!"; no one-character "!" symbol is registered.
		tokenizer.addSymbol("!=", PARSE_TYPE_NOTEQUAL);
		// "=" is a single-character symbol and is also the second character of "<=", ">=" and
		// "!=".
		tokenizer.addSymbol("=", PARSE_TYPE_EQUAL);
		// ">" and ">=" are both registered, the same way as "<" and "<=".
		tokenizer.addSymbol(">", PARSE_TYPE_GREATERTHAN);
		tokenizer.addSymbol(">=", PARSE_TYPE_GREATERTHANOREQUAL);
		// "||" is registered as a two-character symbol for concatenation, with no one-character
		// "|" entry.
		tokenizer.addSymbol("||", PARSE_TYPE_CONCATENATE);
		// The semicolon has its own code, separate from the end-of-statement entry added after it.
		tokenizer.addSymbol(";", PARSE_TYPE_SEMICOLON);

		// The end of input is entered as a keyword with code PARSE_TYPE_ENDOFSTATEMENT; the spaces in its name keep it
		// from matching any token in the input.
		tokenizer.addKeyword("end of SQL command", PARSE_TYPE_ENDOFSTATEMENT);
	}

}
