/*
 * Represents one query block. It owns its result expressions with matching parse tokens and names,
 * its table references, condition groups, join spec and limit, and two lists of nested
 * QueryBlockSet nodes. The owner set through setOwner is read for its pending setting, so
 * applyTransaction needs it. applyTransaction takes table locks, open returns a QueryCursor over
 * the source, releaseScans drops table-scoped locks, and finish closes references. Each of these
 * except open also recurses into both nested lists.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.WhereClause;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ResolutionScope;
import com.taldevex.exp.AbstractExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.SubqueryExpression;
import com.taldevex.optdirect.OptionSet;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.RowHandle;
import com.taldevex.set.RowSet;
import com.taldevex.table.TableAccessor;
import com.taldevex.tcheck.TypeChecked;
import com.taldevex.transxn.transxnBase;

public class QueryScope extends QueryNodeBase
	implements TypeChecked
{
	/**
	 * Matched by position to the expression list in bindTokens.
	 */
	private collxnVector tokens = new collxnVector();
	private collxnVector names = new collxnVector();

	private RowSet source = null;
	private collxnVector references = new collxnVector();

	private boolean readOnly = false;
	private collxnVector groups = new collxnVector();
	private WhereClause command = null;

	private JoinSpec predicate = null;
	private boolean done = false;
	private QueryBlockContext limit = null;
	private RowSet altSource = null;
	/**
	 * Nested blocks added through attachBlock. These are reported as child blocks, and finish
	 * marks their plans released.
	 */
	private collxnVector blocks = new collxnVector();
	private ResolutionScope tableDef = null;
	/**
	 * Nested blocks added through addSubBlock. They receive the same locking, release and finish
	 * calls, but they are not child blocks and their plans are not marked.
	 */
	private collxnVector subBlocks = new collxnVector();

	private QueryBlockSet owner = null;
	private OptionSet plan = null;

	public void addToken(parseToken token)
	{
		tokens.addElement(token);
	}

	public void insertToken(parseToken token, int index)
	{
		tokens.insertElementAt(token, index);
	}

	public void addName(String name)
	{
		names.addElement(name);
	}

	public void insertName(String name, int index)
	{
		names.insertElementAt(name, index);
	}

	public void addGroup(ConditionSpec group)
	{
		groups.addElement(group);
	}

	public void attachBlock(QueryBlockSet block)
	{
		blocks.addElement(block);
	}

	public void addSubBlock(QueryBlockSet block)
	{
		subBlocks.addElement(block);
	}

	public void addReference(RowHandle reference)
	{
		references.addElement(reference);
	}

	public collxnIEnumerator tokenEnumerator()
	{
		return tokens.elements();
	}

	public collxnIEnumerator nameEnumerator()
	{
		return names.elements();
	}

	public collxnVector getReferences()
	{
		return references;
	}

	public JoinSpec getPredicate()
	{
		return predicate;
	}

	public boolean isDone()
	{
		return done;
	}

	public QueryBlockContext getLimit()
	{
		return limit;
	}

	public collxnVector getGroups()
	{
		return groups;
	}

	public collxnIEnumerator groupEnumerator()
	{
		return groups.elements();
	}

	public collxnVector getChildBlocks()
	{
		return blocks;
	}

	public collxnIEnumerator childEnumerator()
	{
		return blocks.elements();
	}

	public QueryBlockSet getOwner()
	{
		return owner;
	}

	public collxnVector getSubBlocks()
	{
		return subBlocks;
	}

	public collxnIEnumerator subBlockEnumerator()
	{
		return subBlocks.elements();
	}

	public RowSet getSource()
	{
		return source;
	}

	public collxnIEnumerator sourceEnumerator()
		throws dbexcpException
	{
		return source.open();
	}

	public WhereClause getCommand()
	{
		return command;
	}

	public ResolutionScope getTableDef()
	{
		return tableDef;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public OptionSet getPlan()
	{
		return plan;
	}

	/**
	 * Nine slots in a fixed order. The join right list, the join command and the limit items are
	 * null when the predicate or limit is absent.
	 */
	public Object[] getState()
	{
		Object[] result = new Object[9];

		result[0] = getExpressions();
		result[1] = command;
		result[2] = groups;
		result[3] = (predicate != null ? predicate.getRight() : null);
		result[4] = (predicate != null ? predicate.getCommand() : null);
		result[5] = (limit != null ? limit.getItems() : null);
		result[6] = getProjection();
		result[7] = getFilters();
		result[8] = subBlocks;

		return result;
	}

	public collxnIEnumerator open()
		throws dbexcpException
	{
		return new QueryCursor(this);
	}

	public void setCommand(WhereClause command)
	{
		this.command = command;
	}

	public void setTableDef(ResolutionScope tableDef)
	{
		this.tableDef = tableDef;
	}

	public void setReadOnly(boolean readOnly)
	{
		this.readOnly = readOnly;
	}

	public void setPlan(OptionSet plan)
	{
		this.plan = plan;
	}

	public void setPredicate(JoinSpec predicate)
	{
		this.predicate = predicate;
	}

	public void setOwner(QueryBlockSet owner)
	{
		this.owner = owner;
	}

	public void setLimit(QueryBlockContext limit)
	{
		this.limit = limit;
	}

	public void setSource(RowSet source)
	{
		this.source = source;
	}

	public collxnIEnumerator referenceEnumerator()
	{
		return references.elements();
	}

	public void markDone()
	{
		done = true;
	}

	public void removeName(int index)
	{
		names.removeElementAt(index);
	}

	public void applyTransaction(transxnBase transxn, boolean release, boolean onePass)
		throws dbexcpException
	{
		// While the owner collects pending rows, isolation level 3 is refused with error 15109
		// before any table is locked.
		if (getOwner().hasPending() && transxn.getIsolationLevel() == 3)
		{
			Object[] args = new Object[1];
			args[0] = "Read Uncommitted Transactions";
			throw new dbexcpException(15109, args);
		}

		collxnIEnumerator refEnum = referenceEnumerator();
		while (refEnum.hasMoreElements())
		{
			RowHandle ref = (RowHandle) refEnum.nextElement();
			TableAccessor table = ref.getAccess();

			// Temporary references take no lock and are not validated.
			if (ref.isTemporary()) continue;

			// lock modes 1/3 are raised to 2/5 when the owner keeps pending rows or the table is row scoped
			boolean locked = false;
			// && binds tighter than ||, so release alone picks the higher mode. Otherwise the
			// reference must have no table id and not be dropped, its table must be table scoped
			// or its owner pending, and the transaction must be serializable. Example: release
			// false, no table id, not dropped, table scoped, no pending and serializable gives
			// mode 3. The same case with a row-scoped table takes the else branch and gives mode
			// 2.
			if (release || (!ref.hasTableId() && !ref.isDropped() && 
					(!table.isRowScoped() || getOwner().hasPending())) && 
					transxn.isSerializable())
			{
				byte lock = 3;
				if (getOwner().hasPending() || table.isRowScoped()) lock = 5;
				locked = table.lock(lock, transxn);
			}
			else
			{
				byte lock = 1;
				if (getOwner().hasPending() || table.isRowScoped()) lock = 2;
				locked = table.lock(lock, transxn);
			}

			// The definition is checked when the lock call returns true, and on every
			// non-temporary reference when onePass is set.
			if (locked || onePass) ref.validateDefinition(onePass);
		}

		// Nested blocks get the same transaction after this scope's own references: attached
		// blocks first, then sub-blocks.
		collxnIEnumerator subEnum = childEnumerator();
		while (subEnum.hasMoreElements())
		{
			QueryBlockSet block = (QueryBlockSet) subEnum.nextElement();
			block.applyTransaction(transxn, release, onePass);
		}

		subEnum = subBlockEnumerator();
		while (subEnum.hasMoreElements())
		{
			QueryBlockSet block = (QueryBlockSet) subEnum.nextElement();
			block.applyTransaction(transxn, release, onePass);
		}
	}

	/**
	 * Pairs the two lists by position and stops at the shorter one. A null token or a
	 * non-AbstractExpression is skipped but still uses up its slot, so later pairs stay aligned.
	 * Example: tokens [t0, null, t2] with three abstract expressions set t0 on the first and t2 on
	 * the third.
	 */
	public void bindTokens()
		throws dbexcpException
	{
		collxnIEnumerator expressionEnum = expressionEnumerator();
		collxnIEnumerator tokenEnum = tokens.elements();

		while (expressionEnum.hasMoreElements() && tokenEnum.hasMoreElements())
		{
			parseToken token = (parseToken) tokenEnum.nextElement();
			Expression expr = (Expression) expressionEnum.nextElement();

			if (token == null) continue;
			if (!(expr instanceof AbstractExpression)) continue;

			((AbstractExpression) expr).setToken(token);
		}
	}

	public void releaseScans()
		throws dbexcpException
	{
		collxnIEnumerator refEnum = references.elements();
		while (refEnum.hasMoreElements())
		{
			RowHandle ref = (RowHandle) refEnum.nextElement();
			TableAccessor table = ref.getAccess();

			// Temporary references, references with no accessor and row-scoped tables are left
			// locked here; QueryCursor releases row locks.
			if (ref.isTemporary()) continue;
			if (table == null) continue;
			if (table.isRowScoped()) continue;

			table.unlock();
		}

		collxnIEnumerator subEnum = blocks.elements();
		while (subEnum.hasMoreElements())
		{
			QueryBlockSet block = (QueryBlockSet) subEnum.nextElement();
			block.releaseScans();
		}

		subEnum = subBlocks.elements();
		while (subEnum.hasMoreElements())
		{
			QueryBlockSet block = (QueryBlockSet) subEnum.nextElement();
			block.releaseScans();
		}
	}

	public void finish()
		throws dbexcpException
	{
		// References are closed first, then nested blocks finish, attached blocks before
		// sub-blocks.
		collxnIEnumerator refEnum = references.elements();
		while (refEnum.hasMoreElements())
		{
			RowHandle reference = (RowHandle) refEnum.nextElement();
			reference.closeResources();
		}

		collxnIEnumerator blockEnum = blocks.elements();
		while (blockEnum.hasMoreElements())
		{
			QueryBlockSet block = (QueryBlockSet) blockEnum.nextElement();
			// Each attached block must carry a plan. The plan and its first operand are marked
			// released before the block finishes.
			SubqueryExpression subquery = block.getPlan();
			subquery.setReleased(true);
			subquery.getOperand(0).setReleased(true);
			block.finish();
		}

		blockEnum = subBlocks.elements();
		while (blockEnum.hasMoreElements())
		{
			QueryBlockSet block = (QueryBlockSet) blockEnum.nextElement();
			block.finish();
		}
	}
}
