package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.WhereClause;

/**
 * The <code>CommandSource</code> class is a wrapper that allows
 * a command to be iterated through collxnIEnumerator operations.
 */

public class CommandSource implements RowSet {

    // Attributes
    private WhereClause command; 

    /**
     * Later opens reset and return this same object, so every caller of open shares one
     * enumeration state.
     */
    private CommandRowEnumerator iterator = null;

    public CommandSource() { }

    // The iterator is created once and reset on later opens
    public collxnIEnumerator open() {

        if (iterator == null)
            iterator = new CommandRowEnumerator(command);
        else iterator.reset();

        return iterator;
    }

    public void setCommand(WhereClause command) {

        this.command = command;
    }
}
