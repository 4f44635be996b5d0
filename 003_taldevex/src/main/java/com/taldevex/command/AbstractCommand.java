/*
 * Base class for commands. It keeps the item expressions, a deferred flag and a nesting level. By
 * default, bindParameters and prepare throw error 25001, processRow does nothing and getCommandId
 * returns 0, so subclasses must override whichever of these they support. getTransaction reaches
 * the current transaction through the global transaction manager.
 */
package com.taldevex.command;

import com.taldevex.api.DataValue;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.ref.RowHandle;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

/**
 * The <code>AbstractCommand</code> class.
 */
public abstract class AbstractCommand implements Command
{
    //----------------------------------------------------------------------//
    // constructors
    //----------------------------------------------------------------------//
    public AbstractCommand()
    {
        // The nesting level starts at zero and changes only through incrementNestingLevel or
        // setNestingLevel.
        setNestingLevel(0);
        deferred = false;
    }

    /**
     * The item vector is created lazily on the first add. Until then, or after setItems(null),
     * getItems returns null, while getItemCount reports 0.
     */
    public void addItem(Expression exp)
    {
        if (this.items == null)
            this.items = new collxnVector();
        this.items.addElement(exp);
    }

    public void bindParameters(DataValue [] exps) throws dbexcpException
    {
        throw new dbexcpException(25001);
    }

    public void prepare()  throws dbexcpException
    {
        throw new dbexcpException(25001);
    }

    public void processRow(RowHandle row, int pos) throws dbexcpException
    {
    }

    public int getCommandId()
    {
        return 0;
    }

    public collxnVector getItems()
    {
        return this.items;
    }

    public int getItemCount()
    {
        if (this.items == null)
            return 0;
        else
            return this.items.size();
    }

    public void setItems(collxnVector items)
    {
        this.items = items;
    }

    public boolean isDeferred() throws dbexcpException
    {
        return this.deferred;
    }

    public int getNestingLevel()
    {
        return this.nestingLevel;
    }

    public void setDeferred(boolean deferred) throws dbexcpException
    {
        this.deferred = deferred;
    }

    //----------------------------------------------------------------------//
    // protected methods
    //----------------------------------------------------------------------//
    protected transxnBase getTransaction()
    {
        // The transaction is looked up on every call rather than stored, so the result is whatever
        // transaction the manager holds at that moment.
        return transxnManager.getTxnManager().getCurrentTransaction();
    }

    protected void incrementNestingLevel()
    {
        this.nestingLevel++;
    }

    protected void setNestingLevel(int nestingLevel)
    {
        this.nestingLevel = nestingLevel;
    }


    //----------------------------------------------------------------------//
    // private members
    //----------------------------------------------------------------------//

    private collxnVector items;
    private boolean deferred;
    private int nestingLevel;

}
