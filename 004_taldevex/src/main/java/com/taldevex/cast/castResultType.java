package com.taldevex.cast;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.select.selectItemDescriptor;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * This is for internal use only.<p>
 * 
 */
public class castResultType implements sqlDataTypeConstants
{
	private int m_Result;
	/**
	 * Maps a pair of operand types to the type their combination yields; lookups try both orders.
	 */
	private static collxnHashtable m_ResultHash;

	static
	{
		m_ResultHash = null;
		m_ResultHash = new collxnHashtable();

		// Rows read as (x, y, result): two numbers give the wider type, SMALLINT, INTEGER, BIGINT,
		// DECIMAL, REAL, then FLOAT and DOUBLE PRECISION.
		addResult(16,		16,		16);
		addResult(5,		5,		5);
		addResult(5,		4,		4);
		addResult(5,		50,		50);
		addResult(5,		6,		6);
		addResult(5,		8,		8);
		addResult(5,		3,		3);
		addResult(5,		7,		7);

		addResult(4,		5,		4);
		addResult(4,		50,		50);
		addResult(4,		4,		4);
		addResult(4,		6,		6);
		addResult(4,		8,		8);
		addResult(4,		3,		3);
		addResult(4,		7,		7);

		addResult(50,		50,		50);
		addResult(50,		5,		50);
		addResult(50,		4,		50);
		addResult(50,		6,		6);
		addResult(50,		8,		8);
		addResult(50,		3,		3);
		addResult(50,		7,		7);


		addResult(3,		5,		3);
		addResult(3,		50,		3);
		addResult(3,		4,		3);
		addResult(3,		6,		6);
		addResult(3,		8,		8);
		addResult(3,		3,		3);
		addResult(3,		7,		7);

		// Pairs 6/4, 6/5, 8/4, 8/5 and 8/6 are not listed this way; they resolve only through the
		// reversed rows 4/6, 5/6, 4/8, 5/8 and 6/8.
		addResult(6,		6,		6);
		addResult(6,		50,		6);
		addResult(6,		8,		8);
		addResult(6,		3,		6);
		addResult(6,		7,		6);

		addResult(8,		8,		8);
		addResult(8,		50,		8);
		addResult(8,		3,		8);
		addResult(8,		7,		8);

		addResult(7,		7,		7);
		// These rows repeat pairs already registered above with the same results, so they change
		// nothing.
		addResult(3,		3,		3);
		addResult(3,		50,		3);
		addResult(3,		7,		7);

		addResult(7,		7,		7);


		addResult(1,		1,		1);

		addResult(12,		12,		12);
		addResult(12,		1,		12);


		addResult(40,		40,		40);
		addResult(40,		1,		40);
		addResult(40,		12,		40);

		addResult(91,		91,		91);

		addResult(92,		92,		92);

		addResult(93,		93,		93);

		addResult(30,		30,		30);

		// Listed only as 121 then 30; the reverse-order lookup also gives 30 for the pair 30, 121.
		addResult(121,		30,		30);

		addResult(121,		121,	121);

	}

	public castResultType()
	{
	}

	public castResultType(int typ)
	{
		m_Result = typ;
	}

	/**
	 * Looks up x then y first, then y then x, and throws error 25007 naming both types if neither
	 * is found.
	 */
	public static int getResultDataType(int x, int y)
											throws dbexcpException
	{
		castResultType crt = (castResultType)
								m_ResultHash.get(calculateKey(x,y));
		if(crt == null)
		{
			// try the opposite combination
			crt = (castResultType)
								m_ResultHash.get(calculateKey(y,x));
			if(crt == null)
			{
				Object[] objarr = new Object[2];
				objarr[0] = selectItemDescriptor.columnTypeName(x);
				objarr[1] = selectItemDescriptor.columnTypeName(y);

				throw (new dbexcpException(25007,
															objarr));
			}
		}
		return (crt.m_Result);
	}

	private static void addResult(int x, int y, int res)
	{
		castResultType crt = new castResultType(res);
		m_ResultHash.put(calculateKey(x,y), crt);
	}

	/** combines the two type codes into a single lookup key **/

	public static Integer calculateKey(int x, int y)
	{
		// Example: x = 4, y = 50 gives 4050. Keys stay distinct only while y is between 0 and 999.
		return(new Integer( x * 1000 + y));
	}

}
