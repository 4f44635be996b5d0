/*
 * Feeds a fixed table of strings, each paired with an int code, into two static methods of
 * parseTokenizer through one method, initialize. Uppercase words, plus the closing phrase "end of
 * SQL command", go through parseTokenizer.a, while punctuation and operator strings go through
 * parseTokenizer.b. The class keeps no fields, so every effect of a call lies in what those two
 * static methods do with the pairs.
 */
package com.taldevex.parse;

/**
 * Implements two interfaces but declares no fields; its only members are initialize and the empty
 * constructor, so any instance makes exactly the same sequence of calls.
 */
public class parseDefInitSymTab
  implements parseIInitSymTab, parseConstants
{
  /**
   * Makes every call in one fixed sequence with literal arguments, so the pairs handed over never
   * depend on any input; calling it twice repeats the same calls, and what happens to a string
   * passed again rests with parseTokenizer. Codes do not follow list order: ADMIN with 289 sits
   * between ADD with 3 and AFTER with 4.
   */
  public void initialize()
  {
    // Words are listed roughly alphabetically, which shows where a new word belongs. Its code
    // cannot be inferred from its neighbours, so check the existing pairs before picking one. Some
    // codes are already shared, as with ASC and ASCENDING.
    parseTokenizer.a("ABS", 1);
    parseTokenizer.a("ACTION", 2);
    parseTokenizer.a("ADD", 3);
    parseTokenizer.a("ADMIN", 289);
    parseTokenizer.a("AFTER", 4);
    parseTokenizer.a("ALL", 5);



    parseTokenizer.a("ALL_ROWS", 311);

    parseTokenizer.a("ALTER", 6);
    parseTokenizer.a("AND", 7);
    parseTokenizer.a("ANY", 8);
    parseTokenizer.a("AS", 9);
    parseTokenizer.a("ASC", 10);
    // ASCENDING gets the same code 10 as ASC, so anything keyed on the code sees the two spellings
    // as one; DESC and DESCENDING share 60 the same way.
    parseTokenizer.a("ASCENDING", 10);
    parseTokenizer.a("AT", 11);
    parseTokenizer.a("ATOMIC", 12);
    parseTokenizer.a("AUTHORIZATION", 13);
    parseTokenizer.a("AVG", 14);

    parseTokenizer.a("BACKUP", 291);

    parseTokenizer.a("BEFORE", 15);
    parseTokenizer.a("BEGIN", 16);
    parseTokenizer.a("BETWEEN", 17);
    // BIGINT uses 409, part of a run from 401 to 412 whose members are scattered through the list,
    // from VARCHAR2 with 401 to INI with 412, so finding an unused number in that run means
    // searching the whole method.
    parseTokenizer.a("BIGINT", 409);
    parseTokenizer.a("BINARY", 18);
    parseTokenizer.a("BIT", 251);

    parseTokenizer.a("BLOB", 19);

    parseTokenizer.a("BOOLEAN", 20);
    parseTokenizer.a("BOTH", 21);
    parseTokenizer.a("BY", 22);
    parseTokenizer.a("CALL", 23);
    parseTokenizer.a("CASCADE", 24);
    parseTokenizer.a("CASCADED", 286);
    parseTokenizer.a("CAST", 26);
    // CAST with 26 comes before CASE with 25, one of several places where list order, alphabetical
    // order and code order disagree.
    parseTokenizer.a("CASE", 25);
    parseTokenizer.a("CHAR", 27);
    parseTokenizer.a("CHARACTER", 28);
    parseTokenizer.a("CHAR_LENGTH", 29);
    // CHARACTER_LENGTH reuses 29 from CHAR_LENGTH, and LENGTH further down passes 29 as well, so
    // three strings map to one code.
    parseTokenizer.a("CHARACTER_LENGTH", 29);
    parseTokenizer.a("CHECK", 31);

    parseTokenizer.a("CLASS", 292);

    parseTokenizer.a("CLOB", 32);

    parseTokenizer.a("COALESCE", 322);

    parseTokenizer.a("COLUMN", 34);
    parseTokenizer.a("COMMIT", 35);
    parseTokenizer.a("COMMITTED", 36);
    parseTokenizer.a("CONSTRAINT", 39);
    parseTokenizer.a("CONTAINS", 238);
    parseTokenizer.a("COUNT", 40);
    parseTokenizer.a("COUNTRY", 274);
    parseTokenizer.a("CREATE", 41);
    parseTokenizer.a("CREATESNAPSHOT", 326);
    parseTokenizer.a("CROSS", 42);



    parseTokenizer.a("CURRENT", 44);
    parseTokenizer.a("CURRENT_DATE", 45);
    parseTokenizer.a("CURRENT_DATABASE", 243);
    parseTokenizer.a("CURRENT_FREE_SPACE", 330);
    parseTokenizer.a("CURRENT_LSN", 264);
    parseTokenizer.a("CURRENT_PATH", 46);
    parseTokenizer.a("CURRENT_SCHEMA", 244);
    parseTokenizer.a("CURRENT_SESSION", 245);
    parseTokenizer.a("CURRENT_TIME", 47);
    parseTokenizer.a("CURRENT_TIMESTAMP", 48);
    parseTokenizer.a("CURRENT_USER", 49);

    parseTokenizer.a("DATA", 241);
    parseTokenizer.a("DATABASE", 226);
    parseTokenizer.a("DATALOG", 252);

    parseTokenizer.a("DATE", 51);

    parseTokenizer.a("DAY", 52);
    parseTokenizer.a("DEC", 53);
    parseTokenizer.a("DECIMAL", 54);



    parseTokenizer.a("DEFAULT", 56);
    parseTokenizer.a("DEFERRABLE", 57);
    parseTokenizer.a("DEFERRED", 58);
    parseTokenizer.a("DELETE", 59);
    parseTokenizer.a("DESC", 60);
    parseTokenizer.a("DESCENDING", 60);
    parseTokenizer.a("DETERMINISTIC", 242);
    parseTokenizer.a("DIAGNOSTICS", 61);
    parseTokenizer.a("DISTINCT", 63);
    parseTokenizer.a("DOUBLE", 64);
    parseTokenizer.a("DROP", 65);
    parseTokenizer.a("EACH", 66);
    parseTokenizer.a("ELSE", 67);
    parseTokenizer.a("ENCRYPTED", 280);
    parseTokenizer.a("END", 69);
    parseTokenizer.a("ESCAPE", 70);
    parseTokenizer.a("EXCEPT", 72);
    parseTokenizer.a("EXCLUSIVE", 320);
    parseTokenizer.a("EXECUTE", 73);
    parseTokenizer.a("EXISTS", 74);
    parseTokenizer.a("EXTERNAL", 75);
    parseTokenizer.a("EXTRACT", 76);
    parseTokenizer.a("FALSE", 77);
    parseTokenizer.a("FILTER_COLUMN", 272);
    parseTokenizer.a("FILTER_ROW", 273);
    parseTokenizer.a("FIRST_ROWS", 312);
    parseTokenizer.a("FLOAT", 81);
    parseTokenizer.a("FOR", 82);
    parseTokenizer.a("FORCE", 283);
    parseTokenizer.a("FOREIGN", 83);
    parseTokenizer.a("FROM", 84);
    parseTokenizer.a("FROMFORCE", 305);
    parseTokenizer.a("FULL", 85);
    parseTokenizer.a("FUNCTION", 86);

    parseTokenizer.a("GENERAL", 328);
    parseTokenizer.a("GETLASTCOMMITLSN", 299);
    parseTokenizer.a("GETLASTLSN", 277);
    parseTokenizer.a("GETSNAPSHOT", 325);

    parseTokenizer.a("GLOBAL", 88);
    parseTokenizer.a("GRANT", 89);
    parseTokenizer.a("GRANTED", 288);
    parseTokenizer.a("GROUP", 90);
    parseTokenizer.a("HAVING", 92);
    parseTokenizer.a("HEAP", 298);

    parseTokenizer.a("HOUR", 94);
    parseTokenizer.a("IDENTITY", 287);
    parseTokenizer.a("IDENTITY_VAL", 331);
    parseTokenizer.a("IMAGE", 406);
    parseTokenizer.a("IMMEDIATE", 95);
    parseTokenizer.a("IN", 96);
    parseTokenizer.a("INI", 412);
    parseTokenizer.a("INDEX", 97);

    parseTokenizer.a("INDEXONLY", 261);

    parseTokenizer.a("INITIALLY", 98);
    parseTokenizer.a("INNER", 99);
    parseTokenizer.a("INOUT", 235);
    parseTokenizer.a("INSERT", 101);
    parseTokenizer.a("INT", 102);
    parseTokenizer.a("INTEGER", 103);
    parseTokenizer.a("INTO", 105);
    parseTokenizer.a("IS", 106);
    parseTokenizer.a("ISOLATION", 107);
    parseTokenizer.a("JAVA", 246);
    parseTokenizer.a("JOIN", 108);
    parseTokenizer.a("JOINSNAPSHOT", 702);
    parseTokenizer.a("KEY", 109);
    parseTokenizer.a("LANGUAGE", 247);
    parseTokenizer.a("LARGE", 110);
    parseTokenizer.a("LEADING", 112);
    parseTokenizer.a("LEFT", 229);
    // LENGTH is the third string paired with 29, after CHAR_LENGTH and CHARACTER_LENGTH; changing
    // any one of the three values would split that group.
    parseTokenizer.a("LENGTH", 29);
    parseTokenizer.a("LEVEL", 113);
    parseTokenizer.a("LIKE", 114);
    parseTokenizer.a("LOB", 260);
    parseTokenizer.a("LOCAL", 115);
    parseTokenizer.a("LOCATE", 284);
    parseTokenizer.a("LOCK", 318);
    parseTokenizer.a("LOG", 314);
    parseTokenizer.a("LOGMARKER", 279);
    parseTokenizer.a("LONG", 402);
    parseTokenizer.a("LONGVARBINARY", 410);
    parseTokenizer.a("LONGVARCHAR", 411);
    parseTokenizer.a("LONGRAW", 403);
    parseTokenizer.a("LOWER", 222);
    parseTokenizer.a("LSN_CURRENT_ID", 265);
    parseTokenizer.a("LSN_CURRENT_OFFSET", 266);
    parseTokenizer.a("LSN_SKIP_ID", 267);
    parseTokenizer.a("LSN_SKIP_OFFSET", 268);
    parseTokenizer.a("LSN_START_ID", 269);
    parseTokenizer.a("LSN_START_OFFSET", 270);

    parseTokenizer.a("MATCH", 116);
    parseTokenizer.a("MAX", 117);
    parseTokenizer.a("METHOD", 228);
    parseTokenizer.a("MIN", 118);
    parseTokenizer.a("MINUTE", 119);
    parseTokenizer.a("MOD", 120);
    parseTokenizer.a("MODE", 321);
    parseTokenizer.a("MODIFIES", 240);
    parseTokenizer.a("MONITOR", 324);
    parseTokenizer.a("MONTH", 121);

    parseTokenizer.a("NAME", 231);
    parseTokenizer.a("NATURAL", 122);
    parseTokenizer.a("NEW", 123);
    parseTokenizer.a("NEWSNAPSHOT", 294);
    parseTokenizer.a("NEWUPDATE", 295);
    parseTokenizer.a("NO", 125);
    parseTokenizer.a("NOWAIT", 303);
    parseTokenizer.a("NON_REENTRANT", 301);
    parseTokenizer.a("NOT", 126);
    parseTokenizer.a("NUMBER", 604);
    parseTokenizer.a("NUMERIC", 128);
    parseTokenizer.a("NULL", 127);
    parseTokenizer.a("NULLIF", 323);
    parseTokenizer.a("OBJECT", 129);
    parseTokenizer.a("OCTET_LENGTH", 130);
    parseTokenizer.a("OF", 131);
    parseTokenizer.a("OFF", 132);
    parseTokenizer.a("OLD", 133);
    parseTokenizer.a("ON", 134);
    parseTokenizer.a("ONLY", 135);
    parseTokenizer.a("OPTION", 137);
    parseTokenizer.a("OR", 138);
    parseTokenizer.a("ORDER", 139);
    parseTokenizer.a("ORDERED", 308);
    parseTokenizer.a("ORGANIZATION", 297);
    parseTokenizer.a("OUT", 236);
    parseTokenizer.a("OUTER", 140);
    parseTokenizer.a("PAGESIZE", 259);
    parseTokenizer.a("PARAM", 293);
    parseTokenizer.a("PARAMETER", 232);
    parseTokenizer.a("PASSWORD", 227);
    parseTokenizer.a("PATH", 143);
    parseTokenizer.a("PLANONLY", 253);
    parseTokenizer.a("POSITION", 144);
    parseTokenizer.a("PRECISION", 145);
    parseTokenizer.a("PRESERVE", 146);
    parseTokenizer.a("PRIMARY", 147);
    parseTokenizer.a("PRIVILEGES", 149);
    parseTokenizer.a("PROCEDURE", 150);
    parseTokenizer.a("PUBLICATION", 257);
    parseTokenizer.a("PUBLISH", 306);
    parseTokenizer.a("RAW", 404);
    parseTokenizer.a("RAWTOHEX", 332);
    parseTokenizer.a("READ", 152);
    parseTokenizer.a("READS", 239);
    parseTokenizer.a("REAL", 153);
    parseTokenizer.a("REENTRANT", 300);
    parseTokenizer.a("REFERENCES", 156);



    parseTokenizer.a("REFERENCING", 157);

    parseTokenizer.a("RELEASE", 159);
    parseTokenizer.a("RENAME", 296);
    parseTokenizer.a("REPEATABLE", 160);
    parseTokenizer.a("RESET", 327);
    parseTokenizer.a("RESTORE", 307);
    parseTokenizer.a("RESTRICT", 161);
    parseTokenizer.a("RETURN", 162);
    parseTokenizer.a("RETURNS", 234);
    parseTokenizer.a("REVOKE", 163);
    parseTokenizer.a("RIGHT", 230);
    parseTokenizer.a("ROLE", 290);
    parseTokenizer.a("ROLLBACK", 164);
    parseTokenizer.a("ROLLFORWARD", 313);
    parseTokenizer.a("ROUTINE", 166);
    parseTokenizer.a("ROW", 167);
    parseTokenizer.a("ROWS", 168);
    parseTokenizer.a("SAVEPOINT", 169);
    parseTokenizer.a("SCALAR", 248);
    parseTokenizer.a("SCHEMA", 170);
    parseTokenizer.a("SECOND", 172);
    parseTokenizer.a("SELECT", 173);
    parseTokenizer.a("SERIALIZABLE", 175);
    parseTokenizer.a("SESSION_USER", 249);
    parseTokenizer.a("SET", 176);
    parseTokenizer.a("SETEARLIESTLSN", 278);
    parseTokenizer.a("SHARE", 319);
    parseTokenizer.a("SHUTDOWN", 282);
    parseTokenizer.a("SIGNAL", 275);
    parseTokenizer.a("SIZE", 178);
    parseTokenizer.a("SMALLINT", 179);
    parseTokenizer.a("SNAPSHOT", 250);
    parseTokenizer.a("SOME", 180);
    parseTokenizer.a("SPECIFIC", 182);
    parseTokenizer.a("SQL", 237);
    parseTokenizer.a("SQRT", 285);
    parseTokenizer.a("SQLSTATE", 276);
    parseTokenizer.a("START", 183);
    parseTokenizer.a("STATEMENT", 184);
    parseTokenizer.a("STYLE", 233);
    parseTokenizer.a("SUBSCRIPTION", 258);
    parseTokenizer.a("SUBSTRING", 185);
    parseTokenizer.a("SUM", 186);
    parseTokenizer.a("SYSDATE", 254);
    parseTokenizer.a("SYSTIME", 255);
    parseTokenizer.a("SYSTIMESTAMP", 256);
    parseTokenizer.a("TABLE", 187);
    parseTokenizer.a("TEMPORARY", 188);
    parseTokenizer.a("TEXT", 405);
    parseTokenizer.a("THEN", 189);
    parseTokenizer.a("TIME", 190);
    parseTokenizer.a("TIMEOUT", 329);
    parseTokenizer.a("TIMESTAMP", 191);
    parseTokenizer.a("TINYINT", 407);

    parseTokenizer.a("TO", 194);
    parseTokenizer.a("TRAILING", 195);
    parseTokenizer.a("TRANSACTION", 196);
    parseTokenizer.a("TRANSACTION_NAME", 304);
    parseTokenizer.a("TRIGGER", 197);
    parseTokenizer.a("TRIM", 198);
    parseTokenizer.a("TRUE", 199);
    parseTokenizer.a("TRUNCATE", 315);
    parseTokenizer.a("UNCOMMITTED", 201);
    parseTokenizer.a("UNION", 203);
    parseTokenizer.a("UNIQUE", 204);
    parseTokenizer.a("UNISYNC", 271);
    parseTokenizer.a("UNKNOWN", 205);
    parseTokenizer.a("UPDATE", 206);
    parseTokenizer.a("UPDATE_STATS", 317);
    parseTokenizer.a("UPPER", 221);
    parseTokenizer.a("USE_HASH", 316);
    parseTokenizer.a("USE_NL", 309);
    parseTokenizer.a("USER", 208);
    parseTokenizer.a("USING", 209);
    parseTokenizer.a("VALUES", 210);
    parseTokenizer.a("VARBINARY", 408);
    parseTokenizer.a("VARCHAR", 211);
    parseTokenizer.a("VARCHAR2", 401);

    parseTokenizer.a("VIEW", 213);
    parseTokenizer.a("WAIT", 302);
    parseTokenizer.a("WHEN", 214);
    parseTokenizer.a("WHERE", 215);
    parseTokenizer.a("WITH", 216);
    parseTokenizer.a("WRITE", 218);
    parseTokenizer.a("WORK", 217);
    parseTokenizer.a("YEAR", 219);
    // From here the symbol strings go to parseTokenizer.b instead of a. Their codes, 502 to 528,
    // form a block apart from the word codes, which stay between 1 and 412 apart from NUMBER at
    // 604, JOINSNAPSHOT at 702 and the final call's 508.
    parseTokenizer.b("-", 517);
    parseTokenizer.b("'", 523);
    parseTokenizer.b("(", 514);
    parseTokenizer.b(")", 526);
    parseTokenizer.b("*", 502);
    parseTokenizer.b(",", 505);
    parseTokenizer.b(".", 520);
    parseTokenizer.b("/", 528);
    parseTokenizer.b("?", 522);
    // The escape sequence passes a one-character string holding a double quote; the single quote a
    // few calls above needs no escape inside a Java string literal.
    parseTokenizer.b("\"", 507);
    parseTokenizer.b("+", 521);
    parseTokenizer.b("<", 515);
    parseTokenizer.b("{", 512);
    parseTokenizer.b("}", 524);
    // The two-character strings <=, <>, !=, >= and || are passed whole, alongside their
    // one-character prefixes, so < and <= each get their own code, 515 and 516.
    parseTokenizer.b("<=", 516);
    parseTokenizer.b("<>", 518);
    // != reuses 518 from <>, so both spellings of the operator end up with one code, the same
    // sharing seen with ASC and ASCENDING.
    parseTokenizer.b("!=", 518);
    parseTokenizer.b("=", 509);
    parseTokenizer.b(">", 510);
    parseTokenizer.b(">=", 511);
    parseTokenizer.b("||", 506);
    parseTokenizer.b(";", 527);
    // The last call goes to a rather than b and passes a lowercase phrase with spaces, paired with
    // 508. That code falls inside the 502 to 528 block of the symbol calls but is given to no
    // other string here.
    parseTokenizer.a("end of SQL command", 508);
  }

  /**
   * Does nothing, so a new instance passes no pairs until initialize is called on it.
   */
  public parseDefInitSymTab() {}
}
