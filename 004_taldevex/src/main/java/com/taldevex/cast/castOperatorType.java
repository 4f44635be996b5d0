package com.taldevex.cast;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.select.selectItemDescriptor;

/**

* This is for internal use only.<p>
 *
 * 
 */

public class castOperatorType implements castConstants
{

	
	/**
	 * Maps each (source, target) type pair to a factory; filled once in the static block and only
	 * read afterwards.
	 */
	private static collxnHashtable m_CastHash;
	static
	{
		// The table must exist before any addCast below, since addCast writes straight into it.
		m_CastHash = null;
		m_CastHash = new collxnHashtable();

        // Types 1 and 12 are registered side by side throughout, so both string types get the same
        // conversions.
        addCast(1,
				5,
				new castStringToSmallIntFactory());
        addCast(12,
				5,
				new castStringToSmallIntFactory());

        addCast(1,
				50,
				new castStringToBigIntFactory());
        addCast(12,
				50,
				new castStringToBigIntFactory());
	
        addCast(1,
				4,
				new castStringToIntegerFactory());
        addCast(12,
				4,
				new castStringToIntegerFactory());

        addCast(1,
				3,
				new castStringToDecimalFactory());
        addCast(12,
				3,
				new castStringToDecimalFactory());

        addCast(1,
				7,
				new castStringToRealFactory());
        addCast(12,
				7,
				new castStringToRealFactory());

        addCast(1,
				6,
				new castStringToFloatFactory());
        addCast(12,
				6,
				new castStringToFloatFactory());

        addCast(1,
				8,
				new castStringToDoublePrecisionFactory());
        addCast(12,
				8,
				new castStringToDoublePrecisionFactory());

		addCast(1,
				16,					
				new castStringToBooleanFactory());
        addCast(12,
				16,
				new castStringToBooleanFactory());

        // Same-type pairs of 16, 91, 92, 93, 4, 5, 6, 7, 8, 50 and 121 pass the value through
        // unchanged; 3 to 3 goes through the decimal cast instead.
        addCast(16, 16,
			    new castStraightThroughFactory());

		addCast(16, 1,
				new castBooleanToCharacterFactory());

        addCast(16, 12,
				new castBooleanToVarcharFactory());

        addCast(1, 1, new castStringToCharacterFactory());

        addCast(1, 12, new castStringToVarcharFactory());

        addCast(12, 1, new castStringToCharacterFactory());

        addCast(12, 12, new castVarcharToVarcharFactory());

        addCast(1,
				40,
				new castStringToClobFactory());

        addCast(12,
				40,
				new castStringToClobFactory());

        addCast(40, 40,
				new castLobToClobFactory());

        addCast(40, 12,
				new castClobToStringFactory());

        addCast(40, 1,
				new castClobToStringFactory());

        addCast(1,
				91,
				new castStringToDateFactory());

        addCast(12,
				91,
				new castStringToDateFactory());

        addCast(1,
				92,
				new castStringToTimeFactory());

        addCast(12,
				92,
				new castStringToTimeFactory());

        addCast(1,
				93,
				new castStringToTimestampFactory());

        addCast(12,
				93,
				new castStringToTimestampFactory());

        addCast(91,
				1,
				new castDateToStringFactory());

        addCast(91,
				12,
				new castDateToStringFactory());

		addCast(92,
				1,
				new castTimeToStringFactory());
		
		addCast(92,
				93,
				new castTimeToTimestampFactory());

		addCast(91,
				93,
				new castDateToTimestampFactory());

        addCast(92,
				12,
				new castTimeToStringFactory());

		addCast(93,
				1,
				new castTimestampToStringFactory());

        addCast(93,
				12,
				new castTimestampToStringFactory());

		addCast(93,
				92,
				new castTimestampToTimeFactory());

		addCast(93,
				91,
				new castTimestampToDateFactory());

		addCast(91, 91, new castStraightThroughFactory());
		addCast(92, 92, new castStraightThroughFactory());
		addCast(93, 93, new castStraightThroughFactory());

		// Numeric-to-numeric pairs reuse the string-to-number factories, which parse the source
		// value's text.
		addCast(8,
				3,
				new castStringToDecimalFactory());
		addCast(4,
				3,
				new castStringToDecimalFactory());
		addCast(7,
				3,
				new castStringToDecimalFactory());
		addCast(5,
				3,
				new castStringToDecimalFactory());
		addCast(50,
				3,
				new castStringToDecimalFactory());
		addCast(6,
				3,
				new castStringToDecimalFactory());

		addCast(8,
				4,
				new castStringToIntegerFactory());

		addCast(7,
				4,
				new castStringToIntegerFactory());
		
		addCast(5,
				4,
				new castStringToIntegerFactory());

		addCast(50,
				4,
				new castStringToIntegerFactory());
		
		addCast(6,
				4,
				new castStringToIntegerFactory());
		
		addCast(8,
				5,
				new castStringToSmallIntFactory());

		addCast(4,
				5,
				new castStringToSmallIntFactory());

		addCast(50,
				5,
				new castStringToSmallIntFactory());

		// Repeats the pair registered earlier as 8 to 4; a later put for the same key replaces the
		// earlier factory.
		addCast(8,
				4,
				new castStringToIntegerFactory());

		addCast(3,
				6,
				new castStringToFloatFactory());


		addCast(3,
				4,
				new castStringToIntegerFactory());

		addCast(3, 8, new castStringToDoublePrecisionFactory());
		addCast(5, 8, new castStringToDoublePrecisionFactory());
		addCast(50, 8, new castStringToDoublePrecisionFactory());

		addCast(3, 5, new castStringToSmallIntFactory());

		addCast(3, 50, new castStringToBigIntFactory());
		addCast(4, 50, new castStringToBigIntFactory());
		addCast(5, 50, new castStringToBigIntFactory());
		addCast(6, 50, new castStringToBigIntFactory());
		addCast(7, 50, new castStringToBigIntFactory());
		addCast(8, 50, new castStringToBigIntFactory());

		addCast(7,
				5,
				new castStringToSmallIntFactory());

		addCast(6,
				5,
				new castStringToSmallIntFactory());

		addCast(6,
				8,
				new castStringToDoublePrecisionFactory());
		addCast(4,
				8,
				new castStringToDoublePrecisionFactory());

		addCast(7,
				8,
				new castStringToDoublePrecisionFactory());

		// Repeats the pair registered earlier as 6 to 8; the later entry replaces the earlier one.
		addCast(6,
				8,
				new castStringToDoublePrecisionFactory());

		addCast(4,
				6,
				new castStringToFloatFactory());


		addCast(5,
				6,
				new castStringToFloatFactory());
		

		addCast(50,
				6,
				new castStringToFloatFactory());
		
		addCast(8,
				6,
				new castStringToFloatFactory());


		addCast(7,
				6,
				new castStringToFloatFactory());

		addCast(4,
				7,
				new castStringToRealFactory());		
		addCast(6,
				7,
				new castStringToRealFactory());
		
		addCast(5,
				7,
				new castStringToRealFactory());		

		addCast(50,
				7,
				new castStringToRealFactory());		

		addCast(8,
				7,
				new castStringToRealFactory());		

		addCast(3,
				7,
				new castStringToRealFactory());		

		addCast(8, 8, new castStraightThroughFactory());

		addCast(6, 6, new castStraightThroughFactory());

		addCast(7, 7, new castStraightThroughFactory());

		// Decimal to decimal is parsed again rather than passed through.
		addCast(3, 3, new castStringToDecimalFactory());
		addCast(4,
				4,
				new castStraightThroughFactory());
		addCast(5,
				5,
				new castStraightThroughFactory());
		

		addCast(50,
				50,
				new castStraightThroughFactory());
		
		// from smallint/bigint to string types
        addCast(5,
				1,
				new castSmallIntToStringFactory());
        addCast(5,
				12,
				new castSmallIntToStringFactory());

        addCast(50,
				1,
				new castBigIntToStringFactory());
        addCast(50,
				12,
				new castBigIntToStringFactory());


		// from integer/decimal/real to string types
        addCast(4,
				1,
				new castIntegerToStringFactory());
        addCast(4,
				12,
				new castIntegerToStringFactory());

        addCast(3,
				1,
				new castDecimalToStringFactory());
        addCast(3,
				12,
				new castDecimalToStringFactory());

        addCast(7,
				1,
				new castRealToStringFactory());
        addCast(7,
				12,
				new castRealToStringFactory());

        addCast(6,
				1,
				new castFloatToStringFactory());
        addCast(6,
				12,
				new castFloatToStringFactory());

        addCast(8,
				1,
				new castDoublePrecisionToStringFactory());
        addCast(8,
				12,
				new castDoublePrecisionToStringFactory());

		// cast operator for blob operators.
        addCast(1,
				30,
				new castStringToBlobFactory());

        addCast(12,
				30,
				new castStringToBlobFactory());

        addCast(40,
				30,
				new castLobToBlobFactory());

        // Blob to blob uses the lob-copy operator, so the result is a new dtLob with type 30.
        addCast(30,
				30,
				new castLobToBlobFactory());

		addCast(121,
				30, 
				new castBinaryToBlobFactory());
		addCast(30,
				121, 
				new castBlobToBinaryFactory());

        addCast(121,
				121,
				new castStraightThroughFactory());

        // cast operator when input is an unknown marker
        addCast(120,	30,					new castMarkerToAnyFactory());
        addCast(120, 5,				new castMarkerToAnyFactory());
        addCast(120, 50,				new castMarkerToAnyFactory());
		addCast(120, 4, 				new castMarkerToAnyFactory());
        addCast(120, 3, 				new castMarkerToAnyFactory());
        addCast(120, 7, 				new castMarkerToAnyFactory());
        addCast(120, 6, 				new castMarkerToAnyFactory());
        addCast(120, 8,	 			new castMarkerToAnyFactory());
        addCast(120, 16,	 			new castMarkerToAnyFactory());
        addCast(120, 1, 				new castMarkerToAnyFactory());
        addCast(120, 12, 				new castMarkerToAnyFactory());
        addCast(120, 40, 				new castMarkerToAnyFactory());
        addCast(120, 91, 				new castMarkerToAnyFactory());
        addCast(120, 92, 				new castMarkerToAnyFactory());
        addCast(120, 93, 			new castMarkerToAnyFactory());
        addCast(120, 121, 				new castMarkerToAnyFactory());

	}


	/**
	 * Returns a new operator for each call. An unregistered pair throws error 25226, naming both
	 * types.
	 */
	public static castBase getCastOperator(int src, int dest) throws dbexcpException
	{
		castDriverType cdt =  new castDriverType(src, dest);
		castIFactory cif = (castIFactory)m_CastHash.get(cdt);
		if(cif == null)
		{
			Object[] msgobj = new Object[2];
			msgobj[0] = selectItemDescriptor.columnTypeName(src);
			msgobj[1] = selectItemDescriptor.columnTypeName(dest);
			throw (new dbexcpException(25226,msgobj));
		}
		return (cif.makeNew());
	}

	/**
	 * A later call for the same pair replaces the earlier factory, so registration order decides
	 * duplicate pairs.
	 */
	private static void addCast(int src,
								int dest,
								castIFactory caf)
	{
		castDriverType cdt =  new castDriverType(src, dest);
		m_CastHash.put(cdt, caf);
	}

	
}
