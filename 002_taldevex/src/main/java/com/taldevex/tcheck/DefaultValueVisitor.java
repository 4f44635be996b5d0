package com.taldevex.tcheck;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.DmlCommand;
import com.taldevex.compile.CompiledStatement;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.DataValue;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.CurrentDateExpression;
import com.taldevex.exp.CurrentTimeExpression;
import com.taldevex.exp.CurrentTimestampExpression;
import com.taldevex.exp.DefaultLiteral;
import com.taldevex.exp.Expression;
import com.taldevex.exp.NullLiteral;
import com.taldevex.exp.Operand;
import com.taldevex.exp.ReferenceValue;
import com.taldevex.exp.ScaledBinaryCall;
import com.taldevex.insert.InsertCommand;
import com.taldevex.qexp.QueryExpression;
import com.taldevex.qexp.ValuesList;
import com.taldevex.ref.TableRef;
import com.taldevex.ri.RiPlanBuilder;
import com.taldevex.session.sessionManager;

/**
 * This visitor type is responsible for computing default
 * value expressions per the statement semantics.
 */
public class DefaultValueVisitor extends CommandVisitorAdapter
{

	public void checkCommand(CompiledStatement command) throws dbexcpException
	{
		
		// Command id 3 resolves only the referential action defaults; every other command is
		// treated as a DmlCommand.
		if (command.getCommand().getCommandId() == 3)
		{
			resolveAllDefaults(command.getRiPlan());
		}
		else
		{
			DmlCommand stats = (DmlCommand) command.getCommand();
			QueryExpression sexp = stats.getQuery();
			collxnIEnumerator values = null;

			if (stats.getCommandId() == 2 &&
					(sexp instanceof ValuesList))
			{
				ValuesList lexp = (ValuesList)sexp;
				collxnVector vexp = lexp.getRows();
				// For a VALUES list, only the first row is paired with the target columns.
				collxnVector firstRow = (collxnVector)vexp.elementAt(0);
				values = firstRow.elements();
			}
			else
			{
				values = sexp.getValues();
			}

			mergeRows(1, stats,
						stats.getTargetColumns().elements(),
						values, null);

			if (stats.getCommandId() != 27)
			{
				resolveAllDefaults(command.getRiPlan());
			}
		}
			
	}

	/*
	 * Pairs the columns with their values, resolving default values
	 * and filling in defaults for columns without a value.
	 */

	public void mergeRows(int qid, DmlCommand stats,
						collxnIEnumerator cols, collxnIEnumerator vals,
						collxnVector resList)
		throws dbexcpException
	{
		collxnVector vector = (resList == null) ? new collxnVector() : resList;

		// Columns and values are paired in order, and pairing stops when either list runs out.
		while (vals.hasMoreElements() &&
					(cols.hasMoreElements()))
		{
			ColumnExpression colExp = (ColumnExpression)cols.nextElement();
			Operand oper = (Operand)vals.nextElement();
			ColumnDefinition column = colExp.getColumnRef().getColumnDefinition();

			//Replace DEFAULT operands with the column's default value
			if (oper instanceof DefaultLiteral)
			{
				oper = resolveDefault(oper, column, stats.getTableRef());
				if ((column.isIdentity()) && (stats.getCommandId() == 2))
				{
					((InsertCommand)stats).setIdentitySpecified(false);
				}
			}
			else if (oper instanceof NullLiteral)
			{
				oper = resolveDefault(oper, column, stats.getTableRef());
			}

			//Only the internal administrator may supply identity values here
			if ((column.isIdentity()) && (stats.getCommandId() == 4))
			{
				sessionManager.getSessionManager();
				// For command id 4, only the named internal administrator may write an identity
				// column. The supplied value is then replaced by the column default, and the
				// column name list is cleared.
				if (!sessionManager.getCurrentSession().getUserName().equals("INTERNAL_SYSTEM_ADMINISTRATOR"))
				{
					Object[] errCont = new Object[1];
					errCont[0] = column.getColumnName();
					throw new dbexcpException(10054, errCont);
				}

				oper = resolveDefault(null, column, stats.getTableRef());
				stats.getColumnNames().removeAllElements();
			}

			ScaledBinaryCall entry =
					new ScaledBinaryCall(oper, colExp);
			if (colExp.isGenerated())
			{
				entry.setGenerated(true);
			}

			vector.addElement(entry);
		}

		//Columns without a value get their default values
		if ((cols.hasMoreElements()) &&
				(stats.getCommandId() == 2))
		{
			Operand oper = null;
			while (cols.hasMoreElements())
			{
				ColumnExpression entry = (ColumnExpression)cols.nextElement();
				oper = resolveDefault(null, entry.getColumnRef().getColumnDefinition(), stats.getTableRef());
				vector.addElement(new ScaledBinaryCall(oper, entry));
			}
		}

		//If a result list was given, the caller handles the list
		if (resList == null)
		{
			stats.setAssignments(vector);
		}

	}

	/*
	 * resolveDefault - will try to convert
	 * the column's default into an expression.
	 */
	public static Operand resolveDefault(Operand oper, ColumnDefinition column,
										TableRef tableRef)
		throws dbexcpException
	{
		String defaultStr = column.getDefault().getStringValue();

		Expression expItem =  null;
		try
		{
			//NULL defaults and NULL operands produce a null value
			if ((defaultStr.equals("NULL") == false) &&
					((oper == null) || !(oper instanceof NullLiteral)))
			{
				if (defaultStr.equals("CURRENT_DATE"))
				{
					expItem = new CurrentDateExpression();
				}

				else if (defaultStr.equals("CURRENT_TIME"))
				{
					expItem = new CurrentTimeExpression();
				}
				else if (defaultStr.equals("CURRENT_TIMESTAMP"))
				{
					expItem = new CurrentTimestampExpression();
				}
				else if (defaultStr.startsWith("IDENTITY"))
				{
					expItem = new ReferenceValue(tableRef,
							column.getType2());
				}
				else
				{
					// Any other default string becomes a literal built from the column's data
					// type.
					expItem = new DefaultLiteral(column.createDataType());
				}
			}
			else
			{
				expItem = new NullLiteral(newNullValue(column));
			}
		}
		catch (Exception e)
		{
			//Failures fall back to a null value below
		}
			
		//If there was a problem evaluating the default value, use a null value
		if (expItem == null)
		{
			expItem = new NullLiteral(newNullValue(column));
		}

		return expItem;
	}

	/**
	 * Returns the default value expression of the column.
	 */
	public static Operand defaultFor(ColumnDefinition column)
		throws dbexcpException
	{
		// Without a table reference or an operand, the resolved expression is the plain column
		// default.
		return DefaultValueVisitor.resolveDefault(null, column, null);
	}

	/**
	 * newNullValue - returns a null value for the column
	 * descriptor specified.
	 */
	private static DataValue newNullValue(ColumnDefinition column)
		throws dbexcpException
	{
		// The null value is created with the column's type, so it still matches that column's
		// type.
		DataValue value = AbstractDataValue.createByType(column.getType2());
		value.clearBuffer();
		value.setSize(0);
		value.setPrecision(0);
		value.setNull(true);

		return value;
	}

	/**
	 * Resolves the defaults in all referential action lists.
	 */
	private void resolveAllDefaults(RiPlanBuilder riModifier)
		throws dbexcpException
	{
		//Don't resolve defaults if no referential actions exists
		if (riModifier == null)
		{
			return;
		}

		//Set the values for all the lists that are produced
		collxnVector dml = riModifier.getActionLists();

		//Don't execute if no actions are returned
		if (dml == null)
		{
			return;
		}

		for (collxnIEnumerator e = dml.elements(); e.hasMoreElements();)
		{
			//Get the list from the enumeration
			collxnVector list = (collxnVector)e.nextElement();

			//Iterate through elements of the list
			for (collxnIEnumerator p = list.elements(); p.hasMoreElements();)
			{
				ScaledBinaryCall entry = (ScaledBinaryCall)p.nextElement();

				Operand oper = entry.getOperand();
				ColumnExpression colExp = (ColumnExpression)entry.getTarget();

				//Only DEFAULT and NULL operands are resolved
				if (!((oper instanceof DefaultLiteral) ||
									(oper instanceof NullLiteral)))
				{
					continue;
				}

				ColumnDefinition column = colExp.getColumnRef().getColumnDefinition();
				entry.setOperand(resolveDefault(oper, column, null));
			}

		}

	}
}
