/*
 * Parses a SET statement after its keyword: it reads one term, chooses the variant, and fills a
 * setcmdCommand with the option code and value that setcmdCommand.execute later switches on. The
 * two helpers read the shared ON/OFF choice and the deferred/immediate choice. A leading term with
 * no matching case leaves the command with option code 0, which execute ignores.
 */
package com.taldevex.setcmd;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaMain;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;

public class setcmdParser extends parseDMLDQL
{
    public void parseCommand() throws dbexcpException
    {
        setcmdCommand command = 
            new setcmdCommand();
        // The command is registered before any parsing, so it is already set even when a variant
        // returns early.
        setCommand(command);
        parseUnwind(); 
        parseToken token = null;
        switch (parseTerm())
        {
            case 253 :
                Boolean optionval ;
                optionval = parseBooleanOption();
                if (optionval == null)
                    return;
                // add the property to session and return
                command.setSetOption(1);
                command.setOptionValue(optionval);
                break;
            case 261 :
                // get the option for nulls order
                optionval = parseBooleanOption();
                if (optionval == null)
                    return;
                // add the property to session and return
                command.setSetOption(6);
                command.setOptionValue(optionval);
                break;
            case 252 :
                // set the table specific caching mode
                // SET CACHE ON | OFF FOR TABLE <table name>
                optionval = parseBooleanOption();
                if (optionval == null)
                    return;
                // After the ON/OFF value, two mandatory terms must follow before the table
                // reference is parsed.
                parseMandatoryTerm(82);
                parseMandatoryTerm(187);
                command.setSetOption(2);
                command.setOptionValue(optionval);
                command.setTable(parseTableReference());
                break;
            case 143 :
                // set the schema path
                command.setSchemaPath(
                    parseSchemaPath());
                command.setSetOption(
                    5);
                break;
            case 290 :
            {

                command.setRoleName(parseUserName());
                command.setSetOption(9);
                break;
            }
            case 39:
            {
                command.setSetOption(10);
                // If term 5 follows, no names are collected and constraintNames stays null, so
                // execute applies the mode to all constraints.
                if (parseOptionalTerm(5))
                {
                    parseConstraintDeferred(command);
                }
                else
                {
                    defSchemaObjectName schemaObjectName = null;
                    // Names are read one at a time while a comma-like term 505 follows, so a list
                    // of three names gives three addConstraintName calls.
                    do
                    {
                        schemaObjectName = new defSchemaObjectName();
                        parseSchemaObjectName(schemaObjectName);
                        command.addConstraintName(schemaObjectName);
                    }
                    while (parseOptionalTerm(505));
                    parseConstraintDeferred(command);
                }
                break;
            }
            case 313:
            {
                command.setSetOption(11);
                parseMandatoryTerm(132);
                break;
            }
		case 412 :
            {
                token = parseIdentifier();
                parseMandatoryTerm(520);
                parseToken optionToken = parseIdentifier();
                parseMandatoryTerm(509);
                String optionKey = null;
                Object optionValue = null;
                // identifier has to be of format module.option
                optionKey = (token.getStringValue() + '.' + optionToken.getStringValue()) ; 
                Object currentOptionValue = dbgaMain.getDynPropertyDataType(optionKey);
                if (null == currentOptionValue)
                    throw new dbexcpException(25006, "SET INI");
                
                // the value is parsed according to the property's data type
                if (currentOptionValue instanceof Integer) 
                    optionValue = new Integer(parsePageSize());
                else if (currentOptionValue instanceof Boolean)
                {
                   // A Boolean value is true only when the constant's text equals TRUE ignoring
                   // case; any other constant gives false, and if no constant is parsed the value
                   // stays null.
                   if (parseConstants())
                   {
                       boolean bVal = false;
						if(parseCurrentToken().getStringValue().equalsIgnoreCase("TRUE"))
							bVal = true;
                       optionValue = new Boolean(bVal);
                   }
                }
                else
					optionValue = parseIdentifier().getStringValue();
                    
                command.setOptionValue(optionValue);
                command.setOptionKey(optionKey);
                command.setSetOption(setcmdCommand.DYN_PROPERTY_OPTION);
                break;
            }
        }
    }

    private Boolean parseBooleanOption() throws dbexcpException 
    {
        // get the option choice
        Boolean optionval = null;
        // Term 134 gives true; otherwise term 132 is required and gives false, and any other token
        // fails in parseMandatoryTerm.
        if (parseOptionalTerm(134))
            optionval = new Boolean(true);
        else
        {
            parseMandatoryTerm(132);
            optionval = new Boolean(false);
        }

        return optionval;
    }

    /**
     * Term 95 selects immediate mode; otherwise term 58 is required and selects deferred mode.
     */
    private void parseConstraintDeferred(setcmdCommand command) 
        throws dbexcpException 
    {
        // get the option choice
        if (parseOptionalTerm(95))
            command.setConstraintDeferred(false);
        else
        {
            parseMandatoryTerm(58);
            command.setConstraintDeferred(true);
        }
    }
}
