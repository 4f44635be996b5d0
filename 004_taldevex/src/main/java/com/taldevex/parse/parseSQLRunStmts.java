package com.taldevex.parse;

import com.taldevex.bexp.bexpInterface;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandWhere;
import com.taldevex.compile.compileContext;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defColumn;
import com.taldevex.def.defTrigger;
import com.taldevex.def.defParse;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expOperator;
import com.taldevex.exp.expRoutine;
import com.taldevex.ref.refTable;
import com.taldevex.ref.refTrigger;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.tcheck.tcheckElement;

/**
 * Parses the boolean expression of an SQL statement and resolves its operands.
 */

public class parseSQLRunStmts extends defParse {

	private compileContext m_CompileContext;
	private commandWhere m_CommandType;
	

	/**
	 * Parsing fills m_CommandType with boolean expressions; the loop below then resolves their
	 * operands before type checking, which needs them resolved.
	 */
	public parseSQLRunStmts(String statement, commandWhere commandType) throws dbexcpException {
		this(statement, commandType, null);
	}

	/**
	 * As above, for the WHEN condition of a trigger: a column qualified by the trigger's old or
	 * new row name is looked up in the trigger's table. trigger may be null.
	 */
	public parseSQLRunStmts(String statement, commandWhere commandType, defTrigger trigger)
		throws dbexcpException {
		m_CommandType = commandType; 
		m_CompileContext = new compileContext(statement);
		parse(m_CompileContext);		
		defBase defaultBase = new defBase();
		// Check the expressions, if there are any SQL routine expressions, we need to define them
		//
		collxnVector operators = new collxnVector();
		operators.addElements(m_CommandType.elements());
		for(int k=0; k < operators.size(); k++) {
			expOperator theVal = (expOperator)operators.elementAt(k);
			// Each operand of each boolean expression and of the operators under it (OR, NOT,
			// arithmetic); a non-operator element throws ClassCastException.
			for(int i=0; i < theVal.getNumberOfOperands(); i++ ) {
				expInterface theExp = theVal.getOperand(i);
				if (theExp instanceof expOperator)
					operators.addElement(theExp);
				else if (theExp instanceof expRoutine) {				
					collxnVector vector = new collxnVector();
					vector.addElement(theExp);
					defaultBase.defineSQLRoutinesForExpressions(vector.elements());
				}
				/***  get refColumn for the column and construct it ***/
				else if(theExp instanceof expColumn)	// check the columns exists and obtain it
							{
								sessionManager sMgr = getSessionManager();	// get sessionmanager
								String schemaName = sMgr.getCurrentSession().getSchemaName();	// get schema name
								// Columns are looked up only in the current session's schema; a
								// qualified schema on the column is not used.
								int schemaId = syscatStatic.getSchemaId(schemaName);		// get schema id
								String tabName = ((expColumn)theExp).getTableName().getStringValue(); // get the table name
								if (trigger != null && (tabName.equalsIgnoreCase(trigger.getOldRowValue())
										|| tabName.equalsIgnoreCase(trigger.getNewRowValue())))
								{
									schemaName = trigger.getTableSchemaName().getStringValue();
									schemaId = syscatStatic.getSchemaId(schemaName);
									tabName = trigger.getTableName().getStringValue();
								}
								int tabId = syscatStatic.getTableId(schemaName, tabName);	// table id
								refTable refTab =  defBase.constructRefTable(schemaId, tabId);	// build ref table
								defColumn colDef = new defColumn(); // def column obj
								colDef.getDefinition((expColumn)theExp, refTab);
								// colDef was just created with new, so this test is never true and
								// the error is never thrown from here.
								if (colDef == null)	// error -> column does not exists
								{
									Object[] messargs= {tabName+((expColumn)theExp).getColumnName().getStringValue(), new Integer(1)};
									throw (new dbexcpException(dbexcpException.dbexcpColumnNotFoundInTable, messargs));
								}	
								// update expColumn
								((expColumn)theExp).setDefAndTabRef(colDef, refTab);	// set the table refer and column def
				}	
			}
		}			
		collxnIEnumerator typeCheckElements = m_CommandType.getTypeCheckElements();

		while(typeCheckElements.hasMoreElements()) {
			tcheckElement tcElem = (tcheckElement)typeCheckElements.nextElement();
			compileMain cmain = new compileMain(statement);
			// Each expression (the parts of an AND among them) is checked itself.
			cmain.typeCheck(tcElem);
		}	
	}

	public parseSQLRunStmts(String statement, refTrigger trigger) 
		throws dbexcpException
	{
		compileMain cmain = new compileMain(statement);
		// The compiled statement is added to the trigger; compile errors are passed on to the
		// caller.
		trigger.addStatement(cmain.compile());
	}

	/**
	 * Parses only; unlike the string constructor it does not resolve operands or type check.
	 */
	public parseSQLRunStmts(compileContext context, commandWhere commandType) 
		throws dbexcpException
	{
		m_CommandType = commandType; 
		m_CompileContext 	= context;
		parse(m_CompileContext);		
	}

	public void parseCommand() throws dbexcpException {
		m_CommandType.setBooleanExp(parseBoolExp());
	}

	private sessionManager getSessionManager()
	{
		return sessionManager.getSessionManager();
	}
	
}
