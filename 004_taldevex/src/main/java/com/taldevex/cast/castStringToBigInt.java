package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtNumber;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

import java.math.BigDecimal;

/**
 * This is for internal use only.<p>
 *
 * 
 */
public class castStringToBigInt extends castStringToNumeric
{

	public castStringToBigInt()
	{
	}

	/**
	 * Builds an independent copy bound to the given source expression and result type; this
	 * instance is left unchanged.
	 */
	public expInterface getCastOperator(expInterface exp,
										defDataType rtt)
	{
		castBase cb = new castStringToBigInt();
		cb.setSourceExpression(exp);
		cb.setResultDataType(rtt);
		
		return cb;
	}

	public int getResultDataType()
	{
		return sqlDataTypeConstants.SQLBigInt;
	}

	/**
	 * Parses the text as a BigDecimal, drops any fraction toward zero and stores the result as a
	 * dtNumber of type 50.
	 */
	public void evaluateOperator() throws dbexcpException
	{
		expInterface exp = this.getSourceExpression();

		// if it is a null value, take care of it by the super class
		if(exp.getData().isNull())
		{
			super.evaluateOperator();
			return;
		}


		// An empty string is rejected with error 78003 before any parsing.
		int type = this.getResultDataType();
		BigDecimal bd = new BigDecimal(0.0);

		String str = exp.getData().toString();
		//Case blank
		if(str.length() == 0)
		{
			throw(new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat,
										str));
		}

		//Case not blank
		try
		{
			// The text first passes through convertBooleanToNumeric. Text that still does not
			// parse fails with error 78003, quoting the original text.
			str = convertBooleanToNumeric (exp.getData().toString());
			
			
			bd = new BigDecimal(str);
			
		}
		catch(NumberFormatException nfe)
		{
			throw(new dbexcpException(dbexcpException.dbexcpInvalidNumberFormat,
									exp.getData().toString()));
		}
		// now to drop the fractional part of the number
		bd = bd.setScale(0, BigDecimal.ROUND_DOWN);
		dtBase cst = new dtNumber(bd.toString());
		
		// range check against the limits of long
		if( bd.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0 ||
					bd.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) < 0)
		{
			throw(new dbexcpException(dbexcpException.dbexcpDENumericValueRange,
								exp.getData().toString()));
		}


		// cst already holds the truncated value, for example "12.9" becomes "12" and "-12.9"
		// becomes "-12".
		cst.setSQLType(type);
		setData(cst);
	}


}
