/*
 * Maps the leading token types of a statement to a CompilerFactory through a static int-keyed
 * table shared by all instances. The first construction builds the table by loading a fixed set of
 * entry classes, each skipped when excluded. Their static blocks fill the table through
 * registerFactory. getCompilerFactory reads one token and tries it alone, then reads a second and
 * tries the pair, so commands can be registered under one keyword or under two.
 */
package com.taldevex.parse;

import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.compile.CompilerFactory;
import com.taldevex.compile.CompileState;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exclude.excludeList;
import com.taldevex.setassign.SetAssignInfo;

public class parseSQLType extends parsePrimitives implements dbexcpConstants, parseConstants {

	/**
	 * Keyed by makeFactoryKey and filled during loadFactoryEntries by the entry classes' static
	 * blocks.
	 */
	private static collxnIntToObjHashtable compilerFactories = null;
	/**
	 * Set only after every entry class has been tried; checked again under lock so the table is
	 * built once.
	 */
	private static boolean initialized = false;
	private static Object lock = new Object();

	public parseSQLType() {
		if (!initialized)
			loadFactoryEntries();
	}

	public void parseCommand() {
	}

	public CompilerFactory getCompilerFactory(CompileState istmt) throws dbexcpException {

		setCompileContext(istmt);
		// Look up the factory by the first keyword, then by the first two keywords
		int from = 0;
		while (true) {

			// On the first pass this is the first token and from is 0, so the key is the bare
			// type; on the second pass from holds the first token's type.
			int to = nextTokenType(10001);

			CompilerFactory factory = getFactory(from, to);
			if (factory != null) {

				try {
					if (!excludeList.getExcludeList().isClassExcluded("setassignCompilerFactory")) {

						// A SetAssignInfo factory may be refined by one more token: the pair (to,
						// next) is tried, and the first factory is kept if that pair is
						// unregistered.
						if (!(factory instanceof SetAssignInfo))
							return factory;

						// We reach here if its a SETASSIGN command. SETCLAUSE
						// should be consumed.
						from = to;
						to = nextTokenType(10001);

						CompilerFactory factory1 = getFactory(from, to);
						if (factory1 != null) {
							return factory1;
						} else {
							return factory;
						}

					}
					// Reached when setassignCompilerFactory is excluded: any factory found is
					// returned, SetAssignInfo or not.
					return factory;
				} catch (Exception e) {

					// An exception here is printed and the search continues as if no factory had
					// matched.
					e.printStackTrace();
				}
			}

			// A second pass with no match steps back over the two tokens read and reports syntax
			// error 10001.
			if (from != 0) {
				backtrack(2);
				syntaxError(10001);
			}
			// The unmatched single type becomes the base for the two-token lookup.
			from = to;
		}
	}

	static void registerFactory(int type, CompilerFactory factory) {

		registerFactory(0, type, factory);
	}

	static void registerFactory(int base, int type, CompilerFactory factory) {

		compilerFactories.put(makeFactoryKey(base, type), factory);
	}

	private CompilerFactory getFactory(int base, int type) {

		return (CompilerFactory) compilerFactories.get(makeFactoryKey(base, type));
	}

	synchronized void loadFactoryEntries() {

		synchronized (lock) {

			if (initialized)
				return;

			// Created before any entry class is loaded, because their static initializers register
			// into it.
			compilerFactories = new collxnIntToObjHashtable(50);

			try {

				// Class.forName initializes the class and runs its static block; any failure,
				// including a missing class, is swallowed so the remaining groups still load.
				if (!excludeList.getExcludeList().isClassExcluded("parseDDLfactoryEntries"))
					Class.forName("com.taldevex.parse.parseDDLfactoryEntries");
			} catch (Exception e) {
			}

			try {
				if (!excludeList.getExcludeList().isClassExcluded("parseDMLfactoryEntries"))
					Class.forName("com.taldevex.parse.parseDMLfactoryEntries");
			} catch (Exception e) {
			}

			try {
				if (!excludeList.getExcludeList().isClassExcluded("parseDQLfactoryEntries"))
					Class.forName("com.taldevex.parse.parseDQLfactoryEntries");
			} catch (Exception e) {
			}

			try {
				if (!excludeList.getExcludeList().isClassExcluded("parseTransactionfactoryEntries"))
					Class.forName("com.taldevex.parse.parseTransactionfactoryEntries");
			} catch (Exception e) {
			}

			try {
				if (!excludeList.getExcludeList().isClassExcluded("parseControlfactoryEntries"))
					Class.forName("com.taldevex.parse.parseControlfactoryEntries");
			} catch (Exception e) {
			}

			try {
				if (!excludeList.getExcludeList().isClassExcluded("parseUnisyncfactoryEntries"))
					Class.forName("com.taldevex.parse.parseUnisyncfactoryEntries");
			} catch (Exception e) {
			}

			try {
				if (!excludeList.getExcludeList().isClassExcluded("parseOtherfactoryEntries"))
					Class.forName("com.taldevex.parse.parseOtherfactoryEntries");
			} catch (Exception e) {
			}

			initialized = true;
		}
	}

	private static int makeFactoryKey(int base, int type) {

		// Two-token keys put the first type in the thousands: base 159 and type 169 give 159169,
		// while single-token keys use base 0, so type 35 stays 35.
		return base * 1000 + type;

	}
}
