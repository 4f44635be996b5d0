package com.taldevex.droutine;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseDDL;

public class droutineParser extends parseDDL
{
    public droutineParser()
    {
    }
    /**
     * Order follows the statement text: the routine declaration, then the optional drop behavior.
     */
    public void parseCommand() throws dbexcpException
    {
        droutineCommand command = new droutineCommand();
        setCommand(command);
        parseUnwind();
        parseRoutineDeclaration(command);
        command.setDropBehavior(parseDropBehavior());
    }
    
    private void parseRoutineDeclaration(droutineCommand command) throws dbexcpException
    {
        int type = 0;
        
        boolean specificPrefixUsed = false;
        
        // Term PARSE_TYPE_SPECIFIC marks the specific form, where the name is taken as is with no
        // argument list.
        if (parseOptionalTerm(PARSE_TYPE_SPECIFIC))
        {
            specificPrefixUsed = true;
        }    
           
        type = parseRoutineType();
        
        defSchemaObjectName obj = null;
                            
        expRoutine routine = new expRoutine();
        
        if (specificPrefixUsed)
        {
             obj = parseSchemaObjectName();
             // In the specific form the object name is passed twice, with the parsed type and an
             // empty argument list.
             routine.addRoutine(obj.getSchemaName(),obj.getObjectName(),
                obj.getObjectName(),type,
                new collxnVector());
        }
        else
        {
            obj = parseSchemaObjectName();
            // Otherwise the routine is identified by name, parsed type and argument data types.
            routine.addRoutine(obj.getSchemaName(),obj.getObjectName(),
                type,parseSQLArgumentsDataTypes(routine));
        }
        
        command.setRoutine(routine);
    }

    /**
     * Accepts term PARSE_TYPE_FUNCTION or PARSE_TYPE_PROCEDURE; if neither appears, term
     * PARSE_TYPE_ROUTINE is mandatory, so any other token is a parse error.
     */
    private int parseRoutineType() throws dbexcpException
    {
        int type = 0;
        
        if (parseOptionalTerm(PARSE_TYPE_FUNCTION))
            type = PARSE_TYPE_FUNCTION;
        else if (parseOptionalTerm(PARSE_TYPE_PROCEDURE))
            type = PARSE_TYPE_PROCEDURE;
        else 
        {
            parseMandatoryTerm(PARSE_TYPE_ROUTINE);
            type = PARSE_TYPE_ROUTINE;
        }    
            
        return type;            
    }            
 }
