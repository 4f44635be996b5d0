package com.taldevex.ri;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.PredicateList;
import com.taldevex.command.QueryCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDescriptor;
import com.taldevex.exp.BinaryCall;
import com.taldevex.qexp.QueryExpression;
import com.taldevex.ref.ReferentialAction;
import com.taldevex.ref.TableRef;
import com.taldevex.set.LikeScanNode;

/**
 *
 * This class contains code to build cascade plans.
 *
 */

public class RiCascadePlanner {

	/**
	 * Construct a new building object
	 */
	public RiCascadePlanner() {
	}

	/**
	 * Plan all RI cascade information into a cascade plan
	 *
	 * @param cmd the command to generate cascade rows for
	 * @exception com.taldevex.dbexcp.dbexcpException if an exception occurred
	 */

	public void planCascades(QueryCommand cmd)
		throws dbexcpException {
		QueryExpression projection = (QueryExpression) cmd.getQueryExpression();
		CascadeNode topNode = null;

		// check that we actually have a reference list
		if (projection.getReferentialActions() == null) {
			return;
		}

		// get the iterator
		collxnIEnumerator iter =
			projection.getReferentialActions().elements();

		// create a stack
		collxnVector stack =
			new collxnVector(projection.getReferentialActions().size());

		// go through all references
		int depth = 0;
		while (iter.hasMoreElements()) {
			ReferentialAction refact =
				(ReferentialAction) iter.nextElement();
			TableRef tref = refact.getTargetTable();
			boolean readOnly = refact.getOptions().isReadOnly();
			IndexDescriptor index =
				refact.getTargetIndex();
			PredicateList primaryMap = refact.getPrimaryMap();
			PredicateList secondaryMap = refact.getSecondaryMap();

			// if we need to get things from us, we need to set up the
			// secondary plan
			if (secondaryMap != null) {
				// extract out the columns
				PredicateList map = secondaryMap;
				collxnVector keys = new collxnVector();
				collxnIEnumerator e = map.getPredicates();
				while (e.hasMoreElements()) {
					keys.addElement(((BinaryCall) e.nextElement()).getOperand(1));
				}

				tref.setIndexPage(index.getPageNumber());
				tref.setIndex(index);
				LikeScanNode secondaryPlan;
				if (primaryMap == null) {
					secondaryPlan =
						new LikeScanNode(
							tref,
							null,
							null,
							false,
							index,
							keys,
							map,
							map,
							null,
							-1, null);
					// The first action, or any read-only one, becomes the command's referential
					// action; a later read-only one replaces it.
					if (cmd.getReferentialAction() == null || readOnly) {
						cmd.setReferentialAction(refact);
					}
				} else {
					// When a primary map exists the lookup runs on the action's lookup table
					// rather than the target table.
					refact.getLookupTable().setIndexPage(refact.getLookupIndex().getPageNumber());
					refact.getLookupTable().setIndex(refact.getLookupIndex());
					secondaryPlan =
						new LikeScanNode(
							refact.getLookupTable(),
							null,
							null,
							false,
							refact.getLookupIndex(),
							keys,
							map,
							map,
							null,
							-1, null);
				}
				secondaryPlan.setHandler(cmd);
				// -1 marks a secondary plan; primary plans get their position in the action list
				// instead.
				secondaryPlan.setCount(-1);
				refact.setPlan(secondaryPlan);
			}

			// otherwise use the secondary map for the primary plan
			if (primaryMap == null
				&& secondaryMap != null
				&& cmd.getReferentialAction() != null
				&& !readOnly) {
				primaryMap = secondaryMap;
			}

			// now do the primary if we have one
			if (primaryMap != null) {
				CascadeNode node = new CascadeNode();
				// On delete, a node whose source and target are the same table collects its own
				// rows as pending.
				if (cmd.getCommandId() == 3
					&& refact.getSourceTable().getTable()
						== tref.getTable()) {
					node.setFlagged(true);
				}

				// extract out the columns
				PredicateList map = primaryMap;
				collxnVector keys = new collxnVector();
				collxnIEnumerator e = map.getPredicates();
				while (e.hasMoreElements()) {
					keys.addElement(((BinaryCall) e.nextElement()).getOperand(1));
				}

				tref.setIndexPage(index.getPageNumber());
				tref.setIndex(index);
				LikeScanNode primaryPlan =
					new LikeScanNode(
						tref,
						null,
						null,
						false,
						index,
						keys,
						primaryMap,
						primaryMap,
						null,
						-1, null);
				node.setPlan(primaryPlan);
				primaryPlan.setHandler(cmd);
				// depth counts every action, including those with no primary plan, so the counts
				// can skip numbers.
				primaryPlan.setCount(depth);

				//put node into the correct position on the stack
				TableRef stackTref =
					refact.getSourceTable();
				String tref_aa =
					stackTref.getName().getStringValue();
				node.setRef(stackTref);

				if (topNode != null) {
					for (int stacki = stack.size() - 1; stacki >= 0; stacki--) {
						CascadeNode stackNode = (CascadeNode) stack.elementAt(stacki);
						String staen =
							stackNode
								.getPlan()
								.getTableRef()
								.getName()
								.getStringValue();
						String stacktref_aa =
							stackNode.getRef().getName().getStringValue();

						// Names are compared by their text, so equal names from separate
						// lookups match.
						if (tref_aa.equals(stacktref_aa)) {
							stackNode.addChild(node);
							stack.addElement(node);
							break;
						} else if (tref_aa.equals(staen)) {
							if (stackNode.getParent() != null) {
								// A stack node can have just one parent; a second would break the
								// single chain CascadeEnumerator follows.
								throw new dbexcpException(
									25033, "riPlan cascade stack generation error");
							} else {
								stackNode.setParent(node);
								stack.addElement(node);
								break; //correct position found
							}
						} else {
							// Non-matching nodes are popped so the search walks back toward the
							// root; if nothing matches the node is left unattached.
							stack.removeElementAt(stacki);
							//search deeper
						}
					}
				} else {
					topNode = node;
					cmd.setCascadeRoot(node);
					stack.addElement(node);
				}
			}
			depth++;
		}
	}

	/**
	 * Generate combined long based on two integers
	 *
	 * @param i long input int
	 * @param j long input int
	 */
	public static Long packKey(int i, int j) {

		// The high 32 bits hold i and j is added below; a negative j is sign-extended and borrows
		// from i, so (1, -1) gives 0xFFFFFFFF.
		return new Long((((long) i << 32) + j));

	}
}
