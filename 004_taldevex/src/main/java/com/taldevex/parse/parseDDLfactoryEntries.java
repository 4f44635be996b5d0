/*
 * Registers the compiler factories for the alter, create, drop, connect, disconnect, grant and
 * revoke commands with parseSQLType, inside a static initializer that runs once when this class is
 * initialized. Each registration is keyed by a leading command code, plus a second code for the
 * two-key entries, and each is guarded by an exclude-list lookup on a class name string. Which
 * commands are available therefore depends on the exclude list at the moment this class is
 * initialized. parseSQLType then hands out these factories through getCompilerFactory, as parseDDL
 * calls it when a trigger's call statement fails to compile.
 */
package com.taldevex.parse;

import com.taldevex.atable.atableCompilerFactory;
import com.taldevex.cdbase.CdbaseCompiler;
import com.taldevex.cindex.cindexCompilerFactory;
import com.taldevex.connect.connectCompilerFactory;
import com.taldevex.croutine.croutineCompilerFactory;
import com.taldevex.cschema.cschemaCompilerFactory;
import com.taldevex.ctable.ctableCompilerFactory;
import com.taldevex.ctrigger.ctriggerCompilerFactory;
import com.taldevex.cuser.cuserCompilerFactory;
import com.taldevex.cview.cviewCompilerFactory;
import com.taldevex.dconnect.dconnectCompilerFactory;
import com.taldevex.ddbase.ddbaseCompilerFactory;
import com.taldevex.dindex.dindexCompilerFactory;
import com.taldevex.droutine.droutineCompilerFactory;
import com.taldevex.dschema.dschemaCompilerFactory;
import com.taldevex.dtable.dtableCompilerFactory;
import com.taldevex.dtrigger.dtriggerCompilerFactory;
import com.taldevex.duser.duserCompilerFactory;
import com.taldevex.dview.dviewCompilerFactory;
import com.taldevex.exclude.excludeList;
import com.taldevex.grant.grantCompilerFactory;
import com.taldevex.revoke.revokeCompilerFactory;

/** This class initializes the factory builder with all of the DDL command types
*/
class parseDDLfactoryEntries{

	static {
		// Each factory is registered only if its class name is not on the exclude list, so
		// excluding a name removes that command kind entirely. Two-key entries are keyed by a
		// leading token plus a second token, so ALTER with TABLE and CREATE with TABLE route to different
		// factories.
		if (!excludeList.getExcludeList().isClassExcluded	("atableCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_ALTER, parseConstants.PARSE_TYPE_TABLE, new atableCompilerFactory());
		// CONNECT is keyed together with TO as its second code, unlike DISCONNECT below, which is
		// registered under its leading code alone.
		if (!excludeList.getExcludeList().isClassExcluded	("connectCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_CONNECT, parseConstants.PARSE_TYPE_TO, new connectCompilerFactory());
		// The exclude check tests the name cdbaseCompilerFactory while the object registered is a
		// CdbaseCompiler, so only the string cdbaseCompilerFactory on the exclude list removes
		// CREATE DATABASE.
		if (!excludeList.getExcludeList().isClassExcluded	("cdbaseCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_CREATE, parseConstants.PARSE_TYPE_DATABASE, new CdbaseCompiler());
		// One exclude name guards all three entries in this block, so excluding
		// cindexCompilerFactory removes CREATE INDEX, CREATE UNIQUE and CREATE PRIMARY together.
		if (!excludeList.getExcludeList().isClassExcluded	("cindexCompilerFactory")){
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_CREATE, parseConstants.PARSE_TYPE_INDEX, new cindexCompilerFactory());
			// UNIQUE and PRIMARY as second codes route to the same index compiler as INDEX, each
			// entry with its own factory instance.
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_CREATE, parseConstants.PARSE_TYPE_UNIQUE, new cindexCompilerFactory());
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_CREATE, parseConstants.PARSE_TYPE_PRIMARY, new cindexCompilerFactory());
		}
		// FUNCTION, METHOD and PROCEDURE after CREATE all share the routine compiler, and one
		// exclude name removes all three entries.
		if (!excludeList.getExcludeList().isClassExcluded	("croutineCompilerFactory")){
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_CREATE, parseConstants.PARSE_TYPE_FUNCTION, new croutineCompilerFactory());
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_CREATE, parseConstants.PARSE_TYPE_METHOD, new croutineCompilerFactory());
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_CREATE, parseConstants.PARSE_TYPE_PROCEDURE, new croutineCompilerFactory());
		}
		if (!excludeList.getExcludeList().isClassExcluded	("cschemaCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_CREATE, parseConstants.PARSE_TYPE_SCHEMA, new cschemaCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("ctableCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_CREATE, parseConstants.PARSE_TYPE_TABLE, new ctableCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("ctriggerCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_CREATE, parseConstants.PARSE_TYPE_TRIGGER, new ctriggerCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("cuserCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_CREATE, parseConstants.PARSE_TYPE_USER, new cuserCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("cviewCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_CREATE, parseConstants.PARSE_TYPE_VIEW, new cviewCompilerFactory());
		// DISCONNECT uses the one-key form of addCommand, with no second code, so its factory is
		// registered under the leading code alone.
		if (!excludeList.getExcludeList().isClassExcluded	("dconnectCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_DISCONNECT, new dconnectCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("ddbaseCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_DROP, parseConstants.PARSE_TYPE_DATABASE, new ddbaseCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("dindexCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_DROP, parseConstants.PARSE_TYPE_INDEX, new dindexCompilerFactory());
		// Five second tokens under leading code DROP map to the routine drop compiler, more than the
		// create side registers.
		if (!excludeList.getExcludeList().isClassExcluded	("droutineCompilerFactory")){
			// ROUTINE and SPECIFIC are second codes only on the drop side; this class registers no
			// CREATE ROUTINE or CREATE SPECIFIC pairing.
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_DROP, parseConstants.PARSE_TYPE_ROUTINE, new droutineCompilerFactory());
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_DROP, parseConstants.PARSE_TYPE_FUNCTION, new droutineCompilerFactory());
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_DROP, parseConstants.PARSE_TYPE_PROCEDURE, new droutineCompilerFactory());
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_DROP, parseConstants.PARSE_TYPE_METHOD, new droutineCompilerFactory());
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_DROP, parseConstants.PARSE_TYPE_SPECIFIC, new droutineCompilerFactory());
		}
		if (!excludeList.getExcludeList().isClassExcluded	("dschemaCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_DROP, parseConstants.PARSE_TYPE_SCHEMA, new dschemaCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("dtableCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_DROP, parseConstants.PARSE_TYPE_TABLE, new dtableCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("dtriggerCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_DROP, parseConstants.PARSE_TYPE_TRIGGER, new dtriggerCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("duserCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_DROP, parseConstants.PARSE_TYPE_USER, new duserCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("dviewCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_DROP, parseConstants.PARSE_TYPE_VIEW, new dviewCompilerFactory());
		// GRANT and REVOKE, like DISCONNECT, are one-key entries registered under their leading
		// code only.
		if (!excludeList.getExcludeList().isClassExcluded	("grantCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_GRANT, new grantCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("revokeCompilerFactory"))
			parseSQLType.addCommand(parseConstants.PARSE_TYPE_REVOKE, new revokeCompilerFactory());
	}
}
