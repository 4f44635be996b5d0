/*
 * An expression that reads its value, at resolve time, from the TableRef's current row at a fixed
 * column index. It reports itself as a reference and is checked by a ValueChecker.
 */
package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.TableRef;
import com.taldevex.tcheck.Visitor;

/**
 * expression whose value is one column of the row
 * of a table reference
 */
public class ReferenceValue extends Expression {

    private TableRef reference;
    private int columnIndex;

    public ReferenceValue(TableRef reference, int columnIndex) {
        this.reference = reference;
        this.columnIndex = columnIndex;
    }

    public void resolveValue() throws dbexcpException {
        // The row is fetched on every call, so the value follows whichever row the TableRef holds
        // at that moment.
        setValue(reference.getRow().getValue(getColumnIndex()));
    }

    public boolean isReference() {
        return true;
    }
    public Visitor createChecker() {
        return new ValueChecker();
    }

    public int getColumnIndex() {
        return columnIndex;
    }
}
