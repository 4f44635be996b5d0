/*
 * Maps a pair of source and target type codes to a CastFactory and returns the cast that factory
 * supplies. The static initializer fills one hash table keyed by CastTypeResolver.typeKey, so
 * registration and lookup share that key scheme. findCast throws error 25226 with both type names
 * when a pair has no entry. A caller such as AssignmentCast first folds source codes other than 4,
 * 5, 30, 40 and 121 into 1, then binds the returned cast to its operand and opens it. Only the
 * private registerCast writes to the table, and it is called only from the static initializer, so
 * the set of pairs is fixed once the class is initialized.
 */
package com.taldevex.cast;

import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.util.utilSQL;

/**
 * Registry of cast factories, keyed by source and target type code.
 */
public class CastRegistry implements CastTypeConstants
{
	/**
	 * Shared by every findCast call; the static initializer fills it before any static method of
	 * the class can run.
	 */
	static private collxnIntToObjHashtable conversionTable = null;

	/**
	 * Looks up exactly one key, currentType * 1000 + targetType, so (12, 4) gives 12004; unlike
	 * CastTypeResolver, the reversed pair is never tried, and (4, 12) is a separate entry.
	 */
	public static CastExpression findCast(int currentType, int targetType)
	throws dbexcpException
	{
		CastFactory factory = (CastFactory)
			conversionTable.get(CastTypeResolver.typeKey(currentType, targetType));

		// An unregistered pair fails here rather than returning null, with the type names given in
		// source-then-target order.
		if (factory == null)
		{
			Object[] args = {utilSQL.getTypeName(currentType),
					  		 utilSQL.getTypeName(targetType)};
			throw new dbexcpException(25226, args);
		}

		// The caller must still give the returned cast its operand and definition before opening
		// it, as AssignmentCast does.
		return factory.getCast();
	}

	static
	{
		// The table must exist before the registerCast calls below, since each of them writes into
		// it.
		conversionTable = new collxnIntToObjHashtable(153);

		// casts from types 1 and 12
		registerCast(1, 5,			new SmallIntCastFactory());
		// Each target in this block is registered twice, once from source 1 and once from source
		// 12, each time with its own instance of the same factory class.
		registerCast(12, 5,			new SmallIntCastFactory());
		registerCast(1, 4,			new IntegerCastFactory());
		registerCast(12, 4,			new IntegerCastFactory());
		registerCast(1, 9,			new BigIntCastFactory());
		registerCast(12, 9,			new BigIntCastFactory());
		registerCast(1, 2,			new DecimalCastFactory());
		registerCast(12, 2,			new DecimalCastFactory());
		registerCast(1, 3,			new NumericCastFactory());
		registerCast(12, 3,			new NumericCastFactory());
		registerCast(1, 6,			new TinyIntCastFactory());
		registerCast(12, 6,			new TinyIntCastFactory());
		registerCast(1, 7,			new RealCastFactory());
		registerCast(12, 7,			new RealCastFactory());
		registerCast(1, 8,			new DoubleCastFactory());
		registerCast(12, 8,			new DoubleCastFactory());
		registerCast(1, 16,			new HexStringCastFactory());
		registerCast(12, 16,		new HexStringCastFactory());
		// Source 16 has entries for targets 16, 1 and 12 only; any other target from 16 throws
		// 25226.
		registerCast(16, 16,		new IdentityCastFactory());
		registerCast(16, 1,			new ObjectCastFactory());
		registerCast(16, 12,		new SetCastFactory());
		// Sources 1 and 12 are not interchangeable here: 1→1 and 12→1 share a factory class, while
		// 1→12 and 12→12 each use a different one.
		registerCast(1, 1,			new NullCastFactory());
		registerCast(1, 12,			new RowIdCastFactory());
		registerCast(12, 1,			new NullCastFactory());
		registerCast(12, 12,		new XmlCastFactory());
		registerCast(1, 40,			new LobCastFactory());
		registerCast(12, 40,		new LobCastFactory());
		// 40→40 uses a different factory class than 1→40 and 12→40, and 40→1 and 40→12 share one
		// class.
		registerCast(40, 40,		new ClobCastFactory());
		registerCast(40, 12,		new NationalCharCastFactory());
		registerCast(40, 1,			new NationalCharCastFactory());
		registerCast(1, 91,			new BitCastFactory());
		registerCast(12, 91,		new BitCastFactory());
		registerCast(1, 92,			new UuidCastFactory());
		registerCast(12, 92,		new UuidCastFactory());
		registerCast(1, 93,			new PeriodCastFactory());
		registerCast(12, 93,		new PeriodCastFactory());

		// casts between types 91, 92, 93 and to types 1 and 12
		registerCast(91, 1,			new ReferenceCastFactory());
		// Among types 91, 92 and 93, only 91→93, 92→93, 93→91 and 93→92 cross between them; 91↔92
		// has no entry, and each type maps to itself through IdentityCastFactory.
		registerCast(91, 12,		new ReferenceCastFactory());
		registerCast(92, 1,			new StructCastFactory());
		registerCast(92, 93,		new Type92To93CastFactory());
		registerCast(91, 93,		new Type91To93CastFactory());
		registerCast(92, 12,		new StructCastFactory());
		registerCast(93, 1,			new ShortCastFactory());
		registerCast(93, 12,		new ShortCastFactory());
		registerCast(93, 92,		new LongCastFactory());
		registerCast(93, 91,		new FloatCastFactory());
		registerCast(91, 91,		new IdentityCastFactory());
		registerCast(92, 92,		new IdentityCastFactory());
		registerCast(93, 93,		new IdentityCastFactory());

		// casts between the numeric types
		registerCast(5, 5,			new IdentityCastFactory());
		// For each numeric target in the blocks below, every numeric source uses the same factory
		// class, with IdentityCastFactory on the same-type pair.
		registerCast(4, 5,			new SmallIntCastFactory());
		registerCast(9, 5,			new SmallIntCastFactory());
		registerCast(2, 5,			new SmallIntCastFactory());
		registerCast(3, 5,			new SmallIntCastFactory());
		registerCast(6, 5,			new SmallIntCastFactory());
		registerCast(7, 5,			new SmallIntCastFactory());
		registerCast(8, 5,			new SmallIntCastFactory());
		
		registerCast(5, 4,			new IntegerCastFactory());
		registerCast(4, 4,			new IdentityCastFactory());
		registerCast(9, 4,			new IntegerCastFactory());
		registerCast(2, 4,			new IntegerCastFactory());
		registerCast(3, 4,			new IntegerCastFactory());
		registerCast(6, 4,			new IntegerCastFactory());
		registerCast(7, 4,			new IntegerCastFactory());
		registerCast(8, 4,			new IntegerCastFactory());

		registerCast(5, 9,			new BigIntCastFactory());
		registerCast(4, 9,			new BigIntCastFactory());
		registerCast(9, 9,			new IdentityCastFactory());
		registerCast(2, 9,			new BigIntCastFactory());
		registerCast(3, 9,			new BigIntCastFactory());
		registerCast(6, 9,			new BigIntCastFactory());
		registerCast(7, 9,			new BigIntCastFactory());
		registerCast(8, 9,			new BigIntCastFactory());

		// Targets 2 and 3 break the identity pattern: 2→2 and 3→3 use the same factory class as
		// the other sources rather than IdentityCastFactory. Casts made through AssignmentCast
		// never look up sources 2, 3, 6, 7, 8 or 9, because it maps them to 1 first.
		registerCast(5, 2,			new DecimalCastFactory());
		registerCast(4, 2,			new DecimalCastFactory());
		registerCast(9, 2,			new DecimalCastFactory());
		registerCast(2, 2,			new DecimalCastFactory());
		registerCast(3, 2,			new DecimalCastFactory());
		registerCast(6, 2,			new DecimalCastFactory());
		registerCast(7, 2,			new DecimalCastFactory());
		registerCast(8, 2,			new DecimalCastFactory());

		registerCast(5, 3,			new NumericCastFactory());
		registerCast(4, 3,			new NumericCastFactory());
		registerCast(9, 3,			new NumericCastFactory());
		registerCast(2, 3,			new NumericCastFactory());
		registerCast(3, 3,			new NumericCastFactory());
		registerCast(6, 3,			new NumericCastFactory());
		registerCast(7, 3,			new NumericCastFactory());
		registerCast(8, 3,			new NumericCastFactory());

		registerCast(5, 6,			new TinyIntCastFactory());
		registerCast(4, 6,			new TinyIntCastFactory());
		registerCast(9, 6,			new TinyIntCastFactory());
		registerCast(2, 6,			new TinyIntCastFactory());
		registerCast(3, 6,			new TinyIntCastFactory());
		registerCast(6, 6,			new IdentityCastFactory());
		registerCast(7, 6,			new TinyIntCastFactory());
		registerCast(8, 6,			new TinyIntCastFactory());
		
		registerCast(5, 7,			new RealCastFactory());
		registerCast(4, 7,			new RealCastFactory());
		registerCast(9, 7,			new RealCastFactory());
		registerCast(2, 7,			new RealCastFactory());
		registerCast(3, 7,			new RealCastFactory());
		registerCast(6, 7,			new RealCastFactory());
		registerCast(7, 7,			new IdentityCastFactory());
		registerCast(8, 7,			new RealCastFactory());

		registerCast(5, 8,			new DoubleCastFactory());
		registerCast(4, 8,			new DoubleCastFactory());
		registerCast(9, 8,			new DoubleCastFactory());
		registerCast(2, 8,			new DoubleCastFactory());
		registerCast(3, 8,			new DoubleCastFactory());
		registerCast(6, 8,			new DoubleCastFactory());
		registerCast(7, 8,			new DoubleCastFactory());
		registerCast(8, 8,			new IdentityCastFactory());

		// casts from the numeric types to types 1 and 12
		registerCast(5, 1,			new BinaryCastFactory());
		// Each numeric source uses one factory class for both targets 1 and 12, and that class
		// differs from one source to the next.
		registerCast(5, 12,			new BinaryCastFactory());
		registerCast(9, 1,			new CharCastFactory());
		registerCast(9, 12,			new CharCastFactory());
		registerCast(4, 1,			new VarCharCastFactory());
		registerCast(4, 12,			new VarCharCastFactory());
		registerCast(2, 1,			new StringCastFactory());
		registerCast(2, 12,			new StringCastFactory());
		registerCast(3, 1,			new NCharCastFactory());
		registerCast(3, 12,			new NCharCastFactory());
		registerCast(7, 1,			new NVarCharCastFactory());
		registerCast(7, 12,			new NVarCharCastFactory());
		registerCast(6, 1,			new TextCastFactory());
		registerCast(6, 12,			new TextCastFactory());
		registerCast(8, 1,			new BlobCastFactory());
		registerCast(8, 12,			new BlobCastFactory());

		// casts to types 30 and 121
		registerCast(1, 30,			new DateCastFactory());
		// Target 121 has entries only from sources 30, 121 and 120, while target 30 is also
		// reachable from 1, 12, 40 and 121.
		registerCast(12, 30,		new DateCastFactory());
		registerCast(40, 30,		new TimeCastFactory());
		registerCast(30, 30,		new TimeCastFactory());
		registerCast(121, 30,		new TimestampCastFactory());
		registerCast(30, 121,		new IntervalCastFactory());
		registerCast(121, 121,		new IdentityCastFactory());
		
		// type 120 casts to any of these types through the default factory
		registerCast(120, 5,		new DefaultCastFactory());
		// Source 120 maps to 17 targets, all through DefaultCastFactory, yet no entry has 120 as a
		// target, so findCast(x, 120) throws 25226 for every x.
		registerCast(120, 4,		new DefaultCastFactory());
		registerCast(120, 9,		new DefaultCastFactory());
		registerCast(120, 2,		new DefaultCastFactory());
		registerCast(120, 3,		new DefaultCastFactory());
		registerCast(120, 6,		new DefaultCastFactory());
		registerCast(120, 7,		new DefaultCastFactory());
		registerCast(120, 8,		new DefaultCastFactory());
		registerCast(120, 16,		new DefaultCastFactory());
		registerCast(120, 1,		new DefaultCastFactory());
		registerCast(120, 12,		new DefaultCastFactory());
		registerCast(120, 91,		new DefaultCastFactory());
		registerCast(120, 92,		new DefaultCastFactory());
		registerCast(120, 93,		new DefaultCastFactory());
		registerCast(120, 40,		new DefaultCastFactory());
		registerCast(120, 121,		new DefaultCastFactory());
		registerCast(120, 30,		new DefaultCastFactory());
	}

	/**
	 * Uses the same typeKey as findCast; for example (120, 30) becomes 120030. Distinct pairs stay
	 * distinct only while the target code is below 1000, which holds for every code registered
	 * here.
	 */
	private static void registerCast(int sourceCode, int targetCode,
		CastFactory factory)
	{
		conversionTable.put(CastTypeResolver.typeKey(sourceCode, targetCode),
							factory);
	}
}
