package com.taldevex.compile;

import com.taldevex.api.apiBindParameter;
import com.taldevex.api.apiBindParameterString;
import com.taldevex.call.callItemDescriptor;
import com.taldevex.collxn.collxnICollection;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.command.commandDML;
import com.taldevex.command.commandInsertUpdate;
import com.taldevex.command.commandInterface;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defIIndexMapper;
import com.taldevex.def.defInterface;
import com.taldevex.dt.dtInterface;
import com.taldevex.exclude.excludeList;
import com.taldevex.optmzr.optmzrDriver;
import com.taldevex.optmzr.optmzrIQueryBlockContainer;
import com.taldevex.parse.parseInterface;
import com.taldevex.parse.parseSQLType;
import com.taldevex.preopt.preoptDriver;
import com.taldevex.qexp.qexpQueryTop;
import com.taldevex.returnf.returnfItemDescriptor;
import com.taldevex.ri.riSet;
import com.taldevex.select.selectItemDescriptor;
import com.taldevex.session.sessionManager;
import com.taldevex.tcheck.tcheckAssignmentInterface;
import com.taldevex.tcheck.tcheckContainerArray;
import com.taldevex.tcheck.tcheckContainerCollection;
import com.taldevex.tcheck.tcheckElement;
import com.taldevex.unisynccmds.unisynccmdsCommand;
import com.taldevex.unisynccmds.unisynccmdsItemDescriptor;

/**
 * This class contains the entire compilation process that is parsing, definition, optimization and initialization
 * input : SQL String
 * output : command that is ready to be executed
 */
public class compileMain {

	/**
	 * Set while type checking a UNI-SYNC command and never reset, so each compileMain object
	 * should compile only one statement.
	 */
	private String m_SQLString;
	private boolean m_Unisynccmd = false;

	/**
	 * Constructor - Remembers the input string.
	 * 
	 * @param sqlString
	 */
	public compileMain(String sqlString) {
		m_SQLString = sqlString;
	}

	/**
	 * Implements compilation process
	 * 
	 * @returns commandInterface
	 * @exception dbexcpException
	 */
	public commandInterface compile() throws dbexcpException {

		// Pass sql command string to compile context
		compileContext compileCon = new compileContext(m_SQLString);

		parseSQLType SQLType = new parseSQLType();
		compileIFactory compilerFact = SQLType.getCompilerFactory(compileCon);	
		// Parse compile context
		parseInterface parser = compilerFact.getParser();
		parser.parse(compileCon);
		commandInterface command = compileCon.getCommand();
		// Do column binding
		defInterface definer = compilerFact.getDefiner();
		definer.define(compileCon);
		tcheckAssignmentInterface assigner = compilerFact.getAssigner();
		assigner.assignment(compileCon);
		if(command.getCommandId() == commandConstants.SELECT) {		
			// Preoptimize
			preoptimize( command);
		}
		// Do type checking
		typeCheck(command);
		if(command.getCommandId() == commandConstants.UNISYNCCMDS) {		
			// Build the stream item descriptor for command
			unisynccmdsItemDescriptor item = compilerFact.getUniSyncItemDescriptor();
			item.buildUniSyncItemDescriptor(compileCon);
		} else if (command.getCommandId() == commandConstants.SELECT
				|| command.getCommandId() == commandConstants.SNAPSHOT) {		
			// Build the stream item descriptor for command
			selectItemDescriptor item = compilerFact.getSelectItemDescriptor();
			item.buildSelectItemDescriptor(compileCon);
		} else if (command.getCommandId() == commandConstants.CALL) {		
			// Build the stream item descriptor for command //for stored procedure
			callItemDescriptor item = compilerFact.getCallItemDescriptor();
			item.buildCallItemDescriptor(compileCon);
		} else if (command.getCommandId() == commandConstants.RETURNF) {		
			// Build the stream item descriptor for command for RETURNF function
			returnfItemDescriptor item = compilerFact.getReturnfItemDescriptor();
			item.buildReturnfItemDescriptor(compileCon);			
		}
		// Do optimization if applicable
		optimize(command);
		// Build index mappers here.
        defIIndexMapper defMapper = compilerFact.getIndexMapper();		
		defMapper.buildIndexMaps(compileCon);		
		return command;
	}

	/**
	 * Compiles the statement and binds its markers in order to the values (dtInterface), each as
	 * a prepared statement binds a string of the value's type.
	 */
	public commandInterface compile(java.util.Vector values) throws dbexcpException {
		commandInterface command = compile();
		if (values.size() > 0) {
			apiBindParameter[] parms = new apiBindParameter[values.size()];
			for (int i = 0; i < parms.length; i++) {
				dtInterface v = (dtInterface)values.elementAt(i);
				parms[i] = new apiBindParameterString(i, v.getSQLType(), v.isNull() ? null : v.convertToString());
			}
			command.bind(parms);
		}
		return command;
	}

	/**
	 * Optimization stage
	 * 
	 * @param command
	 *            The command object from def to be optimized
	 * @exception dbexcpException
	 */
	private void optimize(commandInterface command) throws dbexcpException {

		// If the command is def candidate and inherits from the
		// optmzrIQueryBlockContainer interface
		if (command instanceof optmzrIQueryBlockContainer) {
			// Create a optimizer driver
			optmzrDriver optimizer = new optmzrDriver();

			if (command instanceof commandDML) {
				optimizer.setDMLTable(((commandDML) command).getTable());
			}
			if (command.getCommandId() == commandConstants.UPDATE) {
				optimizer.setDMLColumns(((commandInsertUpdate) command).getColumnList());
			}

			optimizer.setSQLString(m_SQLString);

			// The SQL string is only held while optimization runs and is cleared afterwards.
			optimizer.optimizeQueryBlockContainer(
				(optmzrIQueryBlockContainer) command);
			optimizer.setSQLString(null);
			optimizer = null;
		} else {
			// Reject a DDL statement when session property 1 is set
			Boolean session = (Boolean)sessionManager.getSessionManager().getCurrentSession()
				.getProperty(1);
			if(session != null && session.booleanValue() && command instanceof commandDDL) {
				throw new dbexcpException(dbexcpException.dbexcpInvStmtForPlanOnly);
			}
		}

  	    // Every DML command except SETASSIGN gets a referential-integrity plan, and only after
  	    // optimization.
  	    if(command instanceof commandDML && command.getCommandId() != commandConstants.SETASSIGN ) {
  	    	//Referential Integrity
  	    	(new riSet()).generateRIPlan((commandDML)command)	;
        }
 	}

	/**
	 * Preoptimization stage
	 * 
	 * @param command
	 *            The command object from def to be preoptimized
	 * @exception dbexcpException
	 */
	private void preoptimize(commandInterface command) throws dbexcpException {

		if (command instanceof optmzrIQueryBlockContainer) {
			preoptDriver preopt = new preoptDriver();
			preopt.optimize((optmzrIQueryBlockContainer) command);
			preopt = null;
		}
	}
	
	/**
	 * Walks the object graph recursively: collections, arrays and type-check containers are
	 * expanded, and any tcheckElement is checked itself. One object may match more than one
	 * branch.
	 */
	public void typeCheck(Object objTC) throws dbexcpException {

		// Special case for the UNI-SYNC command because it requires
		// specialized type-checking

		if (!excludeList.getExcludeList().isClassExcluded("unisynccmdsCommand")) {

			if (objTC instanceof unisynccmdsCommand) {
				m_Unisynccmd = true;
			}

		}													   

		// If the object being passed to typeCheck inherits from
		// collxnICollection interface, then get the enumeration
		// and recursively call typeCheck on its elements
		if (objTC instanceof collxnICollection) {
			collxnICollection objCollection = (collxnICollection) objTC;
			collxnIEnumerator enuList = objCollection.elements();
			typeCheckElements(enuList);
		}

		if (objTC instanceof tcheckContainerArray) {
			tcheckContainerArray objArrayContainer = (tcheckContainerArray) objTC;
			Object[] objArray = objArrayContainer.getTypeCheckArray();
			for (int i = 0; i < objArray.length; i++)
				typeCheck(objArray[i]);
		}

		if (objTC instanceof tcheckContainerCollection) {
			tcheckContainerCollection tcc = (tcheckContainerCollection) objTC;
			collxnIEnumerator enuList = tcc.getTypeCheckElements();
			typeCheckElements(enuList);
		}

		// If the object being passed to typeCheck inherits from tcheckElement,
		// call its type checker on this one object

		if (objTC instanceof tcheckElement) {			
			//For UNISYNC, query tops don't need type checking
			if(!(m_Unisynccmd == true && (objTC instanceof qexpQueryTop))) {
			// typeChecker is a member of tcheckElement
			tcheckElement objTCE = (tcheckElement) objTC;
			objTCE.getTypeChecker().typeCheck(objTC);
			}
		}
	}

	private void typeCheckElements(collxnIEnumerator enuList)
		throws dbexcpException {

		while (enuList.hasMoreElements()) {
			Object objTC = enuList.nextElement();
			typeCheck(objTC);
		}
	}
}
