/*
 * Base class for statement parsers: a subclass supplies parseCommand, and parse stores the compile
 * context, runs it and then requires the end of the statement. Every helper reads tokens one at a
 * time through the compile context and keeps the last one in m_Token; optional forms step back
 * with parseUnwind when the token does not match, while mandatory forms throw dbexcpException. The
 * helpers build name, data type and table reference objects, and rebuild SQL text from tokens for
 * routines and triggers. Column and aggregate expressions can also be copied into
 * caller-registered vectors, each with an active flag.
 */
package com.taldevex.parse;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInterface;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defDataType;
import com.taldevex.def.defDatabaseName;
import com.taldevex.def.defISchemaObjectName;
import com.taldevex.def.defIndexName;
import com.taldevex.def.defParameter;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defSchemaName;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.def.defTableName;
import com.taldevex.def.defTrigger;
import com.taldevex.def.defUserName;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtNumber;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expPseudoColumn;
import com.taldevex.exp.expRoutine;
import com.taldevex.ref.refTable;
import com.taldevex.session.sessionManager;
import com.taldevex.sql.sqlDataTypeConstants;

public abstract class parsePrimitives implements parseConstants, parseInterface, dbexcpConstants
{

    /**
     * The context is stored before parseCommand because every helper reads tokens through it.
     * After the command, term PARSE_TYPE_ENDOFSTATEMENT is mandatory.
     */
    public final void parse(compileContext compileContext)
        throws dbexcpException
    {
        m_CompileContext = compileContext;
        parseCommand();
        parseMandatoryTerm(PARSE_TYPE_ENDOFSTATEMENT);
    }

    /**
     * Sets the context without parsing anything, so the token helpers can be used without going
     * through parse.
     */
    public void setCompileContext(compileContext compileContext)
    {
        m_CompileContext = compileContext;
    }

    /**
     * The two parallel lists are created by the first register call. Registering a vector already
     * present leaves a single entry, and a new entry starts active.
     */
    protected void registerColumnVector(collxnVector vector)
    {
        if(m_DispatchColColls == null)
        {
            m_DispatchColColls = new collxnVector();
            m_DispatchColCollsStatus = new collxnVector();
        }
        addVectorVector(m_DispatchColColls, m_DispatchColCollsStatus, vector, true);
    }

    /**
     * Removes the entry and its flag at the same index. The lists exist only after a register
     * call, so a vector must be registered before it is deregistered.
     */
    protected void deregisterColumnVector(collxnVector vector)
    {
        addVectorVector(m_DispatchColColls, m_DispatchColCollsStatus, vector, false);
    }

    /**
     * Same as registerColumnVector, but for the aggregate lists, which are filled by
     * addAggregateExpr.
     */
    protected void registerAggregateVector(collxnVector vector)
    {
        if(m_DispatchAggColls == null)
        {
            m_DispatchAggColls = new collxnVector();
            m_DispatchAggCollsStatus = new collxnVector();
        }
        addVectorVector(m_DispatchAggColls, m_DispatchAggCollsStatus, vector, true);
    }

    protected void deregisterAggregateVector(collxnVector vector)
    {
        addVectorVector(m_DispatchAggColls, m_DispatchAggCollsStatus, vector, false);
    }

    /**
     * Activation only flips the stored flag. An inactive vector keeps its entry and position and
     * simply receives no expressions until it is activated again.
     */
    protected void activateColumnVector(collxnVector vector)
    {
        activateVectorVector(m_DispatchColColls, m_DispatchColCollsStatus, vector, true);
    }

    protected void deactivateColumnVector(collxnVector vector)
    {
        activateVectorVector(m_DispatchColColls, m_DispatchColCollsStatus, vector, false);
    }

    protected void activateAggregateVector(collxnVector vector)
    {
        activateVectorVector(m_DispatchAggColls, m_DispatchAggCollsStatus, vector, true);
    }

    protected void deactivateAggregateVector(collxnVector vector)
    {
        activateVectorVector(m_DispatchAggColls, m_DispatchAggCollsStatus, vector, false);
    }

    /**
     * Sets the active flag of every entry identical to collection. The lists must already exist, so a
     * vector has to be registered before it is activated or deactivated.
     */
    private void activateVectorVector(collxnVector collections, collxnVector statuses, collxnVector collection, boolean active)
    {
        // Entries are matched by identity (!=), so a different vector with equal contents is not
        // affected.
        for(int i = 0; i < collections.size(); i++)
        {
            if(collections.elementAt(i) != collection)
                continue;
            Boolean boolean1 = (Boolean)statuses.elementAt(i);
            statuses.setElementAt(new Boolean(active), i);
        }

    }

    /**
     * With nothing registered the lists are null and the expression is returned untouched.
     * Otherwise it is appended to each vector whose flag at the same index is true. The same
     * object is returned so callers can wrap the call.
     */
    private expInterface addExprToAll(expInterface expInterface, collxnVector collections, collxnVector statuses)
    {
        if(collections == null)
            return expInterface;
        for(int i = 0; i < collections.size(); i++)
            if(((Boolean)statuses.elementAt(i)).booleanValue())
                ((collxnVector)collections.elementAt(i)).addElement(expInterface);

        return expInterface;
    }

    // statuses holds the active flag for the entry at the same index in collections
    private void addVectorVector(collxnVector collections, collxnVector statuses, collxnVector collection, boolean add)
    {
        // Identity search for collection. If it is found, a removal deletes both the vector and
        // its flag at index i so the two lists stay aligned, and an add does nothing.
        int i = 0;
        do
        {
            if(i >= collections.size())
                break;
            if(collections.elementAt(i) == collection)
            {
                if(!add)
                {
                    collections.removeElementAt(i);
                    statuses.removeElementAt(i);
                }
                return;
            }
            i++;
        } while(true);
        // Only reached when the vector was not found, so an add appends it with an active flag and
        // a removal of an unknown vector does nothing.
        if(add)
        {
            collections.addElement(collection);
            statuses.addElement(new Boolean(true));
        }
    }

    /**
     * Unlike addColumnExpression there is no master switch here, and m_AggsAllowed is not
     * consulted by this method.
     */
    protected expInterface addAggregateExpr(expInterface expInterface)
        throws dbexcpException
    {
        return addExprToAll(expInterface, m_DispatchAggColls, m_DispatchAggCollsStatus);
    }

    /**
     * The master switch gates column dispatch only. Per-vector flags are left as they are, so
     * turning it back on restores the earlier active set.
     */
    protected void activateAllColColls()
    {
        m_DispatchColMasterSwitch = true;
    }

    protected void deactivateAllColColls()
    {
        m_DispatchColMasterSwitch = false;
    }

    /**
     * The flag is only stored here and read back by checkAggregatesEnabled.
     */
    protected void enableAggregates(boolean flag)
    {
        m_AggsAllowed = flag;
    }

    protected boolean checkAggregatesEnabled()
    {
        return m_AggsAllowed;
    }

    protected void addColumnExpression(expInterface expInterface)
    {
        // The compile context always receives the expression, whatever the state of the switch or
        // of the registered vectors.
        m_CompileContext.addColumnExpression(expInterface);
        if(m_DispatchColMasterSwitch)
            addExprToAll(expInterface, m_DispatchColColls, m_DispatchColCollsStatus);
    }

    /**
     * Delegates to the compile context, which creates and returns the marker expression.
     */
    protected expInterface addMarker()
    {
        return m_CompileContext.addMarker();
    }

    /**
     * The reported position is that of the next, still unread token (parseGetCurrentPosition peeks
     * and unwinds), not that of m_Token.
     */
    protected void error(int i)
        throws dbexcpException
    {
        throw new dbexcpException(i, parseGetCurrentPosition() + "");
    }

    /**
     * The message arguments are the expected text (or "?" when s is null), then the text and the
     * position of the last token read.
     */
    protected void errorUnexpected(String s)
        throws dbexcpException
    {
        throw new dbexcpException(dbexcpException.dbexcpExpectedTerm, (new String[] {
            s == null ? "?" : s, m_Token.getStringValue(), m_Token.getPosition() + ""
        }));
    }

    protected compileContext getCompileContext()
    {
        return m_CompileContext;
    }

    /**
     * A failed name parse is not reported. The reader is rewound to the save point taken before
     * the attempt and null is returned, so a caller can try another form from the same position.
     */
    protected expInterface parseColumnExpression()
    {
        parseSavePoint parsesavepoint = parseGetSavePoint();
        defColumnName defcolumnname;
        try
        {
            defcolumnname = parseColumnName();
        }
        catch(Exception exception)
        {
            parseUnwind(parsesavepoint);
            return null;
        }
        // An asterisk name becomes an expPseudoColumn and any other name an expColumn. Both go
        // through addColumnExpression, so both reach the compile context and the active column
        // vectors.
        if(defcolumnname.getColumnName().getStringValue() == "*")
        {
            expPseudoColumn exppseudocolumn = new expPseudoColumn(defcolumnname);
            addColumnExpression(exppseudocolumn);
            return exppseudocolumn;
        } else
        {
            expColumn expcolumn = new expColumn(defcolumnname);
            addColumnExpression(expcolumn);
            return expcolumn;
        }
    }

    /**
     * Example: a single identifier is the column name. Identifier, PARSE_TYPE_PERIOD, identifier gives table
     * then column. Identifier, PARSE_TYPE_PERIOD, PARSE_TYPE_ASTERISK gives table and the "*" token.
     */
    protected defColumnName parseColumnName()
        throws dbexcpException
    {
        defColumnName defcolumnname = new defColumnName();
        parseToken parsetoken = parseIdentifier();
        if(parseOptionalTerm(PARSE_TYPE_PERIOD))
        {
            defcolumnname.addTableName(parsetoken);
            // After a period, an asterisk is not an identifier, so it is replaced by a synthetic
            // token holding only the "*" text.
            if(parseOptionalTerm(PARSE_TYPE_ASTERISK))
                defcolumnname.addColumnName(setAsteriskToken());
            else
                defcolumnname.addColumnName(parseIdentifier());
        } else
        {
            defcolumnname.addColumnName(parsetoken);
        }
        return defcolumnname;
    }

    /**
     * One token is always consumed, even when the result is false. The method reports only whether
     * that token was a literal.
     */
    protected boolean parseConstants()
        throws dbexcpException
    {
        if(parseNextToken().getLiteralFlag())
            return true;
        else
            return false;
    }

    /**
     * Only a PARSE_TYPE_IDENTIFIER token is taken. Anything else is unwound and null returned.
     */
    protected parseToken parseConstraintName()
        throws dbexcpException
    {
        // On success the token just read is returned, because parseNextToken also stores it in
        // m_Token.
        parseToken parsetoken = parseNextToken();
        if(parsetoken.getType() != PARSE_TYPE_IDENTIFIER)
        {
            parseUnwind();
            return null;
        } else
        {
            return m_Token;
        }
    }

    protected defDatabaseName parseDatabaseName()
        throws dbexcpException
    {
        defDatabaseName defdatabasename = new defDatabaseName();
        // Exactly one identifier is read. No qualifier is accepted.
        defdatabasename.addDatabaseName(parseIdentifier());
        return defdatabasename;
    }

    protected parseToken parseCurrentToken()
    {
        return m_Token;
    }

    protected defDataType parseDataType()
        throws dbexcpException
    {
        defDataType defdatatype = new defDataType();
        // Reset first so a length found while parsing an earlier type cannot make parseScale
        // expect a comma or a closing parenthesis.
        m_LengthFound = false;
        // The type keyword is consumed here. An unknown keyword reaches the default case, which
        // names that token in the error.
        switch(parseTerm())
        {
        case PARSE_TYPE_BINARY:
            // BINARY LARGE OBJECT defaults to length 1, while plain BINARY defaults to
            // PARSE_SIZE_255. Both give SQLBlob.
            if(parseOptionalTerm(PARSE_TYPE_LARGE))
            {
                parseMandatoryTerm(PARSE_TYPE_OBJECT);
                defdatatype.setType(sqlDataTypeConstants.SQLBlob);
                defdatatype.setLength(parseLOBLength(1));
            } else
            {
                defdatatype.setType(sqlDataTypeConstants.SQLBlob);
                defdatatype.setLength(parseLOBLength(PARSE_SIZE_255));
            }
            break;

        case PARSE_TYPE_BLOB:
            defdatatype.setType(sqlDataTypeConstants.SQLBlob);
            defdatatype.setLength(parseLOBLength(1));
            break;

        case PARSE_TYPE_BOOLEAN:
            defdatatype.setType(sqlDataTypeConstants.SQLBoolean);
            defdatatype.setLength(PARSE_MAXSIZE_BOOLEAN);
            break;

        case PARSE_TYPE_CHAR:
        case PARSE_TYPE_CHARACTER:
            // CHAR VARYING gives a varchar, CHAR LARGE OBJECT a clob, and plain CHAR a fixed
            // character type. All three may then take FOR BIT DATA.
            if(parseOptionalTerm(PARSE_TYPE_VARYING))
            {
                defdatatype.setType(sqlDataTypeConstants.SQLVarChar);
                defdatatype.setLength(parseLength(true, PARSE_DEFAULT_LENGTH));
            } else
            if(parseOptionalTerm(PARSE_TYPE_LARGE))
            {
                parseMandatoryTerm(PARSE_TYPE_OBJECT);
                defdatatype.setType(sqlDataTypeConstants.SQLClob);
                defdatatype.setLength(parseLOBLength(1));
            } else
            {
                defdatatype.setType(sqlDataTypeConstants.SQLCharacter);
                defdatatype.setLength(parseLength(true, PARSE_DEFAULT_LENGTH));
            }
            // A trailing PARSE_TYPE_FOR must be followed by PARSE_TYPE_BIT and then PARSE_TYPE_DATA. It switches the type to SQLBlob but
            // keeps the length already parsed.
            if(parseOptionalTerm(PARSE_TYPE_FOR))
            {
                parseMandatoryTerm(PARSE_TYPE_BIT);
                parseMandatoryTerm(PARSE_TYPE_DATA);
                defdatatype.setType(sqlDataTypeConstants.SQLBlob);
            }
            break;

        case PARSE_TYPE_CLOB:
            defdatatype.setType(sqlDataTypeConstants.SQLClob);
            defdatatype.setLength(parseLOBLength(1));
            break;

        case PARSE_TYPE_DATE:
            defdatatype.setType(sqlDataTypeConstants.SQLDate);
            defdatatype.setLength(parseLength(true, PARSE_MAXSIZE_DATE));
            break;

        case PARSE_TYPE_DEC:
        case PARSE_TYPE_DECIMAL:
        case PARSE_TYPE_NUMERIC:
        case PARSE_TYPE_NUMBER:
            defdatatype.setType(sqlDataTypeConstants.SQLDecimal);
            // The close is left open for parseScale. Example: DECIMAL(10,2) reads "(" and 10 here,
            // then parseScale reads ",", 2 and ")". A bare DECIMAL gives length 38 and scale 0.
            defdatatype.setLength(parseLength(false, 38));
            defdatatype.setScale(parseScale());
            // Example: NUMERIC(2,5) has scale 5 above length 2 and is rejected, with both numbers
            // in the message.
            if(defdatatype.getScale() > defdatatype.getLength())
            {
                Object aobj[] = {
                    Integer.toString(defdatatype.getScale()), Integer.toString(defdatatype.getLength())
                };
                throw new dbexcpException(dbexcpException.dbexcpScaleGPrecision, aobj);
            }
            break;

        case PARSE_TYPE_DOUBLE:
            // The PRECISION keyword is optional, so DOUBLE and DOUBLE PRECISION give the same type
            // and fixed sizes.
            parseOptionalTerm(PARSE_TYPE_PRECISION);
            defdatatype.setType(sqlDataTypeConstants.SQLDoublePrecision);
            defdatatype.setLength(PARSE_MAXSIZE_DOUBLEPRECISION);
            defdatatype.setScale(PARSE_DEFAULT_DOUBLE_SCALE);
            break;

        case PARSE_TYPE_FLOAT:
            defdatatype.setType(sqlDataTypeConstants.SQLFloat);
            // Without parentheses the default PARSE_MAXSIZE_FLOAT is used and passes the check.
            // Only an explicit larger length raises the error.
            int i = parseLength(true, PARSE_MAXSIZE_FLOAT);
            if(i > PARSE_MAXSIZE_FLOAT)
            {
                Object aobj1[] = {
                    new Integer(i), new Integer(PARSE_MAXSIZE_FLOAT)
                };
                throw new dbexcpException(dbexcpException.dbexcpFloatPrecisionGreaterSizeNotAllowed, aobj1);
            } else
            {
                defdatatype.setLength(i);
                defdatatype.setScale(PARSE_DEFAULT_FLOAT_SCALE);
                break;
            }

        case PARSE_TYPE_INT:
        case PARSE_TYPE_INTEGER:
            defdatatype.setType(sqlDataTypeConstants.SQLInteger);
            defdatatype.setLength(PARSE_MAXSIZE_INTEGER);
            defdatatype.setScale(PARSE_DEFAULT_INTEGER_SCALE);
            break;

        case PARSE_TYPE_REAL: 
            defdatatype.setType(sqlDataTypeConstants.SQLReal);
            defdatatype.setLength(PARSE_MAXSIZE_REAL);
            defdatatype.setScale(PARSE_DEFAULT_REAL_SCALE);
            break;

        case PARSE_TYPE_SMALLINT: 
        case PARSE_TYPE_TINYINT: 
            defdatatype.setType(sqlDataTypeConstants.SQLSmallInt);
            defdatatype.setLength(PARSE_MAXSIZE_SMALLINT);
            defdatatype.setScale(PARSE_DEFAULT_INTEGER_SCALE);
            break;

        case PARSE_TYPE_TIMESTAMP: 
            // The WITH TIME ZONE form uses a fixed length and reads no parenthesised length. The
            // plain form may take one.
            if(parseOptionalTerm(PARSE_TYPE_WITH))
            {
                parseMandatoryTerm(PARSE_TYPE_TIME);
                parseMandatoryTerm(PARSE_TYPE_ZONE);
                // No data type keeps a time zone (95 has none): the value is kept as a TIMESTAMP
                defdatatype.setType(sqlDataTypeConstants.SQLTimestamp);
                defdatatype.setLength(PARSE_MAXSIZE_TIMESTAMPWZONE);
            } else
            {
                defdatatype.setType(sqlDataTypeConstants.SQLTimestamp);
                defdatatype.setLength(parseLength(true, PARSE_MAXSIZE_TIMESTAMP));
            }
            break;

        case PARSE_TYPE_TIME: 
            if(parseOptionalTerm(PARSE_TYPE_WITH))
            {
                parseMandatoryTerm(PARSE_TYPE_TIME);
                parseMandatoryTerm(PARSE_TYPE_ZONE);
                // No data type keeps a time zone (94 has none): the value is kept as a TIME
                defdatatype.setType(sqlDataTypeConstants.SQLTime);
                defdatatype.setLength(PARSE_MAXSIZE_TIMEWZONE);
            } else
            {
                defdatatype.setType(sqlDataTypeConstants.SQLTime);
                defdatatype.setLength(parseLength(true, PARSE_MAXSIZE_TIME));
            }
            break;

        case PARSE_TYPE_LONG: 
            // LONG RAW gives a blob. LONG, with or without a following VARCHAR, gives a clob. Both
            // default to PARSE_SIZE_65535.
            if(parseOptionalTerm(PARSE_TYPE_RAW))
            {
                defdatatype.setType(sqlDataTypeConstants.SQLBlob);
                defdatatype.setLength(parseLOBLength(PARSE_SIZE_65535));
            } else
            {
                // The optional VARCHAR is consumed only so that it is not read as the next clause.
                // It changes nothing.
                if(parseOptionalTerm(PARSE_TYPE_VARCHAR)) { }
                defdatatype.setType(sqlDataTypeConstants.SQLClob);
                defdatatype.setLength(parseLOBLength(PARSE_SIZE_65535));
            }
            break;

        case PARSE_TYPE_LONGRAW: 
            defdatatype.setType(sqlDataTypeConstants.SQLBlob);
            defdatatype.setLength(parseLOBLength(PARSE_SIZE_65535));
            break;

        case PARSE_TYPE_RAW: 
            defdatatype.setType(sqlDataTypeConstants.SQLBlob);
            defdatatype.setLength(parseLOBLength(PARSE_SIZE_240));
            break;

        case PARSE_TYPE_TEXT: 
            defdatatype.setType(sqlDataTypeConstants.SQLClob);
            defdatatype.setLength(parseLOBLength(1024));
            break;

        case PARSE_TYPE_IMAGE: 
            defdatatype.setType(sqlDataTypeConstants.SQLBlob);
            defdatatype.setLength(parseLOBLength(1024));
            break;

        case PARSE_TYPE_VARBINARY: 
            defdatatype.setType(sqlDataTypeConstants.SQLBlob);
            defdatatype.setLength(parseLOBLength(PARSE_SIZE_255));
            break;

        // This type code maps to SQLBigInt with a fixed length of 20 and scale 0, and reads no
        // parenthesised size.
        case 409: 
            defdatatype.setType(sqlDataTypeConstants.SQLBigInt);
            defdatatype.setLength(20);
            defdatatype.setScale(0);
            break;

        case PARSE_TYPE_VARCHAR: 
        case PARSE_TYPE_VARCHAR2: 
            defdatatype.setType(sqlDataTypeConstants.SQLVarChar);
            defdatatype.setLength(parseLength(true, PARSE_DEFAULT_LENGTH));
            // As with CHAR, FOR BIT DATA switches the type to SQLBlob and keeps the length just
            // parsed.
            if(parseOptionalTerm(PARSE_TYPE_FOR))
            {
                parseMandatoryTerm(PARSE_TYPE_BIT);
                parseMandatoryTerm(PARSE_TYPE_DATA);
                defdatatype.setType(sqlDataTypeConstants.SQLBlob);
            }
            break;

        default:
            throw new dbexcpException(dbexcpException.dbexcpInvalidSQLDatatype, m_Token.getStringValue());
        }
        return defdatatype;
    }

    /**
     * Returns true only for PARSE_TYPE_CASCADE. Otherwise an optional PARSE_TYPE_RESTRICT is consumed and false returned, so
     * omitting both counts as false.
     */
    public boolean parseDropBehavior()
        throws dbexcpException
    {
        if(parseOptionalTerm(PARSE_TYPE_CASCADE))
            return true;
        parseOptionalTerm(PARSE_TYPE_RESTRICT);
        return false;
    }

    /**
     * No token is consumed. A literal NULL token is built whose data comes from
     * dtBase.generateDataForSQLDataType for the type code i.
     */
    protected parseToken parseGenerateDefaultNull(int i)
        throws dbexcpException
    {
        parseToken parsetoken = new parseToken();
        parsetoken.setType(PARSE_TYPE_NULL);
        parsetoken.setLiteralFlag(true);
        parsetoken.setStringValue("NULL");
        parsetoken.setData(dtBase.generateDataForSQLDataType(i));
        return parsetoken;
    }

    protected String parseGetConsumedString(int i)
        throws dbexcpException
    {
        // Returns the statement text from position i up to the start of the next unread token.
        return m_CompileContext.getConsumedString(i, parseGetCurrentPosition());
    }

    protected int parseGetCurrentPosition()
        throws dbexcpException
    {
        // Reads one token only to learn its position, then steps back, so the token position is
        // unchanged on return.
        parseNextToken();
        int i = m_Token.getPosition();
        parseUnwind();
        return i;
    }

    /**
     * Consumes one token and requires its identifier flag. Keywords that the tokenizer flags as
     * identifiers are accepted too.
     */
    protected parseToken parseIdentifier()
        throws dbexcpException
    {
        if(!parseNextToken().getIdentifierFlag())
            errorUnexpected("an identifier");
        return m_Token;
    }

    /**
     * Same as parseIdentifier(), but a failure raises error(i) with the caller's code instead of
     * an "expected" message.
     */
    protected parseToken parseIdentifier(int i)
        throws dbexcpException
    {
        if(!parseNextToken().getIdentifierFlag())
            error(i);
        return m_Token;
    }

    /**
     * At least two parts are required. "a PARSE_TYPE_PERIOD b" gives object a and index b. "a PARSE_TYPE_PERIOD b PARSE_TYPE_PERIOD c" gives
     * schema a, object b and index c.
     */
    protected defIndexName parseIndexName()
        throws dbexcpException
    {
        defIndexName defindexname = new defIndexName();
        parseToken firstPart = parseIdentifier();
        parseMandatoryTerm(PARSE_TYPE_PERIOD);
        parseToken secondPart = parseIdentifier();
        // In the two-part form no schema name is set on the result.
        if(parseOptionalTerm(PARSE_TYPE_PERIOD))
        {
            defindexname.setIndexName(parseIdentifier());
            defindexname.setObjectName(secondPart);
            defindexname.setSchemaName(firstPart);
        } else
        {
            defindexname.setIndexName(secondPart);
            defindexname.setObjectName(firstPart);
        }
        return defindexname;
    }

    protected int parsePageSize()
        throws dbexcpException
    {
        // Unlike parseLOBLength, no parentheses are read here. An optional K, M or G suffix
        // follows the number directly.
        collxnVector collxnvector = parseSize();
        if(((Boolean)collxnvector.elementAt(1)).booleanValue())
        {
            Object aobj[] = {
                ((Integer)collxnvector.elementAt(0)).toString(), m_Token.getStringValue()
            };
            // The message holds the unscaled number and the text of the last token read, which is
            // the suffix identifier.
            throw new dbexcpException(dbexcpException.dbexcpLobPageSizeTooLarge, aobj);
        } else
        {
            return ((Integer)collxnvector.elementAt(0)).intValue();
        }
    }

    protected parseSavePoint parseGetSavePoint()
    {
        return m_CompileContext.getParseSavePoint();
    }

    protected parseToken parseLocationPath()
        throws dbexcpException
    {
        // The result carries only a string value. Its type and flags are left at whatever
        // parseToken sets by default.
        parseToken parsetoken = new parseToken();
        String s = new String();
        // Token texts are joined with no separator. The terminating PARSE_TYPE_ENDOFSTATEMENT is consumed and not
        // included.
        for(; !parseOptionalTerm(PARSE_TYPE_ENDOFSTATEMENT); s = s + parseNextToken().getStringValue());
        parsetoken.setStringValue(s);
        return parsetoken;
    }

    /**
     * The opening term PARSE_TYPE_LEFTPAREN must already have been consumed. The depth counter rises on each
     * further PARSE_TYPE_LEFTPAREN and falls on each PARSE_TYPE_RIGHTPAREN. When it drops below zero, that PARSE_TYPE_RIGHTPAREN closes the constraint.
     */
    protected parseToken parseCheckConstraintText()
        throws dbexcpException
    {
        int i = 0;
        parseToken parsetoken = new parseToken();
        // The position of the first token of the constraint text is taken without consuming
        // anything.
        int j = parseGetCurrentPosition();
        // Example: for "a > (b + 1))" the depth goes 0, 1, 0, then -1 at the last ")", so the
        // captured text is "a > (b + 1)".
        do
            if(parseOptionalTerm(PARSE_TYPE_RIGHTPAREN))
            {
                if(--i < 0)
                {
                    // Put the closing PARSE_TYPE_RIGHTPAREN back before capturing, so the consumed text from j stops
                    // just before it. It is then read again as a mandatory term.
                    parseUnwind();
                    parsetoken.setStringValue(parseGetConsumedString(j));
                    parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
                    break;
                }
            } else
            if(parseOptionalTerm(PARSE_TYPE_LEFTPAREN))
                i++;
            else
                parseNextToken();
        while(true);
        return parsetoken;
    }

    protected void parseMandatoryTerm(int i)
        throws dbexcpException
    {
        // The token is consumed even when it does not match, and the error names the expected term
        // by its text.
        int j = parseTerm();
        if(i != j)
            errorUnexpected(parseTokenizer.getTermStringValue(i));
    }

    protected boolean parseOptionalTerm(int i)
        throws dbexcpException
    {
        // The token is consumed only on a match. On a mismatch it is put back, so a chain of
        // optional checks can test the same token.
        int j = parseTerm();
        if(i == j)
        {
            return true;
        } else
        {
            parseUnwind();
            return false;
        }
    }

    protected int parseOptionalPositiveInteger()
        throws dbexcpException
    {
        // Returns -1 and leaves the token unread when the next token is not a non-negative
        // whole-number literal.
        return parsePositiveInteger(-1);
    }

    /**
     * The argument chooses the failure mode: below 0 steps back and returns -1, 0 raises an
     * "expected a positive integer" error, and any other value raises error(i). Zero itself is
     * accepted as a result.
     */
    protected int parsePositiveInteger(int i)
        throws dbexcpException
    {
        parseToken parsetoken = parseNextToken();
        int j = 0;
        if(!parsetoken.getLiteralFlag() || !(parsetoken.getData() instanceof dtNumber))
        {
            if(i < 0)
            {
                parseUnwind();
                return -1;
            }
            if(i == 0)
                errorUnexpected("a positive integer");
            else
                error(i);
        }
        dtNumber dtnumber = (dtNumber)parsetoken.getData();
        // Example: literal 12 gives 12. Literal 1.5 has scale 1 and a negative literal fails the
        // sign test, so both take the failure path.
        if(dtnumber.getScale() != 0 || (j = dtnumber.intValue()) < 0)
        {
            if(i < 0)
            {
                parseUnwind();
                return -1;
            }
            if(i == 0)
                errorUnexpected("a positive integer");
            else
                error(i);
        }
        return j;
    }

    protected int parsePositiveInteger()
        throws dbexcpException
    {
        return parsePositiveInteger(0);
    }

    public defSchemaObjectName parseRoutineName()
        throws dbexcpException
    {
        defSchemaObjectName defschemaobjectname = new defSchemaObjectName();
        // The object name may be any token, not only an identifier.
        parseToken parsetoken = parseNextToken();
        // The condition holds only for literals. Whether or not the literal is a whole number, the
        // branch ends with the same literal token as the object name.
        if((parsetoken.getIdentifierFlag() || parsetoken.getLiteralFlag()) && parsetoken.getLiteralFlag())
        {
            parseUnwind();
            if(parseOptionalPositiveInteger() >= 0)
                parsetoken = m_Token;
            else
                parsetoken = parseNextToken();
        }
        defschemaobjectname.setObjectName(parsetoken);
        defschemaobjectname.getObjectName().getStringValue();
        if(parseOptionalTerm(PARSE_TYPE_PERIOD))
        {
            defschemaobjectname.setSchemaName(defschemaobjectname.getObjectName());
            defschemaobjectname.setObjectName(parseNextToken());
        } else
        {
            // Without a qualifier the schema is the current session's schema name, not the first
            // entry of the current path used by parseSchemaObjectName.
            parsetoken = new parseToken();
            parsetoken.setStringValue(sessionManager.getSessionManager().getCurrentSession().getSchemaName());
            defschemaobjectname.setSchemaName(parsetoken);
        }
        return defschemaobjectname;
    }

    /**
     * Data types are read between PARSE_TYPE_LEFTPAREN and PARSE_TYPE_RIGHTPAREN. Every PARSE_TYPE_COMMA is skipped, so consecutive separators are
     * accepted.
     */
    public collxnVector parseSQLArgumentsDataTypes(expRoutine exproutine)
        throws dbexcpException
    {
        // Each defParameter gets only its data type set. Example: "(INT, VARCHAR(10))" gives two
        // parameters.
        collxnVector parameters = new collxnVector();
        parseMandatoryTerm(PARSE_TYPE_LEFTPAREN);
        do
        {
            if(parseOptionalTerm(PARSE_TYPE_RIGHTPAREN))
                break;
            if(parseOptionalTerm(PARSE_TYPE_COMMA))
                continue;
            defParameter parameter = new defParameter();
            parameter.setParameterDataType(parseDataType());
            parameters.addElement(parameter);
        } while(true);
        return parameters;
    }

    protected parseToken parseSQLSavepointName()
        throws dbexcpException
    {
        // An identifier is returned as read. A literal is re-read as a non-negative whole number,
        // so any other literal raises an error.
        parseToken parsetoken = parseNextToken();
        if(!parsetoken.getIdentifierFlag() && !parsetoken.getLiteralFlag())
            errorUnexpected("an identifier");
        else
        if(parsetoken.getLiteralFlag())
        {
            parseUnwind();
            parsePositiveInteger();
            parsetoken = m_Token;
        }
        return parsetoken;
    }

    protected String parseLocaleCode()
        throws dbexcpException
    {
        // Either an identifier or a literal is accepted, and its text must be exactly two
        // characters long.
        parseToken parsetoken = parseNextToken();
        if(!parsetoken.getIdentifierFlag() && !parsetoken.getLiteralFlag())
            errorUnexpected("an identifier");
        else
        if(parsetoken.getStringValue().length() != 2)
            error(-1);
        return parsetoken.getStringValue();
    }

    protected void parseSkipToken()
        throws dbexcpException
    {
        // Consumes one token without looking at it.
        parseNextToken();
    }

    protected parseToken parseNextToken()
        throws dbexcpException
    {
        // Every helper reads through here, which keeps m_Token equal to the last token consumed.
        m_Token = m_CompileContext.parseNextToken();
        return m_Token;
    }

    public void parseSchemaObjectName(defISchemaObjectName defischemaobjectname)
        throws dbexcpException
    {
        // Example: "s.t" gives schema s and object t. With a single name, the schema is the first
        // entry of the session's current path.
        defischemaobjectname.setObjectName(parseIdentifier());
        String s = defischemaobjectname.getObjectName().getStringValue();
        if(parseOptionalTerm(PARSE_TYPE_PERIOD))
        {
            defischemaobjectname.setSchemaName(defischemaobjectname.getObjectName());
            defischemaobjectname.setObjectName(parseIdentifier());
        } else
        if(s.length() <= 4 || !s.substring(0, 3).equals("SYS"))
        {
            parseToken parsetoken = new parseToken();
            parsetoken.setStringValue((String)sessionManager.getSessionManager().getCurrentSession().getCurrentPath().elementAt(0));
            defischemaobjectname.setSchemaName(parsetoken);
        }
    }

    public defSchemaObjectName parseSchemaObjectName()
        throws dbexcpException
    {
        // A fresh defSchemaObjectName is filled through the interface version above.
        defSchemaObjectName defschemaobjectname = new defSchemaObjectName();
        parseSchemaObjectName(((defISchemaObjectName) (defschemaobjectname)));
        return defschemaobjectname;
    }

    /**
     * "db PARSE_TYPE_PERIOD schema" sets both names. A single identifier takes the database name from the
     * current session.
     */
    protected defSchemaName parseSchemaName()
        throws dbexcpException
    {
        defSchemaName defschemaname = new defSchemaName();
        parseToken firstPart = parseIdentifier();
        if(parseOptionalTerm(PARSE_TYPE_PERIOD))
        {
            defschemaname.setDatabaseName(firstPart);
            defschemaname.setSchemaName(parseIdentifier());
        } else
        {
            parseToken sessionDatabase = new parseToken();
            sessionDatabase.setStringValue(sessionManager.getSessionManager().getCurrentSession().getDatabaseName());
            defschemaname.setDatabaseName(sessionDatabase);
            defschemaname.setSchemaName(firstPart);
        }
        return defschemaname;
    }

    protected collxnVector parseSchemaPath()
        throws dbexcpException
    {
        // Example: "a, db.b" gives two schema names, the first with the session database and the
        // second with database db. Commas are skipped, so repeated commas are accepted.
        collxnVector collxnvector = new collxnVector();
        defSchemaName defschemaname = null;
        do
        {
            if(parseOptionalTerm(PARSE_TYPE_ENDOFSTATEMENT) || parseOptionalTerm(PARSE_TYPE_AUTHORIZATION) || parseOptionalTerm(PARSE_TYPE_COUNTRY))
                break;
            if(parseOptionalTerm(PARSE_TYPE_COMMA))
                continue;
            defschemaname = parseSchemaName();
            collxnvector.addElement(defschemaname);
        } while(true);
        // Whichever stop term matched was consumed by parseOptionalTerm, so it is put back for the
        // caller to read.
        parseUnwind();
        return collxnvector;
    }

    /**
     * Rebuilds text from tokens. PARSE_TYPE_STRING tokens are wrapped in single quotes, their own quotes
     * doubled. A PARSE_TYPE_PERIOD joins the next token with "." and no space. Any other token gets a leading
     * space. Example: a, PARSE_TYPE_PERIOD, b gives " a.b". The terminator is left unread.
     */
    protected String parseSQLStatementText()
        throws dbexcpException
    {
        // Example: tokens x, =, 'it''s' give " x ='it''s'": words get a leading space, a string
        // gets no space before its opening quote, and its quotes are doubled again.
        String s = new String();
        do
        {
            if(parseOptionalTerm(PARSE_TYPE_SEMICOLON) || parseOptionalTerm(PARSE_TYPE_END) || parseOptionalTerm(PARSE_TYPE_ENDOFSTATEMENT))
                break;
            if(parseOptionalTerm(PARSE_TYPE_PERIOD))
            {
                s = s + "." + parseNextToken().getStringValue();
                continue;
            }
            parseToken parsetoken = parseNextToken();
            if(parsetoken.getType() == PARSE_TYPE_STRING)
                s = s + "'" + parsetoken.getStringValue().replace("'", "''") + "'";
            else
            if(parsetoken.getData() instanceof com.taldevex.dt.dtDateTime)
                s = s + " " + parseTokenizer.getTermStringValue(parsetoken.getType()) + " '" + parsetoken.getStringValue() + "'";
            else
                s = s + " " + parsetoken.getStringValue();
        } while(true);
        // The terminator matched above was consumed and is put back, leaving it for the caller.
        parseUnwind();
        return s;
    }

    protected String parseSQLStatementRoutineText(defRoutine defroutine)
        throws dbexcpException
    {
        // Builds the same text as parseSQLStatementText. The defroutine argument is not read here.
        String s = new String("");
        do
        {
            if(parseOptionalTerm(PARSE_TYPE_SEMICOLON) || parseOptionalTerm(PARSE_TYPE_END) || parseOptionalTerm(PARSE_TYPE_ENDOFSTATEMENT))
                break;
            if(parseOptionalTerm(PARSE_TYPE_PERIOD))
            {
                s = s + "." + parseNextToken().getStringValue();
                continue;
            }
            parseToken parsetoken = parseNextToken();
            if(parsetoken.getType() == PARSE_TYPE_STRING)
                s = s + "'" + parsetoken.getStringValue().replace("'", "''") + "'";
            else
            // a DATE, TIME or TIMESTAMP literal is one token holding its value, written back with its keyword
            if(parsetoken.getData() instanceof com.taldevex.dt.dtDateTime)
                s = s + " " + parseTokenizer.getTermStringValue(parsetoken.getType()) + " '" + parsetoken.getStringValue() + "'";
            else
                s = s + " " + parsetoken.getStringValue();
        } while(true);
        parseUnwind();
        return s;
    }

    /**
     * Any token matching an old or new table or row alias, ignoring case, is replaced by the
     * trigger's table name, whether or not it follows PARSE_TYPE_PERIOD. equalsIgnoreCase returns false for
     * null, so an unset alias never matches. Only a SET (PARSE_TYPE_SET) replaces the row aliases, those of
     * its target columns; its sources and any other statement keep them, and they are given the
     * row's old and new values when it fires.
     */
    protected String parseSQLStatementTriggerText(defTrigger deftrigger)
        throws dbexcpException
    {
        String text = new String("");
        String oldTableAlias = deftrigger.getOldTableValue();
        String newTableAlias = deftrigger.getNewTableValue();
        // Peeks at the first token to decide whether the statement is a SET, then puts it back so
        // the loop copies it into the text.
        boolean isSet = parseOptionalTerm(PARSE_TYPE_SET);
        if(isSet)
            parseUnwind();
        String oldRowAlias = isSet ? deftrigger.getOldRowValue() : null;
        String newRowAlias = isSet ? deftrigger.getNewRowValue() : null;
        String word = null;
        // Counts parentheses so that an "=" or "," inside an expression or call does not switch
        // the row aliases.
        int parenDepth = 0;
        do
        {
            if(parseOptionalTerm(PARSE_TYPE_SEMICOLON) || parseOptionalTerm(PARSE_TYPE_END) || parseOptionalTerm(PARSE_TYPE_ENDOFSTATEMENT))
                break;
            if(parseOptionalTerm(PARSE_TYPE_PERIOD))
            {
                word = parseNextToken().getStringValue();
                if(word.equalsIgnoreCase(oldTableAlias) || word.equalsIgnoreCase(newTableAlias) || word.equalsIgnoreCase(oldRowAlias) || word.equalsIgnoreCase(newRowAlias))
                    text = text + "." + deftrigger.getTableName().getStringValue();
                else
                    text = text + "." + word;
                continue;
            }
            parseToken parsetoken = parseNextToken();
            word = parsetoken.getStringValue();
            // outside parentheses, a SET's "=" starts a source and its "," the next target
            parenDepth += parsetoken.getType() == PARSE_TYPE_LEFTPAREN ? 1 : parsetoken.getType() == PARSE_TYPE_RIGHTPAREN ? -1 : 0;
            if(isSet && parenDepth == 0 && (parsetoken.getType() == PARSE_TYPE_EQUAL || parsetoken.getType() == PARSE_TYPE_COMMA))
            {
                // Example with new row alias n and table T: "SET n.a = n.b, n.c = 1" gives " SET
                // T.a = n.b , T.c = 1", since "=" clears the row aliases for the source and ","
                // restores them for the next target.
                oldRowAlias = parsetoken.getType() == PARSE_TYPE_COMMA ? deftrigger.getOldRowValue() : null;
                newRowAlias = parsetoken.getType() == PARSE_TYPE_COMMA ? deftrigger.getNewRowValue() : null;
            }
            if(parsetoken.getType() == PARSE_TYPE_STRING)
                text = text + "'" + parsetoken.getStringValue().replace("'", "''") + "'";
            else
            if(parsetoken.getData() instanceof com.taldevex.dt.dtDateTime)
                text = text + " " + parseTokenizer.getTermStringValue(parsetoken.getType()) + " '" + parsetoken.getStringValue() + "'";
            else
            if(word.equalsIgnoreCase(oldTableAlias) || word.equalsIgnoreCase(newTableAlias) || word.equalsIgnoreCase(oldRowAlias) || word.equalsIgnoreCase(newRowAlias))
                text = text + " " + deftrigger.getTableName().getStringValue();
            else
                text = text + " " + word;
        } while(true);
        parseUnwind();
        return text;
    }

    /**
     * The correlation name comes from PARSE_TYPE_AS plus an identifier, a bare PARSE_TYPE_IDENTIFIER identifier, or a PARSE_TYPE_OBJECT
     * token. Otherwise it defaults to the table name itself.
     */
    protected defTableName parseTableName()
        throws dbexcpException
    {
        defTableName deftablename = new defTableName();
        parseSchemaObjectName(((defISchemaObjectName) (deftablename)));
        if(parseOptionalTerm(PARSE_TYPE_AS))
        {
            // With AS, an identifier is mandatory after it.
            deftablename.setCorName(parseIdentifier());
        } else
        {
            parseGetSavePoint();
            if(parseOptionalIdentifier())
                deftablename.setCorName(parseCurrentToken());
            else
            if(parseOptionalTerm(PARSE_TYPE_OBJECT))
            {
                // parseOptionalTerm consumed the PARSE_TYPE_OBJECT. Unwinding and re-reading makes that same
                // token the correlation name.
                parseUnwind();
                // The correlation name is the same keyword token that parseOptionalTerm matched,
                // re-read after stepping back.
                deftablename.setCorName(parseNextToken());
            } else
            {
                deftablename.setCorName(deftablename.getTableName());
            }
        }
        return deftablename;
    }

    protected String parseLanguageCode()
        throws dbexcpException
    {
        parseToken parsetoken = parseNextToken();
        // "DEFAULT" in any case gives null. Any other single token is returned lowercased, so "EN"
        // gives "en". The length is not checked.
        if(parsetoken.getStringValue().equalsIgnoreCase("DEFAULT"))
            return null;
        else
            return parsetoken.getStringValue().toLowerCase();
    }

    protected String parseCountryCode()
        throws dbexcpException
    {
        parseToken parsetoken = parseNextToken();
        // Same rule as parseLanguageCode: "DEFAULT" gives null, and anything else is lowercased.
        if(parsetoken.getStringValue().equalsIgnoreCase("DEFAULT"))
            return null;
        else
            return parsetoken.getStringValue().toLowerCase();
    }

    protected refTable parseTableReference()
        throws dbexcpException
    {
        // The parsed table name is wrapped and recorded in the compile context before it is
        // returned.
        refTable reftable = new refTable(parseTableName());
        m_CompileContext.addTableReference(reftable);
        return reftable;
    }

    protected int parseTerm()
        throws dbexcpException
    {
        // Consumes one token and returns only its type.
        return parseNextToken().getType();
    }

    protected int parseTerm(int i)
        throws dbexcpException
    {
        // A token type of 0 raises error(i). Any other type is returned, and the token stays
        // consumed.
        int j = parseTerm();
        if(j == 0)
            error(i);
        return j;
    }

    protected void parseTerm(int i, int j)
        throws dbexcpException
    {
        // Requires term i and raises error(j) on any other term.
        int k = parseTerm();
        if(i != k)
            error(j);
    }

    protected void parseUnwind()
    {
        // Steps back one token, the one most recently consumed.
        parseUnwind(1);
    }

    protected void parseUnwind(int i)
    {
        m_CompileContext.parseUnwind(i);
    }

    protected void parseUnwind(parseSavePoint parsesavepoint)
    {
        // Rewinds to a position taken earlier by parseGetSavePoint, however many tokens have been
        // read since.
        m_CompileContext.parseUnwind(parsesavepoint);
    }

    protected defUserName parseUserName()
        throws dbexcpException
    {
        defUserName defusername = new defUserName();
        // Exactly one identifier is read. No qualifier is accepted.
        defusername.addUserName(parseIdentifier());
        return defusername;
    }

    protected parseToken parseUserPassword()
        throws dbexcpException
    {
        // Any single token is accepted as the password.
        return parseNextToken();
    }

    protected void setCommand(commandInterface commandinterface)
    {
        // The command object is kept by the compile context, not by the parser, so getCommand
        // reads it back from there.
        m_CompileContext.setCommand(commandinterface);
    }

    protected commandInterface getCommand()
    {
        return m_CompileContext.getCommand();
    }

    protected parsePrimitives getQexpParser()
    {
        // The reference is only stored and returned here.
        return m_QexpParser;
    }

    public void setQexpParser(parsePrimitives parseprimitives)
    {
        m_QexpParser = parseprimitives;
    }

    protected parseToken setAsteriskToken()
    {
        // The token carries only the "*" text. No type or flags are set on it.
        parseToken parsetoken = new parseToken();
        parsetoken.setStringValue("*");
        return parsetoken;
    }

    /**
     * When readClose is true the closing PARSE_TYPE_RIGHTPAREN is read here. When false it is left open for parseScale.
     * m_LengthFound records whether an explicit length was given, so parseScale reads a scale and
     * the close only in that case.
     */
    private int parseLength(boolean readClose, int defaultLength)
        throws dbexcpException
    {
        // Example: VARCHAR(20) reads "(", 20 and ")" and gives 20. Plain VARCHAR reads nothing and
        // returns the default.
        int parsedLength = defaultLength;
        if(parseOptionalTerm(PARSE_TYPE_LEFTPAREN))
        {
            m_LengthFound = true;
            parsedLength = parsePositiveInteger();
            // parsePositiveInteger accepts 0, so this check is what rejects a zero length.
            if(parsedLength < 1)
            {
                Object aobj[] = {
                    Integer.toString(parsedLength)
                };
                throw new dbexcpException(dbexcpException.dbexcpSizeTooSmall, aobj);
            }
            if(readClose)
                parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
        }
        return parsedLength;
    }

    private int parseScale()
        throws dbexcpException
    {
        int scale = 0;
        // Example: after "(10", ",2)" gives scale 2 and ")" gives scale 0. If no length was given,
        // nothing is read and the scale is 0.
        if(m_LengthFound && parseOptionalTerm(PARSE_TYPE_COMMA))
        {
            scale = parsePositiveInteger();
            parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
        } else
        if(m_LengthFound)
            parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
        return scale;
    }

    /**
     * Any suffix overflow reported by parseSize is rejected with the same code as a length below
     * 1. Without parentheses defaultLength is returned unchanged.
     */
    private int parseLOBLength(int defaultLength)
        throws dbexcpException
    {
        // Example: BLOB(2K) gives 2 times PARSE_SIZE_KILOBYTE, BLOB(100) gives 100, and plain BLOB
        // gives the default.
        int parsedLength = defaultLength;
        if(parseOptionalTerm(PARSE_TYPE_LEFTPAREN))
        {
            collxnVector sizeAndOverflow = parseSize();
            parsedLength = ((Integer)sizeAndOverflow.elementAt(0)).intValue();
            if(parsedLength < 1)
            {
                Object aobj[] = {
                    Integer.toString(parsedLength)
                };
                throw new dbexcpException(dbexcpException.dbexcpLOBSizeTooLarge, aobj);
            }
            if(((Boolean)sizeAndOverflow.elementAt(1)).booleanValue())
            {
                Object aobj1[] = {
                    Integer.toString(parsedLength), m_Token.getStringValue()
                };
                throw new dbexcpException(dbexcpException.dbexcpLOBSizeTooLarge, aobj1);
            }
            parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
        }
        return parsedLength;
    }

    /**
     * Both the identifier flag and type PARSE_TYPE_IDENTIFIER are required. Otherwise the token is unwound.
     */
    private boolean parseOptionalIdentifier()
        throws dbexcpException
    {
        if(parseNextToken().getIdentifierFlag() && m_Token.getType() == PARSE_TYPE_IDENTIFIER)
        {
            return true;
        } else
        {
            parseUnwind();
            return false;
        }
    }

    // Returns the size scaled by an optional K/M/G suffix and whether it exceeded the suffix limit
    private collxnVector parseSize()
        throws dbexcpException
    {
        // The number is read with no parentheses and must be a whole number of zero or more.
        int size = parsePositiveInteger();
        boolean overflow = false;
        // Any identifier is consumed as the suffix. One that is not K, M or G leaves size
        // unchanged.
        if(parseOptionalIdentifier())
        {
            parseToken parsetoken = parseCurrentToken();
            if(parsetoken.getStringValue().equals("K"))
            {
                if(size > PARSE_MAXMULT_KILOBYTE)
                    overflow = true;
                else
                    size *= PARSE_SIZE_KILOBYTE;
            } else
            if(parsetoken.getStringValue().equals("M"))
            {
                if(size > PARSE_MAXMULT_MEGABYTE)
                    overflow = true;
                else
                    size *= PARSE_SIZE_MEGABYTE;
            } else
            if(parsetoken.getStringValue().equals("G"))
                if(size > PARSE_MAXMULT_GIGABYTE)
                    overflow = true;
                else
                    size = 0x7fffffff;
        }
        // Element 0 is the Integer size and element 1 the Boolean overflow flag, the order
        // parsePageSize and parseLOBLength read them in.
        collxnVector result = new collxnVector();
        result.addElement(new Integer(size));
        result.addElement(new Boolean(overflow));
        return result;
    }

    public abstract void parseCommand()
        throws dbexcpException;

    /**
     * Set by parse or setCompileContext. Every token read, unwind and save point goes through it.
     */
    private compileContext m_CompileContext;
    /**
     * The last token consumed by parseNextToken. Several helpers return it or use its text in
     * error messages.
     */
    private parseToken m_Token;
    /**
     * Set by parseLength when an explicit "(" length was read, and read by parseScale to decide
     * whether a scale and ")" follow.
     */
    private boolean m_LengthFound;
    /**
     * Registered column vectors, created on first registration. The status list at the same index
     * holds each one's active flag.
     */
    private collxnVector m_DispatchColColls;
    private collxnVector m_DispatchAggColls;
    private collxnVector m_DispatchColCollsStatus;
    private collxnVector m_DispatchAggCollsStatus;
    /**
     * Starts true, so column expressions reach the active registered vectors until
     * deactivateAllColColls is called.
     */
    private boolean m_DispatchColMasterSwitch = true;
    private boolean m_AggsAllowed;
    private parsePrimitives m_QexpParser;
}
