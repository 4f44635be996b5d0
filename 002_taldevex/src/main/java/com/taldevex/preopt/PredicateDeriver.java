/*
 * Adds to a query the comparisons that follow from pairs of its existing comparisons, such as a =
 * c from a = b and b = c. addDerivedPredicates gathers the query's comparison nodes and runs
 * passes until one derives nothing. In each pass, deriveAgainst pairs the newest predicates with
 * each other and with all older ones. isImplied drops any candidate that matches a predicate
 * already held. The three vector fields are shared by all three methods for the span of one
 * addDerivedPredicates call.
 */
package com.taldevex.preopt;

import com.taldevex.bexp.BinaryPredicate;
import com.taldevex.bexp.EqualsPredicate;
import com.taldevex.bexp.GreaterEqualPredicate;
import com.taldevex.bexp.GreaterThanPredicate;
import com.taldevex.bexp.LessEqualPredicate;
import com.taldevex.bexp.LessThanPredicate;
import com.taldevex.bexp.PredicateNode;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.StatementExecutor;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.FunctionCall;
import com.taldevex.exp.Operand;
import com.taldevex.query.CompositeExpression;

/**
 * Derives comparison predicates implied by transitivity and adds them
 * to the query's predicate list.
 */
public class PredicateDeriver
{
	/**
	 * The newest predicates: first the query's own comparisons, then the set derived by the
	 * previous pass.
	 */
	private collxnVector predicates = null;
	/**
	 * Predicates already paired within their own set. It is null until the first pass derives
	 * something; after that it holds the starting vector and grows by each finished set.
	 */
	private collxnVector priorPredicates = null;
	/**
	 * Predicates derived in the current pass; it is null only before the first pass, which is what
	 * lets the while loop start.
	 */
	private collxnVector newPredicates = null;

	public PredicateDeriver()
	{
	}

	public void addDerivedPredicates(CompositeExpression query)
		throws dbexcpException
	{
		// Resetting all three fields makes each call start fresh, so one deriver can be reused
		// across queries.
		predicates = new collxnVector();
		priorPredicates = null;
		newPredicates = null;

		StatementExecutor	stmt = new StatementExecutor("");
		Operand				left = null;
		Operand				right = null;
		int					cmd = 0;
		int					i;
		PredicateNode				node;
		BinaryPredicate			predicate;
		collxnVector				qops;

		qops = query.getCommand().getNodes();
		for (i = 0; i < qops.size(); i++)
		{
			node = (PredicateNode)qops.elementAt(i);
			// Operators 1 to 5 are the comparison kinds that deriveAgainst can rebuild; other
			// nodes take no part in derivation but stay in the query.
			switch (node.getOperator())
			{
				case 1:
				case 2:
				case 3:
				case 4:
				case 5:
					predicates.addElement(node);
					break;
			}
		}

		// repeat until a pass derives nothing new
		while (newPredicates == null || newPredicates.size() > 0)
		{
			// Example: from a = b, b = c and c = d the first pass derives a = c and b = d; the
			// next pass pairs those two with each other and with the three originals.
			newPredicates = new collxnVector();

			for (i = 0; i < predicates.size(); i++)
			{
				predicate = (BinaryPredicate)predicates.elementAt(i);
				// Each newest predicate meets every older one but only the later ones in its own
				// set, so each pair is tried once per pass and two older predicates are never
				// paired again.
				if (priorPredicates != null)
					deriveAgainst(predicate, priorPredicates, 0);
				if (i < predicates.size() - 1)
					deriveAgainst(predicate, predicates, i + 1);
			}
			if (newPredicates.size() > 0)
			{
				// On the first merge the older list becomes the starting vector itself; later
				// merges append the finished set to it.
				if (priorPredicates == null)
					priorPredicates = predicates;
				else
				{
					for (i = 0; i < predicates.size(); i++)
						priorPredicates.addElement(predicates.elementAt(i));
				}
				// The new set goes to the statement executor, is appended to the query's own node
				// vector, and becomes the only newest set for the next pass.
				stmt.visitObject(newPredicates);
				for (i = 0; i < newPredicates.size(); i++)
					qops.addElement(newPredicates.elementAt(i));
				predicates = newPredicates;
			}
		}
	}

	/**
	 * Combines the predicate with each predicate of the list from
	 * startPos on and collects the new predicates that follow from them.
	 */
	private void deriveAgainst(
		BinaryPredicate predicate,
		collxnVector			against,
		int				startPos)
		throws dbexcpException
	{
		int					i;
		BinaryPredicate			pred;
		BinaryPredicate			newPred;
		Operand				col;
		Operand				intg;
		int					cmd;

		for (i = startPos; i < against.size(); i++)
		{
			pred = (BinaryPredicate)against.elementAt(i);

			if (pred == predicate)
				continue;

			cmd = 0;
			col = null;
			intg = null;
			// With the same operator, chained operands turn a op b with b op c into a op c, or x
			// op a with a op y into x op y; for equality only, a shared side links the other two
			// sides, so a = b and a = c give b = c.
			if (pred.getOperator() == predicate.getOperator())
			{
				cmd = predicate.getOperator();

				if (FunctionCall.isSameOperand(predicate.getOperand(1), pred.getOperand(0)))
				{
					col = predicate.getOperand(0);
					intg = pred.getOperand(1);
				}
				else if (FunctionCall.isSameOperand(
					predicate.getOperand(0), pred.getOperand(1)))
				{
					col = pred.getOperand(0);
					intg = predicate.getOperand(1);
				}
				else if (cmd == 1 &&
					FunctionCall.isSameOperand(
					predicate.getOperand(0), pred.getOperand(0)))
				{
					col = predicate.getOperand(1);
					intg = pred.getOperand(1);
				}
				else if (cmd == 1 &&
					FunctionCall.isSameOperand(
					predicate.getOperand(1), pred.getOperand(1)))
				{
					col = predicate.getOperand(0);
					intg = pred.getOperand(0);
				}
				else continue;
			}
			else if (pred.getOperator() == predicate.getReverseOperator() &&
					 predicate.getOperand(1) instanceof ColumnExpression &&
					 pred.getOperand(1) instanceof ColumnExpression &&
					 predicate.getOperand(1).equals(pred.getOperand(1)) &&
					 (predicate.getOperand(0) instanceof ColumnExpression ||
					  pred.getOperand(0) instanceof ColumnExpression))
			{
				// With mirrored operators sharing an equal right-hand column, a op b and c rev b
				// give a op c, where rev is what getReverseOperator returns for op; at least one
				// left side must be a column.
				col = predicate.getOperand(0);
				intg = pred.getOperand(0);
				cmd = predicate.getOperator();
			}
			else if (pred.getOperator() == predicate.getReverseOperator() &&
					 predicate.getOperand(0) instanceof ColumnExpression &&
					 pred.getOperand(0) instanceof ColumnExpression &&
					 predicate.getOperand(0).equals(pred.getOperand(0)) &&
					 (predicate.getOperand(1) instanceof ColumnExpression ||
					  pred.getOperand(1) instanceof ColumnExpression))
			{
				// A shared left-hand column instead: a op b and a rev c give c op b.
				col = pred.getOperand(1);
				intg = predicate.getOperand(1);
				cmd = predicate.getOperator();
			}
			else continue;

			// No derived predicate compares two non-column operands.
			if (!(col instanceof ColumnExpression) &&
				!(intg instanceof ColumnExpression))
				continue;

			newPred = null;
			switch (cmd)
			{
				case 1:
					newPred = new EqualsPredicate();
					break;
				case 2:
					newPred = new GreaterThanPredicate();
					break;
				case 3:
					newPred = new LessThanPredicate();
					break;
				case 4:
					newPred = new GreaterEqualPredicate();
					break;
				case 5:
					newPred = new LessEqualPredicate();
					break;
			}
			if (newPred != null)
			{
				newPred.addOperand(col);
				newPred.addOperand(intg);
				// The check covers the just-derived set too, so a candidate that an earlier pair
				// in this pass already produced is not added twice.
				if (!isImplied(newPred))
					newPredicates.addElement(newPred);
			}
		}
	}

	/**
	 * Returns true when isSameAs matches the candidate with any predicate in the older, newest or
	 * just-derived set; without this, re-derived predicates would refill newPredicates on every
	 * pass.
	 */
	private boolean isImplied(BinaryPredicate predicate)
		throws dbexcpException
	{
		BinaryPredicate pred;
		collxnIEnumerator e;

		if (priorPredicates != null)
		{
			e = priorPredicates.elements();
			while (e.hasMoreElements())
			{
				pred = (BinaryPredicate)e.nextElement();
				if (predicate.isSameAs(pred))
					return true;
			}
		}

		if (predicates != null)
		{
			e = predicates.elements();
			while (e.hasMoreElements())
			{
				pred = (BinaryPredicate)e.nextElement();
				if (predicate.isSameAs(pred))
					return true;
			}
		}

		if (newPredicates != null)
		{
			e = newPredicates.elements();
			while (e.hasMoreElements())
			{
				pred = (BinaryPredicate)e.nextElement();
				if (predicate.isSameAs(pred))
					return true;
			}
		}

		return false;
	}

}
