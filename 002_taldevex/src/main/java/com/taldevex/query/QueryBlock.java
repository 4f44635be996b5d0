/*
 * Holds one query block's select items, their parse tokens and sort-order codes, its sort keys,
 * and its distinct, limit and offset settings, and uses them for sort sizing and index matching.
 * Sort keys and items are resolved through resolve, either directly as operands or as Integer
 * positions in the owner's expressions. computeResultCount must run before computeEstimate, and
 * buildFieldBuffers must run before resolveSortKeys if column buffers are to be attached.
 * matchesIndex checks the items, then any extra sort keys, against an index's columns and sort
 * orders.
 */
package com.taldevex.query;

import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.def.TableDefinition;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.ColumnNode;
import com.taldevex.exp.Operand;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.ColumnBinding;
import com.taldevex.ref.TableRef;
import com.taldevex.set.GroupedSetNode;
import com.taldevex.set.RowSource;
import com.taldevex.sort.ExternalSorter;

public class QueryBlock
{
	private QueryNodeBase		owner;
	private boolean				selectMode;
	private collxnVector				sources;
	private collxnVector				sortKeys;
	/**
	 * One entry per sort key, in sort-key order: the column's buffer for a column node, else null.
	 * The whole list is null when no key is a column.
	 */
	private collxnVector				fieldBuffers = null;
	private boolean				distinct = false;
	private boolean 			limited = false;
	private boolean				keepObjects = false;
	/**
	 * -1 until setLimit is called; offset and resultCount also start at -1.
	 */
	private long				limit = -1;
	private long				offset = -1;
	private double				estimate = 0.0;
	/**
	 * Set only by computeResultCount.
	 */
	private int					resultCount = -1;
	/**
	 * The sort-key count in select mode and the item count otherwise; it is set by setSources and
	 * used for the size estimate.
	 */
	private int					fieldCount = 0;
	private collxnVector				items;
	/**
	 * Sort-order values, one Integer per item at the same position, which indexMatches compares
	 * with the index's sort orders.
	 */
	private collxnVector				codes;
	/**
	 * Parse tokens, kept parallel to items by addItem.
	 */
	private collxnVector				tokens;

	public QueryBlock(
		QueryNodeBase		owner,
		boolean				selectMode)
	{
		this.owner = owner;
		this.selectMode = selectMode;
		items = new collxnVector();
		codes = new collxnVector();
		tokens = new collxnVector();
    }

	public GroupedSetNode wrap (RowSource source)
	{
		return new GroupedSetNode(this, source);
	}
	
	
	public final boolean isSelectMode()
	{
		return selectMode;
	}

	public final collxnVector getItems()
	{
		return items;
	}

	public final void setItems(collxnVector items)
	{
		this.items = items;
	}

	public final Operand getItem(int item)
	{
		// Any out-of-range position, negative ones included, gives null rather than an exception.
		if (item < 0 || item >= items.size())
		return null;
	return (Operand)items.elementAt(item);
    }

	public final collxnVector getTokens()
	{
		return tokens;
	}

	public final QueryNodeBase getOwner()
	{
		return owner;
	}

	public final collxnVector getSources()
	{
		return sources;
	}

	public final collxnVector getCodes()
	{
		return codes;
	}

	public final collxnVector getSortKeys()
	{
		return sortKeys;
	}

    public boolean isDistinct() {
        return distinct;
    } 

    public boolean isLimited() {
        return limited;
	} 

	public boolean isKeepObjects() {
        return keepObjects;
	} 


    public void setKeepObjects(boolean keepObjects) {
        this.keepObjects = keepObjects;
    }

    public void setDistinct(boolean distinct) {
        this.distinct = distinct;
    }

	public void setLimited(boolean limited) {
	    this.limited = limited;
    }

	public final void setSources(
		collxnVector		sources,
		collxnVector		sortKeys)
	{
		this.sources = sources;
		this.sortKeys = sortKeys;
		// In select mode sortKeys must be non-null here, since its size is read at once.
		if (selectMode)
			fieldCount = this.sortKeys.size();
		else
			fieldCount = items.size();

	}

	public void setCodes(collxnVector codes)
	{
		this.codes = codes;
	}

	public final void addCode(int code)
	{
		// Boxed so that indexMatches can read it back as an Integer sort order.
		codes.addElement(new Integer(code));
	}

	public void addItem(Object item, parseToken token) {
		items.addElement(item);
		tokens.addElement(token);
	}

	public void setItem(Object item, int pos) {
		// Replaces only the item; the token at that position is left unchanged.
		items.setElementAt(item, pos);
	}

	public int getFieldCount() {
		return fieldCount;
	}


	public long getLimit()
	{
		return limit;
	}

	public void setLimit(double limit)
	{
		long longLimit;

		// Values above Long.MAX_VALUE clamp to it, and others are truncated toward zero: 1e20
		// becomes Long.MAX_VALUE and 12.9 becomes 12.
		if (limit > Long.MAX_VALUE)
			longLimit = Long.MAX_VALUE;
		else
			longLimit = (long) limit;

		this.limit = longLimit;
    }

	public long getOffset()
	{
		return offset;
	}

	public void setOffset(long offset)
	{
		this.offset = offset;
	}

	public void copyLimitToOffset()
	{
		// The current limit becomes the offset, including -1 when no limit was set.
		offset = limit;
	}

	public int getResultCount()
	{
		return resultCount;
	}

	public void computeResultCount()
		throws dbexcpException
	{
		// Resolving the keys here also attaches any field buffers before the sort size is
		// estimated.
		resultCount = ExternalSorter.estimateTotalSize(resolveSortKeys(), fieldCount);
	}

	public double getEstimate()
	{
		return estimate;
	}

	public void computeEstimate()
		throws dbexcpException
	{
		// Uses resultCount as it stands, so a call before computeResultCount passes -1.
		estimate = ExternalSorter.estimateCost(limit, resultCount);
    }

	public collxnVector resolveSortKeys()
		throws dbexcpException
	{
		collxnVector				operands;
		Operand				operand;
		BufferPage			buffer;
		int					i;

		operands = new collxnVector(sortKeys.size());
		for (i = 0; i < sortKeys.size(); i++)
		{
			operand = resolve(sortKeys.elementAt(i));
			// Buffers are matched to keys by position, so fieldBuffers must have been built from
			// these same sortKeys; a null slot leaves that key's descriptor untouched.
			if (fieldBuffers != null)
			{
				buffer = (BufferPage)fieldBuffers.elementAt(i);
				if (buffer != null)
					operand.getDescriptor().setBuffer(buffer);
			}
			operands.addElement(operand);
		}

		return operands;
	}

	public void buildFieldBuffers()
		throws dbexcpException
	{
		boolean		hasBuffer = false;
		collxnIEnumerator	e;
		Operand		node;

		fieldBuffers = new collxnVector(sortKeys.size());

		e = sortKeys.elements();
		while (e.hasMoreElements())
		{
			node = resolve(e.nextElement());
			if (node instanceof ColumnNode)
			{	
				hasBuffer = true;
				fieldBuffers.addElement(node.getDescriptor().getColumn().getBuffer());
			}
			else
			{
				fieldBuffers.addElement(null);
			}
		}

		// With no column keys the list is dropped, so resolveSortKeys skips the buffer lookup
		// entirely.
		if (!hasBuffer)
			fieldBuffers = null;
	}

	public Operand resolve(Object object)
			throws dbexcpException
	{
		Operand operand;
		
		// here if keep objects is set then we are looking at an object
		if (keepObjects && !(object instanceof Integer)) {
			operand = (Operand)object;
		} else {
			// otherwise the object is an index into the owner's expressions
			int  z = ((Integer)object).intValue();
			operand = (Operand)owner.getExpressions().elementAt(z);
		}
		
		return operand;
	}

	public boolean matchesIndex(IndexDescriptor index,TableRef ref)
	throws dbexcpException
	{
		boolean fMatch = true;
		
		int		tableCount;

		// The item count also marks how many leading index columns the items cover, and it is
		// passed twice to allKeysMatch below.
		tableCount = this.items.size();
		// With no items the check is skipped and fMatch stays true.
		if (tableCount > 0) {
			fMatch = indexMatches(items,
								  codes,
								  index,
								  ref);
		}
		
		// here if no match then get out ASAP
		if (!fMatch)
			return false;

		// Only sort keys beyond the items get the further check: 2 items and 3 sort keys call
		// allKeysMatch with 2 and 2, while 3 items and 3 keys skip the call.
		if (selectMode && sortKeys.size() > tableCount) {
			fMatch =
				QueryCostPlan.allKeysMatch(resolveSortKeys(),
									 index,
									 ref,
									 tableCount,
									 tableCount);
		}
		
		return fMatch;
	}

	public static boolean indexMatches(
									collxnVector items,
									collxnVector ascending,
									IndexDescriptor index,
									TableRef tableRef)
		throws dbexcpException
	{
		int					i;
		int					itemsCount = 0;
		
		int					sortOrder;
		TableDefinition			tableDef;
		ColumnBinding			columnRef;
		ColumnExpression		item;
		Operand				operand;

		
		itemsCount = items.size();
		// An index with fewer columns than items cannot cover them, for example a one-column index
		// against two items.
		if (index.getColumnCount() < itemsCount)
			return false;

		tableDef = index.getOwner();
		
		for (i = 0; i < itemsCount; i++)
		{
			operand = (Operand)items.elementAt(i);
			if (operand instanceof ColumnExpression)
			{
				item = (ColumnExpression)operand;
				columnRef = item.getBinding();
				
				// Item i must be bound to the column given by the index's i-th column id and to
				// this very TableRef object; both are compared by reference.
				if (tableDef.findColumnById(index.getColumnId(i)) != columnRef.getKey() ||
					tableRef != columnRef.getTableRef())
				{
					return false;
				}
			}
			else
				return false;

			sortOrder = index.getSortOrder(i);
			// The code at the same position must equal the index's sort order, so codes needs at
			// least as many entries as items.
			if (sortOrder != ((Integer)ascending.elementAt(i)).intValue())
				return false;
		}

		// Example: items a and b over ref, with matching codes, against an index on a, b, c give
		// true; the third index column is left unchecked.
		return true;
	}

}
