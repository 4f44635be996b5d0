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
	 * Maps a (previous term, current term) key to the compiler factory for that statement kind. It
	 * is filled once in the static block and only read afterwards.
	 */
	private static collxnHashtable m_CommandHash = null;

	static
	{
		// A code registered as a one-term command must not also start a two-term key, because a
		// one-term match returns before a second term is read; SET (176) alone is the assignment,
		// which reads the next term to look for a SET option first. The leading codes 6, 37, 41,
		// 65, 159, 183 and 271 have no one-term entry.
		m_CommandHash = new collxnHashtable();

		// LANGUAGE

		addCommand(6, 187, new atableCompilerFactory());
		addCommand(37, 194, new connectCompilerFactory());
		addCommand(
			41,
			226,
			new CdbaseCompiler());
		addCommand(41, 97, new cindexCompilerFactory());
		addCommand(41, 204, new cindexCompilerFactory());
		addCommand(41, 147, new cindexCompilerFactory());
		addCommand(
			41,
			86,
			new croutineCompilerFactory());
		addCommand(
			41,
			228,
			new croutineCompilerFactory());
		addCommand(
			41,
			150,
			new croutineCompilerFactory());
		addCommand(41, 170, new cschemaCompilerFactory());
		addCommand(41, 187, new ctableCompilerFactory());
		addCommand(
			41,
			197,
			new ctriggerCompilerFactory());
		addCommand(41, 208, new cuserCompilerFactory());
		addCommand(41, 213, new cviewCompilerFactory());
		addCommand(62, new dconnectCompilerFactory());
		addCommand(65, 226, new ddbaseCompilerFactory());
		addCommand(65, 97, new dindexCompilerFactory());
		addCommand(65, 166, new droutineCompilerFactory());
		addCommand(
			65,
			86,
			new droutineCompilerFactory());
		addCommand(
			65,
			150,
			new droutineCompilerFactory());
		addCommand(
			65,
			228,
			new droutineCompilerFactory());
		addCommand(
			65,
			182,
			new droutineCompilerFactory());
		addCommand(65, 170, new dschemaCompilerFactory());
		addCommand(65, 187, new dtableCompilerFactory());
		addCommand(
			65,
			197,
			new dtriggerCompilerFactory());
		addCommand(65, 208, new duserCompilerFactory());
		addCommand(65, 213, new dviewCompilerFactory());

		// SECURITY

		addCommand(89, new grantCompilerFactory());
		addCommand(163, new revokeCompilerFactory());

		// INVOCATION

		addCommand(23, new callCompilerFactory());
		addCommand(162, new returnfCompilerFactory());
		addCommand(275, new signalCompilerFactory());

		// DATA MANIPULATION

		addCommand(210, new valuesCompilerFactory());
		addCommand(59, new deleteCompilerFactory());
		addCommand(101, new insertCompilerFactory());
		addCommand(206, new updateCompilerFactory());
		addCommand(173, new selectCompilerFactory());
		addCommand(250, new snapshotCompilerFactory());

		// TRANSACTION

		addCommand(35, new commitCompilerFactory());
		// 169 alone maps to the savept factory, while 169 after 159 maps to rsavept, because the
		// key includes the previous term.
		addCommand(
			159,
			169,
			new rsaveptCompilerFactory());
		addCommand(164, new rollbackCompilerFactory());
		addCommand(169, new saveptCompilerFactory());
		addCommand(
			183,
			196,
			new strxnCompilerFactory());

		// COMMANDS

		addCommand(
			271,
			277,
			new unisynccmdsCompilerFactory());
		addCommand(
			271,
			250,
			new unisynccmdsCompilerFactory());
		addCommand(
			271,
			206,
			new unisynccmdsCompilerFactory());
		addCommand(176, 253, new setcmdCompilerFactory());
		addCommand(176, 261, new setcmdCompilerFactory());
		addCommand(176, 252, new setcmdCompilerFactory());
		addCommand(176, 143, new setcmdCompilerFactory());
		addCommand(176, new setassignCompilerFactory());
	}

	/**
	 * Registers under previous code 0, the value getCompilerFactory starts with, so the first term
	 * alone finds it.
	 */
	static void addCommand(int i, compileIFactory stc)
	{
		addCommand(0, i, stc);
	}

	static void addCommand(
		int prev,
		int curr,
		compileIFactory stc)
	{
		// A new key is built per registration and per lookup, so lookups hit only if
		// parseCommandType equality goes by the two codes.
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

		// 0 means no term has been read yet. After the first miss it holds the first term's code.
		int i = 0;

		// Reads at most two terms. A one-term command returns on the first pass, a two-term
		// command on the second, and anything else raises 10001.
		do
		{

			int nextTerm =
				parseTerm(10001);

			compileIFactory stc =
				getCompilerFactory(i, nextTerm);

			if (stc != null)
			{
				if (stc instanceof setassignCompilerFactory)
				{
					// Both parsers step back over the term read after SET.
					i = nextTerm;
					nextTerm = parseTerm(10001);
					if (getCompilerFactory(i, nextTerm) != null)
						return getCompilerFactory(i, nextTerm);
				}
				return stc;
			}
			else if (i != 0)
			{
				// Two terms have been read and neither key matched, so parseUnwind(2) is called
				// before 10001 is raised.
				parseUnwind(2);
				error(10001);
			}
			else
			{
				// Example: a first term of 41 misses as (0, 41); if the next term is 187, the pair
				// (41, 187) finds the ctable factory.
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
		// Null when no factory is registered for the pair.
		return (compileIFactory) m_CommandHash.get(ht);
	}
}
