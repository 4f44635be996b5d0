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
        
        // Term 182 marks the specific form, where the name is taken as is with no argument list.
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
     * Accepts term 86 or 150; if neither appears, term 166 is mandatory, so any other token is a
     * parse error.
     */
    private int parseRoutineType() throws dbexcpException
    {
        int type = 0;
        
        if (parseOptionalTerm(PARSE_TYPE_FUNCTION))
            type = 86;
        else if (parseOptionalTerm(PARSE_TYPE_PROCEDURE))
            type = 150;
        else 
        {
            parseMandatoryTerm(PARSE_TYPE_ROUTINE);
            type = 166;
        }    
            
        return type;            
    }            
 }
