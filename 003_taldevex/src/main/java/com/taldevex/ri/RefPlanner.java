package com.taldevex.ri;

import com.taldevex.bexp.ConditionItem;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.command.WhereClause;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.IndexDef;
import com.taldevex.def.StatementPreparer;
import com.taldevex.exp.AbstractExpression;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.ColumnExpression2;
import com.taldevex.exp.ConstantExpression;
import com.taldevex.exp.ParameterExpression;
import com.taldevex.ref.ColumnRef;
import com.taldevex.ref.ConstraintDef;
import com.taldevex.ref.RowHandle;
import com.taldevex.syscat.SysIndexEntry;
import com.taldevex.update.UpdateCommand;

/**
 * This is a planner class used to analyze command plans and extract the 
 * referential integrity planning information.
 */
public class RefPlanner 
{

	/**
	 * Table id of the root reference
	 */
	private int statementId;

	/**
	 * Root reference row handle
	 */
	private RowHandle rootRef;

	/**
	 * Command associated with plan
	 */
	private Command command;

	/**
	 * Hash table to hold target column id vectors mapped by table id
	 */
	private collxnHashtable vectorsByRef = new collxnHashtable();
	
	/**
	 * Hash table to hold index item vectors mapped by table id
	 */
	private collxnHashtable itemVectorsByRef = new collxnHashtable();

	/**
	 * Vector of row handles for all base table accesses required by the plan
	 */
	private collxnVector refs = new collxnVector();

	/**
	 * Hash table so we can lookup items by item id
	 */
	private collxnHashtable itemsById = new collxnHashtable();

	/**
	 * Vector of row handles of temporary tables
	 */
	private collxnVector tempRefs = new collxnVector();


	/**
	 * Vector of operand vectors built for the pairs
	 */
	private collxnVector exprLists = new collxnVector();

	/**
	 * Vector of referential constraint pairs for the plan
	 */
	private collxnVector pairs = new collxnVector();

    /**
     * Create a new instance of this object for processing the specified command.
     */
	public RefPlanner(Command command)
	{
		this.command = command;
	}

    /**
     * Return the command associated with this plan.
     */
    public Command getCommand()
    {
    	return command;
    }

    public collxnVector getPairs()
    {
    	return pairs;
    }
    
    public int getStatementId()
    {
    	return statementId;
    }
    
    public collxnVector getTempRefs()
    {
    	return tempRefs;
    }

    public collxnVector getRefs()
    {
    	return refs;
    }
    
    public collxnVector getExprLists()
    {
    	return exprLists;
    }

    public void setCommand(Command command)
    {
    	this.command = command;
    }

	/**
	 * Initialize and bind this object with the root reference
	 * and its table id.
	 */
	public void bind(int statementId, RowHandle rootRef)
	{
		this.rootRef = rootRef;
		this.statementId = statementId;
		// The root handle becomes element 0 of refs, which resolve later removes.
		addRef(rootRef);
	}

	/**
	 * Resolve all references and build the ref-pairs vector for
	 * the entire command.
	 * @param enforced index entries of the constraints involved
	 * @exception dbexcpException
	 */
	public void resolve(collxnVector enforced)
		throws dbexcpException
	{
		// Order matters: collectRefIds caches the root table's items, and buildLinks and
		// buildJoins read that cache through getItemVectors.
		collectRefIds();
		buildLinks(enforced);
		// buildJoins appends the reachable base-table handles to refs after the root entry.
		buildJoins(enforced);
		
		// Remove the entry for the root reference.
		refs.removeElementAt(0);
	}
	
	/**
	 * Close all ref wrappers accessed during the command.
	 */
	public void closeRefs()
		throws dbexcpException
	{
		// Each handle is closed once per occurrence; a handle added twice through addRef is closed
		// twice.
		for (collxnIEnumerator re = refs.elements(); re.hasMoreElements();)
		{
			RowHandle ref = (RowHandle)re.nextElement();
			ref.close();
		}
		// close temporary ref wrappers
		for (collxnIEnumerator re = tempRefs.elements(); re.hasMoreElements();)
		{
			RowHandle ref = (RowHandle)re.nextElement();
			ref.close();
		}
	}

	/**
	 * Lookup a referenced table id in the refs vector.
	 * @param id
	 * @exception dbexcpException
	 */
	private RowHandle findRefById(int id)
		throws dbexcpException
	{
		for (collxnIEnumerator re = refs.elements(); re.hasMoreElements();)
		{
			RowHandle ref = (RowHandle)re.nextElement();
			// First match wins; returns null when no handle in refs has this table id, and callers
			// must handle that.
			if (ref.getTable().getId() == id)
			{
				return ref;
			}
		}
		return null;
	}

	/**
	 * Add a row handle to the vector of handles that must be
	 * kept alive through the planned operation.
	 */
	public void addRef(RowHandle ref)
	{
		refs.addElement(ref);
	}

	/**
	 * Resolve the items of the root reference. For an update the
	 * ids of the target columns are collected and used to restrict
	 * the items.
	 * @exception dbexcpException
	 */
	private collxnVector collectRefIds()
		throws dbexcpException
	{
		collxnVector refIds = new collxnVector();
		// Stays null for non-update commands, so resolveItems fetches indexes unrestricted and
		// caches no target vector.
		collxnVector targets = null;
		// Command id 4 is an update
		if (getCommand().getCommandId() == 4)
		{
			targets = new collxnVector();
			for (collxnIEnumerator re = ((UpdateCommand)getCommand()).getSetColumns().elements(); re.hasMoreElements();)
			{
				ColumnExpression targetExpr = (ColumnExpression)re.nextElement();
				// Only column ids are kept, boxed so they can be matched against index columns by
				// getIndexes.
				targets.addElement(new Integer(targetExpr.getColumnId()));
			}
		}
		return resolveItems(rootRef, targets);
	}
	
	/**
	 * Collect the initial pairs used by a command.
	 * @exception dbexcpException
	 */
	private collxnVector collectInitialPairs(RowHandle ref, int rootrefid)
		throws dbexcpException
	{
		IndexDef def=null;
		// A root item id of -1 means no restriction: all items of the table are resolved and
		// cached.
		if (rootrefid == -1)
			return resolveItems(ref, null);
		collxnVector items = ref.getTable().getIndexes(null);
		for (int i = 0; i < items.size(); i++)
		{
			 def = (IndexDef)items.elementAt(i);

			// If no index matches, def is left as the last index scanned, or null when the table
			// has none.
			if (def.getId() == rootrefid)
				break;
		}
		int refid = ref.getTable().getId();
		Integer kref = new Integer(refid);
		collxnVector vects = (collxnVector)vectorsByRef.get(kref);
		collxnVector defs = (collxnVector)itemVectorsByRef.get(kref);
		// Items accumulate per table id without duplicates, so repeated pairs on the same table
		// reuse one vector.
		if (defs == null)
		{
			defs = new collxnVector();
			defs.addElement(def);
			itemVectorsByRef.put(kref,defs);
		}
		else
		{
			if (defs.indexOf(def) == -1)
				defs.addElement(def);
		}
		return defs;
	}

	private collxnVector resolveItems(RowHandle ref, collxnVector targets)
		throws dbexcpException
	{
		collxnVector items = ref.getTable().getIndexes(targets);
		// Cache the items vector for later use
		putVectors(ref.getTable().getId(), targets, items);
		return items;
	}

	public IndexDef lookupItem(RowHandle ref, int id)
		throws dbexcpException
	{
		IndexDef item=null;
		// Look to see if the item is cached.
		if ((item = getCachedItem(id)) == null)
		{
			// Item not cached, search the item list until we find a
			// match to the specified id
			for (collxnIEnumerator ie = ref.getTable().indexes(); ie.hasMoreElements();)
			{
				// When nothing matches, item ends as the last index enumerated (or null), and that
				// value is still attached to ref.
				item = (IndexDef)ie.nextElement();
				if (item.getId() == id)
				{
					// Cache the matched item for later lookups
					cacheItem(id, item);
					break;
				}
			}
		}
		// Attach the item to the specified ref handle
		ref.setIndex(item);
		return item;
	}

	/**
	 * Lookup the item
	 */
	private IndexDef getCachedItem(int id)
	{
		return (IndexDef)itemsById.get(new Integer(id));
	}

	private void cacheItem(int id, IndexDef item)
	{
		itemsById.put(new Integer(id), item);
	}

	private boolean containsRefKind(collxnVector items, int kind)
		throws dbexcpException
	{
		boolean kindSeen = false;
		// Stops at the first item whose descriptor id equals kind; an empty vector yields false.
		for (collxnIEnumerator ie = items.elements(); ie.hasMoreElements() && !kindSeen;)
		{
			IndexDef item = (IndexDef) ie.nextElement();

			if (item.getDescriptor().getId() == kind)
				kindSeen = true;
		}
		return kindSeen;
	}

	private ColumnRef newRefWrapper(RowHandle ref, int colId)
		throws dbexcpException
	{
		ColumnDef colDef = ref.getTable().getColumn(colId);
		ColumnRef wrapper = new ColumnRef(colDef);
		wrapper.setRowHandle(ref);
		return wrapper;
	}

	/**
	 * Collect all indices reachable from the specified table.
	 * @exception dbexcpException
	 */
	private void collectReachable(int id, collxnVector vIndexEntries, collxnHashtable seenTables, collxnHashtable seenColumns, collxnVector vReachable) 
		throws dbexcpException
	{
		SysIndexEntry iEntry;
		// Add the table id to the list of seen tables
		Integer kId = new Integer(id);
		// The table is marked before its entries are scanned, so cycles of references, including a
		// self-reference, end the recursion.
		seenTables.put(kId, kId);
		// Iterate over list of index entries, looking for child tables of the specified table
		for (collxnIEnumerator ie = vIndexEntries.elements(); ie.hasMoreElements();)
		{
			iEntry = (SysIndexEntry) ie.nextElement();
			// An entry whose key count equals this table id is taken as a child of it; each index
			// column id is collected at most once across the walk.
			if (iEntry.getKeyCount() == id)
			{
				// We found a child table/index
				Integer kIndex = new Integer(iEntry.getColumnId());
				if (seenColumns.get(kIndex) == null)
				{
					// Its an index we haven't seen before
					// Add the index to the seen list and add the index entry to the reachable list
					seenColumns.put(kIndex, iEntry);
					vReachable.addElement(iEntry);
					// Recurse on the corresponding child table if we haven't seen it before
					if (seenTables.get(new Integer(iEntry.getTableId())) == null)
					{
						collectReachable(iEntry.getTableId(), vIndexEntries, seenTables, seenColumns, vReachable);
					}
				}
			}
		}
	}

	/**
	 * Iterate over the index entries and identify those involved in
	 * reference constraints that may be effected.
	 * @exception dbexcpException
	 */
	private void buildLinks(collxnVector indices)
		throws dbexcpException
	{

		// No links for command id 3
		if (command.getCommandId() == 3)
			return;
		collxnVector matches = new collxnVector();
		
		RowHandle tempRef;
		IndexDef refItem, fkeyItem;
		SysIndexEntry indexEntry;
		collxnVector fOperands;
		collxnVector sOperands;
		WhereClause filter;
		ConstraintDef pair;
		
		int keyAttr;

		/**
		 * We iterate over the indices involved in the connected set of
		 * reference constraints.
		 */
		for (collxnIEnumerator ie = indices.elements(); ie.hasMoreElements();)
		{
			indexEntry = (SysIndexEntry)ie.nextElement();
			
			// Get the vector of items for this index entry's table
			collxnVector items = getItemVectors(indexEntry.getTableId());

			// Only entries of the root table with a matching item
			if (!(indexEntry.getTableId() == getStatementId() && 
				  containsRefKind(items, indexEntry.getRootPage())))
				continue;
			
			// Create a set-linked temporary table
			tempRef = StatementPreparer.findReference(indexEntry.getLeafPages(), indexEntry.getKeyCount());
			tempRefs.addElement(tempRef);
			// Load the index item specifications
			refItem = lookupItem(tempRef, indexEntry.getDepth());
			// Caching and ref.setIndex mean this also attaches fkeyItem to the root handle.
			fkeyItem = lookupItem(rootRef, indexEntry.getRootPage());
			// Build the join operands for this constraint pair
			fOperands = buildExprs(rootRef, fkeyItem);
			sOperands = buildExprs(tempRef, refItem);
			
			// keyAttr is 0 for any command other than ids 3 and 4; makeJoinCondition does not read
			// it.
			keyAttr = 0;
			if (command.getCommandId() == 4)
				keyAttr = indexEntry.getKeyLength();
			else if (command.getCommandId() == 3)
				keyAttr = indexEntry.getFlags();
			filter = makeJoinCondition(fOperands, sOperands, keyAttr);

			// Create a pair object to maintain the referential state for this column
			pair = new ConstraintDef(
				indexEntry, 
				rootRef, fkeyItem, tempRef, refItem,
				null,				// No primary key condition for keyed pair
				null, filter, RefKind.KIND_TWO);
			
			pairs.addElement(pair);
		}
	}

	/**
	 * Iterate over the index entries reachable from the root table and
	 * identify those involved in reference constraints that may be effected.
	 * @exception dbexcpException
	 */
	private void buildJoins(collxnVector indices)
		throws dbexcpException
	{

		// No joins for command id 2
		if (command.getCommandId() == 2)
			return;
		collxnVector matches = new collxnVector();
		// visited table id hash table
		collxnHashtable seenTables = new collxnHashtable();
		// visited column id hash table
		collxnHashtable seenColumns = new collxnHashtable();
		// vector of SysIndexEntry
		collxnVector vReachable = new collxnVector();
		
		// Starts from the root table's id; only entries reachable through child links are
		// considered.
		collectReachable(statementId, indices, seenTables, seenColumns, vReachable);
		
		RowHandle tempRef, tempRef2, setRef;
		IndexDef refItem, fkeyItem;
		SysIndexEntry indexEntry;
		collxnVector fOperands;
		collxnVector sOperands;
		collxnVector setFilter;
		WhereClause filter, joinFilter;
		ConstraintDef pair;
		
		int keyAttr;

		/**
		 * We iterate over the indices reachable from the root table.
		 */
		for (collxnIEnumerator ie = vReachable.elements(); ie.hasMoreElements();)
		{
			indexEntry = (SysIndexEntry)ie.nextElement();
			
			// Get the vector of items for the referenced table
			collxnVector items = getItemVectors(indexEntry.getKeyCount());

			if (!containsRefKind(items, indexEntry.getDepth()))
				continue;
			
			keyAttr = 0;
			if (command.getCommandId() == 3)
				keyAttr = indexEntry.getFlags();
			else if (command.getCommandId() == 4)
				keyAttr = indexEntry.getKeyLength();

			// Key attributes 5 and 4 use a temporary table instead of a base-table handle and add
			// no initial pairs.
			if (keyAttr == 5 || keyAttr == 4)
			{
				// Create a set-linked temporary table
				tempRef = StatementPreparer.findReference
						(indexEntry.getIndexId(), indexEntry.getTableId());
				tempRefs.addElement(tempRef);
			}
			else 
			{
				// Create a reference to the corresponding base table
				tempRef = StatementPreparer.findReference(indexEntry.getIndexId(),
					indexEntry.getTableId());
				// Add the reference to the list of refs
				addRef(tempRef);
				// Restrict the initial pairs to the root item except for
				// command id 3 with key attribute 1
				if (command.getCommandId() == 4
				    || (command.getCommandId() == 3 && keyAttr != 1))
				{
					collectInitialPairs(tempRef, indexEntry.getRootPage());
				}
				else
					collectInitialPairs(tempRef, -1);
			}
			// Look up the primary/foreign key ref wrappers
			if ((tempRef2 = findRefById(indexEntry.getKeyCount())) == null)
			{
				System.out.println(" *** Referenced table " + indexEntry.getKeyCount() + " not found ");
			}
			refItem = lookupItem(tempRef, indexEntry.getRootPage());
			fkeyItem = lookupItem(tempRef2, indexEntry.getDepth());
			
			// Build the join operands for this constraint pair
			fOperands = buildExprs(tempRef, refItem);
			sOperands = buildExprs(tempRef2, fkeyItem);
			// Build the key matching condition
			filter = makeKeyCondition(fOperands, sOperands, keyAttr);
			// Build the operand vector
			setFilter = buildOperands(fOperands, sOperands, keyAttr);

			// Create a pair object to maintain the referential state for this column
			if (keyAttr == 3)
			{
				// Join against a set-linked temporary table of the referenced table
				setRef = StatementPreparer.findReference(indexEntry.getLeafPages(), indexEntry.getKeyCount());
				tempRefs.addElement(setRef);
				joinFilter = makeJoinCondition(fOperands, buildExprs(setRef, fkeyItem), keyAttr);
				pair = new ConstraintDef(
						indexEntry, tempRef2, fkeyItem, tempRef, refItem, filter, setFilter, 
						joinFilter, RefKind.KIND_TWO);
				// The set-linked table is keyed on the foreign index so SetNestingBuilder can read
				// it back via getTempRef/getTempIndex.
				setRef.setIndex(fkeyItem);
                pair.setTempRef(setRef); 
                pair.setTempIndex(fkeyItem);
			}
			else
			{
				// Null for key attributes 1 and 2, leaving the pair without a join filter.
				joinFilter = makeFilterCondition(fOperands, sOperands, keyAttr);
				pair = new ConstraintDef(
						indexEntry, tempRef2, fkeyItem, tempRef, refItem, filter, setFilter, 
						joinFilter, RefKind.KIND_ONE);
			}
			pairs.addElement(pair);
		}
	}
	/**
	 * Build a vector of column expressions for the key columns of an item.
	 * @exception dbexcpException
	 */
	private collxnVector buildExprs(RowHandle targetRef, IndexDef targetItem)
		throws dbexcpException
	{
		int refId = targetRef.getTable().getId();
		// Build the operand list for the key columns
		collxnVector list = new collxnVector();
		ColumnRef colRef;
		int colId=0;
		// Get the number of columns in the key
		for (int i = 0, size = targetItem.getEnd() - targetItem.getStart(); 
			i < size; 
			i++)
		{
			// Get the next column id
			colId = targetItem.getColumnId(i);
			// Column wrappers are cached per handle, so expressions on the same column share one
			// ColumnRef.
			if ((colRef = targetRef.getColumnRef(colId)) == null)
			{
				// No cached wrapper, so we need to construct a new one
				colRef = newRefWrapper(targetRef, colId);
				// Cache the wrapper in the appropriate ref handle
				targetRef.putColumnRef(colId, colRef);
			}
			list.addElement(new ColumnExpression(colRef));
		}
		return list;
	}

	/**
	 * Put vectors into the cache
	 */
	private void putVectors(int id, collxnVector targets, collxnVector defs)
	{
		// null targets are not cached
		if (targets != null)
		{
			vectorsByRef.put(new Integer(id), targets);
		}
		// Items vector is always cached
		itemVectorsByRef.put(new Integer(id), defs);
	}

	/**
	 * Get a target vector from the cache
	 */
	private collxnVector getVectors(int id)
	{
		collxnVector v = (collxnVector)vectorsByRef.get(new Integer(id));
		if (v == null)
		{
			// A fresh empty vector is returned on a miss and is not stored.
			v = new collxnVector();
		}
		return v;
	}

	/**
	 * Get an item vector from the cache
	 */
	private collxnVector getItemVectors(int id)
	{
		collxnVector v = (collxnVector)itemVectorsByRef.get(new Integer(id));
		if (v == null)
		{
			v = new collxnVector();
		}
		return v;
	}

	public WhereClause makeJoinCondition(collxnVector fOperands, collxnVector sOperands, 
			int type)
		throws dbexcpException 
	{
		collxnIEnumerator fexpressions, sexpressions;
		fexpressions = fOperands.elements();
		sexpressions = sOperands.elements();
		ColumnExpression fexpr, sexpr;

		// WHERE clause filter
		WhereClause filter = new WhereClause();
		// Pairs operands by position; the longer list's extra expressions are ignored.
		for (;fexpressions.hasMoreElements() && sexpressions.hasMoreElements();)
		{
			ConditionItem item = new ConditionItem();
			sexpr = (ColumnExpression)sexpressions.nextElement();
			item.addOperand(sexpr);
			// The first operand is copied so setOldValue does not change the shared expression
			// kept in fOperands.
			fexpr = ((ColumnExpression)fexpressions.nextElement()).copy();
			// For an update, mark the copied expression as an old value
			// when the matching column is one of the update targets
			if (command.getCommandId() == 4)
			{
				ColumnExpression expr=null;
				String tname = ((UpdateCommand)command).getTargetTable().getName().getStringValue();
				// Table names are compared by string value to decide which side belongs to the
				// update target table.
				if (tname.equals(fexpr.getColumnRef().getRowHandle().getName().getStringValue()))
					expr = fexpr;
				else 
					expr = sexpr;
				if (hasRefId(expr.getColumnId()))
					fexpr.setOldValue(true);
			}

			item.addOperand(fexpr);
			filter.addItem(item);
		}
		return filter;
	}

	/**
	 * Build keyed join conditions
	 */
	private WhereClause makeKeyCondition(collxnVector fOperands, collxnVector sOperands, int type)
		throws dbexcpException 
	{

		// no key matching for types 5 and 4
		if (type == 5 || type == 4)
			return null;

		collxnIEnumerator fexpressions, sexpressions;
		fexpressions = fOperands.elements();
		sexpressions = sOperands.elements();
		ColumnExpression fexpr, sexpr;

		// WHERE clause filter : key matching
		WhereClause filter = new WhereClause();
		for (;fexpressions.hasMoreElements() && sexpressions.hasMoreElements();)
		{
			ConditionItem item = new ConditionItem();
			fexpr = (ColumnExpression)fexpressions.nextElement();
			item.addOperand(fexpr);
			sexpr = (ColumnExpression)sexpressions.nextElement();
			item.addOperand(sexpr);
			filter.addItem(item);
		}
		return filter;
	}
	/**
	 * Make the filter on the foreign key columns.
	 */
	private WhereClause makeFilterCondition(collxnVector fOperands, collxnVector sOperands, int type)
		throws dbexcpException 
	{
		// no filter for types 1 and 2
		if (type == 1 || type == 2)
			return null;

		collxnIEnumerator fexpressions, sexpressions;
		fexpressions = fOperands.elements();
		sexpressions = sOperands.elements();
		ColumnExpression fexpr, sexpr;

		WhereClause filter = new WhereClause();
		for (;fexpressions.hasMoreElements() && sexpressions.hasMoreElements();)
		{
			ConditionItem item = new ConditionItem();
			fexpr = (ColumnExpression)fexpressions.nextElement();
			item.addOperand(fexpr);
			sexpr = (ColumnExpression)sexpressions.nextElement();
			item.addOperand(sexpr);
			filter.addItem(item);
		}
		return filter;
	}

    private collxnVector buildOperands(collxnVector fOperands, collxnVector sOperands,
    		int cascadetype)
		throws dbexcpException 
	{
		// no operands for types 5 and 4
		if (cascadetype == 5 || cascadetype == 4)
			return null;

		if (command.getCommandId() == 3
			&& cascadetype == 1)
			return null;

		collxnVector setOperands = new collxnVector();
		collxnIEnumerator fexpressions, sexpressions;
		fexpressions = fOperands.elements();
		sexpressions = sOperands.elements();
		ColumnExpression fexpr;
		for (;fexpressions.hasMoreElements() && sexpressions.hasMoreElements();)
		{
			fexpr = (ColumnExpression)fexpressions.nextElement();
			// Choose the value expression paired with the column
			AbstractExpression sexpr = null;
			switch(cascadetype)
			{
			case 1:
				{
				// The copy keeps the shared operand unchanged when it is marked as an old value.
				sexpr = ((ColumnExpression)sexpressions.nextElement()).copy();
				// Use the old value unless the command id is 2
				if (command.getCommandId() != 2)
					((ColumnExpression) sexpr).setOldValue(true);
				break;
				}

			case 2: 
				sexpr = new ConstantExpression();
				break;

			case 3: 
				sexpr = new ParameterExpression();
				break;

			// Any other kind leaves the value expression null inside the ColumnExpression2.
			default:
				break;
			}
			setOperands.addElement(new ColumnExpression2(sexpr, fexpr));
		}
		// Every non-null result is also recorded in exprLists, in build order.
		this.exprLists.addElement(setOperands);
		return setOperands;
	}

	/** 
	 * Check if the column id is one of the update targets
	 */
	private boolean hasRefId(int refId)
		throws dbexcpException
	{
		if (command.getCommandId() == 4)
		{
			// Linear scan of the SET columns; non-update commands always yield false.
			for (collxnIEnumerator re = ((UpdateCommand)getCommand()).getSetColumns().elements(); re.hasMoreElements();)
			{
				ColumnExpression targetExpr = (ColumnExpression)re.nextElement();
				if (targetExpr.getColumnId() == refId)
				{
					return true;
				}
			}
		}
		return false;
	}
}
