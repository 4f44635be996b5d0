/*
 * Binds caller values to the parameter slots of a query and resets those slots before a run.
 * bindParameters walks the slots in order and pairs each with the value at the same position. It
 * turns each API value into the engine's data value for its type code and stores it in the slot.
 * It raises error 25004 when the declared and supplied counts differ, or when a slot is left
 * without a value. prepare clears every slot so that values from an earlier run do not count. The
 * row-fetch methods return null and the update count is 0; finish closes the execution context
 * stored through setContext.
 */
package com.taldevex.command;

import com.taldevex.api.DataValue;
import com.taldevex.api.IntegerValue;
import com.taldevex.api.ReaderValue;
import com.taldevex.api.StreamValue;
import com.taldevex.api.StringValue;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BinaryDataValue;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.exp.AbstractExpression;
import com.taldevex.exp.ParameterSlot;
import com.taldevex.optmzr.Optimizable;
import com.taldevex.qexp.ExecContext;
import com.taldevex.tcheck.TypeChecked;

public abstract class ParameterizedQuery extends AbstractCommand 
    implements TypeChecked, Optimizable {

    private ExecContext context;

    /**
     * Bind values to the parameters supplied to this query.
     * Values passed are in ordinal order.
     * @param objs Bind values
     */
    public void bindParameters(DataValue[] objs) throws dbexcpException {
        collxnVector items = getItems();
        int nActual = objs.length;
        int nDecl = getItemCount();

        // The supplied array must be exactly as long as the declared parameter count; for example,
        // 3 declared and 2 passed throws 25004 with "3" and "2".
        if (nDecl != nActual)
            checkRowCount(nDecl, nActual);

        // With no slot list there is nothing to bind, once the counts agree.
        if (items == null)
            return;

        collxnIEnumerator e = items.elements();
        DataValue2 qdv = null;
        AbstractExpression exp;
        DataValue dv;
        // Starts at -1 so the increment at the top of the loop makes the first slot use objs[0];
        // slots and values are matched only by position.
        int i = -1;
        int nBound = 0;

        while (e.hasMoreElements()) {
            exp = (ParameterSlot)e.nextElement();
            i++;

            dv = objs[i];
            // A null entry leaves the slot unchanged, and it counts as bound only if the slot
            // still holds a value from an earlier call.
            if (dv == null) {
                if (exp.getValue() != null)
                    nBound++;
                continue;
            }

            // The type code selects the engine type, and a value whose payload is null becomes an
            // empty value of that type marked null, so an SQL NULL keeps its type.
            switch (dv.getType()) {
                case 1:
                    if (dv.getValue() == null) {
                        qdv = new StringDataValue();
                        qdv.setNull(true);
                    } else
                        qdv = new StringDataValue(((StringValue)dv).getString());
                    break;

                case 2:
                    if (dv.getValue() == null) {
                        qdv = new com.taldevex.datatype.StreamValue();
                        qdv.setNull(true);
                    } else {
                        StreamValue sv = (StreamValue)dv;
                        qdv = new com.taldevex.datatype.StreamValue(
                            sv.getFile(), sv.getSize());
                    }
                    break;

                // Reader values are held in the same stream type as plain stream values, built
                // from the file and size.
                case 5:
                    if (dv.getValue() == null) {
                        qdv = new com.taldevex.datatype.StreamValue();
                        qdv.setNull(true);
                    } else {
                        ReaderValue sv = (ReaderValue)dv;
                        qdv = new com.taldevex.datatype.StreamValue(
                            sv.getFile(), sv.getSize());
                    }
                    break;

                // Integer values are held as SqlDecimal.
                case 4:
                    if (dv.getValue() == null) {
                        qdv = new SqlDecimal();
                        qdv.setNull(true);
                    } else
                        qdv = new SqlDecimal(((IntegerValue)dv).getInteger());
                    break;

                case 3:
                    if (dv.getValue() == null) {
                        qdv = new BinaryDataValue();
                        qdv.setNull(true);
                    } else
                        qdv = new BinaryDataValue(
                            (byte[])dv.getValue(), dv.getSize());
                    break;

                default:
                    qdv = null;
            }

            // The tag of the API value is carried over to the bound value.
            qdv.setTag(dv.getTag());

            /* Bind value slot to returned object. */
            exp.setValue(qdv);
            nBound++;
        }

        // Checks that every declared slot ended up bound; for example, with 3 slots where the
        // third entry is null and that slot was never set, nBound is 2 and 25004 is thrown with
        // "3" and "2".
        if (nBound != nDecl)
            checkRowCount(nActual, nBound);
    }

    /**
     * Prepare this instance for executing.
     */
    public void prepare() throws dbexcpException {

        collxnVector items = getItems();
        if (items == null)
            return;

        /* Reset bind values. */
        collxnIEnumerator e = items.elements();
        ParameterSlot exp;
        while (e.hasMoreElements()) {
            exp = (ParameterSlot)e.nextElement();
            // After this clearing, a null entry in the next bindParameters call leaves that slot
            // unbound, so the final count check fails.
            exp.setValue((DataValue2) null);
        }
    }

    /**
    * This method is not supported by the ParameterizedQuery class.
    *
    * @return null
    */
    public com.taldevex.collxn.collxnIEnumerator fetchRows(int numberRows)
            throws dbexcpException {
        return null;
    }

    /**
     * This method is not supported by the ParameterizedQuery class.
     *
     * @return null
     */
    public collxnIEnumerator fetchRange(int start, int end)
            throws dbexcpException {
        return null;
    }

    /**
     * This method is not supported by the ParameterizedQuery class.
     *
     * @return 0
     */
    public int getUpdateCount() throws dbexcpException {
        return 0;
    }

    /**
     * Returns the execution context stored for this instance.
     *
     * @return context
     */
    public ExecContext getContext() {
        return context;
    }

    /**
     * Release any resources held by this instance.
     */
    public void finish() throws dbexcpException {
        // Closes the context that was given through setContext.
        context.close();
    }

    /**
     * Store the context for this instance.
     * @param context Context for this instance
     */
    public void setContext(ExecContext context) {
        this.context = context;
    }

    /**
     * Does nothing when the counts are equal; otherwise both counts go into the error as strings,
     * expected first.
     */
    private void checkRowCount(int expected, int actual)
        throws dbexcpException {

        if (expected != actual) {
            Object[] params = new Object[2];

            params[0] = Integer.toString(expected);
            params[1] = Integer.toString(actual);
            throw new dbexcpException(25004, params);
        }
    }
}
