package com.taldevex.exp;

import com.taldevex.api.ColumnTypeInfo;
import com.taldevex.datatype.DataValue;
import com.taldevex.tcheck.Visitor;
import com.taldevex.tcheck.VisitorProvider;

/**
* Expression that holds a data value together with its type settings.
*
*/
public class TypedOperand
	extends Expression
	implements VisitorProvider {
	
	/**
	 * Set only through setChecked(); stays false until then. Neither constructor touches it.
	 */
	private boolean enabled = false;
	private ColumnTypeInfo settings = null; 
	
	/** 
	* Default constructor.
	*/
	public TypedOperand() {
        // This constructor leaves value and type unset. Both constructors leave settings non-null.
        settings = new ColumnTypeInfo();
	}

	/** 
	* Creates an operand that holds the given value and its SQL type.
	*/
	public TypedOperand(DataValue value) {
		// value must be non-null, because its SQL type is read on the next line and becomes the
		// operand's type.
		this.setValue(value);
		this.setType(value.getSqlType());
		settings = new ColumnTypeInfo();
	}
	
	/** 
	* Reset the expression state.
	*/
	public void reset() {
	}

	/** 
	* Returns whether the current state of this expression is valid.
	* @return true
	*/
	public boolean isValid() {
		return true;
	}
	
	/** 
	* Returns the flag set by setChecked().
	* @return the flag of this typed operand
	*/	
	public boolean isEnabled() {
		return enabled;
	}

	/** 
	* Returns the type settings object for this typed operand.
	* @return ColumnTypeInfo object for this typed operand.
	*/	
	public ColumnTypeInfo getSettings() {
		return settings;
	}
	
	/** 
	* Sets the flag of this typed operand.
	* @param b - new value of the flag
	*/		
	public void setChecked(boolean b) {
		enabled = b;
	}

	/** 
	* Return the type-checker for this expression.
	* @return Visitor for this Expression
	*/
	public Visitor getVisitor() {
		// Each call returns a new EmptyCheck instance.
		return new EmptyCheck();
	}
}
