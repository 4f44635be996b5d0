package com.taldevex.parse;

import com.taldevex.call.callCommand;
import com.taldevex.compile.compileContext;
import com.taldevex.compile.compileMain;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defParse;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defSQLBodyStatement;
import com.taldevex.def.defTrigger;

/** This class builds defSQLBodyStatement instances for SQL statements
found in the body of a trigger or a stored routine
*/
public abstract class parseDDL extends defParse {

	/** returns a defSQLBodyStatement instance representing <i>stmt</i> which is
	the source text for a SQL call statement
	@param stmt an instance of defTrigger or defRoutine which provides the
	source text
	@see com.taldevex.def.defSQLBodyStatement
	@exception com.taldevex.dbexcp.dbexcpException thrown if an error occurs while
	processing the token sequence
	*/
	public defSQLBodyStatement parseCallStatement(Object stmt) throws dbexcpException{
		// Each body statement is built in the same order: fresh holder, type code, source text,
		// then a compile of that text; the text must be set before compileMain is constructed
		// because the constructor reads it.
		defSQLBodyStatement bodyStmt = new defSQLBodyStatement();
		// The type code matches the command key this statement kind uses elsewhere in the parser,
		// so it must stay in step with the other codes; PARSE_TYPE_CALL is used only here.
		bodyStmt.setStatementType(PARSE_TYPE_CALL);
		// Any argument that is not a defTrigger is cast to defRoutine, so passing some other type
		// fails with a ClassCastException rather than a dbexcpException.
		if (stmt instanceof com.taldevex.def.defTrigger)
			bodyStmt.setStatementText(parseSQLStatementTriggerText((defTrigger)stmt));
		else
			bodyStmt.setStatementText(parseSQLStatementRoutineText((defRoutine)stmt));
		//After the parse is completed, we need to compile
		compileMain cCompileMain = new compileMain(bodyStmt.getStatementText());
		// Compile errors are caught here, so a body statement with bad text is still returned;
		// failures reading the source text propagate, and for a trigger those of the parse below.
		try{
			// the called routine is kept, so its dependants can be recorded
			bodyStmt.setRoutine(((callCommand) cCompileMain.compile()).getRoutine());
		}catch(dbexcpException ex){
			// For a trigger, any compile failure (an OLD or NEW argument, for one, is known only
			// where the trigger fires) takes the routine from the parse alone.
			if (stmt instanceof defTrigger) {
				compileContext compileCon = new compileContext(bodyStmt.getStatementText());
				new parseSQLType().getCompilerFactory(compileCon).getParser().parse(compileCon);
				bodyStmt.setRoutine(((callCommand) compileCon.getCommand()).getRoutine());
			}
		}
		// The compiled form is not kept; the returned object carries the type code, the text and
		// the called routine.
		return bodyStmt;
	}
	
	/** returns a defSQLBodyStatement instance representing <i>stmt</i> which is
	the source text for a SQL delete statement
	@param stmt an instance of defTrigger or defRoutine which provides the
	source text
	@see com.taldevex.def.defSQLBodyStatement
	@exception com.taldevex.dbexcp.dbexcpException thrown if an error occurs while
	processing the token sequence
	*/
	public defSQLBodyStatement parseDeleteStatement(Object stmt) throws dbexcpException{
		// Same sequence as parseCallStatement; PARSE_TYPE_DELETE is also the key the delete compiler factory is
		// registered under.
		defSQLBodyStatement bodyStmt = new defSQLBodyStatement();
		bodyStmt.setStatementType(PARSE_TYPE_DELETE);
		if (stmt instanceof com.taldevex.def.defTrigger)
			bodyStmt.setStatementText(parseSQLStatementTriggerText((defTrigger)stmt));
		else
			bodyStmt.setStatementText(parseSQLStatementRoutineText((defRoutine)stmt));
		//After the parse is completed, we need to compile
		compileMain cCompileMain = new compileMain(bodyStmt.getStatementText());
		// A failed compile is discarded, so the caller cannot tell from this method whether the
		// delete text compiled.
		try{
			cCompileMain.compile();
		}catch(dbexcpException ex){
		}
		return bodyStmt;
	}
	
	/** returns a defSQLBodyStatement instance representing <i>stmt</i> which is
	the source text for a SQL insert statement
	@param stmt an instance of defTrigger or defRoutine which provides the
	source text
	@see com.taldevex.def.defSQLBodyStatement
	@exception com.taldevex.dbexcp.dbexcpException thrown if an error occurs while
	processing the token sequence
	*/
	public defSQLBodyStatement parseInsertStatement(Object stmt) throws dbexcpException{
		// Same sequence as parseCallStatement; PARSE_TYPE_INSERT is also the key the insert compiler factory is
		// registered under.
		defSQLBodyStatement bodyStmt = new defSQLBodyStatement();
		bodyStmt.setStatementType(PARSE_TYPE_INSERT);
		if (stmt instanceof com.taldevex.def.defTrigger)
			bodyStmt.setStatementText(parseSQLStatementTriggerText((defTrigger)stmt));
		else
			bodyStmt.setStatementText(parseSQLStatementRoutineText((defRoutine)stmt));
		//After the parse is completed, we need to compile
		compileMain cCompileMain = new compileMain(bodyStmt.getStatementText());
		// Compile errors are swallowed as in the other builders.
		try{
			cCompileMain.compile();
		}catch(dbexcpException ex){
		}
		return bodyStmt;
	}

	/** returns a defSQLBodyStatement instance representing <i>stmt</i> which is
	the source text for a SQL return statement
	@param stmt an instance of defRoutine which provides the
	source text
	@see com.taldevex.def.defSQLBodyStatement
	@exception com.taldevex.dbexcp.dbexcpException thrown if an error occurs while
	processing the token sequence
	*/
	public defSQLBodyStatement parseReturnStatement(Object stmt) throws dbexcpException{
		// Unlike the others, this builder accepts no trigger: the argument is always cast to
		// defRoutine, so a defTrigger here throws ClassCastException.
		defSQLBodyStatement bodyStmt = new defSQLBodyStatement();
		bodyStmt.setStatementType(PARSE_TYPE_RETURN);
		bodyStmt.setStatementText(
			parseSQLStatementRoutineText((defRoutine)stmt));
		//After the parse is completed, we need to compile
		compileMain cCompileMain = new compileMain(bodyStmt.getStatementText());
		// Compile errors are swallowed; the return statement is kept even if its text does not
		// compile.
		try{
			cCompileMain.compile();
		}catch(dbexcpException ex){
		}
		return bodyStmt;
	}

	/** returns a defSQLBodyStatement instance representing <i>stmt</i> which is
	the source text for a SQL select statement
	@param stmt an instance of defTrigger or defRoutine which provides the
	source text
	@see com.taldevex.def.defSQLBodyStatement
	@exception com.taldevex.dbexcp.dbexcpException thrown if an error occurs while
	processing the token sequence
	*/
	public defSQLBodyStatement parseSelectStatement(Object stmt) throws dbexcpException{
		// Same sequence as parseCallStatement; PARSE_TYPE_SELECT is also the key the select compiler factory is
		// registered under.
		defSQLBodyStatement bodyStmt = new defSQLBodyStatement();
		bodyStmt.setStatementType(PARSE_TYPE_SELECT);
		if (stmt instanceof com.taldevex.def.defTrigger)
			bodyStmt.setStatementText(parseSQLStatementTriggerText((defTrigger)stmt));
		else
			bodyStmt.setStatementText(parseSQLStatementRoutineText((defRoutine)stmt));
		//After the parse is completed, we need to compile
		compileMain cCompileMain = new compileMain(bodyStmt.getStatementText());
		// Compile errors are swallowed as in the other builders.
		try{
			cCompileMain.compile();
		}catch(dbexcpException ex){
		}
		return bodyStmt;
	}

	/** returns a defSQLBodyStatement instance representing <i>stmt</i> which is
	the source text for a SQL set statement
	@param stmt an instance of defTrigger or defRoutine which provides the
	source text
	@see com.taldevex.def.defSQLBodyStatement
	@exception com.taldevex.dbexcp.dbexcpException thrown if an error occurs while
	processing the token sequence
	*/
	public defSQLBodyStatement parseSetAssignmentStatement(Object stmt) throws dbexcpException{
		// Same sequence as parseCallStatement, with type code PARSE_TYPE_SET.
		defSQLBodyStatement bodyStmt = new defSQLBodyStatement();
		bodyStmt.setStatementType(PARSE_TYPE_SET);
		if (stmt instanceof com.taldevex.def.defTrigger)
			bodyStmt.setStatementText(parseSQLStatementTriggerText((defTrigger)stmt));
		else
			bodyStmt.setStatementText(parseSQLStatementRoutineText((defRoutine)stmt));
		//After the parse is completed, we need to compile
		compileMain cCompileMain = new compileMain(bodyStmt.getStatementText());
		// Compile errors are swallowed as in the other builders.
		try{
			cCompileMain.compile();
		}catch(dbexcpException ex){
		}
		return bodyStmt;
	}

	/** returns a defSQLBodyStatement instance representing the current
	source text for a SQL signal statement
	@exception com.taldevex.dbexcp.dbexcpException thrown if an error occurs while
	processing the token sequence
	@see com.taldevex.def.defSQLBodyStatement
	*/
	public defSQLBodyStatement parseSignalStatement() throws dbexcpException{
		// Takes no argument: the text comes from the parser's current position rather than from a
		// trigger or routine definition.
		defSQLBodyStatement bodyStmt = new defSQLBodyStatement();
		bodyStmt.setStatementType(PARSE_TYPE_SIGNAL);
		// The text must be read before compiling, since compileMain is built from it.
		bodyStmt.setStatementText(parseSQLStatementText());
		//After the parse is completed, we need to compile
		compileMain cMain = new compileMain(bodyStmt.getStatementText());
		// Compile errors are swallowed as in the other builders.
		try{
			cMain.compile();
		}catch(dbexcpException ex){
		}
		return bodyStmt;
	}

	/** returns a defSQLBodyStatement instance representing <i>stmt</i> which is
	the source text for a SQL update statement
	@param stmt an instance of defTrigger or defRoutine which provides the
	source text
	@see com.taldevex.def.defSQLBodyStatement
	@exception com.taldevex.dbexcp.dbexcpException thrown if an error occurs while
	processing the token sequence
	*/
	public defSQLBodyStatement parseUpdateStatement(Object stmt) throws dbexcpException{
		// Same sequence as parseCallStatement; PARSE_TYPE_UPDATE is also the key the update compiler factory is
		// registered under.
		defSQLBodyStatement bodyStmt = new defSQLBodyStatement();
		bodyStmt.setStatementType(PARSE_TYPE_UPDATE);
		if (stmt instanceof com.taldevex.def.defTrigger)
			bodyStmt.setStatementText(parseSQLStatementTriggerText((defTrigger)stmt));
		else
			bodyStmt.setStatementText(parseSQLStatementRoutineText((defRoutine)stmt));
		//After the parse is completed, we need to compile
		compileMain cCompileMain = new compileMain(bodyStmt.getStatementText());
		// Compile errors are swallowed as in the other builders.
		try{
			cCompileMain.compile();
		}catch(dbexcpException ex){
		}
		return bodyStmt;
	}

	/** returns a defSQLBodyStatement instance representing <i>stmt</i> which is
	the source text for a SQL values statement
	@param stmt an instance of defTrigger or defRoutine which provides the
	source text
	@see com.taldevex.def.defSQLBodyStatement
	@exception com.taldevex.dbexcp.dbexcpException thrown if an error occurs while
	processing the token sequence
	*/
	public defSQLBodyStatement parseValuesStatement(Object stmt) throws dbexcpException{
		// Same sequence as parseCallStatement, with type code PARSE_TYPE_VALUES.
		defSQLBodyStatement bodyStmt = new defSQLBodyStatement();
		bodyStmt.setStatementType(PARSE_TYPE_VALUES);
		if (stmt instanceof com.taldevex.def.defTrigger)
			bodyStmt.setStatementText(parseSQLStatementTriggerText((defTrigger)stmt));
		else
			bodyStmt.setStatementText(parseSQLStatementRoutineText((defRoutine)stmt));
		//After the parse is completed, we need to compile
		compileMain cCompileMain = new compileMain(bodyStmt.getStatementText());
		// Compile errors are swallowed as in the other builders.
		try{
			cCompileMain.compile();
		}catch(dbexcpException ex){
		}
		return bodyStmt;
	}
}
