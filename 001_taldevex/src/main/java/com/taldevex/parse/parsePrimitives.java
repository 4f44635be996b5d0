package com.taldevex.parse;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defDataType;
import com.taldevex.def.defDatabaseName;
import com.taldevex.def.defISchemaObjectName;
import com.taldevex.def.defIndexName;
import com.taldevex.def.defParameter;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defSchemaName;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.def.defTable;
import com.taldevex.def.defTableName;
import com.taldevex.def.defTrigger;
import com.taldevex.def.defUserName;
import com.taldevex.def.defView;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtNumber;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expMarker;
import com.taldevex.exp.expPseudoColumn;
import com.taldevex.exp.expRoutine;
import com.taldevex.ref.refTable;
import com.taldevex.session.sessionManager;

/**
 * The parsePrimitives class forms the base of the SQL statement parsers dealt 
 * with in this package.
 * 
 * The function of the class is to define methods to provide primitive access 
 * to parsing a SQL statement. A set of features related 
 * to parsing a SQL statement is provided via this class. 
 * 
 * For ex, parseIdentifier to parse an identifier, parseTerm to parse a terminal.
 * 
 */
public abstract class parsePrimitives implements parseConstants, parseInterface, dbexcpConstants {

	// Compile context used for the parse
	private compileContext context = null;

	private parseToken currentToken = null;			// Current token
	private boolean lengthSpecified = false;		// Length flag in parse
	private collxnVector registeredColumns = null;	// Registered column vectors
	private collxnVector registeredAggregates = null;	// Registered aggregate vectors
	private collxnVector columnActiveFlags = null;	// Active flags of the column vectors
	private collxnVector aggregateActiveFlags = null;	// Active flags of the aggregate vectors
	private boolean allColumnsActive = true;
	private boolean aggregatesEnabled = false;
	
	private parsePrimitives qexpParser;

	/**
	 * parse() method to parse a statement using the compile context specified.
	 * 
	 * @param context  The compile context for the parse
	 * 
	 * @exception dbexcpException  the parse error exception
	 */
	public final void parse(compileContext context) throws dbexcpException {
		// The context must be set before parseCommand runs, because every primitive reads tokens
		// through it. After the command, term 508 must follow, or the whole statement fails.
		this.context=context;
		parseCommand();
		parseMandatoryTerm(508);
	}

	/**
 	 *  Sets the input compile context.
 	 *
 	 *	@param context the input input context.
	 */
	public void setCompileContext(compileContext context) {
		this.context=context;
	}


	/**
 	 *  Gets compile context.
 	 *
 	 *	@return the compile context.
	 */
	public compileContext getCompileContext() {
		return context;
	}

	/**
	 * Registers a column Vector that will have column expressions added to it.
	 *
	 *	@param cv the column collxnVector that is registered.
	 */
	protected void registerColumnVector(collxnVector cv) {
		if (registeredColumns == null) {
			registeredColumns = new collxnVector(); 
			columnActiveFlags = new collxnVector(); 
		}

		setVectorRegistration(registeredColumns, columnActiveFlags, cv, true);
	}

	/**
	 * Deregisters a column collxnVector. It will no longer have columns added 
	 * to it.
	 *
	 * @param cv the column collxnVector that needs to be deregistered.
	 */
	protected void deregisterColumnVector(collxnVector cv) {
		setVectorRegistration(registeredColumns, columnActiveFlags, cv, false);
	}
	
	/**
	 * Registers an aggregate collxnVector that will have aggregate expressions 
	 * added to it.
	 *
	 * @param av the collxnVector that contains aggregate expressions 
	 * to be registered. 
	 */
	protected void registerAggregateVector(collxnVector av) {
		if (registeredAggregates == null) {
			registeredAggregates = new collxnVector(); 
			aggregateActiveFlags = new collxnVector(); 
		}

		setVectorRegistration(registeredAggregates, aggregateActiveFlags, av, true);
	}

	/**
	 * Deregisters an aggregate collxnVector. It will no longer have aggregate 
	 * expressions added to it.
	 *
	 * @param av the collxnVector of aggregate expressions.
	 */
	protected void deregisterAggregateVector(collxnVector av) {
		setVectorRegistration(registeredAggregates, aggregateActiveFlags, av, false);
	}
	
	/**
	 * Activates a registered column collxnVector, bring it into the current 
	 * scope.
	 *
	 * @param cv the column collxnVector that is to be activated.
	 */
	protected void activateColumnVector(collxnVector cv) {
		setVectorActive(registeredColumns, columnActiveFlags, cv, true);
	}

	/**
	 * Deactivates a registered column collxnVector.
	 *
	 * @param cv the column collxnVector that is no longer required in the 
	 * current scope.
	 */
	protected void deactivateColumnVector(collxnVector cv) {
		setVectorActive(registeredColumns, columnActiveFlags, cv, false);
	}

	/**
	 * Activates a registered aggragate collxnVector, bring it into the 
	 * current scope.
	 *
	 * @param av the aggragate collxnVector to be activated.
	 */
	protected void activateAggregateVector(collxnVector av) {
		setVectorActive(registeredAggregates, aggregateActiveFlags, av, true);
	}

	/**
	 * Deactivates a registered aggregate collxnVector.
	 *
	 * @param av the aggregate collxnVector that is no longer required in the 
	 * current scope.
	 */
	protected void deactivateAggregateVector(collxnVector av) {
		setVectorActive(registeredAggregates, aggregateActiveFlags, av, false);
	}

	/**
	 * Adds an aggregate expression to every active aggregate collxnVector. 
	 * Returns the expression that was added.
	 *
	 * @param ei the expression to add.
	 */
	protected expInterface addAggregateExpr(expInterface ei)
		throws dbexcpException {
		// The expression is added to every active aggregate vector and returned unchanged.
		return addToActiveVectors(ei, registeredAggregates, aggregateActiveFlags);
	}
	
	/**
	 * Activates all the column collxnVector's.
	 */
	protected void activateAllColColls() {
		allColumnsActive = true;
	}

	/**
	 * Disactivates all the column collxnVector's.
	 */
	protected void deactivateAllColColls() {
		allColumnsActive = false;
	}

	/** 
	 * Enables the parser to recognize aggregates in the parse.
	 *
	 * @param newState the boolean state for the parser.
	 */
	protected void enableAggregates(boolean newState) {
		aggregatesEnabled = newState;
	}	

	/**
	 * Checks if the parse of aggregates is enabled.
	 *
	 * @return true if the parse of aggregates is enabled, else false.
	 */
	protected boolean checkAggregatesEnabled() {
		return aggregatesEnabled;
	}

	/**
	 * Adds a column expression to the columns list.
	 *
	 * @param ei the expression to add to the column list.
	 */
	protected void addColumnExpression(expInterface ei) {
		// The context always receives the column. Registered vectors receive it only while all
		// column vectors are active.
		context.addColumnExpression(ei);	
		if (allColumnsActive)
			addToActiveVectors(ei, registeredColumns, columnActiveFlags);
	}

	/** 
	 * Peforms the function of an addMarker using the compile context.
	 *
	 * @return an expMarker
	 */
	protected expInterface addMarker() {
		return context.addMarker();		// Returns an expMarker
	}

	/**
	 * Declares the given error index as an error and maps it to a 
	 * dbexcpException object. Unwinds the parse to report the position of the 
	 * error.
	 * 
	 * @param index the index of the error from the error table
	 * @exception dbexcpException  the dbexception object for this error
	 */
	protected void error(int index) throws dbexcpException {
		// The message argument is the start position of the token after the current one, computed
		// without consuming it.
		throw	new	dbexcpException(index, "" +	parseGetCurrentPosition());
	}
	
	/**
	 * Throws an expection declaring that an unexpected error has occurred.
	 * 
	 * @param expected string of the expected statement
	 * @exception dbexcpException  the dbexception object for this error
	 */
	protected void errorUnexpected(String expected) throws dbexcpException {
		// A null expected value is shown as "?". The found token and its position come from the
		// last token read, so a token must have been read first.
		String[] args = {
			(expected == null) ? "?" : expected,
			currentToken.getStringValue(),
			"" + currentToken.getPosition()
		};

		throw new dbexcpException(10006, args);
	}

	/** 
	 * Parses for a column expression using the compile context.
	 *
	 * @return the column expression
	 */
	protected expInterface parseColumnExpression() {
		// Any failure while reading the name unwinds to the save point and returns null. The
		// caller can then try another form from the same place.
		parseSavePoint sp = parseGetSavePoint();
		defColumnName cn;
		try {
			cn = parseColumnName();
		} catch (Exception e) {
			// Exceptions of every kind are caught here, not only parse errors.
			parseUnwind(sp);		// Hit some error. Unwind.
			return null;
		}

		// A "*" column becomes a pseudo-column. Both kinds are registered through
		// addColumnExpression.
		if (cn.getColumnName().getStringValue()=="*") {
			expPseudoColumn exp = new expPseudoColumn(cn);
			addColumnExpression(exp);					// Add pseudocolumn to list	
			return exp;
		}

		expColumn ec = new expColumn(cn);
		addColumnExpression(ec);						// Add column to the list
		return ec;
	}

	/**
	 * parseColumnName()
	 *
	 * <p>	Format of a column name.<br>
	 *
	 *	[ qualifier . ] [ qualifier . ] column | * <br>
	 */
	protected defColumnName parseColumnName() throws dbexcpException {
		defColumnName cn = new defColumnName();
        parseToken t1=parseIdentifier();	
		// A dotted name fills the parts in order. For "a.b.c", a is added as the table, b as a
		// column, c as a column, and then b as a table. For "a.*" an asterisk token is added as
		// the column.
		if (parseOptionalTerm(520)) {	// OPTIONAL-TABLE-OR-CORR-NAME.
			cn.addTableName(t1);						// Add first part as table
			if (parseOptionalTerm(502))
				cn.addColumnName(setAsteriskToken());
			else {
				t1=parseIdentifier();					// Now add column name
				cn.addColumnName(t1);
				if (parseOptionalTerm(520)) {
					if (parseOptionalTerm(502))
						cn.addColumnName(setAsteriskToken());
					else
						cn.addColumnName(parseIdentifier());// Add third part as column
					cn.addTableName(t1);					// Second part becomes the table name
				}
			}
		}
		else
			cn.addColumnName(t1);

		return cn;			// defColumnName
	}

	/**
	 * Parses the next token to check if it is a literal. If it is a literal 
	 * then it returns true, else returns false. 
	 * 
	 * @return a boolean status of the presence of a literal
	 * 
	 * @exception dbexcpException  
	 */
	protected boolean parseConstants() throws dbexcpException {

		parseToken t= parseNextToken();

		if (t.getLiteralFlag()) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Parses the database name.
	 * 
	 * @return the defined database name.
	 * 
	 * @exception dbexcpException  
	 */

	protected defDatabaseName parseDatabaseName() throws dbexcpException {	  
		defDatabaseName dn = new defDatabaseName();
		dn.addDatabaseName(parseIdentifier());
		return dn;
	}

	/**
	 * Returns the currentToken as a parseToken.
	 * 
	 * @return a parseToken on the current token in the context
	 */
	protected parseToken parseCurrentToken() {
		return currentToken;
	}
	
	/**
	 * defDataType parseDataType()
	 *
	 * <p>	Parse a datatype with its optional length, scale or size.<br>
	 */
	protected defDataType parseDataType() throws dbexcpException {
		defDataType d = new defDataType();
		// This must be reset per call. Otherwise a length list from an earlier type would make
		// parseOptionalScale expect a closing term that is not there.
		lengthSpecified = false;
		switch (parseTerm()) {
		case 18:
			if (parseOptionalTerm(110)) {
				parseMandatoryTerm(129);
				d.setType(30);
				d.setLength(parseOptionalSize(Integer.MAX_VALUE));		// Optional length: size
			}
			else {
				d.setType(121);
				d.setLength(parseOptionalSize(1));					// Optional length: size
			}
			break;
		case 19:
			d.setType(30);
			d.setLength(parseOptionalSize(Integer.MAX_VALUE));		// Optional length: size
			break;
		case 20:
			d.setType(16);
			d.setLength(1);
			break;
		case 27:
		case 28:
			if (parseOptionalTerm(212) == true) {
				d.setType(12);
				d.setLength(parseOptionalLength(true, 1));
			}
			else {
				if(parseOptionalTerm(110)){
					parseMandatoryTerm(129);
					d.setType(40);
					d.setLength(parseOptionalSize(Integer.MAX_VALUE));	// Optional length: size	
				} else {
					d.setType(1);
					d.setLength(parseOptionalLength(true, 1));
				}
			}
			// This optional suffix overrides the type and length chosen above, so both earlier
			// branches end as type 121 with length 1.
			if (parseOptionalTerm(82) == true) {
				parseMandatoryTerm(251);
				parseMandatoryTerm(241);
				d.setType(121);
				d.setLength(1);
			}
			break;
		case 32:
			d.setType(40);
			d.setLength(parseOptionalSize(Integer.MAX_VALUE));
			break;
		case 51:
			d.setType(91);
			d.setLength(parseOptionalLength(true, 10));
			break;
		case 53:
		case 54:
		case 128:
		case 604:
			d.setType(3);
			d.setLength(parseOptionalLength(false, 38));
			// For example, "(10, 2)" gives length 10 and scale 2, and no list keeps length 38 and
			// scale 0. A scale larger than the length fails with error 10027.
			d.setScale(parseOptionalScale());
			if (d.getScale() > d.getLength()) {	
				Object[] args = {
					Integer.toString(d.getScale()), 
					Integer.toString(d.getLength())
				};
				throw new dbexcpException(10027, args);
			}
			break;
		case 64:
			parseOptionalTerm(145);
			d.setType(8);
			d.setLength(64);
			d.setScale(64);
			break;
		case 81:
			d.setType(6);
			int bin_len=parseOptionalLength(true, 32);
			// Any length above 64 is rejected with error 10045. The length is also stored as the
			// scale.
			if (bin_len > 64) {	
				Object[] args = {
					new Integer(bin_len),
					new Integer(64) 
				};
				throw new dbexcpException(10045, args);
			}
			d.setLength(bin_len);
			d.setScale(bin_len);
			break;
		case 102:
		case 103:
			d.setType(4);
			d.setLength(10);
			break;
		case 153:
			d.setType(7);
			d.setLength(32);
			d.setScale(32);
			break;
		case 179:
		case 407:
			d.setType(5);
			d.setLength(5);
			break;
		case 190:
			// The optional following terms select a fixed-length variant. Otherwise an optional
			// length with its own default applies.
			if (parseOptionalTerm(216)) {
				parseMandatoryTerm(220);
				d.setType(94);
				d.setLength(21);
				break;
			} 
			else {
			 	d.setType(92);
			 	d.setLength(parseOptionalLength(true,15));
				break;
			}     
		case 191:
			if (parseOptionalTerm(216)) {
				parseMandatoryTerm(190);
				parseMandatoryTerm(220);
				d.setType(95);
				d.setLength(31);
				break;
			} 
			else {
			 	d.setType(93);
			 	d.setLength(parseOptionalLength(true,26));
				break;
			}
		case 211:
		case 401: 
			d.setType(12);
			d.setLength(parseOptionalLength(true,1));
			if (parseOptionalTerm(82) == true) {
                parseMandatoryTerm(251);
                parseMandatoryTerm(241);
                d.setType(122);
                d.setLength(1);
            }
			break;
		case 402:
			if (parseOptionalTerm(404)) {
				d.setType(123);
				d.setLength(parseOptionalSize(Integer.MAX_VALUE));
				break;
			}
			if (parseOptionalTerm(408)) {
				d.setType(123);
				d.setLength(parseOptionalSize(Integer.MAX_VALUE));
				break;
			}
			// When neither follower term matches, an optional term 211 is skipped and type 124
			// applies.
			parseOptionalTerm(211);
			d.setType(124);
			d.setLength(parseOptionalSize(Integer.MAX_VALUE));
			break;
		case 403:
			d.setType(123);
			d.setLength(parseOptionalSize(Integer.MAX_VALUE));
			break;
		case 404:
			d.setType(122);
			d.setLength(parseOptionalSize(2000));
			break;
		case 405:
			d.setType(124);
			d.setLength(parseOptionalSize(Integer.MAX_VALUE));
			break;
		case 406:
			d.setType(123);
			d.setLength(parseOptionalSize(Integer.MAX_VALUE));
			break;
		case 408:
			d.setType(122);
			d.setLength(parseOptionalSize(1));
			break;
		case 409:
			d.setType(9);
			d.setLength(19);
			break;
		case 410:
			d.setType(123);
			d.setLength(parseOptionalSize(Integer.MAX_VALUE));
			break;
		case 411:
			d.setType(124);
			d.setLength(parseOptionalSize(Integer.MAX_VALUE));
			break;
		// An unrecognised type token fails with error 10010, naming the token text.
		default:
			throw new dbexcpException(10010, currentToken.getStringValue());
		}
		return d;
	}

	/** 
	 * parseDropBehavior()
	 *
	 * <p>	DropBehavior: Support Cascade and Restrict. Cascade is default.<br>
	 *	drop-behavior :: = RESTRICT | CASCADE<br>
	 * boolean return: true if CASCADE else false
	 */
	public boolean parseDropBehavior() throws dbexcpException {
		// Term 161 selects restrict, which returns false. Otherwise an optional term 24 is skipped
		// and cascade, true, is the default.
		if (parseOptionalTerm(161) == true) {
			return false;
		}
		parseOptionalTerm(24);
		return true;
	}

	/**
	 * Generates a NULL literal token carrying data of the given SQL data type.
	 * 
	 * @param type the data type in which the token will be set
	 * @return a parseToken
	 * @exception dbexcpException  the exception while generating the token.
	 */
	protected parseToken parseGenerateDefaultNull(int type) throws dbexcpException { 
		parseToken t = new parseToken();

		// The token is a NULL literal whose data is generated for the given SQL type.
		t.setType(127);
		t.setLiteralFlag(true);
		t.setStringValue("NULL");
		t.setData(dtBase.generateDataForSQLDataType(type));

		return t;
	}

	/**
	 * Peforms the function of a parseGetConsumedString using the compile 
	 * context.
	 * 
	 * @param pos the position to start the string consumption
	 * @return the string consumed 
	 * @exception dbexcpException  the exception consuming the string.
	 */
	protected String parseGetConsumedString(int pos) throws dbexcpException {
		return context.getConsumedString(pos, parseGetCurrentPosition());	
	}
	

	/**
	 *  Skips over non white space characters using the compile context.
	 */
	public void skipNonWhiteSpace() {
		context.skipNonWhiteSpace();
	}
	
	
	/** 
	 * Peforms the function of a parseGetCurrentPosition using the compile 
	 * context.
	 * 
	 * @return the current position in the context
	 * @exception dbexcpException  the exception getting the current position
	 */
	protected int parseGetCurrentPosition() throws dbexcpException {
		// The position is found by reading one token and putting it back, so the stream is left
		// where it was. The result is the start of the next token, not the end of the last one.
		parseNextToken();
		int pos = currentToken.getPosition();
		parseUnwind();

		return pos;
	}

	/**
	 * Parses an identifier.
	 * 
	 * @return parseToken that was obtained by the match
	 * @exception dbexcpException  exception while obtaining the parseToken
	 */
	protected parseToken parseIdentifier() throws dbexcpException {
		if (parseNextToken().getIdentifierFlag() == false) {
			errorUnexpected("an identifier");
		}

		return currentToken;
	}

	/**
	 * Parses an identifier, reporting the given error when it is missing.
	 * 
	 * @param index the error index to use for filling the exception
	 * @return parseToken that was obtained by the match
	 * @exception dbexcpException  exception while obtaining the parseToken
	 */
	protected parseToken parseIdentifier(int index) throws dbexcpException {
		if (parseNextToken().getIdentifierFlag() == false) {
			error(index);
		}

		return currentToken;
	}

	/**
	 * defIndexName parseIndexName()
	 *
	 * <p> Retreives index name.<br>
	 *
	 *	[Schema-name.] object-name.index-name<br>
	 * 
	 * @return the index name
	 */
	protected defIndexName parseIndexName() throws dbexcpException {
		defIndexName in = new defIndexName();

		parseToken t1=parseIdentifier();

		parseMandatoryTerm(520);
		parseToken t2=parseIdentifier();

	   	// A three-part name is read as schema.object.index. A two-part name is read as
	   	// object.index with the current session's schema.
	   	if (parseOptionalTerm(520) == true){
            in.setIndexName(parseIdentifier());       
	  		in.setObjectName(t2);
			in.setSchemaName(t1);
	    } else  {
			in.setIndexName(t2);
	        in.setObjectName(t1);
		
			// set default schema
	    	parseToken t3 = new parseToken();
			sessionManager.getSessionManager();	
			t3.setStringValue(sessionManager.getCurrentSession().getCurrentSchemaName());

			in.setSchemaName(t3);
       }
		return in;
	}	
	
	/**
	 * Parses a page size with an optional K, M or G unit.
	 * 
	 * @return the page size
	 * @exception dbexcpException  exception while obtaining the page size
	 */
	protected int parsePageSize() throws dbexcpException {
		collxnVector cv = parseSizeWithUnit();
		// A page size that overflows its unit is reported with error 10028, naming the unscaled
		// number and the unit token.
		if (((Boolean) cv.elementAt(1)).booleanValue()) {
			Object[] args = {
				((Integer) cv.elementAt(0)).toString(),
				currentToken.getStringValue()
			};
			throw new dbexcpException(10028, args);
		}

		return ((Integer) cv.elementAt(0)).intValue();
	}
	
	/**
	 * Performs the function of a parseGetSavePoint using the compile 
	 * context.
	 * 
	 * @return the save point in the token stream that was obtained
	 */
 	protected parseSavePoint parseGetSavePoint() {
		return context.getParseSavePoint();
 	}

	/**
	 * Obtains a location path in the token laid out parse.
	 * 
	 * @return a parseToken laid out for the location path.
	 * @exception dbexcpException  the exception while obtaining the the 
	 * location path.
	 */
	protected parseToken parseLocationPath() throws
		dbexcpException {

		parseToken t = new parseToken();
		String s=new String();

		// Tokens up to term 508 are joined with no separator, and term 508 is consumed.
		while (!parseOptionalTerm(508)) {
			parseToken nextToken = parseNextToken();
			s = s + nextToken.getStringValue();
		}

		t.setStringValue(s);
		return t;
	}
	
	/** 
	 * Performs the function of a parseCheckConstraintText using the compile 
	 * context.
	 * 
	 * @return condition text
	 */
	protected parseToken parseCheckConstraintText() throws dbexcpException {
		int depth = 0;
		parseToken text = new parseToken();
		int startPos = parseGetCurrentPosition();
	
		for (; ;) {
			// Nested terms 514 and 526 are counted so that the unmatched closing term 526 ends the
			// text. That term is put back so the consumed string excludes it, and
			// parseMandatoryTerm then takes it.
			if (parseOptionalTerm(526) == true) {
				depth--;
				if (depth < 0) { 
					parseUnwind(); 
					break;
				}
				continue;
			}
			if (parseOptionalTerm(514) == true) {
				depth++;
				continue;
			}
			// The scan also stops at term 508. In that case the closing term 526 that follows is
			// mandatory, and anything else is reported as unexpected.
			if (parseNextToken().getType() == 508) {
				break;
			}
		}
		
   		text.setStringValue(
			parseGetConsumedString(startPos));

		parseMandatoryTerm(526);
		return text;
	}
 
	/** 
	 * Performs the function of a parseMandatoryTerm using the compile 
	 * context. 
	 * 
	 * @param type the type of terminator
	 * @exception dbexcpException  the mismatch in the terminator.
	 */
	protected void parseMandatoryTerm(int type) throws dbexcpException {
		if (type==parseTerm()){
			return;
		}
		
		else	{
			// The expected text comes from the tokenizer's name for the term, so the message shows
			// what was wanted and what was found.
			errorUnexpected(parseTokenizer.getTermStringValue(type));
		}
	}
	
	/** 
	 * Performs the function of a parseOptionalTerm using the compile 
	 * context.
	 * 
	 * @param type the type of the terminator
	 * @exception dbexcpException  the mismatch in the terminator.
	 */
	protected boolean parseOptionalTerm(int type) throws dbexcpException {
		// The token is consumed only on a match. A mismatch unwinds exactly one token, so callers
		// can probe several terms in a row without losing input.
		if (type==parseTerm()) {
			return true;
		}

		parseUnwind();
		return false;
	}
	
	/** 
	 * Performs the function of a parseOptionalPositiveInteger using the compile 
	 * context.
	 * 
	 * @return the parsed value, else -1
	 * @exception dbexcpException  the exception parsing the positive integer.
	 */
	protected int parseOptionalPositiveInteger() throws dbexcpException {
		return parsePositiveInteger(-1);
	}
	
	/** 
	 * Performs the function of a parsePositiveInteger using the compile 
	 * context.
	 * 
	 * @param erno the error number to be thrown
	 * @return the int
	 * @exception dbexcpException  the exception parsing the positive integer.
	 */
	protected int parsePositiveInteger(int erno) throws dbexcpException {
		// A token is accepted only if it is a literal dtNumber with scale 0 and a non-negative int
		// value, so 0 passes. The assignment to n happens inside the condition, so n is only
		// meaningful when every check passes.
		parseToken lt = parseNextToken();

		int n = 0;

		if (!lt.getLiteralFlag() || !(lt.getData() instanceof dtNumber) ||
			((dtNumber) lt.getData()).getScale() != 0 || 
			(n = ((dtNumber) lt.getData()).intValue()) < 0) {
			// The error mode is chosen by erno. A negative erno puts the token back and returns
			// -1, zero reports an unexpected token, and any other value raises that error index.
			if (erno < 0) {
				parseUnwind();
				return -1;
			}
			if (erno == 0)
				errorUnexpected("a positive integer");
			else
				error(erno);
		}

		return n;
	}
	
	/** 
	 * Performs the function of a parsePositiveInteger using the compile 
	 * context.
	 * 
	 * @return the int
	 * @exception dbexcpException  the exception parsing the positive integer.
	 */
	protected int parsePositiveInteger() throws dbexcpException {
		return parsePositiveInteger(0);
	}
	
	/** 
	 * Performs the function of a parseRoutineName using the compile 
	 * context.
	 * 
	 * @return the defSchemaObjectName
	 * @exception dbexcpException  the exception parsing rotuine name
	 */
	public defSchemaObjectName parseRoutineName() 
		throws dbexcpException {
		defSchemaObjectName son = new defSchemaObjectName();

		parseToken t = parseNextToken();

		// A literal is accepted as the routine name only if it is a non-negative integer.
		// Otherwise the literal token is read as is.
		if (t.getLiteralFlag()) {
			parseUnwind();
			if (parseOptionalPositiveInteger() >= 0)
				t = currentToken;
			else
				t = parseNextToken();
		}

		son.setObjectName(t);
		son.getObjectName().getStringValue();

		// With a dot, the first part becomes the schema. Without one, an empty token stands as the
		// schema, unlike parseDDLSchemaObjectName, which fills in the session schema.
		if (parseOptionalTerm(520)) {
			son.setSchemaName(son.getObjectName());
			son.setObjectName(parseNextToken());
		} else {
			son.setSchemaName(new parseToken());
		}

		return son;
	}

	/** 
	 * Performs the function of a parseSQLArgumentsDataTypes using the compile 
	 * context.
	 * 
	 * @param exprt the expRoutine being used
	 * @return the collxnVector
	 * @exception dbexcpException  the exception parsing arguments data types
	 */
	public collxnVector parseSQLArgumentsDataTypes(expRoutine exprt) throws dbexcpException {
		collxnVector collxnVector = new collxnVector();

		parseMandatoryTerm(514);
		// Commas are skipped, so only data types are collected, one defParameter each. The list
		// ends at term 526.
		while  (!parseOptionalTerm(526)) {
			if (parseOptionalTerm(505)) 
				continue;
			defParameter dParam = new defParameter();
			dParam.setParameterDataType(parseDataType());
			collxnVector.addElement(dParam);
		}
		return collxnVector;
	}
		
	/**
 	 * @return the name of a SQL savepoint.
 	 */	
	protected parseToken parseSQLSavepointName() throws dbexcpException {
		parseToken t = parseNextToken();
		// A literal savepoint name must be a non-negative integer. Otherwise the parse fails.
		if (!t.getIdentifierFlag() && !t.getLiteralFlag()) {
			errorUnexpected("an identifier");
		}
		else if (t.getLiteralFlag()) {
			parseUnwind();
			parsePositiveInteger();
			t = currentToken;
		}
		return t;
	}


	/**
 	 * @return locale code from the context.
 	 */
	protected String parseLocaleCode() throws dbexcpException {
		parseToken t = parseNextToken();

		if (!t.getIdentifierFlag() && !t.getLiteralFlag()) {
			errorUnexpected("an identifier");
		}
		else if (t.getStringValue().length() != 2)
			error(10062);
		return t.getStringValue();
	}

	/**
	 * Skip a token
	 */
	protected void parseSkipToken() throws dbexcpException {
		parseNextToken();
	}

	/** 
	 * Performs the function of a parseNextToke using the compile 
	 * context.
	 * 
	 * @return the parseToken
	 * @exception dbexcpException  the exception parsing next token
	 */
	protected parseToken parseNextToken() throws dbexcpException { 
		currentToken = context.parseNextToken();
		return currentToken;
	}

	// Parses a schema object name from the context to build a defISchemaObjectName.
	public void parseSchemaObjectName(defISchemaObjectName son)
	 throws dbexcpException {
		son.setObjectName(parseIdentifier());
		son.getObjectName().getStringValue();

		if (parseOptionalTerm(520)) {
			son.setSchemaName(son.getObjectName());
			son.setObjectName(parseIdentifier());
		}
	}
	
	// Parses a schema object name from the context build and return defISchemaObjectName
	public defSchemaObjectName parseSchemaObjectName()
	 throws dbexcpException {
		defSchemaObjectName son = new defSchemaObjectName();

		parseSchemaObjectName(son);

		return son;
	}

	// Parses a schema object name from the context to build a defISchemaObjectName.
	public void parseDDLSchemaObjectName(defISchemaObjectName son)
	 throws dbexcpException {
		// input is Schema-name.Object-name
		son.setObjectName(parseIdentifier());
		son.getObjectName().getStringValue();

		// A name without a schema gets the current session's schema name filled in.
		if (parseOptionalTerm(520)) {
			son.setSchemaName(son.getObjectName());
			son.setObjectName(parseIdentifier());
		} else {
			// set default schema
			parseToken t = new parseToken();
			sessionManager.getSessionManager();	
			t.setStringValue(sessionManager.getCurrentSession().getCurrentSchemaName());
			son.setSchemaName(t);
		}
	}

	//Parse DDL objectName which can prefixed w/ SchemaName
	public defSchemaObjectName parseDDLSchemaObjectName()
	 throws dbexcpException {
		defSchemaObjectName son = new defSchemaObjectName();

		parseDDLSchemaObjectName(son);

		return son;
	}

	/** 
	 * Performs the function of a parseSchemaName
	 * 
	 * @return the defSchemaName
	 * @exception dbexcpException  the exception parsing schema name
	 */
	protected defSchemaName parseSchemaName() throws dbexcpException {
		defSchemaName sn = new defSchemaName();

		// input is Database name-Schema-name
		parseToken t = parseIdentifier();
		// A one-part name is taken as the schema in the current session's database. A two-part
		// name is read as database.schema.
		if (parseOptionalTerm(520) == true){
			sn.setDatabaseName(t);
			sn.setSchemaName(parseIdentifier());
		} else {
			// set default database
			parseToken dbname = new parseToken();
			sessionManager.getSessionManager();	
			dbname.setStringValue(sessionManager.getCurrentSession().getDatabaseName());
			sn.setDatabaseName(dbname);
			sn.setSchemaName(t);
		} 
		return sn;
	}

	/** 
	 * Performs the function of a parseSchemaPath using the compile 
	 * context.
	 * 
	 * @return the collxnVector
	 * @exception dbexcpException  exception parsing the collxnVector for
	 * the schema path
	 */
	protected collxnVector parseSchemaPath() throws dbexcpException {
		collxnVector collxnVector = new collxnVector();
		defSchemaName sn = null;

		collxnVector.addElement(parseSchemaName()); 

		// The path runs until term 508, 13 or 274. Commas between names are skipped.
		while(!parseOptionalTerm(508) && 
		  !parseOptionalTerm(13) &&
		  !parseOptionalTerm(274)) {

 	 		if (parseOptionalTerm(505)) 
				continue;
			sn = parseSchemaName(); 
			collxnVector.addElement(sn);
		}	
		// This puts back the terminator that ended the loop, so the caller still sees it.
		parseUnwind();
		
		return collxnVector;
	}

	/** 
	 * Performs the function of a parseSQLStatementText using the compile 
	 * context.
	 * 
	 * @return the statement text
	 * @exception dbexcpException  the exception parsing SQL statement text
	 */
	protected String parseSQLStatementText() throws dbexcpException {
		parseToken nextToken;
		String text = new String();        

		// The text is rebuilt token by token until term 527, 69 or 508. That term is put back
		// afterwards so the caller sees it.
		while (!parseOptionalTerm(527) &&
		  !parseOptionalTerm(69) &&
		  !parseOptionalTerm(508)) {

	 		// Dotted parts are joined without spaces. Every other token gets a leading space, so
	 		// the text starts with a space.
	 		if (parseOptionalTerm(520) == true){
	 			text=text + "." + parseNextToken().getStringValue();
			}
			else {
				nextToken = parseNextToken();
				// string tokens get their enclosing quotes back
				if (nextToken.getType() == 603) {
					text = text + "'" + nextToken.getStringValue() + "'";
				}
				else {
					text = text + " "+ nextToken.getStringValue();
				}
			}
		}	

		parseUnwind();

		return text;		
	}

	/** 
	 * Performs the function of a parseSQLStatementRoutineText using the compile 
	 * context.
	 * 
	 * @return the routine statement text
	 * @exception dbexcpException  the exception parsing SQL statement routine text
	 */
	protected String parseSQLStatementRoutineText(defRoutine drtn) throws dbexcpException {
		parseToken nextToken;

		String text = new String("");    

		while (!parseOptionalTerm(527) &&
		  !parseOptionalTerm(69) &&
		  !parseOptionalTerm(508)) {
			
			// This is the same rebuild as parseSQLStatementText. Quoted string tokens get their
			// quotes back.
			if (parseOptionalTerm(520) == true){
	 			text=text + "." + parseNextToken().getStringValue();
			}
			else {
				nextToken = parseNextToken();
				// string tokens get their enclosing quotes back
				if (nextToken.getType() == 603) {
					text = text + "'" + nextToken.getStringValue() + "'";
				}
				else {
					text = text + " "+ nextToken.getStringValue();
				}
			}
		}
		parseUnwind();
		
		return text;		
	}


	/** 
	 * Performs the function of a parseSQLStatementTriggerText using the compile 
	 * context.
	 * 
	 * @return the trigger statement text
	 * @exception dbexcpException  the exception parsing SQL trigger text
	 */
	protected String parseSQLStatementTriggerText(defTrigger dtrig) throws dbexcpException {
		// The text is taken directly from the input between the start position and the stop term,
		// so the original spacing is kept.
		int startPos = parseGetCurrentPosition();

		while(!parseOptionalTerm(527) &&
		  !parseOptionalTerm(69) &&
		  !parseOptionalTerm(508)) {
		 	parseNextToken();
		}	

		parseUnwind();

		return parseGetConsumedString(startPos);		
	}

	/**
	 * Parse a table name.<br>
	 *	[Schema-name.] object-name [correlation name]<br>
	 * 
	 * @return defTableName the parsednamed table
	 * @exception dbexcpException  the exception parsing the table name
	 */
	protected defTableName parseTableName() throws dbexcpException {
		defTableName tn = new defTableName();

		parseSchemaObjectName(tn);

		// The correlation name comes from one of four sources: the identifier after term 9, a
		// type-701 identifier, or a token of type 129. If none is present, it falls back to the
		// table name itself.
		if (parseOptionalTerm(9)) {
			tn.setCorName(parseIdentifier());
		} else {
			parseGetSavePoint();	
		    if (parseOptionalCurrentToken()) {
				tn.setCorName(parseCurrentToken());	
			} else {
				// The match is unwound and read again through parseNextToken, so the stored token
				// is the one just read.
				if (parseOptionalTerm(129) == true) {	// table identifier
					parseUnwind();
					tn.setCorName(parseNextToken());
				} else {																// Plain old table name
					tn.setCorName(tn.getTableName());
				}
			}
		}

		return tn;
	}

	/**
	 * @return the refTable obtained from parsing.
	 * @exception dbexcpException  the exception parsing table reference.
	 */	
	protected refTable parseTableReference() throws dbexcpException {
		defTableName tn = parseTableName();
		refTable rt = null;
		defArea d = context.getDefArea();
		// A name that matches a trigger alias yields that alias's refTable instead of a new one.
		// Either way it is added to the context's table references.
		int n = d.searchTriggerAlias(tn.getTableName().getStringValue(),
			false);
		// If not alias but the table name
		if (n == -1) {
			rt = new refTable(tn);				
		}
		else
			rt = d.getTriggerRefTable(n);			// If alias
		context.addTableReference(rt);
		return rt;
	}

	/**
	 * Performs the function of a temporaray view reference.
	 * 
	 * @return the reftable from the temp view reference.
	 * @exception dbexcpException  the exception parsing temp view reference.
	 */
	protected refTable parseTempViewReference() throws dbexcpException {
		// Null is returned without consuming anything when no opening term 514 starts the
		// reference.
		if (parseOptionalTerm(514) == false) {
			return null;
		}
		
		// Extra opening terms 514 ahead of term 173 are counted in depth. They are closed in two
		// places: before the correlation name as far as they appear, and after it for the rest.
		int depth = 0;
		for(;;) {
			if (parseOptionalTerm(514) == false)
				break;
			depth++;
		}

		// The view text starts at term 173. The surrounding opening terms are excluded.
		int pos = parseGetCurrentPosition();

		if (!parseOptionalTerm(173)) {
			parseUnwind(depth + 1);
			return null;
		}

		// This starts at 1 for the opening term 514 consumed just before term 173. The loop ends
		// once the matching closing term 526 has been read.
		int leftParenCount = 1;

		// consume the tokens up to the matching right paren
		for(;;) {
			if ( leftParenCount > 0) {
				// peek ahead for marker and change the flag
				if ( parseOptionalTerm(522)) { 
					expMarker marker = (expMarker)(addMarker());
					marker.setTempPlaceHolderFlag(true);
				} else { 
					// get next token
						parseToken nextToken = parseNextToken();
						if (nextToken.getType() == 514 ) leftParenCount++;
						if (nextToken.getType() == 526 ) leftParenCount--;
				}
			}	else {
					break; // braces closed already
			}
		} 

		// get back the tokend pos 
		parseUnwind();
		
		// get the view text
		String viewText=parseGetConsumedString(pos);
		
		// consume rparen
		parseMandatoryTerm(526);	

		// consume paren
		for (;depth > 0 ; ) {
			if (parseOptionalTerm(526) == true)
				depth--;
			else
				break;	
		}

		// get corr name
		parseOptionalTerm(9);
		parseToken token = parseIdentifier();

		// consume paren
		for (; depth > 0 ; depth--)
			parseMandatoryTerm(526);

		// The correlation name serves as the object, correlation and schema name of the temporary
		// table.
		defTableName tab = new defTableName();
		tab.setObjectName(token);
		tab.setCorName(token);
		tab.setSchemaName(token);
		
  		// build a view
  		defView view = new defView();
  		view.setViewText(viewText);

 		// build a table
  		defTable vtab = new defTable(tab, view);

  		// build a reftable with an associated table
  		refTable rtab = new refTable(tab, vtab);

		context.addTableReference(rtab);

		return rtab;
	}


	/** 
	 * Performs the function of a parseTerm using the compile 
	 * context. 
	 * 
	 * @return int the type of the next token
	 * @exception dbexcpException  the exception parsing term
	 */
	protected int parseTerm() throws dbexcpException {
		return parseNextToken().getType();
	}

	/** 
	 * Performs the function of a parseTerm using the compile 
	 * context.
	 * 
	 * @param index the index in the error table
	 * @return int the type of the next token
	 * @exception dbexcpException  the exception parsing term
	 */
	protected int parseTerm(int index) throws dbexcpException
	{
		int EC;
		// A token type of 0 raises the given error. The token stays consumed either way.
		if ((EC = parseTerm()) == 0) {
			error(index);
		}
		return EC;
	}

	/** 
	 * Performs the function of a parseTerm using the compile 
	 * context.
	 * 
	 * @param type the expected type of the terminator.
	 * @param index the index in the error table
	 * @exception dbexcpException  the exception parsing term
	 */
	protected void parseTerm(int type, int index) throws dbexcpException {
		if (type != parseTerm()) {
			error(index);
		}
	}

	/** 
	 * Performs the function of a parseUnwind using the compile 
	 * context.
	 */
	protected void parseUnwind() {
		parseUnwind(1);
	}

	/** 
	 * Parse unwind with a specific number
	 * 
	 * @param count the nummber of counts of parse
	 */
	protected void parseUnwind(int count){
		context.parseUnwind(count);

	}

	/** 
	 * Parse unwind back to a save point
	 * 
	 * @param sp the save point to unwind to
	 */
	protected void parseUnwind(parseSavePoint sp){
		context.parseUnwind(sp);
	}

	/**
	 * @return the user name
	 * @exception dbexcpException  the exception obtaining them user name
	 */
	protected defUserName parseUserName() throws dbexcpException {
		defUserName dn = new defUserName();
		dn.addUserName(parseIdentifier());
		return dn;
	}
	
	/** 
	 * Obtains the user password
	 * 
	 * @return parseToken in which the password was captured
	 * @exception dbexcpException  the exception obtaining the token
	 */
	protected parseToken parseUserPassword() throws dbexcpException {
		// A missing password, shown by term 508, is reported as unexpected. The token is then read
		// as is, literal or identifier.
		if (parseOptionalTerm(508) == true)
			errorUnexpected("a password");
		return parseNextToken();
	}

	/** 
	 * Perform the function of a setCommand using the compile 
	 * context.
	 * 
	 * @param ci the intereface for the command
	 */
	protected void setCommand(commandInterface ci) {
		context.setCommand(ci);
	}
	
	/** 
	 * Obtain the commandInterface using the compile 
	 * context.
	 * 
	 * @return commandInterface obtained from the context
	 */
	protected commandInterface getCommand() {
		return context.getCommand();
	}

	protected parsePrimitives getQexpParser() {
		return qexpParser;
	}

	public void setQexpParser(parsePrimitives qexpParser) {
		this.qexpParser = qexpParser;
	}

	/**
 	 * Set the asterisk(*) token to a parseToken
 	 * 
 	 * @return a parseToken representing the asterix in the context
 	 */
	protected parseToken setAsteriskToken() {
		parseToken t = new parseToken();

        t.setStringValue("*");
		return t;

	}

	/**
 	 * @return the optimizer directive token, else null
 	 * @exception dbexcpException  the exception obtaining the OptDirective
 	 */
	protected parseToken parseOptionalOptDirective() throws dbexcpException {
		// This uses a separate tokenizer call that can return optimizer directives. The token is
		// put back unless its type is 310.
		currentToken = context.parseNextTokenOrOptDirective();
		if(currentToken.getType()==310)
			return currentToken;
		else 
			parseUnwind();

		return null;
	}

	// private methods to	support	public functions...
	private int parseOptionalLength(boolean addParen,	int	length)
	 throws dbexcpException {
		// The caller's default is returned when no opening term 514 follows.
		int n =	length;

		if (parseOptionalTerm(514)) {
			// This flag tells parseOptionalScale that a length list was opened. parseDataType
			// clears it before each type, so a scale is only looked for after a length.
			lengthSpecified = true;
			n =	parsePositiveInteger();
			// Zero passes parsePositiveInteger, so it is rejected here with error 10031.
			if (n <	1) {
				Object[] args =	{ Integer.toString(n) };

				throw new dbexcpException(10031, args);
			}

			// With addParen false the list stays open, so parseOptionalScale can read ", scale"
			// and then consume the closing term 526 itself.
			if (addParen)
				parseMandatoryTerm(526);
		}

		return n;
	}

	/////////////////////////////////////////////////////////////////////////////
	// private methods to	support	public functions...
	private int	parseOptionalScale() throws dbexcpException
	{
		int n =	0;

		// The scale defaults to 0. When a length list was opened, this step always closes it, with
		// or without a scale.
		if (lengthSpecified && parseOptionalTerm(505)) {
			n =	parsePositiveInteger();
			parseMandatoryTerm(526);
		}
		else if (lengthSpecified)
			parseMandatoryTerm(526);

		return n;
	}

	/////////////////////////////////////////////////////////////////////////////
	private int	parseOptionalSize(int defaultSize)
		throws dbexcpException {

		int	size = defaultSize;

		// The size is optional. Without an opening term 514 the default is returned and nothing is
		// consumed.
		if (parseOptionalTerm(514) == true) {		
			collxnVector cv = parseSizeWithUnit();
			size = ((Integer) cv.elementAt(0)).intValue();
			// Both zero and a unit overflow are reported with error 10011. Only the overflow case
			// adds the unit token text as a second argument.
			if (size < 1) {
				Object[] args =	{
					Integer.toString(size)
				};

				throw new dbexcpException(10011, args);
			}
			else if (((Boolean) cv.elementAt(1)).booleanValue())	{
				Object[] args =	{
					Integer.toString(size), 
					currentToken.getStringValue()
				};

				throw new dbexcpException(10011, args);
			}

			parseMandatoryTerm(526);
		}

		return size; 
	}

	/////////////////////////////////////////////////////////////////////////////
	// Returns the size and an overflow flag
	private collxnVector parseSizeWithUnit() throws dbexcpException {

		// The result is a two-element vector: index 0 is the Integer size and index 1 is the
		// Boolean overflow flag. Callers must read both.
		boolean	overFlow = false;

		// Zero is accepted here, and a unit suffix leaves it at zero. Callers that need at least 1
		// check for that themselves.
		int value =	parsePositiveInteger();

		// Each unit is capped where the product would reach 2^31, one past the int range. Exactly
		// 2048K, 2M or 1G maps to Integer.MAX_VALUE instead of wrapping. Above the cap the flag is
		// set and the value stays unscaled. For example, 4K gives 4096, and 3G sets the flag with
		// the value left at 3.
		if (parseOptionalCurrentToken()) {
			parseToken parseToken = parseCurrentToken();	

			if (parseToken.getStringValue().equals("K")) {
				if (value >	2097152)
					overFlow = true;
				else if	(value == 2097152)
					value =	Integer.MAX_VALUE;
					else
						value *= 1024;
			}
			else if (parseToken.getStringValue().equals("M")) {
				if (value >	2048)
					overFlow = true;
				else if	(value == 2048)
					value =	Integer.MAX_VALUE;
					else
						value *= 1024*1024;
			}
			else if (parseToken.getStringValue().equals("G")) {
				if (value >	2)
					overFlow = true;
				else if	(value == 2)
					value =	Integer.MAX_VALUE;
					else
						value *= 1024*1024*1024;
			}
		}

		collxnVector resultVector = new collxnVector();
		resultVector.addElement(new Integer(value));
		resultVector.addElement(new Boolean(overFlow));

		return resultVector;
	}

	private void setVectorRegistration(
		collxnVector vectors, collxnVector flags, 
		collxnVector entry, boolean newVal) {

		// Search for the entry; remove it when deregistering
		for (int i = 0; i < vectors.size(); i++) {
			if (vectors.elementAt(i) == entry) {
				if (!newVal) {
					vectors.removeElementAt(i);
					flags.removeElementAt(i);
				}
				return;
			}
		}

		if (newVal) {
			vectors.addElement(entry);
			flags.addElement(new Boolean(true));
		}
	}

	private void setVectorActive(
		collxnVector	vectors, 
		collxnVector 	flags, 
		collxnVector 	entry,
		boolean 		newVal) {

		// Search for the entry and set its active flag
		for (int i = 0; i < vectors.size(); i++) {
			if (vectors.elementAt(i) == entry) {
				Boolean val = (Boolean) flags.elementAt(i);
				flags.setElementAt(new Boolean(newVal), i);
			}
		}
	}

	private expInterface addToActiveVectors(
		expInterface 	exp, 
		collxnVector vectors, 
		collxnVector flags) {

		// With nothing registered, the expression is just passed through.
		if (vectors == null)
			return exp;

		// Add the obj to all active vectors
		for (int i = 0; i < vectors.size(); i++) {
			if (((Boolean) flags.elementAt(i)).booleanValue())
				((collxnVector) vectors.elementAt(i)).addElement(exp);
		}

		return exp;
	}

	// Checks if the next token is an identifier of type 701; unwinds otherwise
	private boolean parseOptionalCurrentToken() throws dbexcpException {
		// The token is consumed only if it is an identifier of type 701. Otherwise it is put back.
		if ( (parseNextToken().getIdentifierFlag()) &&
			(currentToken.getType() == 701) ) {
				return true;	
			}
		parseUnwind();
		return false;
	}
	
	////////////////////////////////////////////////////////////////////////////
   public abstract void parseCommand() throws dbexcpException;

}
