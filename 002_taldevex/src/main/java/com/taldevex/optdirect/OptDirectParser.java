/*
 * Reads optimizer directive keywords and their arguments with the acceptToken/expectToken
 * primitives, turning each into a directive object stored in the one OptDirectives the parser
 * holds. parseDirectives loops until token 508 is accepted and hands each keyword to a private
 * helper. The collected set is returned only if it holds at least one directive; otherwise the
 * result is null.
 */
package com.taldevex.optdirect;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parsePrimitives;
import com.taldevex.parse.parseToken;

public class OptDirectParser extends parsePrimitives
{
	/**
	 * Created once in the constructor and filled by every helper, so a second parseDirectives call
	 * on the same parser adds to the same set.
	 */
	private OptDirectives directives;

	public void parseCommand()
	{
	}

	public OptDirectParser()
	{
		directives = new OptDirectives();
	}

	public OptDirectives parseDirectives()
	{
		// parse all optimizer directives up to the closing token;
		// a directive that fails to parse is skipped

		boolean flag = true;

		while(flag == true)
		{
			try
			{
				if (acceptToken(508))
				{
					flag = false;
				}
				else if (acceptToken(85))
				{
					parseTableDirective();
				}
				else if (acceptToken(97))
				{
					parseIndexDirective();
				}
				else if (acceptToken(308))
				{
					parseOrderDirective();
				}
				else if (acceptToken(309))
				{
					parseScanDirectives(0);
				}
				else if (acceptToken(316))
				{
					parseScanDirectives(2);
				}
				else if (acceptToken(312))
				{
					parseDistinctOption(1); // on
				}
				else if (acceptToken(311))
				{
					parseDistinctOption(0); // off
				}
				else if (acceptToken(317))
				{
					parseNoneOption();
				}
				else
				{
					unexpectedToken();
				}
			}
			catch (dbexcpException e)
			{
				// Each helper stores its directive only after its whole argument list has been
				// read, so a failed directive adds nothing. The loop then goes on with the next
				// keyword.
				skipNonWhiteSpace();
			}
		}

		if (directives.hasDirectives())
			return directives;
		else
			return null;
	}

	// "(" <table_name> ")"

	private void parseTableDirective() throws dbexcpException
	{
		// parse table directive
		expectToken(514);
			parseToken tableName = parseIdentifier();
		expectToken(526);

		TableDirective append = new TableDirective(tableName);
		directives.addTableDirective(append);
	}

	// "(" <table_name> [<alias_name>] ")"

	private void parseIndexDirective() throws dbexcpException
	{
		// parse index directive
		expectToken(514);

			parseToken tableName = parseIdentifier();

			IndexDirective append = new IndexDirective(tableName);

			// If the closing token does not follow the table name, the next identifier is taken as
			// the alias, which resolveIndexes later matches against index names.
			if (acceptToken(526) == false)
			{
				// get the alias name for index
				//
				parseToken aliasName = parseIdentifier();

				// set the (optional) alias name
				append.setAlias(aliasName.getStringValue());

				expectToken(526);
			}

		directives.addIndexDirective(append);
	}

	// [ "(" ( <table_name> <position> )+ ")" ]

	private void parseOrderDirective() throws dbexcpException
	{
		// without a list the order directive is kept as an empty vector
		collxnVector orderList = new collxnVector();

		// Without an argument list the vector stays empty. hasDirectives still counts it, and
		// resolveOrder handles it as the empty order case.
		if (acceptToken(514))
		{
			boolean flag = true;

			while(flag == true)
			{
				// get table name
				parseToken tableName = parseIdentifier();

				// get its position
				int position = parseInteger();

				OrderDirective append = new OrderDirective(tableName);
				append.setPosition(position);
				orderList.addElement(append);

				if (acceptToken(526))
					flag = false;
			}
		}

		// Replaces any earlier order list rather than appending, so only the last order directive
		// in the input is kept.
		directives.setOrderDirectives(orderList);
	}

	// "(" ( <table_name> )+ ")"

	private void parseScanDirectives(int scanType) throws dbexcpException
	{
		collxnVector v = null;

		expectToken(514);

			boolean flag = true;

			while(flag == true)
			{
				// get table name
				parseToken tableName = parseIdentifier();

				ScanDirective append = new ScanDirective(tableName);

				append.setKind(scanType);

				if (v == null)
					v = new collxnVector();

				v.addElement(append);

				if (acceptToken(526))
					flag = false;
			}

		// This also replaces the stored vector, so when both scan keywords appear, only the later
		// list survives.
		directives.setScanDirectives(v);
	}

	private void parseDistinctOption(int flag) throws dbexcpException
	{
		// The 1/0 flag goes to setDistinctOption, where a second distinct directive of either kind
		// clears the first.
		DistinctOption append = new DistinctOption(flag);
		directives.setDistinctOption(append);
	}

	private void parseNoneOption() throws dbexcpException
	{
		NoneOption append = new NoneOption();
		directives.setNoneOption(append);
	}

}
