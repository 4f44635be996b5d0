package com.taldevex.optdirect;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parsePrimitives;
import com.taldevex.parse.parseToken;

/** Parser for extended options section of FROM clause. */
public class OptionParser extends parsePrimitives {

    /** intermediate result */
    private OptionSet result = new OptionSet();

    /**
     * Default constructor.  The constructor does not perform any
     * post processing or parsing.
     */
    public OptionParser() {
    }

    /**
     * Process a command.
     */
    public void parseCommand() {

        /* nothing to do; options are parsed separately */

    }

    /**
     * Parse FROM table option list.
     */
    public OptionSet parseOptionalPrecision() {

        /* loop until closing token */
        boolean found = true;
        // The loop ends only when token 508 is accepted. A dbexcpException from a malformed entry
        // resets to the prescan and the loop goes on, so a bad entry never propagates an error.
        for (; found;) {

            try {

                /* advance until close of option list */
                if (accept(508))
                    found = false;

                /* advance over reference entry */
                else if (accept(85))
                    parseSizeWithUnit();

                /* advance over column entry */
                else if (accept(97))
                    acceptTypeName();

                /* advance over table order */
                else if (accept(308))
                    parseOrderList();

                /* advance over table groups */
                else if (accept(309))
                    parseParenCount(0);

                /* advance over enable flag */
                else if (accept(312))
                    parseFlag(1);

                /* advance over disable flag */
                else if (accept(311))
                    parseFlag(0);

                /* advance over other elements */
                else
                    nextToken();

            } catch (dbexcpException e) {

                /* revert to token prescan */
                reset();

            }

        }

        /* return results */
        if (result.hasEntries())
            return result;
        // Null rather than an empty set when nothing was recorded. An order keyword without a list
        // still counts, because hasEntries treats any non-null order list as an entry.
        return null;

    }

    /**
     * Parse a reference entry.
     */
    private void parseSizeWithUnit() throws dbexcpException {

        /* parse enclosed reference */
        expect(514);
        // The entry must read 514, identifier, 526.
        parseToken token = expectIdentifier();
        expect(526);

        /* register reference entry */
        NamedRef ref = new NamedRef(token);
        result.addRefEntry(ref);

    }

    /**
     * Parse a column entry with an optional column name.
     */
    private void acceptTypeName() throws dbexcpException {

        /* parse enclosed reference and optional name */
        expect(514);
        parseToken token = expectIdentifier();
        NamedColumn column = new NamedColumn(token);
        // If 526 does not follow the identifier directly, a second identifier is read as the alias
        // and 526 must follow it.
        if (!accept(526)) {
            parseToken aliasToken = expectIdentifier();
            expect(526);
            column.setAlias(aliasToken.getStringValue());
        }
        result.addColumnEntry(column);

    }

    /**
     * Parse table order list; an absent list yields an empty order.
     */
    private void parseOrderList() throws dbexcpException {
        // A fresh vector replaces any earlier order list. When 514 does not follow, the empty
        // vector still marks the order as present, which hasEmptyOrder reports.
        collxnVector orders = new collxnVector();
        if (accept(514)) {
            boolean found = true;
            for (; found;) {
                parseToken token = expectIdentifier();
                // Each entry is an identifier followed by a positive integer; the list ends at the
                // first 526 after an entry.
                int ordinal = parsePositiveInt();
                OrderItem table = new OrderItem(token);
                table.setOrdinal(ordinal);
                orders.addElement(table);
                if (accept(526)) {
                    found = false;
                }
            }        
        }
        result.setOrderEntries(orders);
    }

    /**
     * Parse table group list.
     */
    private void parseParenCount(int ordinal) throws dbexcpException {
        collxnVector groups = null;
        // Unlike the order list, 514 is required, so a stored group list always holds at least one
        // entry. A repeated group keyword replaces the earlier list.
        expect(514);
        boolean found = true;
        for (; found;) {
            parseToken token = expectIdentifier();
            GroupItem table = new GroupItem(token);
            table.setOrdinal(ordinal);
            if (groups == null)
                groups = new collxnVector();
            groups.addElement(table);
            if (accept(526))
                found = false;
        }
        result.setGroupEntries(groups);
    }

    /**
     * Parse options flag.
     */
    private void parseFlag(int value) throws dbexcpException {
        // setFlag toggles, so a second enable or disable keyword clears the first.
        FlagItem item = new FlagItem(value);
        result.setFlag(item);
    }

}
