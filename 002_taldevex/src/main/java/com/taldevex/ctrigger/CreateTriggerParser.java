/*
 * Parses a trigger definition into the TableReference2 of a new CreateTriggerCommand. parseCommand
 * reads the parts in a fixed order: name, timing, event, table, referencing clause, then
 * granularity. Transition names are validated before the WHEN clause and the body are read,
 * because both of those rely on the timing, the granularity and the names being set already. The
 * four has* flags are state of the parser: parseReferencing sets them and validateTransitionNames
 * reads them. Timing, event and granularity are stored as one-letter codes.
 */
package com.taldevex.ctrigger;

import com.taldevex.compile.CompileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableReference2;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.CompositeExpression;
import com.taldevex.ref.TableRef;

public class CreateTriggerParser extends parseDDL
{
	// Flags for the transition variables
	private boolean hasOldRow = false;
	private boolean hasOldTable = false;
	private boolean hasNewRow = false;
	private boolean hasNewTable = false;


	public void parseCommand() throws dbexcpException
	{
		CreateTriggerCommand tCmd = new CreateTriggerCommand();
		
		// The command is registered before parsing starts, and its definition is then filled in
		// place.
		setCommand(tCmd);

		TableReference2 tableRef = tCmd.getTriggerDef();
			
		// trigger name, optionally with its schema
		tableRef.setName(parseDDLSchemaObjectName());

		parseTiming(tableRef);

		parseTriggerEvent(tableRef);
		expect(134);
		tableRef.setTable(parseTableReference().getName());

		parseReferencing(tableRef);
		parseTriggerGranularity(tableRef);
		validateTransitionNames(tableRef);
		parseWhenClause(tableRef);
		parseTriggerBlock(tableRef);
	}

	/**
	 * Parses a single statement of the trigger body
	 */
	private void parseTriggerBody(TableReference2 tableRef) throws dbexcpException
	{
		int id;

		parseToken tok = nextToken();
		id = tok.getType();

		// Five statement token types are rejected with error 10055. Type 176 is allowed only when
		// the timing is "B" and the granularity is "R"; in every other case error 86037 is raised
		// with the argument SET.
		switch (id)
		{
			case 35 :
			case 159 :
			case 164 :
			case 169 :
			case 183 :
				throw new dbexcpException(10055);
			case 176 :
				if ((tableRef.getTiming().equalsIgnoreCase("B")) &&
					(tableRef.getGranularity().equalsIgnoreCase("R")))
				{
					break;
				}
				Object [] errorArgs = new Object[] {"SET"};
				throw new dbexcpException(86037, errorArgs);
			default :
				break;
		}	        
		
		// The token is pushed back so that the statement parser sees the statement from its first
		// token.
		pushBack();
		tableRef.addStatement(parseTriggerStatement(tok.getType()));
		return;
	}

	/**
	 * Reads the event syntax. Can be DELETE or INSERT or UPDATE
	 */
	private void parseTriggerEvent(TableReference2 tableRef) throws dbexcpException
	{
		if(accept(59))
			tableRef.setEvent("D");
		else if(accept(101))
			tableRef.setEvent("I");
		else
		{
			expect(206);
			tableRef.setEvent("U");
			// With the optional column list, the listed names are stored and allColumns is false;
			// without it, only the all-columns flag is set.
			if (accept(131)) {
				tableRef.setColumns(parseColumnList());
				tableRef.setAllColumns(false);
			} else {
				tableRef.setAllColumns(true);
			}
		}
	}

	/**
	 * Reads the granularity syntax. Can be FOR EACH ROW, FOR EACH STATEMENT 
	 * or not specified
	 */
	private void parseTriggerGranularity(TableReference2 tableRef) throws dbexcpException
	{
		// When the optional clause is absent, the granularity defaults to "S".
		if(accept(82))
		{
			expect(66);
			if(accept(167))
				tableRef.setGranularity("R");
			else
			{
				expect(184);
				tableRef.setGranularity("S");
			}
		}
		else
			tableRef.setGranularity("S");
	}
	
	/**
	 * Reads the referencing keyword : OLD ROW, OLD TABLE, NEW ROW, NEW TABLE 
	 */
	private void parseReferencing(TableReference2 tableRef) throws dbexcpException
	{
		if (accept(157)) 
		{
			boolean continueLoop = true;
			// The loop repeats only while each pass consumes an old or a new entry. Each of the
			// four kinds may appear once; a second one raises 10040 with the kind's name.
			while (continueLoop)
			{
				continueLoop = false;
				// A repeat of the introducing token is pushed back, token 123 is then required,
				// and the loop ends.
				if (accept(157)) 
				{
					pushBack();
					expect(123);
					break;
				}
				else if (accept(133))	// old
				{
					continueLoop = true;
					// After "old", the optional token 187 selects type 3 (the old table);
					// otherwise type 1 (the old row) is used.
					if(accept(187)) {
						if (hasOldTable) 
						{
							Object [] errorArgs = new Object[] {"OLD TABLE"};
							throw new dbexcpException(10040, errorArgs);
						}
						hasOldTable = true;
						parseTransitionVariable(3, tableRef);
					}
					else
					{
						if (hasOldRow) 
						{
							Object [] errorArgs = new Object[] {"OLD ROW"};
							throw new dbexcpException(10040, errorArgs);
						}
						hasOldRow = true;
						parseTransitionVariable(1, tableRef);
					}
				}
				else if (accept(123))	// new
				{
					continueLoop = true;
					if(accept(187)) 
					{
						if (hasNewTable) 
						{
							Object [] errorArgs = new Object[] {"NEW TABLE"};
							throw new dbexcpException(10040, errorArgs);
						}
						hasNewTable = true;
						parseTransitionVariable(2, tableRef);
					}
					else
					{
						if (hasNewRow) 
						{
							Object [] errorArgs = new Object[] {"NEW ROW"};
							throw new dbexcpException(10040, errorArgs);
						}
						hasNewRow = true;
						parseTransitionVariable(0, tableRef);
					}
				}
			}
			// A clause that declared no variable must still be followed by token 123.
			if ((!hasNewRow) && (!hasOldRow) &&
				(!hasNewTable) && (!hasOldTable)) 
			{
				expect(123);
			}
		}
	}

	/**
	 * Checks that the transition variables fit the granularity, timing and
	 * event of the trigger and that their names are unique
	 */
	private void validateTransitionNames(TableReference2 tableRef) throws dbexcpException
	{
			// Statement-level triggers ("S") may not declare row variables (error 10041). The
			// check after the event tests applies the mirror rule: row-level triggers ("R") may
			// not declare table variables (error 10034).
			if (tableRef.getGranularity().equalsIgnoreCase("S")) {
			if (hasNewRow || hasOldRow) 
			{
				Object [] errorArgs = new Object[] {"NewRow or OldRow"};
				throw new dbexcpException(10041, errorArgs);
			}
		}
		if (tableRef.getTiming() == "B") 
		{
			if (hasNewTable || hasOldTable) 
			{
				Object [] errorArgs = new Object[] {"NewTable or OldTable"};
				throw new dbexcpException(10042, errorArgs);
			}
		}
		if (tableRef.getEvent() == "D") 
		{
			if (hasNewRow || hasNewTable) 
			{
				Object [] errorArgs = new Object[] {"NewRow or NewTable"};
				throw new dbexcpException(10039, errorArgs);
			}
		}
		else if (tableRef.getEvent() == "I") 
		{
			if (hasOldRow || hasOldTable) 
			{
				Object [] errorArgs = new Object[] {"OldRow or OldTable"};
				throw new dbexcpException(10038, errorArgs);
			}
		}


		if ((tableRef.getGranularity().equalsIgnoreCase("R")) &&
			(hasNewTable || hasOldTable))
		{
				Object [] errorArgs = new Object[] {"NewTable or OldTable"};
				throw new dbexcpException(10034, errorArgs);
		}

		// Names are compared only when at least one variable was declared. Any two names that are
		// equal ignoring case raise 10024; for example, new row "N" and old table "n" clash. A
		// name equal to the empty string is not compared.
		if (hasNewRow || hasNewTable || hasOldRow || hasOldTable)
		{
			String newRowName = tableRef.getNewRowName();
			String oldRowName = tableRef.getOldRowName();
			String newTableName = tableRef.getNewTableName();
			String oldTableName = tableRef.getOldTableName();

			if ((( newRowName.equalsIgnoreCase(newTableName) && !newRowName.equalsIgnoreCase("")) ||
					( newRowName.equalsIgnoreCase(oldRowName) && !newRowName.equalsIgnoreCase("")) ||
					( newRowName.equalsIgnoreCase(oldTableName) && !newRowName.equalsIgnoreCase("")) ||
					(oldRowName.equalsIgnoreCase(newTableName) && !oldRowName.equalsIgnoreCase("")) ||
					( oldRowName.equalsIgnoreCase(oldTableName) && !oldRowName.equalsIgnoreCase("")) ||
					(newTableName.equalsIgnoreCase(oldTableName) && !newTableName.equalsIgnoreCase("")) ))		
					throw new dbexcpException(10024);
				}// end if
	}
	
	/**
	 * Reads the transitionvariables syntax
	 * @param type int Value indicating the type of the variable (NEW/OLD - ROW/TABLE)
	 */
	private void parseTransitionVariable(int type,TableReference2 tableRef) throws dbexcpException
	{
		String varName;
		// The optional tokens 167 and 9 are skipped before the name. The type codes are 0 for the
		// new row, 1 for the old row, 2 for the new table and 3 for the old table.
		accept(167);
		accept(9);
		varName = parseIdentifier().getStringValue();
		

		switch(type)
		{
			case 0:
				tableRef.setNewRowName(varName);
				break;
			case 1:
				tableRef.setOldRowName(varName);
				break;
			case 2:
				tableRef.setNewTableName(varName);
				break;
			case 3:
				tableRef.setOldTableName(varName);
				break;
		}
		
		// The variable is bound to the first table reference in the current scope.
		getCompileContext().getScope().addTransitionVariable(type, varName,
			(TableRef)getCompileContext().getScope().getTableRefs().elementAt(0));
	}
	/**
	 * Checks the WHEN clause if present
	 */
	private void parseWhenClause(TableReference2 tableRef) throws dbexcpException
	{
		if(accept(214))
		{
			// The condition is read twice. It is first parsed as a search condition; the saved
			// position is then restored and the same tokens are read again to build the condition
			// text.
			expect(514);
			parseSavePoint saved = savePosition();
			setQexpParser(this);
			CompositeExpression whereExpr = new CompositeExpression();
			CompileContext compileContext2 = getCompileContext();
			compileContext2.setCurrentExpression(whereExpr);
			tableRef.setCondition(parseSearchCondition());
			// A condition that refers to outer references is rejected with error 10061.
			if ((whereExpr.getOuterReferences()).size() != 0)
				throw new dbexcpException(10061);


			compileContext2.setCurrentExpression(null);
			restorePosition(saved);

			// Read the condition again to keep its text; depth counts the open brackets
			int depth = 1;
			String res = new String("");
			tableRef.getOldTableName();
			tableRef.getNewTableName();
			String oldRowName = tableRef.getOldRowName();
			String newRowName = tableRef.getNewRowName();
			// The copy stops at one of five tokens, pushing back two tokens so that both are read
			// again, or at a closing bracket at depth 1. For example, in "(a > (b))" the inner "("
			// raises depth to 2, the first ")" lowers it to 1, and the last ")" stops the loop and
			// is consumed by the expect after it.
			while(true)
			{
				if(accept(16) || accept(23) ||
				accept(210) || accept(176) || accept(275))
				{
					pushBack();
					pushBack();
					break;
				}
				 else
			if(accept(526))
		    {
				if(depth <= 1)
				{	pushBack();	 break;		 }
				else
				{
				   res = res + " " + ")";
				   depth--;
				}
		    }
			 else
			  	if(accept(514))
				{	
				  	res = res + " " + "(";
				  	depth++;
				}
				 else
					if(accept(520))
	            	{
					 	// Token 520 joins the next token with "." and no spaces.
					 	String tmp = nextToken().getStringValue(); 	
					 	res = res + "." + tmp;
					}
					 else
						{
						parseToken tok = nextToken();
						String tmp = tok.getStringValue();
						// Tokens of type 603 are wrapped in single quotes. In a statement-level
						// trigger, a token equal to the old or new row name raises 10033. Any
						// other token is appended after a space.
						if(tok.getType() == 603 )
							res = res + "'" + tok.getStringValue() + "'";
						else if ((!(tmp.equalsIgnoreCase(oldRowName))&&(!(tmp.equalsIgnoreCase(newRowName))))
								|| !tableRef.getGranularity().equalsIgnoreCase("S"))
        		{
						res = res + " " + tmp;
						}
						else
						    		throw new dbexcpException(10033);
						}
			

		}
            // The text is stored first, and then the closing bracket that was left pushed back is
            // consumed.
            tableRef.setConditionText(res);
            expect(526);
			return;
		}
	}
	

	private void parseTiming(TableReference2 tableRef)
    	throws dbexcpException
   	{
		// Token 15 gives timing "B"; otherwise token 4 is required and gives "A".
		if(accept(15))
			tableRef.setTiming("B");
		else
		{
			expect(4);
			tableRef.setTiming("A");
		}
	}

	/**
		Parse the body of a trigger
	*/
	private void parseTriggerBlock(TableReference2 tableRef) throws dbexcpException
	{
		// Token 16 followed by 12 starts a block: each statement must end with token 527 until
		// token 69 appears, and that token is pushed back and consumed again by expect. Without
		// token 16 the body is a single statement.
		if(accept(16))
		{
			expect(12);
			while(!accept(69))
			{
				parseTriggerBody(tableRef);
				expect(527);
			}
			pushBack();
			expect(69);
			return;				
		}
		else
		{
			parseTriggerBody(tableRef);
		}
	}
}
