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
		// leading token plus a second token, so 6 with 187 and 41 with 187 route to different
		// factories.
		if (!excludeList.getExcludeList().isClassExcluded	("atableCompilerFactory"))
			parseSQLType.addCommand(6, 187, new atableCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("connectCompilerFactory"))
			parseSQLType.addCommand(37, 194, new connectCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("cdbaseCompilerFactory"))
			parseSQLType.addCommand(41, 226, new CdbaseCompiler());
		// An excluded factory drops all of its keys together, so all three index entries appear or
		// vanish as a group.
		if (!excludeList.getExcludeList().isClassExcluded	("cindexCompilerFactory")){
			// A separate factory instance is registered for each key rather than one shared
			// instance.
			parseSQLType.addCommand(41, 97, new cindexCompilerFactory());
			parseSQLType.addCommand(41, 204, new cindexCompilerFactory());
			parseSQLType.addCommand(41, 147, new cindexCompilerFactory());
		}
		// Three second tokens under the same leading code all route to the routine compiler.
		if (!excludeList.getExcludeList().isClassExcluded	("croutineCompilerFactory")){
			parseSQLType.addCommand(41, 86, new croutineCompilerFactory());
			parseSQLType.addCommand(41, 228, new croutineCompilerFactory());
			parseSQLType.addCommand(41, 150, new croutineCompilerFactory());
		}
		if (!excludeList.getExcludeList().isClassExcluded	("cschemaCompilerFactory"))
			parseSQLType.addCommand(41, 170, new cschemaCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("ctableCompilerFactory"))
			parseSQLType.addCommand(41, 187, new ctableCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("ctriggerCompilerFactory"))
			parseSQLType.addCommand(41, 197, new ctriggerCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("cuserCompilerFactory"))
			parseSQLType.addCommand(41, 208, new cuserCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("cviewCompilerFactory"))
			parseSQLType.addCommand(41, 213, new cviewCompilerFactory());
		// Single-key entries dispatch on the leading token alone, without a second token.
		if (!excludeList.getExcludeList().isClassExcluded	("dconnectCompilerFactory"))
			parseSQLType.addCommand(62, new dconnectCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("ddbaseCompilerFactory"))
			parseSQLType.addCommand(65, 226, new ddbaseCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("dindexCompilerFactory"))
			parseSQLType.addCommand(65, 97, new dindexCompilerFactory());
		// Five second tokens under leading code 65 map to the routine drop compiler, more than the
		// create side registers.
		if (!excludeList.getExcludeList().isClassExcluded	("droutineCompilerFactory")){
			parseSQLType.addCommand(65, 166, new droutineCompilerFactory());
			parseSQLType.addCommand(65, 86, new droutineCompilerFactory());
			parseSQLType.addCommand(65, 150, new droutineCompilerFactory());
			parseSQLType.addCommand(65, 228, new droutineCompilerFactory());
			parseSQLType.addCommand(65, 182, new droutineCompilerFactory());
		}
		if (!excludeList.getExcludeList().isClassExcluded	("dschemaCompilerFactory"))
			parseSQLType.addCommand(65, 170, new dschemaCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("dtableCompilerFactory"))
			parseSQLType.addCommand(65, 187, new dtableCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("dtriggerCompilerFactory"))
			parseSQLType.addCommand(65, 197, new dtriggerCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("duserCompilerFactory"))
			parseSQLType.addCommand(65, 208, new duserCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("dviewCompilerFactory"))
			parseSQLType.addCommand(65, 213, new dviewCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("grantCompilerFactory"))
			parseSQLType.addCommand(89, new grantCompilerFactory());
		if (!excludeList.getExcludeList().isClassExcluded	("revokeCompilerFactory"))
			parseSQLType.addCommand(163, new revokeCompilerFactory());
	}
}
