package com.taldevex.command;

import com.taldevex.bexp.AndNode;
import com.taldevex.bexp.ComparisonNode;
import com.taldevex.bexp.CompoundNode;
import com.taldevex.bexp.ConditionNode;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.CompositeExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.ExpressionContainer;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.QueryScope;
import com.taldevex.ref.RowHandle;
import com.taldevex.tcheck.ClauseTracker;

/*
 * Holds the search conditions of a where clause.
 */
public class WhereClause implements ClauseTracker {

    /** Holds the search condition structure */
    private collxnVector items;

    public WhereClause() {
        items = new collxnVector();
    }

    /*
     * Add condition node which is based on the search condition BNF.
     *
     * @param ConditionNode
     */
    public void addItem(ConditionNode node) {
        items.addElement(node);
    }

    /*
     * Get a vector of ConditionNode under the search condition.
     *
     * @return collxnVector
     */
    public collxnVector getItems() {
        return items;
    }

    /*
     * Get an enumeration of ConditionNode under the search condition.
     *
     * @return collxnIEnumerator
     */
    public collxnIEnumerator elements() {
        return items.elements();
    }

    /*
     * Get the count of ConditionNode under the search condition.
     *
     * @return int
     */
    public int count() {
        return items.size();
    }

    /*
     * Get an enumeration of ConditionNode under the search condition.
     *
     * @return collxnIEnumerator
     */
    public collxnIEnumerator iterator() {
        return elements();
    }

    /**
     * Evaluates the second operand of each condition.
     *
     * @return true if any of them evaluates to null, otherwise false
     */    
    public boolean hasTrueCondition() throws dbexcpException {
        // This returns true as soon as the second operand of any condition evaluates to null;
        // every item must be a comparison node.
        boolean hasTrue = false;
        collxnIEnumerator cit = items.elements();
        CompositeExpression cn;

        while (cit.hasMoreElements()) {
            cn = (ComparisonNode)cit.nextElement();
            cn.getOperand(1).evaluate();
            if (cn.getOperand(1).getValue().isNull()) {
                hasTrue = true;
                break;
            }
        } 
        return hasTrue;     
    }

    /**
     * Returns a vector of column expressions from the search condition.
     *
     * @return a vector of column expressions found in the item list
     */    
    public collxnVector getColumnReferences() throws dbexcpException {
        // Column references are gathered into a new vector on each call.
        return collectColumnRefs(items.elements(), new collxnVector());
    }

    /**
     * Evaluates every condition.
     *
     * @return true if no condition evaluates to null or false
     */
    public final boolean allValid() throws dbexcpException {
        collxnIEnumerator items2 = items.elements();
        Expression node;
        BooleanValue bv;
        while (items2.hasMoreElements()) {
            node = (Expression)items2.nextElement();
            node.evaluate();
            bv = (BooleanValue) node.getValue();
            // An unknown result counts as failure just as false does; an empty clause is valid.
            if ((bv.isNull()) || (!bv.isTrue()))
                return false;
        }

        return true; 
    }

    /**
     * Binds the collection of column entries to the tables uses.
     * 
     * @param columnElements collection of column entries bound 
     *                       to column expressions.
     * @param currentScope query scoping context.
     *
     * @return true if columns were bound to the first table of the scope
     */
    public boolean bindColumns(collxnIEnumerator columnElements, 
            QueryScope currentScope) throws dbexcpException {

        // Only the first table of the scope is compared, so columns qualified with any other name
        // do not bind here.
        String firstName =
            ((RowHandle)currentScope.tableRefs().
            nextElement()).getNameToken().getStringValue();

        collxnIEnumerator items2;
        WhereClause cclause = currentScope.getWhereClause();

        ConditionNode node;
        ColumnExpression object;
        parseToken table;
        boolean match = false;
        boolean matched = false;

        items2 = columnElements; // Start enumeration with the column elements
        while (items2.hasMoreElements()) {
           node = (ConditionNode)items2.nextElement();  

           // Initial non-match shortcircuit
           match = false;

           for (int i = 0; i < node.getOperandCount(); i++) {

               if (!(node.getOperand(i) instanceof ColumnExpression))
                   continue;

               object = (ColumnExpression)node.getOperand(i);
               table = object.getQualifier();

               // A column with no qualifier raises 15003 with its name and position.
               if (table == null) {
                   table = object.getNameToken();
                   String[] params =
                       new String[]{table.getStringValue(),
                           table.getPosition() + ""};
                   throw new dbexcpException(15003, params);
               }

               // Once a column of this node matched, every further
               // column of the node must match as well.
               if (firstName.equalsIgnoreCase(table.getStringValue())) {
                   currentScope.getColumnBinder().bind(object);
                   match = true;
                   matched = true;
               } else if (match) {
                   String[] params =
                       new String[]{table.getStringValue(),
                           table.getPosition() + ""};
                   throw new dbexcpException(15006, params);
               }
           }
           // Process both sides of a compound condition
           if ((!match) && (node instanceof CompoundNode)) {

               collxnVector tmp = new collxnVector();
               tmp.addElement(node.getOperand(0));
               tmp.addElement(node.getOperand(1));
               if (bindColumns(tmp.elements(), currentScope)) {
                   match = true;
                   matched = true;
                   // Operand 1 is removed before operand 0, which is the reverse of the order they
                   // were added in.
                   cclause.conditions().removeElement(tmp.
                       elementAt(1));
                   cclause.conditions().removeElement(tmp.
                       elementAt(0));
               }
           }

           if (match)
               cclause.addCondition(node);
        }

        return matched;
    }

    /**
     * Constructs a conjunctive where clause from the given condition node.
     *
     * @param node condition node acting as a base foundation
     */
    public void addCondition(ConditionNode node)
        throws dbexcpException {

        items.addElement(node);

        Object item;
        boolean removedPriorEntry = false;
        // The scan restarts after each split because the vector changes while it is enumerated;
        // nested ANDs keep splitting until only non-AND items remain.
        do {
            removedPriorEntry = false;
            collxnIEnumerator items2 = items.elements();
            while (items2.hasMoreElements()) {
                item = items2.nextElement();
                if (item instanceof AndNode) {
                    // Split the conditions into separate parts
                    removedPriorEntry = true;
                    items.addElement(((AndNode)item).getOperand(0));
                    items.addElement(((AndNode)item).getOperand(1));
                    items.removeElement(item);
                    break;
                }
            }
        } while (removedPriorEntry);
    }

    // Traverse the where clause.
    private collxnVector collectColumnRefs(
            collxnIEnumerator condElements,
            collxnVector columnElements)
            throws dbexcpException {

        collxnIEnumerator items2;

        ExpressionContainer node;
        items2 = condElements;

        while (items2.hasMoreElements()) {
            node = (ConditionNode)items2.nextElement();
            // Only the first column operand of a node is collected; a compound node is searched
            // only when neither operand is a column.
            if (node.getOperand(0) instanceof 
                    ColumnExpression) {
                columnElements.addElement(node.getOperand(0));
                continue;
            } else if (node.getOperand(1) instanceof
                    ColumnExpression) {
                columnElements.addElement(node.getOperand(1));
                continue;
            }

            if (node instanceof CompoundNode) {
                collxnVector tmp = new collxnVector();
                tmp.addElement(node.getOperand(0));
                tmp.addElement(node.getOperand(1));
                collectColumnRefs(tmp.
                    elements(), columnElements);
            }
        }

        return columnElements;
    }

    private collxnVector conditions() {
        return items;
    }

}
