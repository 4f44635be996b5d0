/*
 * Holds the optimizer directives of one statement: one vector per directive kind plus the distinct
 * and none options, each null until something is added. The parser fills it through the
 * package-level adders and setters. resolve then binds each directive's token to a TableRef from
 * the statement's table scope, and drops directives that cannot be bound or that clash with an
 * earlier one on the same key. mergeWith folds in a second set and retargets the directives that
 * name a preferred table.
 */
package com.taldevex.optdirect;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.def.TableDefinition;
import com.taldevex.def.TableScope;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.CompositeExpression;
import com.taldevex.qexp.GroupByClause;
import com.taldevex.qexp.OrderItem;
import com.taldevex.qexp.QueryBlockList;
import com.taldevex.ref.TableRef;

public class OptDirectives
{
	private collxnVector tableDirectives;
	private collxnVector indexDirectives;
	private collxnVector orderDirectives;
	private collxnVector scanDirectives;
	private DistinctOption distinctOption;
	private NoneOption noneOption;
	/**
	 * Maps a directive's token to the TableRef it resolved to, so a later directive on the same
	 * key can be detected. The table and index steps share it; it is cleared before the scan step
	 * and before the order step.
	 */
	private collxnHashtable resolvedNames;

	public OptDirectives()
	{
		tableDirectives = null;
		indexDirectives = null;
		orderDirectives = null;
		scanDirectives = null;
		distinctOption = null;
		noneOption = null;
		resolvedNames = null;
	}

	// any optimizer directives ?

	public boolean hasDirectives()
	{
		// An empty order vector counts as a directive, unlike empty table, index or scan vectors,
		// because resolveOrder acts on an empty order list.
		if (   ((tableDirectives != null) && (tableDirectives.size() > 0))
			 ||
			   ((indexDirectives != null) && (indexDirectives.size() > 0))
			 ||
		       (orderDirectives != null)
		     ||
			   ((scanDirectives != null) && (scanDirectives.size() > 0))
		     ||
		       (distinctOption != null)
		     ||
		       (noneOption != null))
		{
				return true;
		}
		else
				return false;
	}

	// table

	public TableDirective findTableDirective(TableRef reference)
	{
		if (tableDirectives != null)
		{
			for (int i=0; i<tableDirectives.size(); i++)
			{
				TableDirective td = (TableDirective)
										tableDirectives.elementAt(i);

				// TableRef objects are compared by identity, so only a directive bound to that
				// exact object is found.
				if (td.getReference() == reference)
					return td;
			}
		}

		return null;
	}

	public collxnVector getTableDirectives()
	{
		return tableDirectives;
	}

	// index

	public IndexDirective findIndexDirective(TableRef reference)
	{
		if (indexDirectives != null)
		{
			for (int i=0; i<indexDirectives.size(); i++)
			{
				IndexDirective id = (IndexDirective)
										indexDirectives.elementAt(i);

				if (id.getReference() == reference)
					return id;
			}
		}

		return null;
	}

	public collxnVector getIndexDirectives()
	{
		return indexDirectives;
	}

	// order

	public OrderDirective findOrderDirective(TableRef reference)
	{
		if (orderDirectives != null)
		{
			for (int i=0; i<orderDirectives.size(); i++)
			{
				OrderDirective od = (OrderDirective)
										orderDirectives.elementAt(i);

				if (od.getReference() == reference)
					return od;
			}
		}

		return null;
	}

	public collxnVector getOrderDirectives()
	{
		return orderDirectives;
	}

	/**
	 * True only for an order directive given without a list; hasOrder covers the non-empty case,
	 * and both are false when there is no order directive.
	 */
	public boolean hasEmptyOrder()
	{
		if (   (orderDirectives != null)
			&&
			   (orderDirectives.size() == 0))
		{
			return true;
		}

		return false;
	}

	public boolean hasOrder()
	{
		if (   (orderDirectives != null)
			&&
			   (orderDirectives.size() > 0))
		{
			return true;
		}

		return false;
	}
	// scan

	public ScanDirective findScanDirective(TableRef reference)
	{
		if (scanDirectives != null)
		{
			for (int i=0; i<scanDirectives.size(); i++)
			{
				ScanDirective sd = (ScanDirective)
										scanDirectives.elementAt(i);

				if (sd.getReference() == reference)
					return sd;
			}
		}

		return null;
	}

	public collxnVector getScanDirectives()
	{
		return scanDirectives;
	}

	// distinct

	public DistinctOption getDistinctOption()
	{
		return distinctOption;
	}

	// none

	public NoneOption getNoneOption()
	{
		return noneOption;
	}

	/**
	 * Acts as a toggle: the first call stores the option, the second clears it whatever its flag,
	 * and a third stores it again. For example, distinct on followed by distinct off leaves no
	 * distinct option.
	 */
	public void setDistinctOption(DistinctOption distinctOption)
	{
		// a second distinct option cancels the first

		if (this.distinctOption == null)
			this.distinctOption = distinctOption;
		else
			this.distinctOption = null;
	}

	public void setNoneOption(NoneOption noneOption)
	{
		this.noneOption = noneOption;
	}

	/**
	 * Step order matters. Tables and indexes share resolvedNames, so a table named in both a table
	 * and an index directive loses both. Clearing before scans and before order keeps those kinds
	 * independent of the others.
	 */
	public void resolve(CompileContext context) throws dbexcpException
	{
		resolvedNames = new collxnHashtable();

		CompositeExpression ce = context.getExpression();
		TableScope catalog = ce.getTableScope();

		// tables

		resolveTables(catalog);

		// indexes

		resolveIndexes(catalog);

		// scans

		resolvedNames.clear();

		resolveScans(catalog);

		// order

		resolvedNames.clear();

		resolveOrder(ce);

		// distinct

		resolveDistinct(context);
	}

	public void resolveTables(TableScope catalog) throws dbexcpException
	{
		if (tableDirectives != null)
		{
			for (int i=0; i<tableDirectives.size(); i++)
			{
				TableDirective td = (TableDirective)
										tableDirectives.elementAt(i);

				parseToken tableName = td.getToken();

				TableRef tableReference = catalog.findTable(tableName);

				TableRef other = (TableRef) resolvedNames.get(tableName);

				// An absent name, a temporary table, or a key already present in resolvedNames
				// leaves the directive unresolved.
				if (   (tableReference != null)
					&& (tableReference.isTemporary() == false)
					&& (other == null))
				{
					resolvedNames.put(tableName, tableReference);

					td.setReference(tableReference);
				}
				else // directive not resolved
				{
					// Removal keeps the loop index in step. With directives A, B, A (the second A
					// on an already resolved key), the second A is removed at 2 and i becomes 1.
					// The first A is found at 0 and removed, and since 0 <= 1, i becomes 0. The
					// loop then ends with only B left.
					tableDirectives.removeElementAt(i);
					i--;

					// does another directive refer to this table ?

					if (other != null)
					{
						TableDirective other2 = findTableDirective(other);

						if (other2 != null)
						{
							int ii = tableDirectives.indexOf(other2);

							tableDirectives.removeElementAt(ii);

							if (ii <= i)
								i--;
						}
						else
						{
							// When no table directive holds the clashing reference, an index
							// directive bound to it is dropped instead.
							IndexDirective other3 = findIndexDirective(other);

							if (other3 != null)
							{
								int ii = indexDirectives.indexOf(other3);

								indexDirectives.removeElementAt(ii);
							}
						}
					}
				}
			}
		}
	}

	public void resolveIndexes(TableScope catalog) throws dbexcpException
	{
		IndexDescriptor foundIndex = null;

		if (indexDirectives != null)
		{
			for (int i=0; i<indexDirectives.size(); i++)
			{
				IndexDirective id = (IndexDirective)
										indexDirectives.elementAt(i);

				parseToken tableName = id.getToken();

				TableRef tableReference = catalog.findTable(tableName);

				// resolvedNames still holds the table step's entries, so an index directive on a
				// table already claimed by a table directive goes to the unresolved branch, and
				// that table directive is removed too.
				TableRef other = (TableRef) resolvedNames.get(tableName);

				if (   (tableReference != null)
					&& (tableReference.isTemporary() == false)
					&& (other == null))
				{
					resolvedNames.put(tableName, tableReference);

					id.setReference(tableReference);

					String indexName = id.getAlias();

					// does the table have the index ?

					TableDefinition td = tableReference.getTableDefinition();

					// The index search runs only when the table definition has no handle;
					// otherwise the directive stays bound to its table with no index set.
					if (td.getHandle() == null)
					{
						foundIndex = null;

						boolean found = false;

						collxnIEnumerator enum_ = td.getRowDefs();

						while (found == false && enum_.hasMoreElements() == true)
						{
							foundIndex = (IndexDescriptor) enum_.nextElement();

							// With no alias the first descriptor from getRowDefs matches; with an
							// alias, only a descriptor whose index info name equals it matches.
							if ((indexName == null) || (foundIndex.getIndexInfo().getName().equals(indexName)))
								found = true;
							else
								foundIndex = null;
						}

						if (foundIndex == null)
						{
							indexDirectives.removeElementAt(i);
							i--;
						}
						else
						{
							// Without an alias the directive keeps a null index, so only the table
							// binding is recorded.
							if (indexName != null)
							{
								// set index partially here

								id.setIndex(foundIndex);
							}
						}
					}
				}
				else // directive not resolved
				{
					indexDirectives.removeElementAt(i);
					i--;

					// does another directive refer to this index reference (table) ?

					if (other != null)
					{
						IndexDirective other2 = findIndexDirective(other);

						if (other2 != null)
						{
							int ii = indexDirectives.indexOf(other2);

							indexDirectives.removeElementAt(ii);

							if (ii <= i)
								i--;
						}
						else
						{
							TableDirective other3 = findTableDirective(other);

							if (other3 != null)
							{
								int ii = tableDirectives.indexOf(other3);

								tableDirectives.removeElementAt(ii);
							}
						}
					}
				}
			}
		}
	}

	public void resolveScans(TableScope catalog)
	{
		if (scanDirectives != null)
		{
			for (int i=0; i<scanDirectives.size(); i++)
			{
				ScanDirective sd = (ScanDirective)
										scanDirectives.elementAt(i);

				parseToken tableName = sd.getToken();

				TableRef tableReference = catalog.findTable(tableName);

				TableRef other = (TableRef) resolvedNames.get(tableName);

				// Unlike tables and indexes, scans accept temporary tables. Because resolvedNames
				// was cleared, a scan may name a table that a table or index directive also names.
				if (   (tableReference != null)
					&& (other == null))
				{
					resolvedNames.put(tableName, tableReference);

					sd.setReference(tableReference);
				}
				else // directive not resolved
				{
					scanDirectives.removeElementAt(i);
					i--;

					// does another directive refer to this table ?

					if (other != null)
					{
						ScanDirective other2 = findScanDirective(other);

						if (other2 != null)
						{
							int ii = scanDirectives.indexOf(other2);

							scanDirectives.removeElementAt(ii);

							if (ii <= i)
								i--;
						}
					}
				}
			}
		}
	}

	public void resolveOrder(CompositeExpression ce) throws dbexcpException
	{
		if ((orderDirectives != null) && (orderDirectives.size() > 0))
		{
			for (int i=0; i<orderDirectives.size(); i++)
			{
				OrderDirective od = (OrderDirective)
										orderDirectives.elementAt(i);

				// get position

				int position = od.getPosition();

				parseToken tableName = od.getToken();

				TableRef tableReference = ce.getTableScope().findTable(tableName);

				TableRef other = (TableRef) resolvedNames.get(tableName);

				// A position is valid from 1 up to the number of table refs. With three table
				// refs, positions 0 and 4 drop the directive.
				if (   (tableReference != null)
					&& (other == null)
					&& (position >= 1)
					&& (position <= ce.getTableRefs().size()))
				{
					resolvedNames.put(tableName, tableReference);

					od.setReference(tableReference);

					// set the position on the table reference

					tableReference.setOrderPosition(position);
				}
				else // directive not resolved
				{
					orderDirectives.removeElementAt(i);
					i--;

					// does another directive refer to this table ?

					if (other != null)
					{
						OrderDirective other2 = findOrderDirective(other);

						if (other2 != null)
						{
							int ii = orderDirectives.indexOf(other2);

							orderDirectives.removeElementAt(ii);

							if (ii <= i)
								i--;
						}
					}
				}
			}
		}
		else if (orderDirectives != null)
		{
			boolean disableOrder = true;

			// only an empty directive was given.
			//
			// if any order item is bound, the empty directive is dropped;
			// otherwise the order is disabled.

			collxnIEnumerator enum_ = ce.getOrderItems();

			// The loop stops at the first bound item. Nulling orderDirectives makes hasEmptyOrder
			// false from then on.
			while (enum_.hasMoreElements() == true)
			{
				OrderItem ne = (OrderItem) enum_.nextElement();

				if (ne.isBound() == true)
				{
					disableOrder = false;

					orderDirectives = null;
					break;
				}
			}

			if (disableOrder == true)
			{
				// No order item is bound, which includes an expression with no order items at all,
				// so ordering is disabled on the expression.
				ce.setOrderDisabled(true);
			}
		}
	}

	public void resolveDistinct(CompileContext context) throws dbexcpException
	{
		// the context of the select is checked and if not legit, the
		// distinct option is reset.

		if (   (distinctOption != null)
			&& (distinctOption.isDistinct() == true))
		{
			CompositeExpression ce = context.getExpression();

			QueryBlockList qb = ce.getQueryBlocks();

			GroupByClause groupBy = qb.getBlock(0).getGroupBy();

			int commandType = context.getCommand().getCommandId();

			TableScope catalog = ce.getTableScope().getParent();

			boolean resetDistinct = false;

			// Command ids 3, 2 and 4 always drop the option. Otherwise it is dropped when the
			// table scope has a parent, or when there are several query blocks together with
			// aggregates or a group-by (taken from block 0) that has columns.
			if (   (commandType == 3)
				|| (commandType == 2)
				|| (commandType == 4))
			{
				resetDistinct = true;
			}
			else
			{
				if (catalog != null)
				{
					resetDistinct = true;
				}
				else if (qb.getBlockCount() > 1)
				{
					if (   (qb.hasAggregates() == true)
						|| ((groupBy != null) && (groupBy.getColumns().size() > 0)))
					{
						resetDistinct = true;
					}
				}
			}

			if (resetDistinct == true)
			{
				distinctOption = null;
			}
		}
	}

	// merge in the directives from another optimizer directive set.

	public void mergeWith(OptDirectives arg, TableRef preferTable, int allowNonTargeting, CompositeExpression originalCE, CompositeExpression ce) throws dbexcpException
	{
		// table (directive)

		boolean append = true;

		// With no local table directives, the argument's vector object is taken over as is.
		// Otherwise the preferred table's directive is removed when ce has several table refs.
		// When ce has a single table ref, the directive is rebound to it and the argument's table
		// directives are not appended.
		if (tableDirectives == null)
		{
			if (arg != null)
				tableDirectives = arg.getTableDirectives();
		}
		else
		{
			TableDirective td = findTableDirective(preferTable);

			if (td != null)
			{
				if (ce.getTableRefs().size() > 1)
				{
					tableDirectives.removeElement(td);
				}
				else
				{
					td.setReference((TableRef)ce.getTableRefs().elementAt(0));
					append = false;
				}
			}

			if (append == true)
			{
				if (arg != null)
				{
					collxnVector append_ = arg.getTableDirectives();

					if (append_ != null)
						tableDirectives.addElements(append_);
				}
			}
		}

		// index (directive)
		//
		// append still carries the result of the table step

		if (append == true && indexDirectives == null)
		{
			if (arg != null)
				indexDirectives = arg.getIndexDirectives();
		}
		else
		{
			// This branch also runs after the table step rebound the preferred table with no local
			// index directives. findIndexDirective then returns null, and nothing is appended
			// since append is false.
			IndexDirective id = findIndexDirective(preferTable);

			if (id != null)
			{
				if (ce.getTableRefs().size() > 1)
				{
					indexDirectives.removeElement(id);
				}
				else
				{
					TableRef reference = (TableRef) ce.getTableRefs().elementAt(0);
					id.setReference(reference);

					String indexName = id.getAlias();

					// does the table have the index ?

					TableDefinition td = reference.getTableDefinition();

					// The same index search as in resolveIndexes, but here it runs whatever the
					// table's handle.
					boolean found = false;

					IndexDescriptor foundIndex = null;

					collxnIEnumerator enum_ = td.getRowDefs();

					while (found == false && enum_.hasMoreElements() == true)
					{
						foundIndex = (IndexDescriptor) enum_.nextElement();

						if ((indexName == null) || (foundIndex.getIndexInfo().getName().equals(indexName)))
							found = true;
						else
							foundIndex = null;
					}

					if (foundIndex == null)
					{
						indexDirectives.removeElement(id);
					}
					else
					{
						if (indexName != null)
						{
							// set index partially here

							id.setIndex(foundIndex);
						}

						// A matching index makes this index directive the one kept for the table:
						// the argument's index directives are not appended, and the table
						// directive on the same reference is removed.
						append = false;

						// remove the table directive for the "reference" table

						TableDirective td2 = findTableDirective(reference);

						if (td2 != null)
							tableDirectives.removeElement(td2);
					}
				}
			}

			if (append == true)
			{
				if (arg != null)
				{
					collxnVector append_ = arg.getIndexDirectives();

					if (append_ != null)
						indexDirectives.addElements(append_);
				}
			}
		}

		// scan (directive)

		append = true;

		// append is reset, so the scan step ignores the outcome of the table and index steps.
		if (scanDirectives == null)
		{
			if (arg != null)
				scanDirectives = arg.getScanDirectives();
		}
		else
		{
			ScanDirective sd = findScanDirective(preferTable);

			if (sd != null)
			{
				if (ce.getTableRefs().size() > 1)
				{
					scanDirectives.removeElement(sd);
				}
				else
				{
					append = false;
					sd.setReference((TableRef)ce.getTableRefs().elementAt(0));
				}
			}

			if (append == true)
			{
				if (arg != null)
				{
					collxnVector append_ = arg.getScanDirectives();

					if (append_ != null)
						scanDirectives.addElements(append_);
				}
			}
		}

		// order (directive)

		if (arg != null)
		{
			collxnVector append_ = arg.getOrderDirectives();

			// The argument's order vector is taken only when allowNonTargeting is 1 and none
			// exists here. In that case ce's order-disabled flag is copied onto originalCE as
			// well.
			if (   (append_ != null)
				&& (allowNonTargeting == 1)
				&& (orderDirectives == null))
			{
				orderDirectives = append_;

				originalCE.setOrderDisabled(ce.isOrderDisabled());
			}
		}

		// Runs even when no order vector was merged. The preferred table's directive is removed
		// when ce has several table refs, or else rebound to the single one.
		OrderDirective od = findOrderDirective(preferTable);

		if (od != null)
		{
			if (ce.getTableRefs().size() > 1)
			{
				orderDirectives.removeElement(od);
			}
			else
			{
				od.setReference((TableRef)ce.getTableRefs().elementAt(0));
			}
		}

		// distinct: taken over from the argument when it is allowed
		// and none is set here.

		if (arg != null)
		{
			DistinctOption append_ = arg.getDistinctOption();

			if (   (append_ != null)
				&& (allowNonTargeting == 1)
				&& (distinctOption == null))
			{
				distinctOption = append_;
			}
		}

		if (arg != null)
		{
			// Unlike distinct, the none option is always replaced by the argument's whenever an
			// argument is given, even by null.
			noneOption = arg.getNoneOption();
		}
	}

	// adders

	void addTableDirective(TableDirective directive)
	{
		// Adders create their vector on first use and append to it.
		if (tableDirectives == null)
			tableDirectives = new collxnVector();

		tableDirectives.addElement(directive);
	}

	void addIndexDirective(IndexDirective directive)
	{
		if (indexDirectives == null)
			indexDirectives = new collxnVector();

		indexDirectives.addElement(directive);
	}

	void addOrderDirective(OrderDirective directive)
	{
		if (orderDirectives == null)
			orderDirectives = new collxnVector();

		orderDirectives.addElement(directive);
	}

	/**
	 * Replaces the whole vector; the parser uses this and setScanDirectives for its order and scan
	 * lists.
	 */
	void setOrderDirectives(collxnVector orderDirectives)
	{
		this.orderDirectives = orderDirectives;
	}

	void addScanDirective(ScanDirective directive)
	{
		if (scanDirectives == null)
			scanDirectives = new collxnVector();

		scanDirectives.addElement(directive);
	}

	void setScanDirectives(collxnVector scanDirectives)
	{
		this.scanDirectives = scanDirectives;
	}
}
