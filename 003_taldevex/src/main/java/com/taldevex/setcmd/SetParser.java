/*
 * Parses a SET statement into a SetStatement: the command is registered before the leading token
 * is consumed, then readCommandType selects a branch that fills in the type code and its operands.
 * The ON/OFF branches use parseOnOff, and the constraint branch uses parseFlag to set the session
 * scope.
 */
package com.taldevex.setcmd;

import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ConstraintRef;
import com.taldevex.parse.parseDMLDQL;

/**
 * Handles parsing of SET commands.
 */

public class SetParser extends parseDMLDQL {

    public SetParser() {
    }

    /**
     * Parses a SET command.
     *
     * @exception dbexcpException on error
     */
    public void parseCommand() throws dbexcpException {
         
        /* Get a Command node. */
        SetStatement s =
            new SetStatement();		

        setCommand((Command) s);

		advance();
        switch (readCommandType()) {

          case 39:

            s.setType(10);
            // without a constraint list the mode applies to all constraints
            if (accept(5)) {
                parseFlag(s);
            } else {
                // Constraint names are collected while token 505 follows each one; SetExecutor
                // later resolves them to ordinals.
                do {
                    ConstraintRef cid = new ConstraintRef();
                    parseConstraintName(cid);
                    s.addId(cid);
                } while (accept(505));
                parseFlag(s);
            }
            break;

          case 143:
            s.setValues(parseSchemaList());
            s.setType(5);
            break;

          case 252:
            {
            Boolean bval = parseOnOff();
            if (bval == null) {
                return;
            }
            // Two required tokens separate the ON/OFF value from the table reference that becomes
            // the target.
            expect(82);
            expect(187);
            s.setType(2);
            s.setValue(bval);
            s.setTarget(parseTableReference());
            break;
            }

          case 253:
            {
            Boolean bval = parseOnOff();
            if (bval == null) {
                return;
            }
            s.setType(1);
            s.setValue(bval);
            break;
            }

		  case 261:
			{
            Boolean bval = parseOnOff();
            if (bval == null) {
                return;
            }
            s.setType(6);
            s.setValue(bval);
            break;
			}

          case 290:
            s.setRole(parseRoleName());
            s.setType(9);
            break;

		  case 313:
			{
				s.setType(11);
				// Token 132 is the same token that parseOnOff reads as false.
				expect(132);
				break;
			}
          // Unmatched types leave the type at 0, which SetStatement.execute treats as a no-op.
          default:
            break;
        }

       	return;
    }

    /**
     * Parses "ON | OFF".
     *
     * @exception dbexcpException on error
     */
    private Boolean parseOnOff() throws dbexcpException {
        Boolean bval = null;

        // Token 134 yields true; otherwise token 132 is required and yields false.
        if (accept(134)) {
            bval = new Boolean(true);

        } else {
            expect(132);
            bval = new Boolean(false);
        }

        return bval;
    }

    private void parseFlag(SetStatement node)
    		throws dbexcpException {
    	   	
    	// Token 95 clears the session scope and token 58 sets it; execute reads this flag as
    	// whether constraints are deferred.
    	if (accept(95)) {
            node.setSessionScoped(false);
        } else {
            expect(58);
            node.setSessionScoped(true);
        }
   }



}
