/*
 * Groups several QueryScope nodes under one node and routes work to them. Transaction locking,
 * scan release and finish go to every query in insertion order, while expression access follows
 * the query chosen by currentIndex. addQuery links each query back to this set as its owner, which
 * QueryScope and QueryCursor read for the pending and cacheable settings. A pending list, switched
 * on or off through setPendingEnabled, collects expressions while it is on. open hands out a
 * RowCursor over this set.
 */
package com.taldevex.qexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.exp.SubqueryExpression;
import com.taldevex.set.RowSet;
import com.taldevex.tcheck.Deferrable;
import com.taldevex.tcheck.TypeChecker;
import com.taldevex.tcheck.TypeChecked;
import com.taldevex.transxn.transxnBase;

public class QueryBlockSet extends QueryNodeBase
	implements TypeChecked, Deferrable
{
	private collxnVector queries = new collxnVector();
	/**
	 * Selects the query used by expressionCount, expressionEnumerator, getExpressions and
	 * getExpression. It must be a valid index into queries, and the inherited resetExpressions
	 * also follows it.
	 */
	private int currentIndex = 0;

	private RowSet source = null;
	private QueryBlockContext limit = null;
	private boolean done = false;
	private QueryNodeBase parent = null;
	private SubqueryExpression plan = null;

	private boolean active = true;
	private boolean grouped = false;
	private boolean distinct = false;
	private boolean locked = false;
	/**
	 * Defaults to true; QueryCursor releases row locks after each row only while this and pending
	 * collection are both on.
	 */
	private boolean cacheable = true;
	private boolean sorted = true;

	public TypeChecker newContext()
	{
		return new ColumnAligner();
	}

	/**
	 * Each query handles its own references and nested blocks, so this one call covers the whole
	 * tree below.
	 */
	public void applyTransaction(transxnBase transxn, boolean release, boolean onePass)
		throws dbexcpException
	{
		collxnIEnumerator queryEnum = queries.elements();

		while (queryEnum.hasMoreElements())
		{
			QueryScope query = (QueryScope) queryEnum.nextElement();
			query.applyTransaction(transxn, release, onePass);
		}
	}

	public void releaseScans()
		throws dbexcpException
	{
		for (int i = 0; i < queries.size(); i++)
		{
			QueryScope query = (QueryScope) queries.elementAt(i);
			query.releaseScans();
		}
	}

	/**
	 * Three slots: the query list field itself, then the inherited projection and filters.
	 */
	public Object[] getState()
	{
		Object[] result = new Object[3];

		result[0] = queries;
		result[1] = getProjection();
		result[2] = getFilters();

		return result;
	}

	public collxnIEnumerator open()
		throws dbexcpException
	{
		return new RowCursor(this);
	}

	public boolean isDone()
	{
		return done;
	}

	public QueryBlockContext getLimit()
	{
		return limit;
	}

	public QueryNodeBase getParent()
	{
		return parent;
	}

	public SubqueryExpression getPlan()
	{
		return plan;
	}

	public boolean isActive()
	{
		return active;
	}

	public boolean isGrouped()
	{
		return grouped;
	}

	public boolean isDistinct()
	{
		return distinct;
	}

	public boolean isLocked()
	{
		return locked;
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

	public int queryCount()
	{
		return queries.size();
	}

	public int expressionCount()
	{
		QueryScope query = (QueryScope) queries.elementAt(currentIndex);
		return query.expressionCount();
	}

	public QueryScope getQuery(int index)
		throws dbexcpException
	{
		return (QueryScope) queries.elementAt(index);
	}

	public int getCurrentIndex()
	{
		return currentIndex;
	}

	public collxnIEnumerator queryEnumerator()
	{
		return queries.elements();
	}

	public void addQuery(QueryScope query)
	{
		// Setting the owner here lets each query reach hasPending and isCacheable on this set.
		queries.addElement(query);
		query.setOwner(this);
	}

	public boolean isSorted()
	{
		return sorted;
	}

	public void setCurrentIndex(int currentIndex)
	{
		this.currentIndex = currentIndex;
	}

	public void markDone()
	{
		done = true;
	}

	public void setLimit(QueryBlockContext limit)
	{
		this.limit = limit;
	}

	public void setParent(QueryNodeBase parent)
	{
		this.parent = parent;
	}

	public void setPlan(SubqueryExpression plan)
	{
		this.plan = plan;
	}

	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void setGrouped(boolean grouped)
	{
		this.grouped = grouped;
	}

	public void setDistinct(boolean distinct)
	{
		this.distinct = distinct;
	}

	public void setLocked(boolean locked)
	{
		this.locked = locked;
	}

	public void setSorted(boolean sorted)
	{
		this.sorted = sorted;
	}

	public void setSource(RowSet source)
	{
		this.source = source;
	}

	public collxnIEnumerator expressionEnumerator()
	{
		QueryScope query = (QueryScope) queries.elementAt(currentIndex);
		return query.expressionEnumerator();
	}

	public collxnVector getExpressions()
	{
		QueryScope query = (QueryScope) queries.elementAt(currentIndex);
		return query.getExpressions();
	}
	
	public Expression getExpression(int index)
	{
		collxnVector expressions = getExpressions();
		return ((Expression) expressions.elementAt(index));
	}

	/**
	 * Always reads the first query's tokens, whatever currentIndex is, so at least one query must
	 * be present.
	 */
	public collxnIEnumerator firstQueryEnumerator()
	{
		QueryScope query = (QueryScope) queries.elementAt(0);
		return query.tokenEnumerator();
	}

	public collxnIEnumerator currentQueryEnumerator()
	{
		QueryScope query = (QueryScope) queries.elementAt(currentIndex);
		return query.nameEnumerator();
	}

	/**
	 * Null means pending collection is off. hasPending checks only this field, so an enabled but
	 * empty list still counts as pending.
	 */
	private collxnVector pending = null;

	/**
	 * Pending collection must first be turned on through setPendingEnabled or setCacheable.
	 */
	public void addPending(Expression expr)
	{
		pending.addElement(expr);
	}

	public collxnIEnumerator pendingEnumerator()
	{
		// Falls back to the shared empty enumerator when collection is off.
		return (pending == null ? collxnVector.m_nullEnum : pending.elements());
	}

	public void setCacheable(boolean pendingOn, boolean onoff)
	{
		cacheable = onoff;
		setPendingEnabled(pendingOn);
	}

	/**
	 * Turning collection on always starts a new empty list and drops anything collected before.
	 */
	public void setPendingEnabled(boolean pendingOn)
	{
		if (pendingOn)
			pending = new collxnVector();
		else
			pending = null;
	}

	public boolean hasPending()
	{
		return (pending != null);
	}

	public boolean isCacheable()
	{
		return cacheable;
	}

	public void finish()
		throws dbexcpException
	{
		finishAll();
	}

	private void finishAll()
		throws dbexcpException
	{
		for (int i = 0; i < queries.size(); i++)
		{
			QueryScope query = (QueryScope) queries.elementAt(i);
			query.finish();
		}
	}
}
