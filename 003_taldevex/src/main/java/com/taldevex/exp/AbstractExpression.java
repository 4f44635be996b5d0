package com.taldevex.exp;

import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue2;
import com.taldevex.parse.parseToken;

/**
 * base class of expressions holding a value, a dirty flag and a token.
 */
public abstract class AbstractExpression implements Expression
{
	/**
	 * the value of this Expression.
	 */
	private DataValue2 value = null;

	/**
	 * whether the value has to be computed on the next evaluate()
	 */
	private boolean dirty = true;

	/**
	 * opens the expression if it is dirty.
	 */
	public final void evaluate() throws dbexcpException
	{
		// A clean expression keeps its cached value; setDirty(true) forces the next evaluate() to
		// call open().
		if (dirty)
		{
			open();
		}
	}

	/**
	 * compute the value of this expression.
	 */
	public abstract void open() throws dbexcpException;

	/**
	 *
	 */
	public boolean isValid() throws dbexcpException
	{
		return false;
	}

	/**
	 * return the value of this expression.
	 */
	public DataValue2 getValue()
	{
		return value;
	}

	/**
	 * retrieve the type of this DataValue.
	 * @return the type of DataValue
	 */
	public int getType()
	{
		// Throws if no value has been set; the value-setting methods below have the same
		// precondition.
		return value.getType();
	}

	/**
	 * return the dirty flag
	 */
	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * load the value from the provided byte stream.
	 */
	public void loadValue(ByteStream bs) throws dbexcpException
	{
		value.load(bs);
	}

	/**
	 *
	 */
	public void setValueNull(boolean nullFlag)
	{
		value.setNull(nullFlag);
	}

	/**
	 * mark the receiver expression for computing on next call to evaluate().
	 */
	public void setDirty(boolean dirty_flag)
	{
		dirty = dirty_flag;
	}

	/**
	 *
	 */
	public void setValueSqlType(int sqlType)
	{
		value.setSqlType(sqlType);
	}

	/**
	 *
	 */
	public void setValue(DataValue2 v)
	{
		value = v;
	}

	/**
	 *
	 */
	public void setValuePrecision(int precision)
	{
		value.setPrecision(precision);
	}

	/**
	 *
	 */
	public void setValueScale(int scale)
	{
		value.setScale(scale);
	}

	/**
	 * return the maxLength attribute of the value
	 */
	public int getMaxLength()
	{
		return getValue().getMaxLength();
	}

	/**
	 * the string value of the token, or null if there is no token
	 */
	public String getTokenText()
	{
		return  (token==null ? null : token.getStringValue());
	}

	/**
	* the token of this expression
	*/
	private parseToken token;

	/**
	*
	*/
	public parseToken getToken()
	{	return token;	}

	/**
	*
	*/
	public void setToken(parseToken t)
	{	token = t;	}


}
