package com.taldevex.ctable;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.def.ColumnDef;
import com.taldevex.def.ConstraintSpec;
import com.taldevex.def.TableDef;
import com.taldevex.def.TableReference;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseSavePoint;

/**
* The CreateTableParser parses a CREATE TABLE statement.
*/
public class CreateTableParser extends parseDDL
{
	/**
	 * Upper bound, in kilobytes after division by 1024, for the table part size.
	 */
	final private int    maxTableKb      = 32;

	private boolean hasPrimaryKey = false;    /* Set if there is a primary key constraint*/
	private boolean hasLobColumn  = false;    /* Set if a column is an identity column.  */


	/**
	* Parses a CREATE TABLE statement and builds the CreateTableCommand that represents it.
	* @exception dbexcpException thrown if the statement cannot be parsed.
	*/
	public void parseCommand() throws dbexcpException
	{
		/* Build the Create table request. */
		CreateTableCommand createTable = new CreateTableCommand();
		buildCreateRequest(createTable);

		/* Initialize Table Definition */
		TableDef tableDef = new TableDef();

		//Find out if index organized table
		ParseContext ctx = getParseContext();
		// Step back one token so the token just consumed while building the request is read again.
		// If it is 88, the table gets type 5 and tokens 188 and 187 must follow.
		ctx.rewind(1);

		if (ctx.nextToken().getType() == 88)
		{
			tableDef.setTableType(5);
			expectToken(188);
			expectToken(187);
		}

		/* Parse table name. */
		TableReference reference = new TableReference();
		parseTableReference(reference);

		tableDef.setQualifiedName(reference);
		tableDef.setAccessMethod((short) 1);

		createTable.setTableDef(tableDef);

		expectToken(514);

		if (!acceptToken(114))
		{
			// This counts comma separated items, not columns. An item holding only constraints
			// still advances it, so it can run past the position of the last column.
			int columnIndex = 0;

			/* Parse column specifiers and constraints */
			while (true)
			{
				/* A column definition unless the next item is a constraint */
				if (!parseIdentitySpec())
				{
					ColumnDef columnSpecifier = parseColumnDefinition(columnIndex);
					tableDef.addColumn(columnSpecifier);

					/* Set to true if the column is an identity column. */
					if (columnSpecifier.isIdentity())
						hasLobColumn = true;
				}

				/* Parse optional separator */
				acceptToken(127);

				/* Parse constraint specifiers */
				while (parseIdentitySpec())
				{
					ConstraintSpec constraint = parseColumnConstraint(tableDef, columnIndex);

					/* Is it a primary key? */
					if (constraint.getKind() == 2)
						hasPrimaryKey = true;

					/* Positions of the constrained columns, joined by '_'. */
					String previousIndex = null;

					/* Get the current index. */
					int currentIndex = columnIndex;

					/* Get the columns that the constraint references. */
					collxnIEnumerator enumColumns = constraint.getColumnNames();

					/* Loop through the column names. */
					while (enumColumns.hasMoreElements())
					{
						String columnName  = (String)enumColumns.nextElement();
						ColumnDef theColumn = tableDef.findColumn(columnName);

						/* Stop at a column that is not defined. */
						if (theColumn == null)
							break;

						/*Get positions of the columns associated with the constraint*/
						int thisPosition = theColumn.getPosition();

						/* If previousIndex == null, this is the first column. */
						if (previousIndex == null)
						{
							previousIndex = new Integer(thisPosition).toString();
						}
						/* Otherwise append the current position. */
						else
						{
							previousIndex = previousIndex + "_" + thisPosition;
						}
					}

					/* Compare the different values. If they're equal, then the constraint is */
					/* on the current column only.  If not, it's multi-column. */
					if (previousIndex == null || previousIndex.equals(new Integer(currentIndex).toString()))
					{
						/* Single-column.  Do nothing. */
					}
					else
					{
						/* Multi-column. */
						String constraintName = constraint.getNameToken().getStringValue();

						/* Replace "_<ColumnIndex>_" before "SYSTEMNAMEDCONSTRAINT_" in a system
							generated name with "_<TheListOfColumnPositions>_".
						*/
						String currentIndexStr = new Integer(currentIndex).toString();
						// Example: with current index 3, columns at positions 0 and 2, and name
						// T_3_SYSTEMNAMEDCONSTRAINT_9, the result is
						// T_0_2_SYSTEMNAMEDCONSTRAINT_9. Skipping 2 plus the digit count drops the
						// underscore, the digits and the following underscore.
						int index = constraintName.indexOf("_" + currentIndexStr + "_SYSTEMNAMEDCONSTRAINT_");

						/* If we found a match, this is a system named constraint */
						if (index != -1)
						{
							String mangledName = constraintName.substring(0, index) + "_" +
													previousIndex + "_" +
													constraintName.substring(index + 2 + currentIndexStr.length(),
															constraintName.length());
							constraint.getNameToken().setStringValue(mangledName);
						}
					}

					tableDef.addAttribute(constraint);
				}

				/* End of table definition */
				if (acceptToken(526))
				{
					/* OK, let's check for secondary clauses */
					if(tableDef.getTableType() == 5)
					{
						parseOrganization(createTable);
					}

					parseStorageClause(createTable);

					boolean tablePartSeen = false;
					boolean blobPartSeen = false;


					while (true)
					{
						// Each clause starts with 187 for the table part or 260 for the LOB part,
						// and each may appear at most once. Any other token ends the list.
						boolean tablePart = acceptToken(187);
						if (!tablePart && !acceptToken(260))
							break;

						expectToken(259);
						int schemaIdLocal = readIntValue();

						// Integer division to kilobytes. 32768 gives 32, which passes the limit
						// check, and 33792 gives 33, which fails it. Values under 1024 become 0.
						schemaIdLocal /= 1024;

						if (tablePart)
						{
							if (tablePartSeen)
								throw new dbexcpException(10030, "Table");

							if(schemaIdLocal > maxTableKb)
								throw new dbexcpException(10032, new Integer(schemaIdLocal).toString());

							createTable.setSchemaId(schemaIdLocal);

							tablePartSeen = true;
						}
						else
						{
							if (blobPartSeen)
								throw new dbexcpException(10030, "LOB");

							createTable.setTablespaceId(schemaIdLocal);

							blobPartSeen = true;
						}
					}

					break;
				}

				expectToken(505);

				/* Next column. */
				columnIndex++;
			}
		}
		else
			expectToken(526);

		// This runs after the closing clauses. hasPrimaryKey and hasLobColumn must already be
		// final here.
		applyTableOrganization(tableDef);
	}

	void parseStorageClause(CreateTableCommand createTable) throws dbexcpException
	{
		// Once 274 is seen, both sizes are required, separated by 247.
		if(acceptToken(274))
		{
			createTable.setDataSpace(parseSpaceSize());
			expectToken(247);
			createTable.setIndexSpace(parseSpaceSize());
		}
	}

	/**
	* Looks ahead without consuming tokens to decide whether the next item is a constraint.
	* @return true if a constraint follows, false if a column definition follows.
	* @exception dbexcpException thrown if parsing fails.
	*/
	protected boolean parseIdentitySpec()
		throws dbexcpException
	{
		boolean result = false;

		parseSavePoint savepoint = getSavePoint();

		// Every path restores the savepoint, so this lookahead never consumes tokens. Token 39
		// counts only at the start of an item, not after a column name.
		if (acceptToken(39)								||
				acceptToken(126)									||
				acceptToken(204)							||
				acceptToken(147)							||
				acceptToken(83)								||
				acceptToken(156)									||
				acceptToken(31)								 )
		{
			result = true;
			restoreSavePoint(savepoint);
		}
		else
		{
			skipToken();	/* move past column name */

			// A column name followed by 520 and one more token is a constraint item only if one of
			// these six tokens comes next.
			if (acceptToken(520))
			{
				skipToken();

				/* and now check for single column constraints */
				if (acceptToken(204)          || acceptToken(147)   ||
				        acceptToken(83)         || acceptToken(31)      ||
				        acceptToken(156)         || acceptToken(126)     )
				{
					result = true;
				}
				restoreSavePoint(savepoint);
			}
			else
				restoreSavePoint(savepoint);
		}
		return result;
	}

	/* Parses the optional organization clause of an index organized table and sets the table flags */
	private void parseOrganization(CreateTableCommand createCmd) throws dbexcpException
	{
		// With no clause the flags default to 1, and only the 146 branch sets 2.
		if (acceptToken(134))
		{
			expectToken(35);
			if (acceptToken(146))
			{
				expectToken(168);
				createCmd.getTableDef().setFlags((short) 2);
			}
			else
			{
				expectToken(59);
				expectToken(168);
				createCmd.getTableDef().setFlags((short) 1);
			}
		}
		else
			createCmd.getTableDef().setFlags((short) 1);
	}

	/* Sets the table access method from the optional organization clause or the global property */
	private void applyTableOrganization(TableDef tableDef) throws dbexcpException
	{
		// 297 followed by 97 sets access method 2 for any table type. 297 followed by 298 keeps
		// method 1.
		if (acceptToken(297))
		{
			if (acceptToken(97))
			{
				if (tableDef.getTableType() == 5)
				{
				}
				tableDef.setAccessMethod((short) 2);
			}
			else
				expectToken(298);
		}
		else
		{
			dbgaProperties prop = dbgaProperties.getGlobaldbgaProperties();
			// Without an explicit clause, property value 2 switches to access method 2 only for a
			// table with a primary key, no identity column and a type other than 5.
			if ((prop.getPropertiesTableOrganization() == 2) &&
					hasPrimaryKey && !hasLobColumn && (tableDef.getTableType() != 5))
				tableDef.setAccessMethod((short) 2);
		}
	}


}
