/*
 * Fills the tokenizer's shared tables with the SQL vocabulary. initialize hands each reserved word
 * to parseTokenizer.addKeyword and each punctuation symbol to parseTokenizer.addOperator, pairing
 * the text with an integer token type. The grammar code later tests those types through calls such
 * as accept(514) or getCurrentType(). The numbers are therefore the contract between this table
 * and the parser: parseGrantRevoke's switch cases and the factory registrations in
 * parseOtherfactoryEntries use them directly, so changing one here silently changes what those
 * rules match. Several spellings share one type so the grammar sees them as the same token.
 */
package com.taldevex.parse;

/**
 * parseDefInitSymTab registers the default SQL keywords and operators
 * with the tokenizer.
 *
 */
public class parseDefInitSymTab implements parseIInitSymTab, parseConstants {

    /**
     * initialize symbol table
     */
    public void initialize() {
        // Keyword types here mostly fall in 1 to 314, with gaps such as 30, 33 and 38 left
        // unassigned. A new keyword needs a number no other entry or grammar rule already uses,
        // unless it is meant as a synonym of an existing word.
        parseTokenizer.addKeyword("ABS",			1);
        parseTokenizer.addKeyword("ACTION",			2);
        parseTokenizer.addKeyword("ADD",			3);
        parseTokenizer.addKeyword("ADMIN",			289);
        parseTokenizer.addKeyword("AFTER",			4);
        // ALL (5) is a case in parseGrantRevoke.parsePrivileges. When followed by PRIVILEGES (149)
        // it marks the command as covering every privilege; on its own it has no column list.
        parseTokenizer.addKeyword("ALL",			5);
        parseTokenizer.addKeyword("ALL_ROWS",		311);
        parseTokenizer.addKeyword("ALTER",			6);
        parseTokenizer.addKeyword("AND",			7);
        parseTokenizer.addKeyword("ANY",			8);
        parseTokenizer.addKeyword("AS",				9);
        parseTokenizer.addKeyword("ASC",			10);
        // ASCENDING gets the same type 10 as ASC, so the parser cannot tell the two spellings
        // apart. DESC and DESCENDING (60), and CHAR_LENGTH and CHARACTER_LENGTH (29), are paired
        // the same way.
        parseTokenizer.addKeyword("ASCENDING",		10);
        parseTokenizer.addKeyword("AT",				11);
        parseTokenizer.addKeyword("ATOMIC",			12);
        parseTokenizer.addKeyword("AUTHORIZATION",	13);
        parseTokenizer.addKeyword("AVG",			14);
        // BACKUP (291) is the type parseOtherfactoryEntries binds to backupCompilerFactory, so
        // renumbering it here would detach that binding.
        parseTokenizer.addKeyword("BACKUP",			291);
        parseTokenizer.addKeyword("BEFORE",			15);
        parseTokenizer.addKeyword("BEGIN",			16);
        parseTokenizer.addKeyword("BETWEEN",		17);
        parseTokenizer.addKeyword("BIGINT",			409);
        parseTokenizer.addKeyword("BINARY", 		18);
        parseTokenizer.addKeyword("BIT",			251);
        parseTokenizer.addKeyword("BLOB",			19);
        parseTokenizer.addKeyword("BOOLEAN",		20);
        parseTokenizer.addKeyword("BOTH",			21);
        parseTokenizer.addKeyword("BY",				22);
        parseTokenizer.addKeyword("CALL",			23);
        parseTokenizer.addKeyword("CASCADE",		24);
        parseTokenizer.addKeyword("CASCADED",		286);
        parseTokenizer.addKeyword("CAST",			26);
        parseTokenizer.addKeyword("CASE",			25);
        parseTokenizer.addKeyword("CHAR",			27);
        parseTokenizer.addKeyword("CHAR_LENGTH",	29);
        parseTokenizer.addKeyword("CHARACTER",		28);
        parseTokenizer.addKeyword("CHARACTER_LENGTH",29);
        parseTokenizer.addKeyword("CHECK",			31);
        parseTokenizer.addKeyword("CLASS",			292);
        parseTokenizer.addKeyword("CLOB",			32);
        parseTokenizer.addKeyword("COLUMN",			34);
        parseTokenizer.addKeyword("COMMIT",			35);
        parseTokenizer.addKeyword("COMMITTED",		36);
        parseTokenizer.addKeyword("CONNECT",		37);
        // CONSTRAINT (39) is one of the second tokens that parseOtherfactoryEntries pairs with SET
        // (176) to select setcmdCompilerFactory.
        parseTokenizer.addKeyword("CONSTRAINT",		39);
        parseTokenizer.addKeyword("CONTAINS", 		238);
        parseTokenizer.addKeyword("COUNT",			40);
        parseTokenizer.addKeyword("COUNTRY",        274);
        parseTokenizer.addKeyword("CREATE",			41);
        parseTokenizer.addKeyword("CROSS",			42);
        parseTokenizer.addKeyword("CURRENT",		44);
        parseTokenizer.addKeyword("CURRENT_DATABASE",243);
        parseTokenizer.addKeyword("CURRENT_DATE",	45);
        parseTokenizer.addKeyword("CURRENT_LSN",	264);
        parseTokenizer.addKeyword("CURRENT_PATH",	46);
        parseTokenizer.addKeyword("CURRENT_SCHEMA",	244);
        parseTokenizer.addKeyword("CURRENT_TIME",	47);
        parseTokenizer.addKeyword("CURRENT_TIMESTAMP",48);
        parseTokenizer.addKeyword("CURRENT_USER",	49);
        parseTokenizer.addKeyword("CURRENT_DATABASE",243);
        parseTokenizer.addKeyword("CURRENT_SCHEMA",	244);
        parseTokenizer.addKeyword("CURRENT_SESSION",245);
        parseTokenizer.addKeyword("DATA",       	241);
        parseTokenizer.addKeyword("DATABASE",		226);
        // DATALOG (252), like INDEXONLY (261), PATH (143), PLANONLY (253), ROLE (290) and
        // ROLLFORWARD (313), is registered as a second token after SET in
        // parseOtherfactoryEntries. Each pair routes to setcmdCompilerFactory.
        parseTokenizer.addKeyword("DATALOG",		252);
        parseTokenizer.addKeyword("DATE",			51);
        parseTokenizer.addKeyword("DAY",			52);
        parseTokenizer.addKeyword("DEC",			53);
        parseTokenizer.addKeyword("DECIMAL",		54);
        parseTokenizer.addKeyword("DEFAULT",		56);
        parseTokenizer.addKeyword("DEFERRABLE",		57);
        parseTokenizer.addKeyword("DEFERRED",		58);
        // DELETE (59) and TRIGGER (197) are privileges that parsePrivileges records with an empty
        // column list. REFERENCES, INSERT, SELECT and UPDATE may instead be followed by a
        // parenthesised column list.
        parseTokenizer.addKeyword("DELETE",			59);
        parseTokenizer.addKeyword("DESC",			60);
        parseTokenizer.addKeyword("DESCENDING",		60);
        parseTokenizer.addKeyword("DETERMINISTIC",	242);
        parseTokenizer.addKeyword("DIAGNOSTICS",	61);
        parseTokenizer.addKeyword("DISCONNECT",		62);
        parseTokenizer.addKeyword("DISTINCT",		63);
        parseTokenizer.addKeyword("DOUBLE",			64);
        parseTokenizer.addKeyword("DROP",			65);
        parseTokenizer.addKeyword("EACH",			66);
        parseTokenizer.addKeyword("ENCRYPTED",		280);
        parseTokenizer.addKeyword("END",			69);
        parseTokenizer.addKeyword("ESCAPE",			70);
        parseTokenizer.addKeyword("EXCEPT",			72);
        // EXECUTE (73) is recorded by parsePrivileges without any column list.
        // addRoutinePrivileges also adds an EXECUTE token by text when ALL PRIVILEGES was given.
        parseTokenizer.addKeyword("EXECUTE",		73);
        parseTokenizer.addKeyword("EXISTS",			74);
        parseTokenizer.addKeyword("EXTERNAL",		75);
        parseTokenizer.addKeyword("EXTRACT",		76);
        parseTokenizer.addKeyword("FALSE",			77);
        parseTokenizer.addKeyword("FILTER_COLUMN",  272);
        parseTokenizer.addKeyword("FILTER_ROW",     273);
        parseTokenizer.addKeyword("FIRST_ROWS",		312);
        parseTokenizer.addKeyword("FLOAT",			81);
        parseTokenizer.addKeyword("FOR",			82);
        parseTokenizer.addKeyword("FOREIGN",		83);
        parseTokenizer.addKeyword("FROM",			84);
        parseTokenizer.addKeyword("FROMFORCE",      305);
        parseTokenizer.addKeyword("FULL",			85);
        // FUNCTION (86), PROCEDURE (150) and ROUTINE (166) are the cases in parseGrantObject whose
        // token type becomes the PrivilegeCommand opcode for a routine grant or revoke.
        parseTokenizer.addKeyword("FUNCTION",		86);
        parseTokenizer.addKeyword("GETLASTLSN",     277);
        parseTokenizer.addKeyword("GLOBAL",			88);
        parseTokenizer.addKeyword("GRANT",			89);
        // GRANTED (288) starts the optional GRANTED BY clause in parseGrantee, which then expects
        // BY (22). Without it, the grantor defaults to a CURRENT_USER token.
        parseTokenizer.addKeyword("GRANTED",		288);
        parseTokenizer.addKeyword("GROUP",			90);
        parseTokenizer.addKeyword("HAVING",			92);
        parseTokenizer.addKeyword("HEAP",           298);
        parseTokenizer.addKeyword("HOUR",			94);
        parseTokenizer.addKeyword("IDENTITY",		287);
        parseTokenizer.addKeyword("IMAGE",			406);
        parseTokenizer.addKeyword("IMMEDIATE",		95);
        parseTokenizer.addKeyword("IN",				96);
        parseTokenizer.addKeyword("INDEX",			97);
        parseTokenizer.addKeyword("INDEXONLY",		261);
        parseTokenizer.addKeyword("INITIALLY",		98);
        parseTokenizer.addKeyword("INNER",			99);
        parseTokenizer.addKeyword("INOUT",			235);
        parseTokenizer.addKeyword("INSERT",			101);
        parseTokenizer.addKeyword("INT",			102);
        parseTokenizer.addKeyword("INTEGER",		103);
        parseTokenizer.addKeyword("INTO",			105);
        parseTokenizer.addKeyword("IS",				106);
        parseTokenizer.addKeyword("ISOLATION",		107);
        parseTokenizer.addKeyword("JAVA",			246);
        parseTokenizer.addKeyword("JOIN",			108);
        // JOINSNAPSHOT takes 702, outside both the general 1 to 314 keyword range and the 401 to
        // 411 block.
        parseTokenizer.addKeyword("JOINSNAPSHOT", 	702);
        parseTokenizer.addKeyword("KEY",			109);
        parseTokenizer.addKeyword("LANGUAGE",		247);
        parseTokenizer.addKeyword("LARGE",			110);
        parseTokenizer.addKeyword("LEADING",		112);
        parseTokenizer.addKeyword("LEFT",			229);
        parseTokenizer.addKeyword("LENGTH",			281);
        parseTokenizer.addKeyword("LEVEL",			113);
        parseTokenizer.addKeyword("LIKE",			114);
        parseTokenizer.addKeyword("LOB",			260);
        parseTokenizer.addKeyword("LOCAL",			115);
        parseTokenizer.addKeyword("LOG",            314);
        parseTokenizer.addKeyword("LOGMARKER",		279);
		// The type names VARCHAR2, LONG, LONGRAW, RAW, TEXT, IMAGE, TINYINT, VARBINARY, BIGINT,
		// LONGVARBINARY and LONGVARCHAR take the codes 401 to 411, apart from the main keyword
		// numbering. NUMBER uses 604.
		parseTokenizer.addKeyword("LONG",			402);
		parseTokenizer.addKeyword("LONGVARBINARY",	410);
		parseTokenizer.addKeyword("LONGVARCHAR",	411);
		parseTokenizer.addKeyword("LONGRAW",		403);
        parseTokenizer.addKeyword("LOWER",			222);
        parseTokenizer.addKeyword("LSN_CURRENT_ID",	265);
        parseTokenizer.addKeyword("LSN_CURRENT_OFFSET",	266);
        parseTokenizer.addKeyword("LSN_SKIP_ID",	267);
        parseTokenizer.addKeyword("LSN_SKIP_OFFSET",268);
        parseTokenizer.addKeyword("LSN_START_ID",	269);
        parseTokenizer.addKeyword("LSN_START_OFFSET",270);
        parseTokenizer.addKeyword("MATCH",			116);
        parseTokenizer.addKeyword("MAX",			117);
        parseTokenizer.addKeyword("METHOD",			228);
        parseTokenizer.addKeyword("MIN",			118);
        parseTokenizer.addKeyword("MINUTE",			119);
        parseTokenizer.addKeyword("MOD",			120);
        parseTokenizer.addKeyword("MODIFIES", 		240);
        parseTokenizer.addKeyword("MONTH",			121);
        parseTokenizer.addKeyword("NAME",			231);
        parseTokenizer.addKeyword("NATURAL",		122);
        parseTokenizer.addKeyword("NEW",			123);
        parseTokenizer.addKeyword("NEWSNAPSHOT",	294);
        parseTokenizer.addKeyword("NEWUPDATE",      295);
        parseTokenizer.addKeyword("NO",				125);
        parseTokenizer.addKeyword("NOWAIT",         303);
        parseTokenizer.addKeyword("NON_REENTRANT",  301);
        parseTokenizer.addKeyword("NOT",			126);
        parseTokenizer.addKeyword("NUMBER",			604);
        parseTokenizer.addKeyword("NUMERIC",		128);
        parseTokenizer.addKeyword("NULL",			127);
        parseTokenizer.addKeyword("OBJECT",			129);
        parseTokenizer.addKeyword("OCTET_LENGTH",	130);
        parseTokenizer.addKeyword("OF",				131);
        parseTokenizer.addKeyword("OFF",			132);
        parseTokenizer.addKeyword("OLD",			133);
        parseTokenizer.addKeyword("ON",				134);
        parseTokenizer.addKeyword("ONLY",			135);
        parseTokenizer.addKeyword("OPTION",			137);
        parseTokenizer.addKeyword("OR",				138);
        parseTokenizer.addKeyword("ORDER",			139);
        parseTokenizer.addKeyword("ORDERED",		308);
        parseTokenizer.addKeyword("ORGANIZATION",   297);
        parseTokenizer.addKeyword("OUT",			236);
        parseTokenizer.addKeyword("OUTER",			140);
        parseTokenizer.addKeyword("PAGESIZE",		259);
        parseTokenizer.addKeyword("PARAM",          293);
        parseTokenizer.addKeyword("PARAMETER",		232);
        parseTokenizer.addKeyword("PASSWORD",		227);
        parseTokenizer.addKeyword("PATH",			143);
        parseTokenizer.addKeyword("PLANONLY",		253);
        parseTokenizer.addKeyword("POSITION",		144);
        parseTokenizer.addKeyword("PRECISION",		145);
        parseTokenizer.addKeyword("PRESERVE",		146);
        parseTokenizer.addKeyword("PRIMARY",		147);
        // PRIVILEGES (149) after ALL sets the command enabled. This ends the comma loop in
        // parsePrivileges, and addTablePrivileges then expands the grant to six table privileges.
        parseTokenizer.addKeyword("PRIVILEGES",		149);
        parseTokenizer.addKeyword("PROCEDURE",		150);
        parseTokenizer.addKeyword("PUBLICATION",	257);
        parseTokenizer.addKeyword("PUBLISH",        306);
        parseTokenizer.addKeyword("RAW",			404);
        parseTokenizer.addKeyword("READ",			152);
        parseTokenizer.addKeyword("READS",			239);
        parseTokenizer.addKeyword("REAL",			153);
        parseTokenizer.addKeyword("REENTRANT",		300);
        parseTokenizer.addKeyword("REFERENCES",		156);
        parseTokenizer.addKeyword("REFERENCING",	157);
        parseTokenizer.addKeyword("RELEASE",		159);
        parseTokenizer.addKeyword("RENAME",         296);
        parseTokenizer.addKeyword("REPEATABLE",		160);
        parseTokenizer.addKeyword("RESTORE",        307);
        parseTokenizer.addKeyword("RESTRICT",		161);
        parseTokenizer.addKeyword("RETURN",			162);
        parseTokenizer.addKeyword("RETURNS",		234);
        parseTokenizer.addKeyword("REVOKE",			163);
        parseTokenizer.addKeyword("RIGHT",			230);
        parseTokenizer.addKeyword("ROLE",			290);
        parseTokenizer.addKeyword("ROLLBACK",		164);
        parseTokenizer.addKeyword("ROLLFORWARD",	313);
        parseTokenizer.addKeyword("ROUTINE",		166);
        parseTokenizer.addKeyword("ROW",			167);
        parseTokenizer.addKeyword("ROWS",			168);
        parseTokenizer.addKeyword("SAVEPOINT",		169);
        parseTokenizer.addKeyword("SCALAR",			248);
        parseTokenizer.addKeyword("SCHEMA",			170);
        parseTokenizer.addKeyword("SECOND",			172);
        parseTokenizer.addKeyword("SELECT",			173);
        parseTokenizer.addKeyword("SERIALIZABLE",	175);
        parseTokenizer.addKeyword("SESSION_USER",	249);
        // SET (176) is the leading type used by every registration in parseOtherfactoryEntries.
        // Alone it selects setassignCompilerFactory; paired with one of seven following types it
        // selects setcmdCompilerFactory.
        parseTokenizer.addKeyword("SET",			176);
        parseTokenizer.addKeyword("SETEARLIESTLSN", 278);
        parseTokenizer.addKeyword("SIGNAL",			275);
        parseTokenizer.addKeyword("SIZE",			178);
        parseTokenizer.addKeyword("SMALLINT",		179);
        parseTokenizer.addKeyword("SNAPSHOT",		250);
        parseTokenizer.addKeyword("SOME",			180);
        // SPECIFIC (182) is the parseGrantObject case that names a specific routine. There the
        // query expression is built with ROUTINE (166) and an empty value list.
        parseTokenizer.addKeyword("SPECIFIC",		182);
        parseTokenizer.addKeyword("SQL",			237);
        parseTokenizer.addKeyword("SQLSTATE",		276);
        parseTokenizer.addKeyword("START",			183);
        parseTokenizer.addKeyword("STATEMENT",		184);
        parseTokenizer.addKeyword("STYLE",			233);
        parseTokenizer.addKeyword("SUBSCRIPTION",   258);
        parseTokenizer.addKeyword("SUBSTRING",		185);
        parseTokenizer.addKeyword("SUM",			186);
        parseTokenizer.addKeyword("SYSDATE",		254);
        parseTokenizer.addKeyword("SYSTIME",		255);
        parseTokenizer.addKeyword("SYSTIMESTAMP",	256);
        // TABLE (187) is both an explicit case in parseGrantObject and the opcode it sets by
        // default when a grant names a table without this keyword.
        parseTokenizer.addKeyword("TABLE",			187);
        parseTokenizer.addKeyword("TEMPORARY",		188);
        parseTokenizer.addKeyword("TEXT",           405);
        parseTokenizer.addKeyword("TIME",			190);
        parseTokenizer.addKeyword("TIMESTAMP",		191);
        parseTokenizer.addKeyword("TINYINT",		407);
        parseTokenizer.addKeyword("TO",				194);
        parseTokenizer.addKeyword("TRAILING",		195);
        parseTokenizer.addKeyword("TRANSACTION",	196);
        parseTokenizer.addKeyword("TRANSACTION_NAME",304);
        parseTokenizer.addKeyword("TRIGGER",		197);
        parseTokenizer.addKeyword("TRIM",			198);
        parseTokenizer.addKeyword("TRUE",			199);
        parseTokenizer.addKeyword("UNCOMMITTED",	201);
        parseTokenizer.addKeyword("UNION",			203);
        parseTokenizer.addKeyword("UNIQUE",			204);
        parseTokenizer.addKeyword("UNISYNC",		271);
        parseTokenizer.addKeyword("UNKNOWN",		205);
        parseTokenizer.addKeyword("UPDATE",			206);
        parseTokenizer.addKeyword("UPPER",			221);
        parseTokenizer.addKeyword("USE_NL",			309);
        parseTokenizer.addKeyword("USER",			208);
        parseTokenizer.addKeyword("USING",			209);
        parseTokenizer.addKeyword("VALUES",			210);
        parseTokenizer.addKeyword("VARBINARY",		408);
        parseTokenizer.addKeyword("VARCHAR",		211);
        parseTokenizer.addKeyword("VARCHAR2",		401);
        parseTokenizer.addKeyword("VIEW",			213);
        parseTokenizer.addKeyword("WAIT", 			302);
        parseTokenizer.addKeyword("WHEN",			214);
        parseTokenizer.addKeyword("WHERE",			215);
        parseTokenizer.addKeyword("WITH",			216);
        parseTokenizer.addKeyword("WRITE",			218);
        parseTokenizer.addKeyword("WORK",			217);
        parseTokenizer.addKeyword("YEAR",			219);
        // The last four keywords sit outside alphabetical order. The type each receives comes only
        // from its second argument, not from its position in this list.
        parseTokenizer.addKeyword("SHUTDOWN",		282);
        parseTokenizer.addKeyword("FORCE",			283);
        parseTokenizer.addKeyword("LOCATE",			284);
        parseTokenizer.addKeyword("SQRT",			285);


        // Operators go through addOperator and use types 502 to 528. Single-character and
        // two-character forms such as < and <= are both entered, each with its own type.
        parseTokenizer.addOperator("-",			517);
        parseTokenizer.addOperator("'",			523);
        // ( is 514 and ) is 526. parseGrantRevoke.parseColumnList opens with accept(514),
        // separates names with , (505) and closes with expect(526).
        parseTokenizer.addOperator("(",			514);
        parseTokenizer.addOperator(")",			526);
        parseTokenizer.addOperator("*",			502);
        parseTokenizer.addOperator(",",			505);
        parseTokenizer.addOperator(".",			520);
        parseTokenizer.addOperator("/",			528);
        parseTokenizer.addOperator("?",			522);
        // Both the double quote (507) and the single quote (523) are registered as operators with
        // their own types.
        parseTokenizer.addOperator("\"",		507);
        parseTokenizer.addOperator("+",			521);
        parseTokenizer.addOperator("<",			515);
        parseTokenizer.addOperator("{",			512);
        parseTokenizer.addOperator("}",			524);
        parseTokenizer.addOperator("<=",		516);
        parseTokenizer.addOperator("<>",		518);
        // != maps to 518, the same type as <>, so both inequality spellings reach the grammar as
        // one token type.
        parseTokenizer.addOperator("!=",		518);
        parseTokenizer.addOperator("=",			509);
        parseTokenizer.addOperator(">",			510);
        parseTokenizer.addOperator(">=",		511);
        parseTokenizer.addOperator("||",		506);
        parseTokenizer.addOperator(";",			527);
        // This entry is added through addKeyword, not addOperator, even though its type 508 lies
        // inside the 502 to 528 operator range.
        parseTokenizer.addKeyword("end of SQL command",	508);
    }
}
