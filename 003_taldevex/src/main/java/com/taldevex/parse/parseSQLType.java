package com.taldevex.parse;

import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.compile.Compiler;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exclude.excludeList;
import com.taldevex.setassign.SetAssignInfo;

/**
 * Maps the leading tokens of an SQL command to the compiler registered
 * for that command.
 *
 */
public class parseSQLType
	extends parsePrimitives
	implements dbexcpConstants, parseConstants {

	public parseSQLType() {

		// The unsynchronized check skips the locked initialization once it has completed;
		// parseOptionalPrecision checks again under the lock.
		if (initialized == false) {
			this.parseOptionalPrecision();
		}
	}

	/**
	 * Does nothing.
	 */
	public void parseCommand() {}

	/**
	 * Reads the leading command tokens and returns the compiler registered
	 * for them.
	 *
	 * @exception dbexcpException Thrown if syntax error
	 * @param pC the ParserContext for this sql command
	 * @return a Compiler that represents this parsed command
	 */
	public Compiler compile(ParseContext pC)
		throws dbexcpException {

		setState(pC);

		// 0 means no previous token, matching the key used by the one-token register.
		int prevListObj = 0;

		while (true) {
			// Reads one token; a command is looked up first by that token alone, and then by the
			// token paired with the one before it.
			int piListobj = requireType(10001);
			Compiler c = lookup(prevListObj, piListobj);
			if (c != null) {

				try {
					// When setassignCompilerFactory is excluded, or the check throws, a match is
					// not returned and the loop goes on to the next token.
					if (!(excludeList.getExcludeList().
						  isClassExcluded(
						"setassignCompilerFactory"))) {

						// A SetAssignInfo match may be the start of a longer command; the next
						// token is read, and the two-token compiler is preferred when one exists.
						if (c instanceof SetAssignInfo) {

							prevListObj =
								piListobj;

							piListobj =
								requireType(10001);
							Compiler next = lookup(prevListObj,
								piListobj);
							if (next != null) {
								return next;
							}

						}

						return c;
					}
				}

				catch (Exception e) {
					e.printStackTrace();
				}
			}

			// no command is registered for two tokens in a row
			if (prevListObj != 0) {
				advanceBy(2);
				errorAt(10001);
			}
			prevListObj = piListobj;
		}
	}

	/**
	 * will register with no previous list object
	 *
	 * @param token
	 * @param c
	 */
	static void register(int token, Compiler c) {
		register(0, token, c);
	}

	/**
	 * will register with previous list object
	 *
	 * @param prevListObj
	 * @param piListobj
	 * @param c
	 */
	static void register(
		int prevListObj, int piListobj, Compiler c) {
		// A later registration for the same key replaces the earlier one.
		cache.put(makeKey(prevListObj, piListobj), c);
	}

	private Compiler lookup(int prevListObj,
							int pitoken) {
		int key = makeKey(
			prevListObj, pitoken);
		Compiler c = (Compiler) cache.get(key);
		return c;
	}

	/**
	 * Initializes the parser to recognize which commands it can parse
	 */
	synchronized void parseOptionalPrecision() {
		// Each factory class registers its compilers in its static initializer, so loading it with
		// Class.forName is enough. A failure while loading is ignored, leaving those commands
		// unregistered.
		synchronized (lock) {
			if (initialized) return;
			cache = new collxnIntToObjHashtable(50);

			try {
				if (!(excludeList.getExcludeList().isClassExcluded(
					"parseDDLfactoryEntries"))) {
					Class.forName(
						"com.taldevex.parse.parseDDLfactoryEntries");

				}
			}

			catch (Exception e) {}

			try {
				if (!(excludeList.getExcludeList().isClassExcluded(
					"parseDMLfactoryEntries"))) {
					Class.forName(
						"com.taldevex.parse.parseDMLfactoryEntries");

				}
			}

			catch (Exception e) {}

			try {
				if (!(excludeList.getExcludeList().isClassExcluded(
					"parseDQLfactoryEntries"))) {
					Class.forName(
						"com.taldevex.parse.parseDQLfactoryEntries");

				}
			}

			catch (Exception e) {}

			try {
				if (!(excludeList.getExcludeList().isClassExcluded(
					"parseTransactionfactoryEntries"))) {
					Class.forName(
						"com.taldevex.parse.parseTransactionfactoryEntries");

				}
			}

			catch (Exception e) {}

			try {
				if (!(excludeList.getExcludeList().isClassExcluded(
					"parseControlfactoryEntries"))) {
					Class.forName(
						"com.taldevex.parse.parseControlfactoryEntries");

				}
			}

			catch (Exception e) {}

			try {
				if (!(excludeList.getExcludeList().isClassExcluded(
					"parseUnisyncfactoryEntries"))) {
					Class.forName(
						"com.taldevex.parse.parseUnisyncfactoryEntries");

				}
			}

			catch (Exception e) {}

			try {
				if (!(excludeList.getExcludeList().isClassExcluded(
					"parseOtherfactoryEntries"))) {
					Class.forName(
						"com.taldevex.parse.parseOtherfactoryEntries");

				}

			}

			catch (Exception e) {}
			// Set last, inside the lock, so that readers never see a cache that is only partly
			// filled.
			initialized = true;
		}
	}

	// mapping of prev/current tokens to compiler
	private static collxnIntToObjHashtable cache = null;

	/**
	 * Creates a new hash key for mapping tokens to commands
	 *
	 * @param prevListObj
	 * @param currListObj
	 * @return a new hash key
	 */
	private static int makeKey(
		int prevListObj, int currListObj) {
		// Key is prev*1000+curr, e.g. (271,277) gives 271277. It is unique only while the current
		// token is below 1000.
		prevListObj *= 1000;
		currListObj += prevListObj;
		return currListObj;
	}

	private static boolean initialized = false;

	private static Object lock = new Object();
}
