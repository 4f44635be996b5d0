/*
 * Adds row constraint checks, deferred constraint scheduling and trigger firing to parameterized
 * queries that change table rows. Each command holds a row handle, a row set and a list of
 * constraint definitions. The table accessor and column map come through the row handle, so
 * setRowRef must be called before getTableRef, getTableSpec or finish. Triggers run while the
 * transaction's trigger recursion count is raised, and a finally block lowers it again. Deferred
 * constraints are queued through one shared checker and later processed by checkDeferred for a
 * given transaction.
 */
package com.taldevex.command;

import com.taldevex.bexp.ConditionNode;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ConstraintSpec;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.exp.ColumnExpression2;
import com.taldevex.exp.Expression;
import com.taldevex.ref.ColumnDef;
import com.taldevex.ref.ConstraintDef;
import com.taldevex.ref.RowHandle;
import com.taldevex.ref.TriggerDef;
import com.taldevex.ri.RefKind;
import com.taldevex.set.GroupSpec;
import com.taldevex.set.KeyedRow;
import com.taldevex.set.RowSet;
import com.taldevex.setassign.SetAssignCommand;
import com.taldevex.syscat.ColumnMeta;
import com.taldevex.table.ColumnMap;
import com.taldevex.table.TableAccessor;
import com.taldevex.transxn.transxnBase;

/**
 * The ConstraintCommand class adds constraint checking and trigger
 * firing to a command.
 */


public abstract class ConstraintCommand extends ParameterizedQuery {

        /**
         * This is null until setRowRef is called. getTableRef, getTableSpec and finish all
         * dereference it.
         */
        private RowHandle rowRef = null;
        private RowSet set = null;
        /**
         * Constraints are kept in the order addConstraint is called. Nothing in this class removes
         * them.
         */
        private collxnVector constraints = new collxnVector();

	/**
	 * Because this field is static, every command queues deferred entries through the same
	 * checker, which is created on first need in checkSetConstraint.
	 */
	private static DeferredConstraintChecker checker;

        public void addConstraint(ConstraintDef cd){
                constraints.addElement(cd);
        }

        public RowSet getSet(){
                return set;
        }

        public collxnVector getConstraints(){
                return constraints;
        }

        public ColumnMap getTableRef() {
                return rowRef.getColumnMap();
        }

        public RowHandle getRowRef() {
                return rowRef;
        }

	public TableAccessor getTableSpec(){
                return rowRef.getTableAccessor();
        }


        /**
         * Releases the row handle. This requires that setRowRef was called first; otherwise rowRef
         * is null.
         */
        public void finish() throws dbexcpException {
                rowRef.release();
        }

        public void setSet(RowSet set){
                this.set = set;
        }

        public void setRowRef(RowHandle rowRef){
                this.rowRef = rowRef;
        }

	public void checkRowConstraint(RowHandle rowRef, TableAccessor spec,
                                byte row_op, transxnBase xact,
                                int checkWhen)
                                throws dbexcpException {

		// When applyRowOperation returns true, the handle is reset. In that branch the accessor's
		// marker is left unchanged.
		if(spec.applyRowOperation(row_op, xact))
		{
                	// If the transaction has a log switch for this table id, the call can continue
                	// only when checkWhen equals 2. Any other value raises error 25417.
                	if( xact.getTableLogSwitch(spec.getTableId()) != null )
                	{
				if(checkWhen != 2)
					throw new dbexcpException(25417);

                                // With checkWhen equal to 2, operation 5 is also applied before
                                // the handle is reset below.
                                spec.applyRowOperation((byte) 5, xact);
			}
                         rowRef.reset(false);
		}
		else
		{
			// When the operation was not applied, the accessor's current operation decides the
			// outcome. Operation 5 resets the handle; any other value copies the record's marker
			// into the accessor.
			if(spec.getRowOperation() == 5)
			{
				rowRef.reset(false);
			}
			else
			{
				spec.setMarker(rowRef.getRecord().getMarker());
			}
		}
        }


	/**
	 * A fresh checker is built from the given transaction and abort flag, and it processes that
	 * transaction's deferred entries. A null transaction makes this a no-op.
	 */
	public static void checkDeferred(transxnBase xact, boolean is_abort)
		throws dbexcpException {

		if (xact==null)
			return;
                DeferredConstraintChecker dcc = new DeferredConstraintChecker(xact, is_abort);
		dcc.processDcEntries();
	}

        /**
         * For each trigger in the enumeration, runs it only if its columns match updatedCols (a
         * null updatedCols matches every trigger) and its condition holds. Each of its statements
         * is then executed and finished in order. The method returns at once when triggers are
         * disabled on the transaction.
         */
        protected void fireTriggers(transxnBase xact, collxnIEnumerator triggers,
			ColumnMap tableRef, collxnVector updatedCols)
                     throws dbexcpException {

                if (xact.isTriggerDisabled())
                        return;

                // The count is raised before any statement runs and lowered in the finally block.
                // Because of this, an exception thrown by a trigger statement still leaves the
                // count balanced.
                xact.incrementTriggerRecursionCount();

                try {
                        while (triggers.hasMoreElements()) {

                                TriggerDef tdef = (TriggerDef) triggers.nextElement();

                                // updatedCols.elements() creates a new enumerator for each
                                // trigger, which matters because matchesTrigger consumes the
                                // enumerator it is given.
                                if ((updatedCols!=null) &&
                                    (!matchesTrigger(tdef,updatedCols.elements())))
                                        continue;

                                if (!checkTriggerCondition(tdef,tableRef,false))
                                        continue;

                                collxnIEnumerator triggerStmts = tdef.getStatements().elements();
                                while (triggerStmts.hasMoreElements()) {
                                        Command cmd = (Command) triggerStmts.nextElement();
                                        cmd.execute();
                                        cmd.finish();
                                }

                        }
                } finally {
                        xact.decrementTriggerRecursionCount();
                }
        }

        /**
         * Runs the same loop as the ColumnMap overload, except that the condition check always
         * receives a null table reference.
         */
        protected void fireTriggers(transxnBase xact, collxnIEnumerator triggers,
                        Object odaTableRef, collxnVector updatedCols)
                        throws dbexcpException {

                if (xact.isTriggerDisabled())
                        return;

	                xact.incrementTriggerRecursionCount();

	                try {
	                        while (triggers.hasMoreElements()) {

	                                TriggerDef tdef = (TriggerDef) triggers.nextElement();

	                                if ((updatedCols!=null) &&
	                                    (!matchesTrigger(tdef,updatedCols.elements())))
	                                        continue;

		                        if (!checkTriggerCondition(tdef,null,false))
		                                continue;

	                                collxnIEnumerator triggerStmts = tdef.getStatements().elements();
	                                while (triggerStmts.hasMoreElements()) {
	                                        Command cmd = (Command) triggerStmts.nextElement();
	                                        cmd.execute();
	                                        cmd.finish();
	                                }
	                        }
                } finally {
	                        xact.decrementTriggerRecursionCount();
                }
        }

        /**
         * Works like fireTriggers, but evaluates trigger conditions with the before flag set. It
         * returns the same tableRef it was given, including on the disabled path.
         */
        protected ColumnMap fireBeforeTriggers(transxnBase xact, collxnIEnumerator triggers,
                        ColumnMap tableRef, collxnVector updatedCols )
                        throws dbexcpException {

                if (xact.isTriggerDisabled())
                        return tableRef;

                xact.incrementTriggerRecursionCount();

                try {

                        while (triggers.hasMoreElements()) {

                                TriggerDef tdef = (TriggerDef) triggers.nextElement();

                                if ((updatedCols!=null) &&
                                    (!matchesTrigger(tdef,updatedCols.elements())))
                                        continue;


	                        	if (!checkTriggerCondition(tdef,tableRef,true))
                                        continue;

                                collxnIEnumerator triggerStmts = tdef.getStatements().elements();
                                while (triggerStmts.hasMoreElements()) {
                                        Command cmd = (Command) triggerStmts.nextElement();
                                        cmd.execute();
                                        cmd.finish();
                                }

                        }
                } finally {
                        xact.decrementTriggerRecursionCount();
                }

                return tableRef;

        }

        /**
         * Works like fireBeforeTriggers, and it also passes true as the before flag to the
         * condition check. The difference lies in how statements are run, as handled inside the
         * loop.
         */
        protected ColumnMap fireAfterTriggers(transxnBase xact, collxnIEnumerator triggers,
                        ColumnMap tableRef, collxnVector updatedCols )
                        throws dbexcpException {

                if (xact.isTriggerDisabled())
                        return tableRef;

                xact.incrementTriggerRecursionCount();

                try {
                        while (triggers.hasMoreElements()) {

                                TriggerDef tdef = (TriggerDef) triggers.nextElement();

                                if ((updatedCols!=null) &&
                                    (!matchesTrigger(tdef,updatedCols.elements())))
                                        continue;

                                if (!checkTriggerCondition(tdef,tableRef,true))
                                        continue;

                                collxnIEnumerator triggerStmts = tdef.getStatements().elements();
                                while (triggerStmts.hasMoreElements()) {
                                        Command cmd = (Command) triggerStmts.nextElement();
                                        // A SetAssignCommand is applied directly to tableRef with
                                        // this command's id instead of being executed. Every
                                        // statement, of either kind, is still finished afterward.
                                        if (cmd instanceof SetAssignCommand) {
                                                ((SetAssignCommand)cmd).applyToTable(tableRef, getCommandId());
                                        } else {
                                                cmd.execute();
                                        }
                                        cmd.finish();
                                }
                        }
                } finally {
                        xact.decrementTriggerRecursionCount();
                }

                return tableRef;
        }



	protected boolean isConstraintImmediate(ConstraintSpec cdef)
        {

                // The transaction's mode for this constraint name overrides the definition. Mode 0
                // forces deferred (false), mode 1 forces immediate (true), and any other value
                // falls back to the constraint's own setting.
                switch(getTransaction().getSetConstraintMode(cdef.getConstraintName())) {
                        case 0:
                                return false;
                        case 1:
                                return true;
                        default:
                                return cdef.isImmediate();
                }
        }

        /**
         *      Schedule the checking of a DEFERRED/DEFAULT constraint.
         */
        protected void checkSetConstraint(ConstraintSpec cdef) throws dbexcpException {
               	// Creates the shared checker lazily, then records an entry for this transaction,
               	// constraint and command to be checked later.
               	if (checker==null) {
			checker = new DeferredConstraintChecker();
               	}
      		checker.updateDcEntry(getTransaction(), cdef, this);
        }


        protected void checkNullable(ColumnDef cd) throws dbexcpException {
                // When the column's null constraint is not satisfied, error 26803 is raised with
                // the column name as its only message argument.
                if (!cd.getNullConstraint().isSatisfied()) {
                        Object[] oa = new Object[1];
                        oa[0] = cd.getColumn().getName().getStringValue();
                        throw new dbexcpException(26803, oa );
                }
        }


        /*
         *      @param cd : the constraint from which to get the set.
         *
         *      @throws a 85000 exception if the cardinality check fails.
         */
	protected void checkCardinality(ConstraintDef cd, ColumnMap tableRefs)
			throws dbexcpException {

		RowSet rws = cd.getRowSet();

		// The constraint's row set is cast to a GroupSpec whose key row is a KeyedRow. If that key
		// contains a null, the cardinality check is skipped entirely.
		if (((KeyedRow)((GroupSpec)rws).getKeyRow()).hasNulls())
			return;
                collxnIEnumerator itr = rws.getRows();
		try {
                	// The check fails when a KIND_ONE constraint finds any row, or when a KIND_TWO
                	// constraint finds no rows.
                	if (((cd.getKind()==RefKind.KIND_ONE)&&(itr.hasMoreElements())) ||
                	   ((cd.getKind()==RefKind.KIND_TWO)&&(!itr.hasMoreElements())))
			{
				String[] sa = new String[4];
				// For command id 2, the message arguments list the source table's schema and name
				// before the target's. Every other id puts the target first.
				if (getCommandId()==2) {
					sa[0] = cd.getSourceTable().getSchemaName().getStringValue();
					sa[1] = cd.getSourceTable().getTableName().getStringValue();
					sa[2] = cd.getTargetTable().getSchemaName().getStringValue();
					sa[3] = cd.getTargetTable().getTableName().getStringValue();
				} else {
					sa[0] = cd.getTargetTable().getSchemaName().getStringValue();
					sa[1] = cd.getTargetTable().getTableName().getStringValue();
					sa[2] = cd.getSourceTable().getSchemaName().getStringValue();
					sa[3] = cd.getSourceTable().getTableName().getStringValue();
				}
				throw new dbexcpException(85000, sa );
			}
		}finally{
			// The row enumerator is released whether or not the check threw.
			itr.releaseResources();
		}
	}

        private boolean checkTriggerCondition(TriggerDef trigger, ColumnMap tableRef, boolean when_before)
                                              throws dbexcpException {

                // A trigger with no condition always fires.
                if (trigger.getCondition() == null)
                        return true;

                boolean satisfied = true;
                collxnIEnumerator condNodes = trigger.getCondition().getNodes();

                // Each condition node is computed in turn, and the scan stops at the first node
                // whose Boolean result is null or false. Only when every node is true does the
                // method return the result of the condition's evaluate call.
                while (condNodes.hasMoreElements()) {

                        Expression node = (ConditionNode)condNodes.nextElement();

        		node.compute( );
        		BooleanValue bv = (BooleanValue) node.getResult( );
        		// A null result counts as unsatisfied, exactly like false.
        		if (bv.isNull()) {
                                satisfied = false;
                                break;
                        } else if (! bv.isTrue()) {
                                satisfied = false;
                                break;
                        }
                }

                if (satisfied)
                        return trigger.getCondition().evaluate();
		return false;
        }

        private boolean matchesTrigger(TriggerDef tdef, collxnIEnumerator updatedCols)
                                        throws dbexcpException {

                collxnVector triggerCols = tdef.getColumns();

                // An empty trigger column list matches any update.
                if (triggerCols.size()==0)
                        return true;

                // Returns true at the first updated column whose number equals the ordinal of one
                // of the trigger's columns. For example, updated columns 3 and 5 checked against
                // trigger ordinals {5} match on the second column. The enumerator is consumed up
                // to the point of the match.
                while (updatedCols.hasMoreElements()) {
                        int colnum = ((ColumnExpression2)updatedCols.nextElement()).getColumnNumber();

                        for (int i=0; i < triggerCols.size(); i++) {
                                if (colnum==((ColumnMeta)triggerCols.elementAt(i)).getOrdinal())
                                        return true;
                        }

                }

                return false;

        }

}
