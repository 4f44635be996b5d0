package com.taldevex.command;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.ExecContext;

/**
 * Base of the commands that change data; they refuse to run on a read-only
 * database.
 */
public abstract class WriteCommand extends ConstraintCommand {

    private collxnVector columns = null;
    private collxnVector rows = null;
    private ExecContext context2 = null;

    /**
     * Executes the INSERT, DELETE or UPDATE statement.
     *
     * @exception dbexcpException if unable to execute
     */
    public void execute()
        throws dbexcpException {

        // WriteCommand to check for ReadOnly databases - no operation can be performed.
        if (getDatabase().isReadOnly())
            throw new dbexcpException(25417);        
    }

    /**
     * Return the row count of an update command.
     *
     * @return the number of rows
     */
    public int rowCount()
            throws dbexcpException {
        // Rows must have been set first; before that this throws on the null vector.
        return rows.size();
    }

    /**
     * Return a vector containing the rows of this command.
     *
     * @return a vector of rows in the section of rows affected.
     */
    public collxnVector getRows() {
        return rows;
    }

    public Object[] saveState() {
        // The order is rows, context, columns, then the second context.
        return new Object[] { rows, getContext(), 
            columns, context2};
    }

    public ExecContext getContext2() {
        return context2;
    }

    public collxnVector getColumns() {
        return columns;
    }

    public boolean supportsOption(int whatOption) {

        // Options 30 and 40 are supported; every other option is refused.
        switch (whatOption) {
        case 30:
            return true;
        case 40:
            return true;
        default:
            return false;
        }
    }

    public void setColumns(collxnVector vector) {
        columns = vector;
    }

    public void setRows(collxnVector vector) {
        rows = vector;
    }

    public void setContext2(ExecContext vector) {
        context2 = vector;
    }      

    /**
     * Forces the pages to be flushed to disk.
     */
    protected void forceFlushPages() throws dbexcpException {
        // This only sets the flag on the database; the flush happens when the database acts on
        // that flag.
        getDatabase().setFlushPages(true);
    }

}
