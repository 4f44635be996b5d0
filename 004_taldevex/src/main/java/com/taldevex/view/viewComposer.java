package com.taldevex.view;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDML;
import com.taldevex.command.commandInsertUpdate;
import com.taldevex.command.commandInterface;
import com.taldevex.command.commandWhere;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defCheckConstraint;
import com.taldevex.def.defColumn;
import com.taldevex.def.defTable;
import com.taldevex.def.defView;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expOperator;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpBase;
import com.taldevex.qexp.qexpGroupBy;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpJoinCondition;
import com.taldevex.qexp.qexpOrderBy;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.ref.refCheckConstraint;
import com.taldevex.ref.refTable;
import com.taldevex.ref.refTableTemp;
import com.taldevex.select.selectCommand;
import com.taldevex.select.selectDefiner;
import com.taldevex.select.selectParser;
import com.taldevex.session.sessionManager;

/** 
 * A utility class that composes composable views into the referencing
 * query block, or sets up temp tables for views that are not composable.
 */
public class viewComposer {

    private compileContext m_CompileContext;
    /**
     * Parallel to m_ComposableViewQueryBlocks: entry i of one vector belongs to entry i of the
     * other. getViewQueryBlock relies on this pairing.
     */
    private collxnVector m_ComposableViewRefs = new collxnVector();
    private collxnVector m_ComposableViewQueryBlocks = new collxnVector();
    /**
     * Set by viewParseAndDefine and overwritten on every processView call, so these two fields
     * describe only the view processed last.
     */
    private qexpQueryTop m_CurrentViewQueryTop = null;
    private qexpQueryBlock m_CurrentViewFirstQueryBlock = null;

    public viewComposer(compileContext ccContext) {
        m_CompileContext = ccContext;
    }

    /**
     * Returns the live vector, so callers see views added later.
     */
    public collxnVector getComposableViewRefs() {
        return m_ComposableViewRefs;
    }

    //------------------------------------------------------
    // processView 
    //
    // If there is a composable view then its ref table 
    // is added to a collxnVector. Otherwise a temp table
    // is set up to cache the view in memory.
    //------------------------------------------------------
    public refTable processView(refTable refView, defTable defView,
                                boolean cascadedCheckFlag, refTable refTargetTable) 
        throws dbexcpException {

        // Starts from the inherited cascaded flag. A view that is the DML target and has check
        // option "C" also turns it on for its own definition.
        boolean checkOptionFlag = cascadedCheckFlag;
        boolean isDML = false;
        commandInterface cmd = m_CompileContext.getCommand();
        int cmdId = cmd.getCommandId();

        refTable refTempInsertView = null;

        // Deal with CHECK OPTION on updateable views
        if (cmdId == commandConstants.INSERT ||
            cmdId == commandConstants.UPDATE ||
            cmdId == commandConstants.DELETE) {
            // Compared by identity. Only the exact reference that is the DML target gets the
            // updateability and check option rules. Other references to views in the statement
            // skip them.
            if (refView == ((commandDML)cmd).getTable()) {
                isDML = true;
                if (defView.getDefView().getIsUpdateable() == false)
                    throw new dbexcpException(dbexcpException.dbexcpViewNotUpdateable); // not an updateable view
                if (cascadedCheckFlag)
                    refView.setCascadedCheckOption(true);
                if (defView.getDefView().getCheckOption().equals("C"))
                    checkOptionFlag = true;
            }
        }

        // Parse and define the view query block.
        viewParseAndDefine(defView, checkOptionFlag, refTargetTable);
        
        // Only the outermost target view (no refTargetTable yet) returns the first table of its
        // first query block. In every other case the method returns null.
        if (isDML && refTargetTable == null) {
            // The view is the target table of the DML command: return
            // the first table of the view's query block.
            refTempInsertView = (refTable) m_CurrentViewFirstQueryBlock.getTableVector().firstElement();
        }

		// Decide if the view is composable
        if (viewIsComposable(refView)) {
            // View is composable. Add the queryBlocks to collxn and keep
            // working. we will use the tables and select expression at the
            // end of select parsing.
            m_ComposableViewRefs.addElement(refView);
            // Added at the same position as refView, which keeps the two vectors paired.
            m_ComposableViewQueryBlocks.addElement(m_CurrentViewFirstQueryBlock);
        }
        else {
            // View is not composable. Set up a tempTable.
            viewSetUpTempTable(refView, defView);
        }

        return refTempInsertView;
    }


    //---------------------------------------------------------
    // viewComposeSelect
    //
    // We have to adjust the query block to take care of
    // composable view.
    //---------------------------------------------------------
    public void viewComposeSelect() throws dbexcpException {

        // Everything goes up into the last query block for the select.
        qexpQueryBlock qbLast = m_CompileContext.getCurrentQueryBlock();
        // Counts the inserted join conditions so that all view conditions go in front of the
        // original ones and keep their own order. Example: original [J1], view A gives [a1, a2],
        // view B gives [b1], result [a1, a2, b1, J1].
        int joinCount = 0;
        
        // The join conditions of the composable view query blocks are
        // inserted at the front of these.
        collxnVector vecLastJoin = qbLast.getJoinConditions();
        
        // replace view targets with base tables
        replaceViewRefTables(qbLast);
        
        //fix up to the select clause to use the view definition
        //use the definitions rather than reference to the view column
        viewComposeSelectClauses(qbLast);

        collxnIEnumerator ieQueryBlock = m_ComposableViewQueryBlocks.elements();
        // Each composable view's WHERE terms, subqueries and nested views are appended to the last
        // query block, so the single merged block carries them all.
        while (ieQueryBlock.hasMoreElements()) {
            qexpQueryBlock qb = (qexpQueryBlock)ieQueryBlock.nextElement();

            // WhereClause
            addFromEnumToCollxn(qb.getWhereClause().elements(), qbLast.getWhereClause().getExpressionVector());
          
            //Join conditions - have to insert them at the front
            collxnIEnumerator ieJoinCondition = qb.getJoinConditionEnum();
            while (ieJoinCondition.hasMoreElements()) {
                vecLastJoin.insertElementAt(ieJoinCondition.nextElement(), joinCount++);
            }
          
            // SubQueries
            addFromEnumToCollxn(qb.getSubQueryElements(), qbLast.getSubQueryVector());
          
            // add the views
            addFromEnumToCollxn(qb.getViewElements(), qbLast.getViewVector());

        }

        // An UPDATE or DELETE through a view changes the view's table, and an UPDATE sets the
        // columns the view's columns stand for.
        commandInterface cmd = m_CompileContext.getCommand();
        if ((cmd.getCommandId() == commandConstants.UPDATE ||
             cmd.getCommandId() == commandConstants.DELETE) &&
            qbLast == ((commandDML)cmd).getQueryExp()) {
            qexpQueryBlock qbView = getViewQueryBlock(((commandDML)cmd).getTable());
            if (qbView != null) {
                if (cmd instanceof commandInsertUpdate) {
                    viewComposeCollxnVector(((commandInsertUpdate)cmd).getColumnList());
                    viewComposeCollxnVector(((qexpBase)((commandInsertUpdate)cmd).getValues()).getExpressionVector());
                    addViewCheckOption((commandInsertUpdate)cmd, ((commandDML)cmd).getTable(),
                                       (refTable)qbView.getTableVector().firstElement());
                }
                ((commandDML)cmd).setTable((refTable)qbView.getTableVector().firstElement());
            }
        }
          
    }

    //------------------------------------------------------
    // redoViewTablesRefTables
    //------------------------------------------------------
    public boolean redoViewTablesRefTables() {
        return false;
    }

    /**
     * An INSERT through a view inserts into the view's table: the view's columns become the
     * columns they stand for.
     */
    public void viewComposeInsert() throws dbexcpException {
        
        commandInsertUpdate cmd = (commandInsertUpdate)m_CompileContext.getCommand();
        qexpQueryBlock qbView = getViewQueryBlock(cmd.getTable());
        if (qbView != null) {
            collxnVector columns = cmd.getColumnList();
            viewComposeCollxnVector(columns);
            refTable table = (refTable)qbView.getTableVector().firstElement();
            replaceViewRefTables(m_CompileContext.getDefArea().getTableRefVector());
            addViewCheckOption(cmd, cmd.getTable(), table);
            cmd.setTable(table);

            // The table's columns the view leaves out are added, as for an INSERT that names
            // only some of the columns.
            collxnIEnumerator defColumns = table.getTableDef().getColumnDefVector().elements();
            while (defColumns.hasMoreElements()) {
                defColumn column = (defColumn)defColumns.nextElement();
                boolean found = false;
                for (int cor = 0; cor < columns.size() && !found; cor++)
                    found = ((expColumn)columns.elementAt(cor)).getColumnRef().getRefDefColumn() == column;
                if (!found) {
                    expColumn exp = new expColumn(column.getColumnName());
                    exp.setDefAndTabRef(column, table);
                    m_CompileContext.getDefArea().addColumnExpression(exp);
                }
            }
        }
        return;
    } 

    public void viewComposeUpdate() {
    }

    public void viewComposeDelete() {
    }




//------------------- Private Methods  ---------------------


    //-----------------------------------------------------
    // addViewCheckOption
    //
    // WITH CHECK OPTION: the search condition of the target view is
    // checked on each row the INSERT or UPDATE writes to the view's
    // table, as a check constraint named after the view; CASCADED
    // (the default) also checks the views the view reads from.
    //-----------------------------------------------------
    private void addViewCheckOption(commandInsertUpdate cmd, refTable refView, refTable table)
        throws dbexcpException {

        defView view = refView.getTableDef().getDefView();
        if (view.getCheckOption().equals("N") && !refView.getCascadedCheckOption())
            return;

        compileContext cc = new compileContext(view.getViewText());
        cc.setCommand(new selectCommand());
        selectParser sp = new selectParser();
        sp.setCompileContext(cc);
        sp.setQexpParser(sp);
        int count = sp.parseQueryBlockUnion().getQueryBlockAt(0).getWhereClause().getExpressionCount();

        // The view is defined anew, the views it reads from composed into it: its own terms
        // come first, theirs after them, all on the table; LOCAL keeps only its own.
        viewParseAndDefine(refView.getTableDef(), false, null);
        qexpQueryBlock qb = m_CurrentViewFirstQueryBlock;
        collxnVector terms = qb.getWhereClause().getExpressionVector();
        while (view.getCheckOption().equals("L") && terms.size() > count)
            terms.removeElementAt(count);

        // The condition's columns are the table's; an UPDATE checks the new values of the
        // columns it sets.
        collxnVector columnVector = new collxnVector();
        for (int cor = 0; cor < terms.size(); cor++)
            expOperator.scanExprScalarsAndAggs((expInterface)terms.elementAt(cor), columnVector, null,
                                               columnVector, false, new collxnVector(), null);
        collxnIEnumerator columns = columnVector.elements();
        while (columns.hasMoreElements()) {
            expColumn column = (expColumn)columns.nextElement();
            defColumn def = column.getColumnRef().getRefDefColumn();
            column.setDefAndTabRef(def, table);
            table.getRow().addField(column.getColumnRef().getColumnId());
            if (cmd.getCommandId() == commandConstants.UPDATE) {
                collxnIEnumerator set = cmd.getColumnList().elements();
                while (set.hasMoreElements())
                    if (((expColumn)set.nextElement()).getColumnRef().getRefDefColumn() == def)
                        column.setUpdateValueFlag(true);
            }
        }

        defCheckConstraint check = new defCheckConstraint();
        check.setConstraintName(refView.getTableDef().getTableName().getTableName());
        ((qexpBase)cmd.getQueryExp()).addCheckConstraint(new refCheckConstraint(check, qb.getWhereClause()));
    }


    //-----------------------------------------------------
    // viewParseAndDefine
    //-----------------------------------------------------
    private void viewParseAndDefine(defTable defView, boolean checkOptionFlag, refTable refTargetTable) 
        throws dbexcpException {

        //create a new compileContext for the view query block
        String viewExpression = defView.getDefView().getViewText();

        compileContext compileContextInView;
        // The view gets its own compile context built from its stored text, so parsing it does not
        // disturb the context of the referencing statement.
        compileContextInView = new compileContext(viewExpression);
        selectCommand cmd = new selectCommand();
        compileContextInView.setCommand(cmd);
        selectParser sp = new selectParser();
        sp.setCompileContext(compileContextInView);

        //set the QexpParser
        sp.setQexpParser(sp);

        // Unqualified names in the view text are looked up first in the view's own schema, as
        // when it was created, not only in the reader's path; the path is put back afterwards.
        collxnVector path = sessionManager.getSessionManager().getCurrentSession().getCurrentPath();
        path.insertElementAt(defView.getTableName().getSchemaName().getStringValue(), 0);
        try {

        // Parse the view query block
        m_CurrentViewQueryTop = sp.parseQueryBlockUnion();
        cmd.setQueryTop(m_CurrentViewQueryTop);
        // Only block 0 is kept. viewIsComposable rejects views with more than one block, so a
        // composed view is always exactly this block.
        m_CurrentViewFirstQueryBlock = m_CurrentViewQueryTop.getQueryBlockAt(0);


        //create definer for the view
        selectDefiner selectDef = new selectDefiner();
        // The definer is told it is defining a view and receives the effective check option and
        // the DML target.
        selectDef.setDefiningView(true);
        selectDef.setCascadedCheckOption(checkOptionFlag);
        selectDef.setRefTargetTable(refTargetTable);
        selectDef.defineQueryBlockUnion(compileContextInView, m_CurrentViewQueryTop);

        } finally {
            path.removeElementAt(0);
        }
    }


    
    //-------------------------------------------------------
    // viewIsComposable
    //-------------------------------------------------------
    private boolean viewIsComposable(refTable refView) {

        // A view with several blocks, DISTINCT or GROUP BY cannot be merged into one outer block,
        // so it goes to a temp table instead.
        if (m_CurrentViewQueryTop.getQueryBlockCount() > 1)
            return false;
        qexpQueryBlock qbViewFirst = m_CurrentViewFirstQueryBlock;
        if (m_CurrentViewFirstQueryBlock.getDistinct())
            return false;
        if (m_CurrentViewFirstQueryBlock.getGroupBy() != null)
            return false;
        // For a null-instantiated reference, the view is merged only if it has one table and no
        // WHERE terms. viewComposeSelect would append those terms to the outer WHERE clause.
        if (refView.isNullInstantiatedTable() == true &&
            (m_CurrentViewFirstQueryBlock.getTableVector().size() > 1 ||
             m_CurrentViewFirstQueryBlock.getWhereClause().getExpressionCount() > 0))
           return false;
        
        return true;
    }

    //--------------------------------------------------------
    // replaceViewRefTables
    // 
    // Goes through the current query block and replaces the
    // refTables that represent composable views with the
    // tables of the view query block.
    //--------------------------------------------------------
    private void replaceViewRefTables(qexpQueryBlock qbLast)
        throws dbexcpException {

        // References in the defArea table ref vector
        replaceViewRefTables(qbLast.getDefArea().getTableRefVector());

        // Replace the References in the tables list
        replaceViewRefTables(qbLast.getTableVector());

        // Outer joins
        collxnIEnumerator ie = qbLast.getJoinConditionEnum();

        while (ie.hasMoreElements()) {
            qexpJoinCondition join = (qexpJoinCondition)ie.nextElement();
            replaceViewRefTables(join.getLeftTables());
            refTable refJoin = join.getRightTable();
            // Only right tables that are views not already replaced by temp tables are expanded.
            if (refJoin.getTableDef().getDefView() != null && refJoin.isTempTable() == false) {
                collxnVector cv = new collxnVector();
                cv.addElement(refJoin);
                replaceViewRefTables(cv);
                // A view that expands to several tables cannot remain a single right table, so the
                // slot is set to null.
                if (cv.size() > 1) {
                    // Null out right-hand join so if we have an error it
                    // does not have to be dealt with when closing.
                    join.setRightTable(null);
                }
                else {
                    join.setRightTable((refTable)cv.elementAt(0));
                }
            }
        }

    }

    private void replaceViewRefTables(collxnVector cv) 
        throws dbexcpException {

        int cor = 0;

        // cv can grow inside the loop, so size() is read again on every pass.
        for (cor = 0; cor < cv.size(); cor++) {
            refTable refView = (refTable)cv.elementAt(cor);
            qexpQueryBlock qbView = getViewQueryBlock(refView);
            if (qbView != null) {
                // We have a composable view. Need to replace all the
                // tables and the corresp. position of the vector. 
                int curCor = cor;
                // Example: [T0, V, T2], where V has tables [A, B], becomes [T0, A, B, T2]. A takes
                // V's slot, so positions before it stay valid, and only A inherits V's
                // null-instantiated flag. B is inserted after A. cor then moves past B, so the
                // inserted tables are not scanned again.
                collxnIEnumerator ie = qbView.tables();

                // replace the table with in the table list with a new refTable                
                while (ie.hasMoreElements()) {
                    refTable ref = (refTable)ie.nextElement();
                    if (curCor == cor) {
                        // We want to replace the current element
                        // so that the correlation pointers still work.

                        // Was this refTable a null instantiated table.
                        // Then set the flag.
                        if (refView.isNullInstantiatedTable() == true)
                            ref.setNullInstantiatedFlag(true);
                        cv.setElementAt(ref, curCor++);
                    }
                    else 
                        // We needed an extra sub for the view!
                        cv.insertElementAt(ref, curCor++);
                }

                // Set the current cor
                cor = curCor-1;

            }

        }

    }
    

    //-------------------------------------------------------------------
    // getViewQueryBlock
    //
    // Returns the single query block corresp. to the ref table or null
    // if there is not one.
    //-------------------------------------------------------------------
    private qexpQueryBlock getViewQueryBlock(refTable refView) {

        qexpQueryBlock qb = null;

        // Only views that are not set up as temp tables can be composable.
        if (refView.getTableDef().getDefView() != null 
            && refView.isTempTable() == false) {

            // Go down the refviews list because they match up to the 
            // view block list. They have to be composable in order to
            // have been put there.
            int cor;
            // Linear search by reference identity, not by name. Two references to the same view
            // are separate entries, and the first match wins.
            for (cor = 0; cor < m_ComposableViewRefs.size(); cor++) {

                if (refView == (refTable)m_ComposableViewRefs.elementAt(cor)) {
                    // We got one. Return the view query block.
                    qb = (qexpQueryBlock)m_ComposableViewQueryBlocks.elementAt(cor);
                    break;
                }
                
            }
        }
       

        return qb;
    }


    //-----------------------------------------------------------------------
    // addFromEnumToCollxn
    //-----------------------------------------------------------------------
    private void addFromEnumToCollxn(collxnIEnumerator ieFrom, collxnVector cvTo) 
        throws dbexcpException{

        // Appends at the end in enumeration order. Duplicates are not checked.
        while (ieFrom.hasMoreElements()) {
            cvTo.addElement(ieFrom.nextElement());
        }

    }

    //---------------------------------------------------------------------
    // viewComposeSelectClauses
    //---------------------------------------------------------------------
    private void viewComposeSelectClauses(qexpQueryBlock qbLast) 
        throws dbexcpException{

        //expressionVector
        viewComposeCollxnVector(qbLast.getExpressionVector());

        // WhereClause
        viewComposeCollxnVector(qbLast.getWhereClause().getExpressionVector());
          
        //Join conditions 
        collxnIEnumerator ieJoinCondition = qbLast.getJoinConditionEnum();
        while (ieJoinCondition.hasMoreElements()) {
            viewComposeCollxnVector(((qexpJoinCondition)ieJoinCondition.nextElement()).getExpressionVector());
        }
          

        // GroupBy clause and having clause
        qexpGroupBy groupBy = qbLast.getGroupBy();
        if (groupBy != null) {
            // The GROUP BY object itself is processed as a vector of expressions.
            viewComposeCollxnVector(qbLast.getGroupBy());
            commandWhere having = groupBy.getHavingClause();
            if (having != null)
                viewComposeCollxnVector(having.getExpressionVector());
        }

        // Order by clause
        qexpOrderBy orderBy = qbLast.getOrderBy();
        if (orderBy != null)
            viewComposeCollxnVector(orderBy.getOrderByExprs());


        // SubQueries
        collxnIEnumerator ie = qbLast.getSubQueryElements();
        // Recurses into subqueries, including every block of a union subquery, so view columns
        // referenced inside them are replaced too. Any entry that is not a query block must be a
        // qexpQueryTop, or the cast fails.
        while (ie.hasMoreElements()) {
            qexpInterface qb = (qexpInterface)ie.nextElement();
            if (qb instanceof qexpQueryBlock)
                viewComposeSelectClauses((qexpQueryBlock)qb);
            else {
                collxnIEnumerator qbUnion = ((qexpQueryTop)qb).getQueryBlockEnum();
                while (qbUnion.hasMoreElements())
                    viewComposeSelectClauses((qexpQueryBlock)((qexpInterface)qbUnion.nextElement()));
            }
        }

    }

    private void viewComposeCollxnVector(collxnVector cv) {

        // A top-level column has no parent operand slot, so it is replaced directly in the vector.
        // Any other expression is searched by viewComposeExpression.
        for (int cor=0; cor < cv.size(); cor++) {
            expInterface exp = (expInterface)cv.elementAt(cor);
            if (exp instanceof expColumn) {
                expInterface expView = checkIfViewColumn((expColumn)exp);
                if (expView != null) {
                    // Is a view column. Put in the view definition.
                    if (expView instanceof expColumn)
                        expView = ((expColumn)expView).copy();
                    parseToken corrToken = ((expColumn)exp).getCorrNameToken();
                    // The view's expression takes the name the outer query used: the correlation
                    // token if there is one, otherwise the column name.
                    if (corrToken == null)
                        corrToken = ((expColumn)exp).getColumnName();
                    ((expBase)expView).setCorrelationName(corrToken);
                    cv.setElementAt(expView, cor);
                }
            }
            else {
                // If not a view column expression, check the children.
                viewComposeExpression(exp, null, 0);
            }
        }

    }
        

    //------------------------------------------------------------
    // checkIfViewColumn
    //
    // Returns the column expression from the view definition
    // that corresponds to the expression column if it really is 
    // a view column. Otherwise it returns null.
    //------------------------------------------------------------
    private expInterface checkIfViewColumn(expColumn col) {

        expInterface exp = null;
        // A column with no table reference is never a view column, nor one not yet resolved
        // (an ORDER BY name of a select-list alias).
        refTable refTabl = (col.getColumnRef() == null) ? null : col.getColumnRef().getTableRef();
        if (refTabl != null) {
            qexpBase qb = getViewQueryBlock(refTabl);
            if (qb != null) {
                // Got one. Return the view column's expression.
                exp = (expInterface)qb.getExpressionVector().elementAt(col.getColumnId());
                // The flag is set on the result of copy(), so the expression held in the view's
                // select list is not the one flagged.
                if (col.getCorrelatedRefFlag() == true && exp instanceof expColumn) {
                  // This expression needs to take on the correlatedRef flag of the
                  // parent (views column).
                  exp = ((expColumn)exp).copy();
                  ((expColumn)exp).setCorrelatedRefFlag(true);
                }
            }
        }

        return exp;
    }

    //-------------------------------------------------------------
    // viewComposeExpression
    //
    // Check for view expressions. Replace with view definition if it
    // is one.
    //-------------------------------------------------------------
    private void viewComposeExpression(expInterface exp, expInterface expParent, int cor) {

        // A column is replaced through its parent's operand slot. With a null parent nothing is
        // replaced here, because viewComposeCollxnVector handles top-level columns.
        if (exp instanceof expColumn) {
            expInterface expView = checkIfViewColumn((expColumn)exp);
            if (expView != null) {
                // Column is a view column. Replace this reference with the 
                // corresponding one from the view definition.
                if (expParent instanceof expOperator)
                    ((expOperator)expParent).setOperand(cor, expView);
                else if (expParent instanceof expRoutine)
                    ((expRoutine)expParent).replaceOperand(cor, expView);
            }
        }
        else if (exp instanceof expOperator) {
            // Check children
            int parmCount = ((expOperator)exp).getNumberOfOperands();
            // Only operators and routines are descended into. Other expression kinds are not
            // searched, and a replacement is not searched again.
            for (int parm = 0; parm < parmCount; parm++) {
                expInterface expSub = ((expOperator)exp).getOperand(parm);
                viewComposeExpression(expSub, exp, parm);
            }
        }
        else if (exp instanceof expRoutine) {
            // Check children
            int parmCount = ((expRoutine)exp).getNumberOfOperands();
            for (int parm = 0; parm < parmCount; parm++) {
                expInterface expSub = ((expRoutine)exp).getOperand(parm);
                viewComposeExpression(expSub, exp, parm);
            }
        }

    }

    
    //--------------------------------------------------------------
    // viewSetUpTempTable
    //--------------------------------------------------------------
    private void viewSetUpTempTable(refTable refView, defTable defView)
        throws dbexcpException {

        // The temp table is attached to the query block that is current while the view reference
        // is processed.
        qexpQueryBlock qbCur = m_CompileContext.getCurrentQueryBlock();
        defArea defAr = qbCur.getDefArea();

        // Associate the view query block with the current query block
        qbCur.addView(m_CurrentViewQueryTop);

        // Create the temp table
        refTableTemp refTemp = new refTableTemp(refView, defView);
        // The temp table holds the view's whole query top, so union, DISTINCT and GROUP BY views
        // are evaluated as a whole.
        refTemp.setQueryTop(m_CurrentViewQueryTop);

        // Turn on the flag that we have a temp table
        refTemp.setTempTableFlag(true);

        // Take care of null instantiation information
        if (refView.isNullInstantiatedTable() == true)
            refTemp.setNullInstantiatedFlag(true);

        // Fix the reference correlation position pointers
        replaceWithRefTableTemp(refView, refTemp, defAr.getTableRefVector());

        // Map the correlation name to the temp table
        parseToken corrName = refView.getCorName();
        // Removed before adding, so the correlation name resolves only to the temp table.
        defAr.removeTabCorToTabRef(corrName);
        defAr.addTabCorToTabRef(corrName, (refTable)refTemp);

        // Replace the References in the tables list
        replaceWithRefTableTemp(refView, refTemp, qbCur.getTableVector());

        // Outer joins
        collxnIEnumerator ie = qbCur.getJoinConditionEnum();
        // Every place that held the view reference is redirected: the def area references, the
        // table vector, and the left and right sides of each join. A missed place would still
        // point at the view.
        while (ie.hasMoreElements()) {
            qexpJoinCondition join = (qexpJoinCondition)ie.nextElement();
            replaceWithRefTableTemp(refView, refTemp, join.getLeftTables());
            if (join.getRightTable() ==  refView)
                join.setRightTable(refTemp);
        }
        
    }

    //-----------------------------------------------------------------
    // replaceWithRefTableTemp
    //
    // Replaces occurrences of the view refTable with the
    // corresponding refTableTemp.
    //-----------------------------------------------------------------
    private void replaceWithRefTableTemp(refTable refView, refTable refTemp, collxnVector cv) {
        
        int cor = 0;
        Object obj = null;

        for (cor = 0; cor < cv.size(); cor++) {
            // Matches by identity and replaces every occurrence. The vector size does not change.
            if ((refTable)cv.elementAt(cor) == refView)
                cv.setElementAt(refTemp, cor);
        }

    }
}
