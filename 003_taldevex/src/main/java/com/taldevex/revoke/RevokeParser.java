package com.taldevex.revoke;

import com.taldevex.command.Command;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseGrantRevoke;
import com.taldevex.parse.parseSavePoint;

/**
* The RevokeParser knows how to parse SyntaxTrees for revoke commands
* that conform to the REVOKE command grammar.
*
*
*
*/
public class RevokeParser extends parseGrantRevoke {
    
    // Parse the command
    public void parseCommand() throws dbexcpException {
        // Parse an optional GRANT OPTION FOR clause
        RevokeCommand command = new RevokeCommand();
        // Parsed before the save point, so resetting to it does not re-read this clause.
        command.setGrantOptionFor(parseGrantOptionFor());
        
        // see if we have ALL
        parseSavePoint sp = markSavePoint();
        startCommand(command);
        if (accept(134)) {
            parseAll(command);
		    // After ALL, the current token must be " "; anything else fails with error 10019
		    // naming that token.
		    if (!getCurrentToken().equals(" ")) {
			    Object[] parms = {getCurrentToken()};
			    throw new dbexcpException(
				    10019, parms);
            }
        } else {
            // reset (we haven't seen ALL yet)
            resetToSavePoint(sp);
            // keep the grantOptionFor flag and create a new RevokeCommand
            boolean optionFor = command.isGrantOptionFor();
            // The command given to startCommand is replaced; only the grant-option flag carries
            // over to the new object.
            command = new RevokeCommand();
            command.setGrantOptionFor(optionFor);
            command.setExplicitPrivileges(true);
            command.setPrivileges(parseNameList());
        }
        expect(84);
        command.setObjects(parseNameList());
        command.setGrantees(parseGranteeList());
        // Token 161 turns cascade off. Otherwise cascade is on whether or not token 24 is present.
        if (accept(161)) {
            command.setCascade(false);
        } else {
            // otherwise skip an optional trailing keyword
            accept(24);
            command.setCascade(true);
        }
        setCommand((Command) command);
    }
    
    private boolean parseGrantOptionFor() throws dbexcpException {
        if (accept(89)) {
            // Token 89 and token 289 must each be followed by 137 and then 82, or expect fails.
            expect(137); expect(82);
            return true;
        } else if (accept(289)) {
            expect(137); expect(82);
            return true;
        }
        return false;
    }
}
