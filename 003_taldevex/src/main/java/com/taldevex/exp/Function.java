package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.DataValueFactory;
import com.taldevex.tcheck.CheckIterator;

import java.text.Collator;

/**
 * An abstract base class that represents any type of SQL function.
 * 
 *
 * @see AggregateFunction
 * @see FunctionIterator
 */
public abstract class Function extends AbstractFunction implements Evaluable {
	/**
	 * Creates an overriding version of the default function iterator.
	 *
	 * @return the created iterator
	 */
	public CheckIterator createIterator() {
		return new FunctionIterator();
	}

	/**
	 * Returns the number of describable arguments for this function.
	 * 
	 * @return the number of describable arguments
	 */
	public int childCount() {
		return ExpressionManager.getInstance().getTemplate(getId()).getArgumentCount();
	}

	/** Sets the value objects of this expression by evaluating the arguments.
	  *
	  * @exception dbexcpException if an error occurs
	  */
	protected void onOpen() throws dbexcpException {
		// gather arguments
		collxnVector args = new collxnVector();
		// Arguments are taken from the template count, not from the number of children present.
		int count = childCount();
		for (int i = 0; i < count; i++) {
			args.addElement(childAt(i).getValue());
		}
		// evaluate them 
		DataValue result = evaluate(args);
		// set the component values of the expression
		getValue().setData(result.getData());
		getValue().setSize(result.getSize());
		getValue().setScale(result.getScale());
	}

	/**
	 * Executes the function, delegating the computation to its subclass.
	 *
	 * @param arguments
	 * @return a value object
	 */
	public abstract DataValue evaluate(collxnVector arguments) throws dbexcpException;
	/**
	  * Constructs a value object for this expression.
	  *
	  * @param arguments a <code>collxnVector</code> of this expression's arguments
	  * @return an empty value object
	  * @exception dbexcpException if the arguments carry different collators
	  * @see com.taldevex.datatype.DataValue
	  */
	protected DataValue createResult(collxnVector arguments) throws dbexcpException {
		Collator collator = null;
		DataValue val = null;
		int type = getResultType();
		DataValue result = DataValueFactory.createValue(type);
		// Only the listed result types collect a collator; other types leave the result without
		// one.
		switch (type) {
			// result types that take the arguments' collator
			case 1 :
			case 12 :
			case 40 :
				for (int i = 0;  i < arguments.size(); ++i) {
					Expression arg = (Expression) arguments.elementAt(i);
					val = arg.getValue();
					if (val != null) {
						Collator valCollator;
						valCollator = val.getCollator();
						if (valCollator != null) {
							// All arguments with a collator must share an equal one; a second,
							// different collator raises 78005.
							if (collator == null || collator.equals(valCollator)) {
								collator = valCollator;
							} else {
								Object exceptions[] = { this.toString(), arg.toString() };
								throw new dbexcpException(78005, exceptions);
							}
						}
					}
				}
				if (collator != null) {
					result.setCollator(collator);
				}
				break;
			default :
				break;
		}
		applyBounds(arguments, result);
		return result;
	}

	public void applyBounds(collxnVector arguments, DataValue result) {
		FunctionTemplate template = ExpressionManager.getInstance().getTemplate(getId());
		// Result type 120 means size and scale follow the first child instead of the template
		// sources.
		if (template.getResultType() == 120) { // result follows the first argument
			result.setSize(childAt(0).getValue().getSize());
			result.setScale(childAt(0).getValue().getScale());
		} else {
			int start = template.sizeSource;
			int stop = template.scaleSource;
			// A source of zero or below is a fixed value stored as its magnitude; -10 gives size
			// 10.
			if (start <= 0) {
				result.setSize(Math.abs(start));
			} else { // get the size of the arg at start - 1 for result size
				// A positive source is a 1-based argument position; 2 reads the size of the second
				// argument, a null value giving 0.
				Expression arg = (Expression) arguments.elementAt(start -1);
				result.setSize(arg.getValue() == null ? 0 : arg.getValue().getSize());
			}
			if (stop <= 0) {
				result.setScale(Math.abs(stop));
			} else { // get the scale of the arg at stop - 1 for result scale
				Expression arg = (Expression) arguments.elementAt(stop - 1);
				result.setScale(arg.getValue() == null ? 0 : arg.getValue().getScale());
			}
		}
	}

	/** 
	 * Accesses the result type of the expression.
	 *
	 * @return the expression result type
	 */
	protected int getResultType() {
		int result = ExpressionManager.getInstance().getTemplate(getId()).getResultType();
		// is it based on an argument?
		if (result == 120) {
			result = childAt(0).getValue().getType();
		}
		return result;
	}

	public String toString() {
		return "FUNCTION_" + getId() + super.toString();
	}

	/**
	 * Returns the function id used by <code>ExpressionManager</code>.
	 *
	 * @return a function id
	 */
	public abstract int getId();
}
