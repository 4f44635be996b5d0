package com.taldevex.set;

import com.taldevex.btree.BtreeKey;
import com.taldevex.buffer.ByteStream;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.command.WhereClause;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.ValueSource;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDef;
import com.taldevex.exp.ConstantExpression;
import com.taldevex.exp.Expression;
import com.taldevex.ref.RowHandle;
import com.taldevex.table.RowCursor;

import java.text.Collator;

/**
 * The <code>ResettableCursor</code> class is a wrapper that allows
 * a row cursor to be iterated through collxnIEnumerator operations.
 */

public class ResettableCursor implements collxnIEnumerator {

    // Attributes
    private boolean exhausted = false;
    /**
     * rowReady marks a row fetched by hasMoreElements and not yet consumed by nextElement.
     * exhausted ends the scan after a NULL key or a failed filter.
     */
    private boolean rowReady = false;
    private RowCursor rowIterator = null;
    private WhereClause filter = null;
    private RowHandle cursor = null;
    private Command resultSpec = null;
    private int rowIndex = 0;
    private collxnVector keys = null;
    /**
     * The key column that fillKeyRow leaves unpadded and untrimmed.
     */
    private int keyPos;
    /**
     * Installed on the cursor as its btree key and refilled in place by reset.
     */
    private BtreeKey keyRow = null;
    private IndexDef tableDef;
    private boolean descending; 

    /**
     * Creates a new cursor enumeration object.
     *
     * @param cursor a valid row cursor
     * @param filter the clause every fetched row must satisfy
     * @param resultSpec The command that will get the row results.
     * @param rowIndex The row number (index) sequence for the row result.
     * @exception dbexcpException a problem has occurred
     */
    public ResettableCursor(RowHandle cursor, WhereClause whereClause,
      WhereClause filter, collxnVector keys, int keyPos, IndexDef tableDef,
      Command resultSpec, int rowIndex) throws dbexcpException {

        this.cursor = cursor;
        this.filter = filter;
        this.keys = keys;
        this.keyPos = keyPos;
        this.tableDef = tableDef;

        // Table kind 2 is a descending table
        descending = this.tableDef.getTable().getTableKind() == 2;

        this.resultSpec = resultSpec;
        this.rowIndex = rowIndex;

        // Populate the base btree key
        if (this.keys == null || this.keys.size() == 0) {
            // With no keys, the cursor runs without a btree key.
            this.cursor.setBtree(null);
        }
        else {
            keyRow = new BtreeKey();
            // A non-constant NULL key sets exhausted. No row cursor is then opened and rowIterator
            // stays null, which hasMoreElements and releaseResources both tolerate.
            exhausted = fillKeyRow(this.keys, this.keyPos, keyRow, this.tableDef,
              descending);

            this.cursor.setBtree(keyRow);
        }

        if (!exhausted) {
            this.rowIterator = (RowCursor) this.cursor.open();
        }
    }

    /**
     * Resets the cursor.
     *
     * @exception dbexcpException a problem has occurred
     */
    public void reset() throws dbexcpException {

        // Both flags are cleared first, so a scan that ended on a failed filter or a NULL key can
        // run again.
        this.exhausted = false;
        rowReady = false;

        // Populate the base btree key
        if (keys == null || keys.size() == 0)
            cursor.setBtree(null);
        else {

            // An existing keyRow is refilled in place; when it is first created here, it must also
            // be installed on the cursor.
            if (keyRow != null)
                keyRow.clear();
            else {

                keyRow = new BtreeKey();
                cursor.setBtree(keyRow);
            }

            exhausted = fillKeyRow(keys, keyPos, keyRow, tableDef, descending);
        }

        // A NULL key matches no rows, so nothing is opened
        if (!exhausted)
            rowIterator = (RowCursor) cursor.open();
    }

    /**
     * Must be implemented to find the next row in the sequence.
     *
     * @return <code>true</code> if there are more rows
     * @exception dbexcpException a problem has occurred
     */
    public boolean hasMoreElements() throws dbexcpException {

        // Move forward if necessary
        if (!rowReady && !exhausted && rowIterator.hasMoreElements()) {
            rowIterator.nextElement();

            // The scan ends at the first row that fails the filter
            rowReady = true;
            // rowReady stays true after a failing row, but exhausted hides that row and blocks any
            // further fetch.
            exhausted = !filter.allValid();
        }

        // Repeated calls without nextElement give the same answer and do not advance.
        return rowReady && !exhausted;
    }

    /**
     * Must be implemented in order to find the next row.
     *
     * @exception dbexcpException a problem has occurred
     */
    public Object nextElement() throws dbexcpException {

        // The result is not checked, so callers should call nextElement only after hasMoreElements
        // returned true.
        hasMoreElements();

        // Perform the result row fetch
        if (getResultSpec() != null && rowIndex >= 0)
            getResultSpec().processRow(cursor, rowIndex);

        rowReady = false;

        return null;
    }

    /**
     * Must be implemented in order to release storage resources
     * allocated to the enumeration.
     *
     * @exception dbexcpException a problem has occurred
     */
    public void releaseResources() throws dbexcpException {

       // The row iterator is released whenever one was opened; the cursor is closed only when it
       // is not temporary.
       if (rowIterator != null)
           rowIterator.releaseResources();

       if (cursor != null && !cursor.isTemporary())
           cursor.closeResources();
    }

    /**
     * Configures cursor for maximum read performance.
     *
     * @param readAhead configure for sequential scans
     */
    public void setReadAhead(boolean readAhead) {

        // Has no effect when no row iterator was opened, for example after a NULL key.
        if (rowIterator != null)
            rowIterator.setReadAhead(readAhead);
    }

    /**
     * Retrieves the result fetch specification.
     *
     * @return result specification
     */
    public Command getResultSpec() {

        return resultSpec;
    }

    /**
     * Retrieves the underlying cursor,
     *
     * @return SQL cursor
     */
    public RowHandle getCursor() {

        return cursor;
    }

    /**
     * Fills in the composite key row buffer
     *
     * @param keys The list of keys to fill in the row-buffer.
     * @param keyPos The key position that is not padded or trimmed.
     * @param keyRow The btree key spec to fill-in.
     * @param tableDef The table-definition for the cursor to table-scan.
     * @param descending Indicates that the table is descending-ordered.
     * @exception dbexcpException error occurred during evaluation.
     *
     * @return <code>true</code> if unable to find row, one of the key-column
     *             values is NULL.
     */
    public static boolean fillKeyRow(collxnVector keys, int keyPos,
      BtreeKey keyRow, IndexDef tableDef, boolean descending)
          throws dbexcpException {

        // Evaluate the propagated keys
        collxnIEnumerator e = keys.elements();
        Expression expr;
        boolean exhausted = false;
        ValueSource source;
        ByteStream data;
        // column indexes the index definition in keys order, so the first key must match column 0,
        // the second column 1, and so on.
        int column = 0;

        while(e.hasMoreElements()){

            expr = (Expression) e.nextElement();
            expr.evaluate();
            source = expr.getValue();

            // A non-constant NULL stops filling and returns true, and items already added remain
            // in keyRow. A constant NULL is added with its buffer as is.
            if (source.isNull()) {

                // A NULL key matches no rows unless it is a constant
                if (expr instanceof ConstantExpression)
                    keyRow.addItem(source.getBuffer());
                else {

                    exhausted = true;
                    break;
                }
            }
            else {

                // Extract the source buffer
                data = source.getBuffer();

                // Convert numerics on a descending table
                if (descending) {

                    // On a descending table, types 4, 5 and 9 are added as int, short and long, so
                    // those sources must be SqlDecimal values.
                    if (tableDef.getDataType(column) == 4)
                        keyRow.addInt(((SqlDecimal) source).toInt());
                    else if (tableDef.getDataType(column) == 5)
                        keyRow.addShort(((SqlDecimal) source).toShort());
                    else if (tableDef.getDataType(column) == 9)
                        keyRow.addLong(((SqlDecimal) source).toLong());
                    else {

                        // Decide how the key buffer is encoded
                        boolean nullable = false;
                        boolean collatable = false;

                        // Only columns with nullability 0 get special encoding. They are
                        // collatable with a locale collator and type 1, 12 or 40, and otherwise
                        // nullable.
                        if (tableDef.getColumnNullability(column) == 0) {

                            if (tableDef.getLocale() != null && Collator.getInstance(
                              tableDef.getLocale()) != null) {

                                switch (tableDef.getDataType(column)) {

                                    case 1:
                                    case 12:
                                    case 40:
                                        collatable = true;
                                }
                            }

                            if (!collatable)
                                nullable = true;
                        }

                        // Right-pad string with spaces if not the key
                        int type = tableDef.getDataType(column);

                        // Types 1 and 12 are padded or trimmed unless this is the keyPos column,
                        // which is used as given.
                        if (type == 1 || type == 12) {

                            if (column != keyPos) {

                                int length = tableDef.getTable().getColumn(
                                  tableDef.getColumnId(
                                  column)).getLength();
                                String value = data.decodeUtf8();
                                int size = value.length();

                                // Type 1 values already at the column length are left alone, while
                                // type 12 values are always examined.
                                if (type == 12 || size != length) {

                                    // Example: length 8 and the value "abc" give "abc" followed by
                                    // five spaces.
                                    if (size < length && (type == 1 ||
                                      (nullable && type == 12))) {

                                        ByteStream pad = data;
                                        value = ByteStream.padRight(value, length -
                                          size);
                                        data = new ByteStream(value);
                                        // The padded buffer is written back, so the evaluated
                                        // source now holds the padded string.
                                        source.setBuffer(data);
                                    }
                                    else {

                                        // Type 1 is trimmed down to the column length and type 12
                                        // loses every trailing space. Example: type 1, length 3,
                                        // "abc  " drops 2 spaces.
                                        if (type == 12)
                                            length = 0;

                                        // Trim spaces to the right
                                        StringBuffer text = new StringBuffer(value);
                                        int counter = 0;

                                        while (size > length && text.charAt(size -
                                          1) == 32) {

                                            --size;
                                            ++counter;
                                        }

                                        // Each trailing space is one UTF-8 byte, so the character
                                        // count equals the bytes cut from the buffer.
                                        if (counter > 0)
                                            data.setLength(data.getLength() - counter);
                                    }
                                }
                            }

                            // Punch the correct collation into the buffer
                            if (nullable) {

                                // resizedCopy(1) is used only for type 12 on an index in state 43;
                                // every other nullable buffer uses resizedCopy(0).
                                if (tableDef.getIndexState() == 43 &&
                                  type == 12)
                                    data = data.resizedCopy(1);
                                else data = data.resizedCopy(0);
                            }
                            else if (collatable) {
                                data = data.copy();
                                data.setReversed(true);
                            }
                        }
                        else if (nullable) {

                            // Other types skip padding but receive the same nullable or collatable
                            // encoding.
                            data = data.resizedCopy(0);
                        }
                        else if (collatable) {

                            data = data.copy();
                            data.setReversed(true);
                        }

                        keyRow.addItem(data);
                    }
                }
                else {

                    // Decide how the key buffer is encoded
                    boolean nullable = false;
                    boolean collatable = false;

                    // The ascending path repeats the descending rules but never converts numeric
                    // types, so every key goes in as a buffer.
                    if (tableDef.getColumnNullability(column) == 0) {

                        if (tableDef.getLocale() != null && Collator.getInstance(
                          tableDef.getLocale()) != null) {

                            switch (tableDef.getDataType(column)) {

                                case 1:
                                case 12:
                                case 40:
                                    collatable = true;
                            }
                        }

                        if (!collatable)
                            nullable = true;
                    }

                    // Right-pad string with spaces if not the key
                    int type = tableDef.getDataType(column);

                    if (type == 1 || type == 12) {

                        if (column != keyPos) {

                            int length = tableDef.getTable().getColumn(
                              tableDef.getColumnId(
                              column)).getLength();
                            String value = data.decodeUtf8();
                            int size = value.length();

                            if (type == 12 || size != length) {

                                if (size < length && (type == 1 ||
                                  (nullable && type == 12))) {

                                    ByteStream pad = data;
                                    value = ByteStream.padRight(value, length -
                                      size);
                                    data = new ByteStream(value);
                                    // Written back here as well, so the evaluated source holds the
                                    // padded string.
                                    source.setBuffer(data);
                                }
                                else {

                                    if (type == 12)
                                        length = 0;

                                    // Trim spaces to the right
                                    StringBuffer text = new StringBuffer(value);
                                    int counter = 0;

                                    while (size > length && text.charAt(size -
                                      1) == 32) {

                                        --size;
                                        ++counter;
                                    }

                                    if (counter > 0)
                                        data.setLength(data.getLength() - counter);
                                }
                            }
                        }

                        // Punch the correct collation into the buffer
                        if (nullable) {

                            if (tableDef.getIndexState() == 43 &&
                              type == 12)
                                data = data.resizedCopy(1);
                            else data = data.resizedCopy(0);
                        }
                        else if (collatable) {

                            data = data.copy();
                            data.setReversed(true);
                        }
                    }
                    else if (nullable) {

                        data = data.resizedCopy(0);
                    }
                    else if (collatable) {

                        data = data.copy();
                        data.setReversed(true);
                    }

                    keyRow.addItem(data);
                }
            }

            // column advances for every key, including constant NULLs, which keeps the keys
            // aligned with the index columns.
            ++column;
        }

        return exhausted;
    }
}
