package com.taldevex.droutine;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableReferenceBase;
import com.taldevex.exp.FunctionNode;
import com.taldevex.parse.parseDDL;

/**
 * This class is Command Parser for DROP ROUTINES.
 * It checks for correct syntax.
 *
 *
 */
public class DropRoutineParser extends parseDDL {
	public DropRoutineParser() {
	}
	/**
	 * Order matters: the command must be registered before parsing, and the drop behaviour clause
	 * comes last, after the routine specification.
	 */
	public void parseCommand()
		throws dbexcpException {
		DropRoutineCommand command = new DropRoutineCommand();
		super.setCommand(command);
		parseCommandStart();
		parseRoutineSpec(command);
		command.setRestrict(parseDropBehavior());
	}
	/**
	 * With the leading keyword the name is stored through setSpecificFunction with the parsed routine
	 * type and an empty argument list; otherwise argument data types are parsed.
	 */
	private void parseRoutineSpec(DropRoutineCommand command)
		throws dbexcpException {
		boolean specific = false;
		if (acceptKeyword(182)) {
			specific = true;
		}
		int routine_type = parseRoutineType();
		FunctionNode ops = new FunctionNode();
		if (specific) {
			TableReferenceBase torig = parseSchemaObjectName();
			ops.setSpecificFunction(torig.getCorrelationName(), torig.getTableName(), torig.getTableName(), routine_type, new collxnVector());
		} else {
			TableReferenceBase torig = parseSchemaObjectName();
			ops.setFunction(torig.getCorrelationName(), torig.getTableName(), routine_type, parseSQLArgumentsDataTypes(ops));
		}
		command.setRoutineDefinition(ops);
	}

	/**
	 * Tries 86, then 150, and otherwise requires 166, so a missing routine type fails through
	 * expectKeyword.
	 */
	private int parseRoutineType() throws dbexcpException {
		if (acceptKeyword(86)) {
			return 86;
		}
		if (acceptKeyword(150)) {
			return 150;
		}
		expectKeyword(166);
		return 166;
	}
}
