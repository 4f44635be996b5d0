/*
 * Turns the query's constraint pairs into a tree of GroupSpec nodes and hangs it on the command.
 * buildSetTree visits the pairs in list order. A pair with an all-rows filter gets its own group
 * outside the tree. A pair with a matched filter gets a keyed group, placed under an earlier group
 * through two parallel stacks of table names and groups. linkSetNodes then gives the innermost
 * group of each nested chain a fresh source. packKeys is a standalone helper that packs two ints
 * into one long.
 */
package com.taldevex.ri;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.ConstraintCommand;
import com.taldevex.command.WhereClause;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDef;
import com.taldevex.exp.ExpressionContainer;
import com.taldevex.qexp.QueryExpression;
import com.taldevex.ref.ConstraintDef;
import com.taldevex.ref.RowHandle;
import com.taldevex.set.ExtendedSource;
import com.taldevex.set.GroupSpec;
import com.taldevex.set.KeyedRow;

/**
 * This class builds the nested set structure
 */
public class SetNestingBuilder
{
	/**
	 * Default constructor
	 */
	public SetNestingBuilder()
	{
	}

	/**
	 * The command's query must be a QueryExpression; with no pair list the command is left
	 * unchanged.
	 */
	public void buildSetTree(ConstraintCommand command)
		throws dbexcpException
	{
		QueryExpression qExpr = (QueryExpression) command.getQuery();

		if (qExpr.getConstraintPairs() == null)
			return;

		collxnIEnumerator e = qExpr.getConstraintPairs().elements();

		//The root node of set tree
		GroupSpec setRoot = null;

		// Parallel stacks: tables holds the primary name of the first keyed pair, then one foreign
		// name per placed group, so after each placement tables.size() equals groups.size() + 1.
		collxnVector tables = new collxnVector(qExpr.getConstraintPairs().size());
		collxnVector groups = new collxnVector(qExpr.getConstraintPairs().size());

		RowHandle rhForeign = null;

		IndexDef indexdef;
		WhereClause wcTempMatched;
		WhereClause wcTempAll;

		int index = 0;
		while (e.hasMoreElements())
		{
			ConstraintDef def = (ConstraintDef) e.nextElement();

			GroupSpec lower = null;
			
			rhForeign = def.getForeignRef();
			boolean deferred = def.getConstraint().isDeferred();

			// Foreign key index
			indexdef = def.getForeignIndex();

			// Matching WHERE
			wcTempMatched = def.getMatchFilter();

			// Related rows
			wcTempAll = def.getAllFilter();

			// Each condition item's operand 1 becomes a key field of the row; this group is kept
			// on the pair through setGroup, not linked into the tree.
			if (wcTempAll != null)
			{
				GroupSpec group1 = new GroupSpec();
				{
					WhereClause wcTemp = wcTempAll;
					collxnVector collxnfield = new collxnVector();
					collxnIEnumerator enumerator = wcTemp.getItems();
					while(enumerator.hasMoreElements())
					{
						collxnfield.addElement(
							((ExpressionContainer) enumerator.nextElement()).getOperand(1));
					}

					group1.setSource(new ExtendedSource());

					rhForeign.setKey(indexdef.getKey());
					rhForeign.setIndex(indexdef);
					KeyedRow row;
					// Without a matched filter the row reads the foreign table, and the pair joins
					// the command's constraints when none is set yet or the pair is deferred;
					// otherwise the row reads the pair's temporary handle and index.
					if (wcTempMatched == null)
					{
						row = new KeyedRow(rhForeign, wcTemp, wcTemp, collxnfield, -1, indexdef, null);
						if (command.getConstraint() == null || deferred)
							command.addConstraint(def);
					}
					else
					{
						// Use the temporary reference of the pair
						def.getTempRef().setKey(def.getTempIndex().getKey());
						def.getTempRef().setIndex(def.getTempIndex());
						row = new KeyedRow(def.getTempRef(), wcTemp, wcTemp, collxnfield, -1, def.getTempIndex(), null);
					}
					group1.addRow(row);
					row.setCommand(command);
					row.setPosition(-1);
				}

				def.setGroup(group1);
			}
			
			// For an immediate pair once the command has a constraint, the all-rows filter doubles
			// as the matched filter, so the pair also enters the keyed tree.
			if (wcTempMatched == null && wcTempAll != null && 
				command.getConstraint() != null && !deferred)
				wcTempMatched = wcTempAll;
			
			if (wcTempMatched != null)
			{
				GroupSpec group1 = new GroupSpec();
				group1.setKeyed();

				// Command id 3 on a self-referencing table
				if (command.getCommandId() == 3 &&
					(def.getPrimaryRef().getId() == rhForeign.getId()))
					group1.setSelfReferencing();

				collxnVector collxnfield = new collxnVector();
				collxnIEnumerator enumerator = wcTempMatched.getItems();
				while(enumerator.hasMoreElements())
				{
					collxnfield.addElement(
						((ExpressionContainer) enumerator.nextElement()).getOperand(1));
				}

				String tableName = null;

				tableName = def.getPrimaryRef().getName().getStringValue();

				if (setRoot == null)
				{
					setRoot = group1;

					// Make sure the beginning table will be root table
					command.setRootGroup(setRoot);
					tables.addElement(tableName);
					groups.addElement(group1);
					tables.addElement(rhForeign.getName().getStringValue());
				}
				else
				{
					// Determine the relationship between current
					// WHERE cluster and previous one
					int index1 = tables.indexOf(tableName);
					// Error 25033 when the pair's primary table was never pushed as a foreign
					// table.
					if (index1 == -1)
					{
						throw new dbexcpException(
							25033,
							"riSet table stack not match");
					}

					// Pops names from the top until the primary table is reached. Example: tables
					// [P,A,B] and a pair with primary A pops B, then finds A at index 1 while
					// groups.size() is 2.
					while (tables.size() > 0)
					{
						int lastIndex = tables.size() - 1;
						String name = (String)tables.elementAt(lastIndex);
						// Compares by text, so equal names match even when they are different
						// String objects.
						if ((name != null) && name.equals(tableName))
						{
							// Equal sizes mean the match is the newest foreign table, so the group
							// nests under the top group. Otherwise it becomes a child of
							// groups[lastIndex], and a null is pushed so names stay one slot ahead
							// of groups.
							if (groups.size() == lastIndex)
							{
								lower = (GroupSpec)groups.elementAt(lastIndex - 1);
								lower.setNested(group1);
								groups.addElement(group1);
								tables.addElement(rhForeign.getName().getStringValue());
							}
							else
							{
								lower = (GroupSpec)groups.elementAt(lastIndex);
								lower.addChild(group1);
								groups.addElement(group1);
								tables.addElement(null);
								tables.addElement(rhForeign.getName().getStringValue());
							}
							break;
						}

						tables.removeElementAt(lastIndex);
						if (groups.size() > lastIndex)
						{
							groups.removeElementAt(lastIndex);
						}
					}
				}

				rhForeign.setKey(indexdef.getKey());
				rhForeign.setIndex(indexdef);

				KeyedRow row = 
					new KeyedRow(rhForeign, wcTempMatched, wcTempMatched, collxnfield, -1, indexdef, null);
						
				group1.addRow(row);
				row.setCommand(command);
				// Position is the pair's index in the full list, counting pairs that made no keyed
				// group.
				row.setPosition(index);
			}
			
			index++;
		}
		
		if (setRoot != null)
			linkSetNodes(setRoot);
	}

	/**
	 * Link the nodes of the set tree. A group without a nested group
	 * gets a new source; nested groups and children are visited recursively.
	 * @param group
	 */

	private void linkSetNodes(GroupSpec group)
	{
		// Only a group with no nested group gets a new source; children are visited in either
		// case.
		if (group.getNested() == null)
			group.setSource(new ExtendedSource());
		else
			linkSetNodes((GroupSpec)group.getNested());

		GroupSpec tab;
		collxnVector chid;

		if ((chid = group.getChildren()) != null)
		{
			for (int i = 0; i < chid.size(); i++)
			{
				tab = (GroupSpec)chid.elementAt(i);
				linkSetNodes(tab);
			}
		}
	}

    /**
     * Table id fills the high 32 bits; e.g. (2, 5) gives 2·2³² + 5 = 8589934597.
     */
    public static Long packKeys(int tableId, int columnId)
	{
		return new Long(((long) tableId << 32) + columnId);
	}
}
