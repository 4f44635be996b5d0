package com.taldevex.set;

import com.taldevex.bexp.ConditionItem;
import com.taldevex.bexp.LikeOperator;
import com.taldevex.cast.AssignmentCast;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.command.WhereClause;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDef;
import com.taldevex.exp.Expression;
import com.taldevex.exp.LiteralExpression;
import com.taldevex.optmzr.JoinEntry;
import com.taldevex.ref.RowHandle;
import com.taldevex.table.ColumnMap;

/**
 * The <code>KeyedRow</code> class is a wrapper that allows
 * a cursor to be iterated by key through a
 * <code>ResettableCursor</code>.
 */

public class KeyedRow implements RowSet, CursorControl {

    // Attributes
    private collxnVector conditions = null;
    private IndexDef tableDef = null;
    private RowHandle cursor = null;
    private WhereClause whereClause = null;
    private WhereClause havingClause = null;
    /**
     * Index of the condition that the LIKE prefix replaces. open removes that element from
     * conditions and from the HAVING items.
     */
    private int position;
    private JoinEntry planNode = null;
    private Command resultSpec = null;
    /**
     * Passed to ResettableCursor as rowIndex; a negative value stops rows from being sent to
     * resultSpec.
     */
    private int limit = 0;

    private ResettableCursor iterator = null;

    /**
     * To create a KeyedRow we need a table cursor and the search clauses.
     *
     * @param cursor The cursor to iterate on.
     * @param whereClause The WHERE clause for the search.
     * @param havingClause The HAVING clause for the search.
     *
     * @exception dbexcpException unable to open row collection
     */
    public KeyedRow(RowHandle cursor, WhereClause whereClause,
      WhereClause havingClause, collxnVector conditions, int position,
      IndexDef tableDef, JoinEntry planNode) throws dbexcpException {

        this.cursor = cursor;
        this.whereClause = whereClause;
        this.havingClause = havingClause;
        this.conditions = conditions;
        this.position = position;
        this.tableDef = tableDef;
        this.planNode = planNode;

        collxnIEnumerator list;
        boolean keyed = true;
        int columnCount = 0;

        // keyed stays true only when every WHERE and HAVING element is a ConditionItem;
        // columnCount counts the WHERE conditions.
        list = whereClause.elements();

        while (list.hasMoreElements()) {

            if (list.nextElement() instanceof ConditionItem)
                columnCount++;
            else {

                keyed = false;
                break;
            }
        }

        if (keyed) {

            list = havingClause.elements();

            while (list.hasMoreElements()) {

                if (!(list.nextElement() instanceof ConditionItem)) {

                    keyed = false;
                    break;
                }
            }
        }

        // Every column of a keyed index is matched by a condition
        if (keyed) {

            // forUpdate is set only for a full match on a keyed index and is never cleared here.
            if (columnCount == this.tableDef.getColumnCount()) {

                if (this.tableDef.isKeyed()) {
                    this.cursor.forUpdate = true;
                }
            }
        }
    }

    /**
     * Opens a <code>collxnIEnumerator</code> for iterating through
     * the elements of the collection.
     *
     * @return an iterator for the row set
     * @exception dbexcpException an error occurred
     */
    public collxnIEnumerator open() throws dbexcpException {

        // Add the LIKE source and destroy the LIKE criterion
        if (planNode != null) {

            // Destroy the position, if any
            if (position < conditions.size())
                conditions.removeElementAt(position);

            // Both removals are guarded by size, so an out-of-range position removes nothing.
            if (position < havingClause.getItems().size())
                havingClause.getItems().removeElementAt(position);

            String text = "";
            int counter = 0;
            boolean partial = false;

            // Use the escape character found in the template
            LikeOperator source = (LikeOperator) planNode.getPath().getPathItem();
            char escape = source.getEscapeChar();

            // The first expression is the operative one
            Expression expr = planNode.getCondition();
            expr.evaluate();
            String input = ((AssignmentCast) expr).getValue().toString();
            int size = input.length();
            char value, last = ' ';
            char other = 32;

            // Copy the characters before the first unescaped wildcard
            for ( ; counter < size; counter++) {
                value = input.charAt(counter);

                // A character preceded by the escape character is always kept, and an unescaped
                // escape character is dropped. Example: with escape '\', "ab\_c%" copies "ab_c"
                // and stops at '%'.
                if (last == escape || value != '%' && value != '_') {
                    if (value != escape || last == escape)
                        text += value;
                }
                else break;

                last = value;
            }

            // The pattern is partial when scanning stopped before the last character. Example:
            // "ab%cd" stops at 2 of 5 and is partial; "abc%" stops at its last character and is
            // not.
            if (counter < (size - 1))
                partial = true;

            // Append a LIKE pattern if the string is not empty
            if (counter != 0) {

                // Accommodate the exact match scenario
                LiteralExpression child = new LiteralExpression(new StringValue(text));

                // The literal prefix becomes the last key condition.
                conditions.addElement(child);

                // Append a new condition to the HAVING clause
                if (!partial)
                    havingClause.addItem(planNode.getPath().getPathItem());
                else {

                    // Append a new search pattern
                    child = new LiteralExpression(new StringValue(text +
                      '%'));

                    // Construct a new LIKE predicate
                    LikeOperator like = new LikeOperator();
                    // The new predicate keeps the original escape expression and left operand,
                    // with the prefix plus '%' as its pattern.
                    like.setEscapeExpr(source.getEscapeExpr());
                    like.addChild(source.childAt(0));
                    like.addChild(child);
                    like.addChild(new BooleanValue());

                    havingClause.addItem(like);
                }
            }
        }

        // Reset the existing iterator unless a new one is required
        if (iterator == null || planNode != null)
            iterator = new ResettableCursor(cursor, whereClause, havingClause,
              conditions, position, tableDef, resultSpec, limit);
        else iterator.reset();

        // With a plan node, each open rewrites the clauses again and builds a fresh
        // ResettableCursor; otherwise the first cursor is reset and returned.
        return iterator;
    }

    /**
     * Determines if the HAVING clause has a true condition.
     *
     * @return <code>true</code> if a key match
     */
    public boolean isComplete() throws dbexcpException {
    
        return havingClause.hasTrueCondition();
    }

    /**
     * Prevents access to rows while the lock is in place.
     */
    public void lock() {

        cursor.lock();
    }

    /**
     * Releases the lock, allowing access to the table rows.
     */
    public void unlock() {

        cursor.unlock();
    }

    /**
     * Sets the command that receives the result rows.
     *
     * @param resultSpec the result specification
     */
    public void setResultSpec(Command resultSpec) {

        this.resultSpec = resultSpec;
    }

    /**
     * Sets the row index passed to the result specification.
     *
     * @param limit the row index
     */
    public void setLimit(int limit) {

        this.limit = limit;
    }

    /**
     * Describes the output with a copy of the cursor's row set.
     *
     * @return output column descriptions
     * @exception dbexcpException a problem has occurred
     */
    public ColumnMap getRowDesc() throws dbexcpException {

        return cursor.cloneRowSet();
    }

    public ColumnMap getCursorDesc() {

        // Returns the cursor's row set itself, where getRowDesc asks the cursor for a clone.
        return cursor.getRowSet();
    }
}
