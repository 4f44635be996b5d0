/*
 * Builds the list of ReferentialAction plans for one command from a vector of IndexEntry rows,
 * starting at the table given to enter. enter records that table as visited and pushes it on the
 * stack; build then runs buildRoot, buildCascades and buildActions in that order, because the
 * later steps read the pending index lists that buildRoot and collectKeys store per table id.
 * buildActions walks child tables depth first through the stack, and findStackRef stops it from
 * re-entering a table already on the path. Every table ref it creates goes into visited or
 * affected, which is how releaseAll later finds them to release.
 */
package com.taldevex.ri;

import com.taldevex.bexp.ComparisonPredicate;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.CachedCommand;
import com.taldevex.command.PredicateList;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.def.TableRefFactory;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.DefaultExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.NullExpression;
import com.taldevex.exp.ScaledBinaryCall;
import com.taldevex.ref.ColumnReference;
import com.taldevex.ref.ReferentialAction;
import com.taldevex.ref.TableRef;
import com.taldevex.syscat.IndexEntry;
import com.taldevex.update.UpdateCommand;

/**
 * Builds the cascade actions list given a set of foreign key references.  
 */

public class RiPlanBuilder {

	private CachedCommand command; // the plan's command
	private collxnVector rows; // cascade rows

	// map of keys built per table
	private collxnHashtable keysByDepth;
	// map of pending keys per table
	private collxnHashtable pendingByDepth;
	/**
	 * Holds the root table added by enter and each child table that buildActions walks without a 5
	 * or 4 action; build removes the root entry once planning ends.
	 */
	private collxnVector visited; // visited tables
	/**
	 * Holds the tables on the current buildActions path, with the root at the bottom and the table
	 * being expanded on top.
	 */
	private collxnVector stack; // cascade stack
	// resolved indexes by id
	private collxnHashtable resolved;
	/**
	 * Holds parent refs made for lookups and child refs whose action is 5 or 4; releaseAll
	 * releases them along with visited.
	 */
	private collxnVector affected; // affected tables
	private TableRef currentRef; // current cascade referenceable
	private collxnVector actionLists; // action lists
	private collxnVector plans; // generated plans
	/**
	 * Set by enter and compared in buildCascades against each row's child table id.
	 */
	private int depth;

	public RiPlanBuilder(CachedCommand command) {
		keysByDepth = new collxnHashtable();
		pendingByDepth = new collxnHashtable();
		visited = new collxnVector();
		stack = new collxnVector();
		resolved = new collxnHashtable();
		affected = new collxnVector();
		actionLists = new collxnVector();
		plans = new collxnVector();
		rows = null;
		this.command = command;
	}

	public CachedCommand getCommand() {
		return (command);
	}

	public collxnVector getPlans() {
		return (plans);
	}

	public int getDepth() {
		return (depth);
	}

	public collxnVector getAffected() {
		return (affected);
	}

	public collxnVector getVisited() {
		return (visited);
	}

	public collxnVector getActionLists() {
		return (actionLists);
	}

	public void setCommand(CachedCommand cmd) {
		command = cmd;
	}

	/**
	 * Must be called before build, since buildActions peeks the stack and build removes visited
	 * element 0.
	 */
	public void enter(int depth, TableRef currentRef) {
		this.currentRef = currentRef;
		this.depth = depth;
		visited.addElement(currentRef);
		pushRef(currentRef);
	}

	/**
	 * Builds the plan.
	 */
	public void build(collxnVector riRows) throws dbexcpException {

		this.rows = riRows;
		// build the root keys and setup the first node
		buildRoot();
		// then do the cascades
		buildCascades();
		// then the actions
		buildActions();
		// Drops the root entry that enter added first, so releaseAll does not release the caller's
		// root ref.
		visited.removeElementAt(0);
	}

	/**
	 * Release all resources.
	 */
	public void releaseAll() throws dbexcpException {
		collxnIEnumerator e = visited.elements();
		while (e.hasMoreElements()) {
			((TableRef) e.nextElement()).release();
		}
		e = affected.elements();
		while (e.hasMoreElements()) {
			((TableRef) e.nextElement()).release();
		}
	}

	/**
	 * Searches stack for a table id.
	 */
	private TableRef findStackRef(int tableId) throws dbexcpException {
		// Linear scan by table id over the path; returns null when no ref on the stack has that
		// id.
		collxnIEnumerator e = stack.elements();
		while (e.hasMoreElements()) {
			TableRef ref = (TableRef) e.nextElement();
			if (ref.getTableDef().getTableId() == tableId)
				return (ref);
		}
		return (null);
	}

	private TableRef peekRef() {
		Object object = stack.lastElement();
		return ((TableRef) object);
	}

	private TableRef popRef() {
		Object object = stack.lastElement();
		stack.removeElementAt(stack.size() - 1);
		return ((TableRef) object);
	}

	public void pushRef(TableRef ref) {
		stack.addElement(ref);
	}

	/**
	 * Collects the keys of the root table.
	 */
	private collxnVector buildRoot() throws dbexcpException {
		// collect the updated column ids of an update command
		collxnVector v = null;
		// Only command id 4 is cast to UpdateCommand; its update column ids become Integers in v,
		// while other ids pass a null column list.
		if (getCommand().getCommandId() == 4) {
			v = new collxnVector();
			UpdateCommand ucmd = (UpdateCommand) getCommand();
			collxnIEnumerator e = ucmd.getUpdateColumns().elements();
			while (e.hasMoreElements()) {
				ColumnExpression cexp = (ColumnExpression) e.nextElement();
				v.addElement(new Integer(cexp.getColumnId()));
			}
		}

		// get the cascade keys per table
		collxnVector myRows = buildFor(currentRef, v);
		return myRows;
	}

	private collxnVector collectKeys(TableRef tableRef, int columnId)
		throws dbexcpException {

		collxnVector allIndexes = null;
		IndexDescriptor curIndexDescriptor = null;
		// An id of -1 hands over to buildFor with a null column list, which replaces the table's
		// pending list rather than adding to it.
		if (columnId == -1) {
			return (buildFor(tableRef, (collxnVector) null));
		}
		// Picks the index whose getTableId equals columnId; with no match the loop leaves the last
		// index of the list, or null for an empty list.
		allIndexes = tableRef.getTableDef().getIndexes((collxnVector) null);
		for (int i = 0; i < allIndexes.size(); i++) {
			curIndexDescriptor = (IndexDescriptor) allIndexes.elementAt(i);
			if (curIndexDescriptor.getTableId() == columnId) {
				break;
			}
		}
		int tableId = tableRef.getTableDef().getTableId();
		Integer intTableId = new Integer(tableId);
		collxnVector resultantVector = (collxnVector) keysByDepth.get(intTableId);
		collxnVector pendingRows = (collxnVector) pendingByDepth.get(intTableId);
		// The table's pending list gets this index once, and indexOf keeps a second call with the
		// same descriptor from adding a duplicate.
		if (pendingRows == null) {
			pendingRows = new collxnVector();
			pendingRows.addElement(curIndexDescriptor);
			pendingByDepth.put(intTableId, pendingRows);
		} else {
			if (pendingRows.indexOf(curIndexDescriptor) == -1) {
				pendingRows.addElement(curIndexDescriptor);
			}
		}
		return (pendingRows);
	}

	/**
	 * Gets the table's indexes for the given columns and stores them.
	 */
	private collxnVector buildFor(TableRef ref, collxnVector updateColumnList)
		throws dbexcpException {

		collxnVector v = ref.getTableDef().getIndexes(updateColumnList);
		// store the keys
		storeKeys(ref.getTableDef().getTableId(), updateColumnList, v);
		return (v);
	}

	/**
	 * Resolves the index with the given id and sets it on the reference.
	 */
	public IndexDescriptor resolveField(TableRef ref, int colId) throws dbexcpException {

		// The cache is keyed by the id alone, so a hit returns whatever descriptor was cached for
		// that id first.
		IndexDescriptor indexDescriptor = findResolved(colId);
		if (indexDescriptor == null) {
			collxnIEnumerator e = ref.getTableDef().load();
			while (e.hasMoreElements()) {
				indexDescriptor = (IndexDescriptor) e.nextElement();
				// With no match the loop leaves the last descriptor loaded, or null if nothing
				// loaded, and that value is still set on ref.
				if (indexDescriptor.getTableId() == colId) {
					cacheResolved(colId, indexDescriptor);
					break;
				}
			}
		}

		ref.setIndex(indexDescriptor);
		return (indexDescriptor);
	}

	/**
	 * Searches resolved hash.
	 */
	private IndexDescriptor findResolved(int colId) {
		IndexDescriptor indexDescriptor = (IndexDescriptor) resolved.get(new Integer(colId));
		return (indexDescriptor);
	}

	/**
	 * Saves the index in the hash.
	 */
	private void cacheResolved(int colId, IndexDescriptor indexDescriptor) {
		resolved.put(new Integer(colId), indexDescriptor);
	}

	/**
	 * Checks whether any of the given indexes has the id.
	 */
	private boolean anyMatches(collxnVector indexes, int colId)
		throws dbexcpException {

		IndexDescriptor id = null;
		boolean found = false;
		collxnIEnumerator e = indexes.elements();
		// Stops at the first index whose info id equals colId; an empty vector gives false.
		while (e.hasMoreElements() && !found) {
		    id = (IndexDescriptor) e.nextElement();
			found =
				(id.getIndexInfo().getId() == colId);

		}
		return (found);
	}

	/**
	 * Constructs a new column reference.
	 */
	private ColumnReference newRef(TableRef tref, int colId) throws dbexcpException {
		ColumnDefinition column =
			tref.getTableDef().findColumnPosition(
				colId);
		ColumnReference rc = new ColumnReference(column);
		rc.setTableRef(tref);
		return (rc);
	}

	/**
	 * Builds the actions for the references from the current table
	 * to its parent tables.
	 */
	private void buildCascades() throws dbexcpException {
		// Command id 3 builds no parent lookup actions.
		if (command.getCommandId() == 3) {
			return;
		}
		collxnVector pendingActions = new collxnVector();
		collxnIEnumerator riRowsc = null;
		riRowsc = rows.elements();
		while (riRowsc.hasMoreElements()) {
			IndexEntry riRow = (IndexEntry) riRowsc.nextElement();
			// getPendingFor never returns null, so an unknown child table just fails the
			// anyMatches test.
			collxnVector v = getPendingFor(riRow.getChildTableId());
			// test if it pends a cascade
			if (!(riRow.getChildTableId() != getDepth() || !anyMatches(v, riRow.getChildIndexId())))
			{
				// where did the parent comme from
				TableRef pRef = TableRefFactory.create(riRow.getParentSchema(), riRow.getParentTableId());
				// The new parent ref is recorded so releaseAll releases it.
				affected.addElement(pRef);

				IndexDescriptor pLocalIndex = resolveField(pRef, riRow.getParentIndexId());
				IndexDescriptor cLocalIndex = resolveField(currentRef, riRow.getChildIndexId());
				collxnVector cLocalColRefs = resolveRefs(currentRef, cLocalIndex);
				collxnVector plocalColRefs = resolveRefs(pRef, pLocalIndex);

				// Stays 0 for command ids other than 4 and 3.
				short actionType = 0;
				if (command.getCommandId() == 4) {
					actionType = riRow.getUpdateAction();
				}					
				else if (command.getCommandId() == 3) {
					actionType = riRow.getDeleteAction();
				}

				// Each pair puts the parent column first and a copy of the child column second.
				PredicateList m = buildUpdateMap(cLocalColRefs, plocalColRefs, actionType);						
				ReferentialAction action;				
				// A parent lookup has no delete map and no set list, only the update map m.
				action = new ReferentialAction(
				    riRow,
				    currentRef,
				    cLocalIndex,
				    pRef,
				    pLocalIndex,
				    null,
				    null,
				    m,
				    RiActionType.PARENT_LOOKUP);
				plans.addElement(action);

			}
		}
	}

	/**
	 * Builds actions based on the affected rows.
	 */
	private void buildActions() throws dbexcpException {

		// Command id 2 builds no child actions.
		if (command.getCommandId() == 2) {
			return;
		}
		
		collxnIEnumerator riRowsc = null;
		// On the first call this is the root from enter; on each recursive call it is the child
		// pushed just before.
		TableRef pRef = peekRef();

		int parentID = pRef.getTableDef().getTableId();
		TableRef cRef = null;
		short actionType = 0;
		riRowsc = rows.elements();
		while (riRowsc.hasMoreElements()) {
			IndexEntry riRow = (IndexEntry) riRowsc.nextElement();
		    int childId = riRow.getChildTableId();
		    int riParentId = riRow.getParentTableId();
			// Only rows naming this table as parent, and whose parent index is among the table's
			// pending indexes, make an action.
			if (riParentId == parentID) {
				collxnVector pendingKeys = getPendingFor(riParentId);
				if (anyMatches(pendingKeys, riRow.getParentIndexId())) {
					if (command.getCommandId() == 4) {
						actionType = riRow.getUpdateAction();
					}					
					else if (command.getCommandId() == 3) {
						actionType = riRow.getDeleteAction();
					}
					
					// where did the child comme from
					cRef = TableRefFactory.create(riRow.getChildSchema(), childId);

					// Children with action 5 or 4 go to affected, get no pending keys and are
					// never recursed into.
					if (actionType == 5
						|| actionType == 4) {
						affected.addElement(cRef);
					} else {
						visited.addElement(cRef);
						// A full index rebuild (-1) is used unless the command id is 4, or the id
						// is 3 with an action other than 1; for example, id 3 with action 2
						// collects just the child index id.
						if (command.getCommandId() != 4
							&& (command.getCommandId() != 3 || actionType == 1)) {
							collectKeys(cRef, -1);
						} else {
							collectKeys(cRef, riRow.getChildIndexId());
						}
					}

					IndexDescriptor cLocalIndex = resolveField(cRef, riRow.getChildIndexId());
					IndexDescriptor pLocalIndex = resolveField(pRef, riRow.getParentIndexId());
					collxnVector childColumns = resolveRefs(cRef, cLocalIndex);
					collxnVector parentColumns = resolveRefs(pRef, pLocalIndex);
					// Both the map and setColumns come back null for actions 5 and 4, and
					// setColumns is also null for command id 3 with action 1.
					PredicateList m = buildDeleteMap(childColumns, parentColumns, actionType);
					collxnVector setColumns = buildSetList(childColumns, parentColumns, actionType);
					ReferentialAction action = null;

					// For action 3 a second ref to the parent table, sharing pLocalIndex, becomes
					// the lookup table, and m1 pairs the parent's columns read through that ref
					// with the child columns.
					if (actionType == 3) {
						// look up the referenced parent table again
						TableRef sRef = TableRefFactory.create(riRow.getParentSchema(), riRow.getParentTableId());
						affected.addElement(sRef);
						IndexDescriptor sLocalIndex = pLocalIndex;
						collxnVector setRefs = resolveRefs(sRef, sLocalIndex);
						collxnVector pLocalColRefs = null;

						pLocalColRefs = childColumns;
						PredicateList m1 = buildUpdateMap(pLocalColRefs, setRefs, actionType);
						action = new ReferentialAction(riRow, pRef, pLocalIndex, cRef, cLocalIndex, m, setColumns, m1, RiActionType.PARENT_LOOKUP);
						sRef.setIndex(sLocalIndex);
						action.setLookupTable(sRef);
						action.setLookupIndex(sLocalIndex);
					} else {
						// Actions 1 and 2 get a null insert map here.
						PredicateList m1 = buildInsertMap(childColumns, parentColumns, actionType);
						action = new ReferentialAction(riRow, pRef, pLocalIndex, cRef, cLocalIndex, m, setColumns, m1, RiActionType.CHILD_ACTION);
					}
					plans.addElement(action);

					// Only children with other actions are expanded further.
					if (actionType == 5 || actionType == 4) {
					    continue;
					}
					// A child already on the path, such as a table that references itself, is not
					// expanded again, which ends the recursion on cycles.
					if (findStackRef(childId) != null) {
					    continue;
					}
					// The push lets the recursive call peek the child as its parent; the pop
					// restores this level's top before the loop continues.
					pushRef(cRef);
					buildActions();
					popRef();
				}
			}
		}
	}

	private collxnVector resolveRefs(TableRef tRef, IndexDescriptor idx)
		throws dbexcpException {

		collxnVector refs = new collxnVector();
		ColumnReference ref = null;
		int tableId = tRef.getTableDef().getTableId();

		// Extra index columns are left out; for example, a count of 3 with 1 extra column yields
		// refs for column ids 0 and 1 only.
		int numColumns = idx.getColumnCount() - idx.getExtraColumnCount();
		for (int x = 0; x < numColumns; x++) {
			int colId = idx.getColumnId(x);
			ref = tRef.getColumnRef(colId);
			// The table ref caches one ColumnReference per column id, so later calls reuse it and
			// only wrap it in a new ColumnExpression.
			if (ref == null) {
				ref = newRef(tRef, colId);
				tRef.setColumnRef(colId, ref);
			}
			ColumnReference _ref = ref;

			ColumnExpression colExp = new ColumnExpression(_ref);

			refs.addElement(colExp);
		}
		return (refs);
	}

	private void storeKeys(
		int tableId,
		collxnVector key,
		collxnVector table) {

		if (key != null) {
			keysByDepth.put(new Integer(tableId), key);
		}
		pendingByDepth.put(new Integer(tableId), table);
	}

	/**
	 * A missing entry yields a fresh empty vector that is not stored in the map.
	 */
	private collxnVector getKeysFor(int tableId) {
		collxnVector v = (collxnVector) keysByDepth.get(new Integer(tableId));
		if (v == null) {
			v = new collxnVector();
			return (v);
		}
		return (v);
	}

	private collxnVector getPendingFor(int tableId) {
		// As with getKeysFor, the empty vector for an unknown table is not put in pendingByDepth,
		// so adding to it changes nothing.
		collxnVector v = (collxnVector) pendingByDepth.get(new Integer(tableId));
		if (v == null) {
			v = new collxnVector();
			return (v);
		}
		return (v);
	}
	
	public PredicateList buildUpdateMap(collxnVector colRefs, collxnVector newRef, int actionType) throws dbexcpException {

		ComparisonPredicate cpair = null;
		ColumnExpression colExp = null, colExp2 = null;
		collxnIEnumerator e1 = colRefs.elements();
		collxnIEnumerator e2 = newRef.elements();
		PredicateList map = new PredicateList();

		// Pairs columns by position and stops at the shorter list.
		while (e1.hasMoreElements() && e2.hasMoreElements()) {
			cpair = new ComparisonPredicate();
			colExp = (ColumnExpression) e2.nextElement();
			cpair.addOperand(colExp);
			colExp2 = ((ColumnExpression) e1.nextElement()).copy();
			ColumnExpression colExp3 = null;

			if (command.getCommandId() == 4)
			{

				// For command id 4, the column checked for an update is the copy when its table
				// name text equals the update target's, and otherwise the column from newRef.
				if (((UpdateCommand) command)
					.getTargetTable()
					.getName()
					.getStringValue()
					.equals(
						colExp2.getColumnReference().getTableRef().getName().getStringValue())) {
					colExp3 = colExp2;
				} else {
					colExp3 = colExp;
				}
				// If that column is among the update columns, the copied column is marked as
				// updated.
				if (isUpdatedColumn(colExp3.getColumnId())) {
					colExp2.setUpdated(true);
				}
			}
			cpair.addOperand(colExp2);
			map.add(cpair);
		}
		return (map);
	}
	
	private PredicateList buildDeleteMap(collxnVector colRefs, collxnVector newRef, int actionType) throws dbexcpException {

		// Returns no map for actions 5 and 4; otherwise the pairs reuse the given expressions
		// without copying.
		if (actionType == 5 || actionType == 4) {
		    return null;
		}

		ComparisonPredicate cpair;
		ColumnExpression colExp = null;
		ColumnExpression colExp2 = null;
		collxnIEnumerator e1 = colRefs.elements();
		collxnIEnumerator e2 = newRef.elements();

		PredicateList map = new PredicateList();

		while (e1.hasMoreElements() && e2.hasMoreElements()) {
			cpair = new ComparisonPredicate();
			colExp = (ColumnExpression) e1.nextElement();
			cpair.addOperand(colExp);
			colExp2 = (ColumnExpression) e2.nextElement();
			cpair.addOperand(colExp2);
			map.add(cpair);
		}
		return (map);
	}

	private PredicateList buildInsertMap(collxnVector colRefs, collxnVector newRef, int actionType)
		throws dbexcpException {

		// Returns no map for actions 1 and 2.
		if (actionType == 1 || actionType == 2) {
			return (null);
		}

		ComparisonPredicate cpair;
		ColumnExpression colExp = null;
		ColumnExpression colExp2 = null;
		collxnIEnumerator e1 = colRefs.elements();
		collxnIEnumerator e2 = newRef.elements();

		PredicateList map = new PredicateList();

		while (e1.hasMoreElements() && e2.hasMoreElements()) {
			cpair = new ComparisonPredicate();
			colExp = (ColumnExpression) e1.nextElement();
			cpair.addOperand(colExp);
			colExp2 = (ColumnExpression) e2.nextElement();
			cpair.addOperand(colExp2);
			map.add(cpair);
		}
		return (map);
	}

	/**
	 * Builds the list of new values for the child columns
	 * based on the action type.
	 */
	private collxnVector buildSetList(collxnVector colRefs, collxnVector parentRefs, int actionType)
		throws dbexcpException {

		// Actions 5 and 4, and command id 3 with action 1, get no set list and add nothing to
		// actionLists.
		if (actionType == 5 || actionType == 4) {
			return (null);
		}

		if (command.getCommandId() == 3
			&& actionType == 1) {
			return (null);
		}

		collxnVector v = new collxnVector();
		Expression exp = null;
		ColumnExpression colExp = null;
		ColumnExpression parentExp = null;

		collxnIEnumerator e1 = colRefs.elements();
		collxnIEnumerator e2 = parentRefs.elements();
		// Only case 1 advances the parent enumerator, so for actions 2 and 3 the loop runs once
		// per child column whenever parentRefs is not empty.
		while (e1.hasMoreElements() && e2.hasMoreElements()) {
			colExp = (ColumnExpression) e1.nextElement();
			exp = null;

			switch (actionType) {
				case 1 :
					{
						parentExp = (ColumnExpression) e2.nextElement();

						exp = parentExp.copy();
						// The copied parent value is marked as updated unless the command id is 2.
						if (command.getCommandId() != 2) {
							((ColumnExpression) exp).setUpdated(true);
						}
					}
					break;
				case 2 :
					exp = new NullExpression();
					break;
				case 3 :
					exp = new DefaultExpression();
					break;
			}

			// Each value is wrapped with its child column; an action type outside 1 to 3 leaves
			// the value null.
			exp =
				new ScaledBinaryCall(
					exp,
					colExp);
			v.addElement(exp);
		}
		// Every set list built is also kept in actionLists, in build order.
		actionLists.addElement(v);
		return (v);
	}

	/**
	 * Checks if the column is one of the updated columns,
	 * irrespective of the value.
	 */
	private boolean isUpdatedColumn(int colID) throws dbexcpException {

		// Always false unless the command id is 4; otherwise it is a linear scan of the update
		// column ids.
		if (command.getCommandId() == 4) {
			UpdateCommand obj = (UpdateCommand) command;
			collxnIEnumerator e = obj.getUpdateColumns().elements();
			while (e.hasMoreElements()) {
				ColumnExpression cexp =
					(ColumnExpression) e.nextElement();
				if (cexp.getColumnId() == colID) {
					return (true);
				}
			}
		}
		return (false);
	}
}
