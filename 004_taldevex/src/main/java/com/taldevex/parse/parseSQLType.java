/*
 * Maps the first one or two terms of a SQL statement to the compiler factory that will compile it.
 * A static table, filled once when the class loads, keys each factory by a pair of term codes,
 * with 0 as the first code of one-term commands. getCompilerFactory reads terms through the
 * inherited parseTerm, tries the key (0, first term), and on a miss tries (first term, second
 * term); a second miss is an error. SET is the only one-term command that still reads a second
 * term, so SET options can win over the plain SET assignment.
 */
package com.taldevex.parse;

import com.taldevex.atable.atableCompilerFactory;
import com.taldevex.call.callCompilerFactory;
import com.taldevex.cdbase.CdbaseCompiler;
import com.taldevex.cindex.cindexCompilerFactory;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.commit.commitCompilerFactory;
import com.taldevex.compile.compileContext;
import com.taldevex.compile.compileIFactory;
import com.taldevex.connect.connectCompilerFactory;
import com.taldevex.croutine.croutineCompilerFactory;
import com.taldevex.cschema.cschemaCompilerFactory;
import com.taldevex.ctable.ctableCompilerFactory;
import com.taldevex.ctrigger.ctriggerCompilerFactory;
import com.taldevex.cuser.cuserCompilerFactory;
import com.taldevex.cview.cviewCompilerFactory;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dconnect.dconnectCompilerFactory;
import com.taldevex.ddbase.ddbaseCompilerFactory;
import com.taldevex.delete.deleteCompilerFactory;
import com.taldevex.dindex.dindexCompilerFactory;
import com.taldevex.droutine.droutineCompilerFactory;
import com.taldevex.dschema.dschemaCompilerFactory;
import com.taldevex.dtable.dtableCompilerFactory;
import com.taldevex.dtrigger.dtriggerCompilerFactory;
import com.taldevex.duser.duserCompilerFactory;
import com.taldevex.dview.dviewCompilerFactory;
import com.taldevex.grant.grantCompilerFactory;
import com.taldevex.insert.insertCompilerFactory;
import com.taldevex.returnf.returnfCompilerFactory;
import com.taldevex.revoke.revokeCompilerFactory;
import com.taldevex.rollback.rollbackCompilerFactory;
import com.taldevex.rsavept.rsaveptCompilerFactory;
import com.taldevex.savept.saveptCompilerFactory;
import com.taldevex.select.selectCompilerFactory;
import com.taldevex.setassign.setassignCompilerFactory;
import com.taldevex.setcmd.setcmdCompilerFactory;
import com.taldevex.signal.signalCompilerFactory;
import com.taldevex.snapshot.snapshotCompilerFactory;
import com.taldevex.strxn.strxnCompilerFactory;
import com.taldevex.unisynccmds.unisynccmdsCompilerFactory;
import com.taldevex.update.updateCompilerFactory;
import com.taldevex.values.valuesCompilerFactory;

/**
 * SQL Type parser.
 */
public class parseSQLType
	extends parsePrimitives
	implements dbexcpConstants, parseConstants
{
	/**
	 * Shared by every instance and only read after the static block fills it; keys are
	 * parseCommandType pairs and values are compileIFactory instances.
	 */
	private static collxnHashtable m_CommandHash = null;

	static
	{
		// A code registered as a one-term command must not also start a two-term key, because a
		// one-term match returns before a second term is read; SET alone is the assignment,
		// which reads the next term to look for a SET option first. The leading codes ALTER, CONNECT, CREATE,
		// DROP, RELEASE, START and UNISYNC have no one-term entry.
		m_CommandHash = new collxnHashtable();

		// LANGUAGE

		addCommand(PARSE_TYPE_ALTER, PARSE_TYPE_TABLE, new atableCompilerFactory());
		addCommand(PARSE_TYPE_CONNECT, PARSE_TYPE_TO, new connectCompilerFactory());
		addCommand(
			PARSE_TYPE_CREATE,
			PARSE_TYPE_DATABASE,
			new CdbaseCompiler());
		// Three second terms, INDEX, UNIQUE and PRIMARY, lead to the same kind of factory; each
		// addCommand call creates its own instance.
		addCommand(PARSE_TYPE_CREATE, PARSE_TYPE_INDEX, new cindexCompilerFactory());
		addCommand(PARSE_TYPE_CREATE, PARSE_TYPE_UNIQUE, new cindexCompilerFactory());
		addCommand(PARSE_TYPE_CREATE, PARSE_TYPE_PRIMARY, new cindexCompilerFactory());
		// FUNCTION, METHOD and PROCEDURE after CREATE all map to a croutine factory, so these
		// routine kinds share one compiler entry type.
		addCommand(
			PARSE_TYPE_CREATE,
			PARSE_TYPE_FUNCTION,
			new croutineCompilerFactory());
		addCommand(
			PARSE_TYPE_CREATE,
			PARSE_TYPE_METHOD,
			new croutineCompilerFactory());
		addCommand(
			PARSE_TYPE_CREATE,
			PARSE_TYPE_PROCEDURE,
			new croutineCompilerFactory());
		addCommand(PARSE_TYPE_CREATE, PARSE_TYPE_SCHEMA, new cschemaCompilerFactory());
		addCommand(PARSE_TYPE_CREATE, PARSE_TYPE_TABLE, new ctableCompilerFactory());
		addCommand(
			PARSE_TYPE_CREATE,
			PARSE_TYPE_TRIGGER,
			new ctriggerCompilerFactory());
		addCommand(PARSE_TYPE_CREATE, PARSE_TYPE_USER, new cuserCompilerFactory());
		addCommand(PARSE_TYPE_CREATE, PARSE_TYPE_VIEW, new cviewCompilerFactory());
		addCommand(PARSE_TYPE_DISCONNECT, new dconnectCompilerFactory());
		addCommand(PARSE_TYPE_DROP, PARSE_TYPE_DATABASE, new ddbaseCompilerFactory());
		addCommand(PARSE_TYPE_DROP, PARSE_TYPE_INDEX, new dindexCompilerFactory());
		// DROP has five routine forms, ROUTINE, FUNCTION, PROCEDURE, METHOD and SPECIFIC, all
		// mapped to droutine factories.
		addCommand(PARSE_TYPE_DROP, PARSE_TYPE_ROUTINE, new droutineCompilerFactory());
		addCommand(
			PARSE_TYPE_DROP,
			PARSE_TYPE_FUNCTION,
			new droutineCompilerFactory());
		addCommand(
			PARSE_TYPE_DROP,
			PARSE_TYPE_PROCEDURE,
			new droutineCompilerFactory());
		addCommand(
			PARSE_TYPE_DROP,
			PARSE_TYPE_METHOD,
			new droutineCompilerFactory());
		addCommand(
			PARSE_TYPE_DROP,
			PARSE_TYPE_SPECIFIC,
			new droutineCompilerFactory());
		addCommand(PARSE_TYPE_DROP, PARSE_TYPE_SCHEMA, new dschemaCompilerFactory());
		addCommand(PARSE_TYPE_DROP, PARSE_TYPE_TABLE, new dtableCompilerFactory());
		addCommand(
			PARSE_TYPE_DROP,
			PARSE_TYPE_TRIGGER,
			new dtriggerCompilerFactory());
		addCommand(PARSE_TYPE_DROP, PARSE_TYPE_USER, new duserCompilerFactory());
		addCommand(PARSE_TYPE_DROP, PARSE_TYPE_VIEW, new dviewCompilerFactory());

		// SECURITY

		addCommand(PARSE_TYPE_GRANT, new grantCompilerFactory());
		addCommand(PARSE_TYPE_REVOKE, new revokeCompilerFactory());

		// INVOCATION

		addCommand(PARSE_TYPE_CALL, new callCompilerFactory());
		addCommand(PARSE_TYPE_RETURN, new returnfCompilerFactory());
		addCommand(PARSE_TYPE_SIGNAL, new signalCompilerFactory());

		// DATA MANIPULATION

		addCommand(PARSE_TYPE_VALUES, new valuesCompilerFactory());
		addCommand(PARSE_TYPE_DELETE, new deleteCompilerFactory());
		addCommand(PARSE_TYPE_INSERT, new insertCompilerFactory());
		addCommand(PARSE_TYPE_UPDATE, new updateCompilerFactory());
		addCommand(PARSE_TYPE_SELECT, new selectCompilerFactory());
		addCommand(PARSE_TYPE_SNAPSHOT, new snapshotCompilerFactory());

		// TRANSACTION

		addCommand(PARSE_TYPE_COMMIT, new commitCompilerFactory());
		// SAVEPOINT alone maps to the savept factory, while SAVEPOINT after RELEASE maps to rsavept, because the
		// key includes the previous term.
		addCommand(
			PARSE_TYPE_RELEASE,
			PARSE_TYPE_SAVEPOINT,
			new rsaveptCompilerFactory());
		addCommand(PARSE_TYPE_ROLLBACK, new rollbackCompilerFactory());
		addCommand(PARSE_TYPE_SAVEPOINT, new saveptCompilerFactory());
		addCommand(
			PARSE_TYPE_START,
			PARSE_TYPE_TRANSACTION,
			new strxnCompilerFactory());

		// COMMANDS

		addCommand(
			PARSE_TYPE_UNISYNC,
			PARSE_TYPE_GETLASTLSN,
			new unisynccmdsCompilerFactory());
		addCommand(
			PARSE_TYPE_UNISYNC,
			PARSE_TYPE_SNAPSHOT,
			new unisynccmdsCompilerFactory());
		addCommand(
			PARSE_TYPE_UNISYNC,
			PARSE_TYPE_UPDATE,
			new unisynccmdsCompilerFactory());
		// These four SET options are found only by the second lookup in getCompilerFactory, after
		// (0, SET) has matched; a term after SET that none of them covers leaves the assignment
		// factory as the result.
		addCommand(PARSE_TYPE_SET, PARSE_TYPE_PLANONLY, new setcmdCompilerFactory());
		addCommand(PARSE_TYPE_SET, PARSE_TYPE_INDEXONLY, new setcmdCompilerFactory());
		addCommand(PARSE_TYPE_SET, PARSE_TYPE_DATALOG, new setcmdCompilerFactory());
		addCommand(PARSE_TYPE_SET, PARSE_TYPE_PATH, new setcmdCompilerFactory());
		addCommand(PARSE_TYPE_SET, new setassignCompilerFactory());
	}

	/**
	 * Registers a one-term command under the key (0, i); 0 is also the previous-term value
	 * getCompilerFactory starts with, so a first term is looked up against these entries.
	 */
	static void addCommand(int i, compileIFactory stc)
	{
		addCommand(0, i, stc);
	}

	/**
	 * Registers a factory under the pair (prev, curr). Lookups build a fresh key from the same two
	 * codes, so they depend on parseCommandType matching by those codes rather than by identity.
	 */
	static void addCommand(
		int prev,
		int curr,
		compileIFactory stc)
	{
		parseCommandType ht = new parseCommandType(prev, curr);
		m_CommandHash.put(ht, stc);
	}

	/**
	 * parseCommand
	 */
	public void parseCommand()
	{
	}

	/**
	 * getCompilerFactory
	 */
	public compileIFactory getCompilerFactory(compileContext c)
		throws dbexcpException
	{
		setCompileContext(c);

		// Holds the previous term code; 0 means no term has been read yet, matching the previous
		// code of one-term keys.
		int i = 0;

		do
		{

			int nextTerm =
				parseTerm(dbexcpException.dbexcpInvalidSQL);

			// On the first pass the key is (0, term); on the second it is (first term, second
			// term). Example: UPDATE hits (0, UPDATE) on the first pass, while UNISYNC UPDATE
			// misses on (0, UNISYNC) and hits (UNISYNC, UPDATE) on the second.
			compileIFactory stc =
				getCompilerFactory(i, nextTerm);

			if (stc != null)
			{
				// A (0, SET) hit means the plain assignment factory, which is only the fallback
				// for SET statements.
				if (stc instanceof setassignCompilerFactory)
				{
					// Both parsers step back over the term read after SET.
					i = nextTerm;
					// Example: for SET PLANONLY the key (SET, PLANONLY) finds the setcmd factory,
					// which is returned; for SET followed by a name with no entry, the lookup
					// gives null and the assignment factory is returned.
					nextTerm = parseTerm(dbexcpException.dbexcpInvalidSQL);
					if (getCompilerFactory(i, nextTerm) != null)
						return getCompilerFactory(i, nextTerm);
				}
				return stc;
			}
			else if (i != 0)
			{
				// Reached only on the second pass, when neither (0, first) nor (first, second)
				// matched; parseUnwind(2) is called before the error is raised.
				parseUnwind(2);
				error(dbexcpException.dbexcpInvalidSQL);
			}
			else
			{
				// Example: a first term of CREATE misses as (0, CREATE); if the next term is TABLE, the pair
				// (CREATE, TABLE) finds the ctable factory.
				i = nextTerm;
				continue;
			}
		}
		while (true);
	}

	// -------------
	// PRIVATE
	// -------------

	/**
	 * getCompilerFactory
	 */
	private compileIFactory getCompilerFactory(int i, int j)
	{
		parseCommandType ht = new parseCommandType(i, j);
		return (compileIFactory) m_CommandHash.get(ht);
	}
}
