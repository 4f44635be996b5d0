/*
 * Parses a routine definition into a CreateTableCommand whose table spec descriptor carries the
 * routine's attributes. parseCommand reads, in order, the kind (86 or 150), the name and input
 * parameters, a cast clause for kind 86, then data type, an optional return type after 182, the
 * nullable flag, the data access code, token 75 and the body name clause. It ends by checking that
 * data type and body name agree.
 */
package com.taldevex.croutine;

import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnSpec;
import com.taldevex.def.Descriptor;
import com.taldevex.def.ExpressionHolder;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseToken;

/**
 * Parser for routine definitions.
 *
 */
public class CreateRoutineParser extends parseDDL {
// constructors
/**
 * Creates an instance.
 */
public CreateRoutineParser() {
	super();
}

//- private methods
// parse methods
public void parseCommand()
throws dbexcpException {
	CreateTableCommand	theCommand;
	Descriptor			theRoutine;

	theCommand = new CreateTableCommand();
	setCommand((Command) theCommand);

	// Returns the already read token to the stream so parseReferentialAction can test it for 86 or
	// 150.
	pushBackToken();
	parseReturnClause(theCommand);

	theRoutine = theCommand.getTableSpec();

	theRoutine.setDataType(parseIdentityValue());

    if (acceptToken(182)) {
        theRoutine.setReturnType(parseObjectName());
    }

	theRoutine.setNullable(parseIdentitySpec());
	theRoutine.setOrdinal(parseDataAccess());

	expectToken(75);
	parseBodyName(theCommand);

    validateRoutineOptions(theCommand);

	return;
}

/**
 * Data type 246 needs a non-null body name string, else error 15053; data type 237 needs a null
 * one, else 15059; other data types are not checked.
 */
private void validateRoutineOptions(CreateTableCommand theCommand)
throws dbexcpException {
	Descriptor		theRoutine;

	theRoutine = theCommand.getTableSpec();

    // precondition arguments have already been parsed

    if (theRoutine.getDataType() == 246 &&
        theRoutine.getSpecificName().getStringValue() == null) {

        // this kind of routine requires a body name

        throw new dbexcpException(15053);
    }

    if (theRoutine.getDataType() == 237 &&
        theRoutine.getSpecificName().getStringValue() != null) {

        // this kind of routine cannot define a body name

        throw new dbexcpException(15059);
    }

    return;
}
/**
 * A lone 242 yields true; 126 followed by a required 242 yields false, and so does the absence of
 * both.
 */
private boolean parseIdentitySpec()
throws dbexcpException {
    if (acceptToken(242)) {
        return (true);
    }
    else if (acceptToken(126)) {
        expectToken(242);
        return (false);
    }
    return (false);
}
private void parseBodyName(CreateTableCommand theCommand)
throws dbexcpException {

    parseToken		theBodyName;
    String			theOriginalName;
    String			cleanedName;
    int				startPos;

    theBodyName = new parseToken();
    theOriginalName = new String("");

    if (acceptToken(231)) {
        startPos = getTokenStart();
        skipToken();

        // The literal's raw text includes its quotes, so dropping the first and last character
        // turns the 5-character 'abc' into abc; text shorter than two characters makes substring
        // throw.
        theOriginalName = getTextFrom(startPos);

        // now need to strip the leading and the trailing quotes of
        // the body name literal

        cleanedName = theOriginalName.substring(1, theOriginalName.length() - 1);
        theOriginalName = cleanedName;
    }
    else {
        // without a literal the body name defaults to the routine name

        theOriginalName = theCommand.getTableSpec().getNameToken().getStringValue();
    }
    theBodyName.setStringValue(theOriginalName);
    theBodyName.setLiteralFlag(true);

    theCommand.getTableSpec().setSpecificName(theBodyName);

    // Max length is 237 either way; the 232 form only adds the required tokens 233 and 237.
    if (acceptToken(232)) {
        expectToken(233);
        expectToken(237);
        theCommand.getTableSpec().setMaxLength(237);
    } else {
        theCommand.getTableSpec().setMaxLength(237);
    }

    if (acceptToken(300)) {
        theCommand.getTableSpec().setSpecific(true);
    } else {
        acceptToken(301);
        theCommand.getTableSpec().setSpecific(false);
    }

    return;
}
/**
 * Maps 247 246 to 246 and 247 237 to 237; when 247 is absent nothing is consumed and 237 is
 * returned.
 */
private int parseIdentityValue()
throws dbexcpException {

    if (acceptToken(247)) {
        if (acceptToken(246)) {
            return (246);
        }
        else {
            expectToken(237);
            return (237);
        }
    }
    else {
        return (237);
    }
}
private void parseParameter(int theType, int position, CreateTableCommand theCommand)
throws dbexcpException {
	ColumnSpec		theParameter;

	theParameter = new ColumnSpec();

    // Only input parameters (232) read a mode; parameters of types 234 and 26 are fixed at mode
    // 236.
    if (theType == 232) {
        theParameter.setType(theType);
        theParameter.setMode(parseParamMode(theCommand));
    } else if (theType == 234 ) {
        theParameter.setType(theType);
        theParameter.setMode(236);
    } else if (theType == 26 ) {
        theParameter.setType(theType);
        theParameter.setMode(236);
    }

	theParameter.setPosition(position);

    // The && short-circuit means nextToken is read only for type 232, which is why only that type
    // pushes the token back below.
    if ((theType == 232 && nextToken().getIdentifierFlag())) {
        theParameter.setNameToken(parseIdentifier());
    } else {
        // not a parameter name: push the token back
        if (theType == 232)
            pushBackToken();

        parseToken		theBodyName;

        // Unnamed parameters get a name built from kind and position, e.g. the third unnamed input
        // becomes PARAMETER_3 and the cast-clause parameter CAST_1.
        theBodyName = new parseToken();
        // internal parameter name
        if (theType == 232)
            theBodyName.setStringValue("PARAMETER_" + position);
        else if (theType == 234)
            theBodyName.setStringValue("RETURN_" + position);
        else if (theType == 26)
            theBodyName.setStringValue("CAST_" + position);
        theParameter.setNameToken(theBodyName);
    }

	theParameter.setDatatype(parseDataType());

    if (theType == 232)
        theCommand.getTableSpec().addInput(theParameter);
    else if (theType == 234)
        theCommand.getTableSpec().addParameter(theParameter);
    else if (theType == 26)
        theCommand.getTableSpec().addStatement(theParameter);

	return;
}
private void parseParameterList(int theType, CreateTableCommand theCommand)
throws dbexcpException {
	int					position;

	position = 1;

	// Without 514 exactly one parameter is parsed at position 1; with it, an immediate 526 gives
	// an empty list. Positions grow only for parsed parameters, so two parameters separated by 505
	// get positions 1 and 2.
	if (acceptToken(514)) {

		do {
            if (acceptToken(526)) {        // closing parenthesis ends the list
				pushBackToken();
				break;
			}

            if (!acceptToken(505))
				parseParameter(theType, position++, theCommand);
		} while (true);

		expectToken(526);
	} else 
		parseParameter(theType, position, theCommand);

	return;

}
private int parseParamMode(CreateTableCommand theCommand) throws dbexcpException {
	int		mode = -1;

	if (acceptToken(96))
		mode = 96;
	else if (acceptToken(236))
		mode = 236;
	else if (acceptToken(235))
		mode = 235;
	else
		mode = 96; // default to IN

    // This relies on parseReturnClause setting the source id before the parameter list is parsed;
    // with kind 86, any mode other than 96 fails.
    if (theCommand.getTableSpec().getSourceId() == 86) {
		if (mode != 96) {
            throw new dbexcpException(10043);		// invalid function parameter mode
		}
	}

	return(mode);
}
private void parseCastClause(CreateTableCommand theCommand) throws dbexcpException {

	expectToken(234);
	// Owner id is 187 when 187 follows 234, otherwise 248.
	if (acceptToken(187)) {
        theCommand.setOwnerId(187);
	} else {
        theCommand.setOwnerId(248);
	}

    // Parsed as type 234, so it never takes a user-given name and is always RETURN_1.
    parseParameter(234, 1, theCommand);

    if (acceptToken(26)) {
        expectToken(84);
        parseParameter(26, 1, theCommand);
    }
}
private void parseReturnClause(CreateTableCommand theCommand)
throws dbexcpException {

	// The source id must be set first, because parseParamMode reads it while the parameter list is
	// parsed.
	theCommand.getTableSpec().setSourceId(parseReferentialAction());
	theCommand.getTableSpec().setName(parseObjectName());
	parseParameterList(232, theCommand);

    if (theCommand.getTableSpec().getSourceId() == 86) {
		parseCastClause(theCommand);
	}

	return;
}
private int parseReferentialAction() throws dbexcpException {

    if (acceptToken(86)) {
		return (86);
	}
	else  {
        expectToken(150);
		return (150);
	}
}
private void parseColumnList(CreateTableCommand theCommand)
throws dbexcpException {

	expectToken(16);
    expectToken(12);

	// Statements are read until 69 is seen, each ended by 527 and added as a constraint; 69 is
	// peeked, pushed back, then consumed after the loop.
	do {
		if (acceptToken(69)) {
			pushBackToken();
			break;
		}
		theCommand.addConstraint(parseRoutineStatement(theCommand));
        expectToken(527);
	} while (true);

	expectToken(69);

	return;
}
private int parseDataAccess() throws dbexcpException {

    int             DataAccess;
	
    // Codes 125 and 238 need 237 after them, while 239 and 240 need 237 then 241; when none is
    // present nothing is consumed and 238 is the default.
    if (acceptToken(125)) {
        DataAccess = 125;
		expectToken(237);
    } else if (acceptToken(238)) {   
        DataAccess = 238;
		expectToken(237);
    } else if (acceptToken(239)) {
        DataAccess = 239;
        expectToken(237);
		expectToken(241);
    } else if (acceptToken(240)) {
        DataAccess = 240;
        expectToken(237);
        expectToken(241);
    } else {                                              // default
        DataAccess = 238;
    }

    return (DataAccess);

}
private ExpressionHolder parseRoutineStatement(CreateTableCommand theCommand)
throws dbexcpException {

	ExpressionHolder	theRequest;

	theRequest = null;

	// Each branch pushes the matched token back so the builder reads the statement from its first
	// token; any other start must be 210 and is handled as a drop.
	if (acceptToken(23)) {
		pushBackToken();
        theRequest = buildCreateRequest((Object) theCommand.getTableSpec());
	} else if (acceptToken(162)) {
		pushBackToken();
		theRequest = buildRevokeRequest(theCommand.getTableSpec());
	} else if (acceptToken(176)) {
		pushBackToken();
		theRequest = buildAlterRequest(theCommand.getTableSpec());
	} else if (acceptToken(275)) {
		pushBackToken();
		theRequest = buildSelectRequest();
	} else {
		expectToken(210);
		pushBackToken();
		theRequest = buildDropRequest(theCommand.getTableSpec());
	}

	return(theRequest);
}
} //end class CreateRoutineParser
