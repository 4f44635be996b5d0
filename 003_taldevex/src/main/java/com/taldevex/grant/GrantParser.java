package com.taldevex.grant;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseGrantRevoke;
import com.taldevex.parse.parseSavePoint;

/**
 * Parses a grant statement.
 **/
public class GrantParser extends parseGrantRevoke
{
    // parse
    public void parseCommand() throws dbexcpException
    {
        // get new command
        GrantCommand command = new GrantCommand();

        // The command is registered before parsing so errors can refer to it.
        setCommand(command);

        // remember where we are in case we need to back up
        parseSavePoint start = markPosition();

        // get next set of tokens
        parsePrivileges(command);

        // if grant specification
        if (acceptToken(134))
        {
            // Anything left after the object other than a single space is error 10017.
            parseObject(command);

            // check for trailing
            if (!peekRemainder().equals(" "))
            {
                Object[] params =
                {
                    peekRemainder()
                };

                // there is more after the command delimiter
                throw new dbexcpException(10017, params);
            }
        }
        else
        {
            // Without the object keyword the statement is read again as a role grant, with a fresh
            // command for the role list.
            resetPosition(start);

            // grant role
            command = new GrantCommand();

            // record the token source
            setCommand(command);

            // mark as multi-valued
            command.setMultiValued(true);

            // parse the role set
            command.setValues(parseIdentifierList());
        }

        // the right keyword
        expectToken(194);

        // get grantees
        command.setEntries(parseIdentifierList());

        // with grant option
        command.setGrantOption(parseGrantOption(command));

        // get remaining token source
        command.setTokenSource(getTokenSource());
    }

    // parse the grant option section
    private boolean parseGrantOption(GrantCommand command)
            throws dbexcpException
    {
        // if it's true
        if (acceptToken(216))
        {
            // if it's a multi-valued
            if (command.isMultiValued())
            {
                // The option keyword after the first token differs for role grants and privilege
                // grants; both end with the same closing token.
                expectToken(289);
            }
            else
            {
                expectToken(89);
            }

            expectToken(137);

            // yes
            return true;
        }

        return false;
    }
}
