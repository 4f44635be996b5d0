package com.taldevex.parse;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.compile.ParseContext;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDescriptor;
import com.taldevex.def.ColumnSpec;
import com.taldevex.def.ColumnTarget;
import com.taldevex.def.Descriptor;
import com.taldevex.def.NamePair;
import com.taldevex.def.NamedRef;
import com.taldevex.def.OwnedName;
import com.taldevex.def.QualifiedName;
import com.taldevex.def.QuotedText;
import com.taldevex.def.ReferencePair;
import com.taldevex.def.ResolutionScope;
import com.taldevex.def.TableAlias;
import com.taldevex.def.TableDef;
import com.taldevex.def.TableItem;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.Expression;
import com.taldevex.exp.ParameterSlot;
import com.taldevex.exp.QueryExpression;
import com.taldevex.exp.SimpleExpression;
import com.taldevex.ref.RowHandle;
import com.taldevex.session.sessionManager;

// base class shared by all parsers
public abstract class parsePrimitives
    implements
      parseConstants,
      parseInterface,
      dbexcpConstants {

    private ParseContext state = null;

    private parseToken currentToken = null;

    // flag used by parseDataType to check if data type parameter
    // was specified for a column (e.g. differentiate between
    // VARCHAR and VARCHAR(50)). Usage = "if (sizeGiven) {...}"
    private boolean sizeGiven = false;

    private collxnVector primaryList = null;

    private collxnVector secondaryList = null;

    private collxnVector primaryFlags = null;

    private collxnVector secondaryFlags = null;

    private boolean recording = true;

    private boolean lenient = false;

    private parsePrimitives parent;
    
    /**
     * parses the given command, and also ensures that at the end
     * of the command, the token is the EOT token.
     */
    public final void parse(ParseContext newState) throws dbexcpException {
        state = newState;
        parseCommand();
        // 508 is taken to mark the end of text; anything left after the command is an error.
        expect(508);
    }
    
    public void setState (ParseContext newState) {
        state = newState;
    }
    
    public ParseContext getState() {
        return state;
    }
    
    /**
     * Adds a "primary" expression list that is filled by all new
     * expressions recorded between this call and a matching call
     * to removePrimary.
     */
    protected void addPrimary(collxnVector list) {
        if (primaryList == null) {
            primaryList = new collxnVector();
            primaryFlags = new collxnVector();
        }
        updateList(primaryList, primaryFlags, list, true);
    }
    
    /**
     * Remove a primary expression list that has been previously
     * added with a call to addPrimary.
     */
    protected void removePrimary(collxnVector list) {
        updateList(primaryList, primaryFlags, list, false);
    }
    
    /**
     * Adds a "secondary" expression list. Secondary lists are
     * only filled through applySecondary.
     */
    protected void addSecondary(collxnVector list) {
        if (secondaryList == null) {
            secondaryList = new collxnVector();
            secondaryFlags = new collxnVector();
        }
        updateList(secondaryList, secondaryFlags, list, true);
    }
    
    /**
     * Remove a secondary expression list previously added with
     * a call to addSecondary.
     */
    protected void removeSecondary(collxnVector list) {
        updateList(secondaryList, secondaryFlags, list, false);
    }
    
    /**
     * Enable a primary expression list previously added with
     * a call to addPrimary.
     */
    protected void enablePrimary(collxnVector list) {
        setFlag(primaryList, primaryFlags, list, true);
    }
    

    protected void disablePrimary(collxnVector list) {
        setFlag(primaryList, primaryFlags, list, false);
    }
    
    /**
     * Enable a secondary expression list previously added with
     * a call to addSecondary.
     */
    protected void enableSecondary(collxnVector list) {
        setFlag(secondaryList, secondaryFlags, list, true);
    }
    
    /**
     * Disable secondary expression list.
     */
    protected void disableSecondary(collxnVector list) {
        setFlag(secondaryList, secondaryFlags, list, false);
    }
    
    /**
     * Apply an Expression to all enabled secondary lists.
     */
    protected Expression applySecondary(Expression e) throws dbexcpException {
        return appendToFlagged(e, secondaryList, secondaryFlags);
    }
    
    /**
     * Enable adding recorded expressions to the enabled primary lists.
     */
    protected void enableRecording() {
        recording = true;
    }
    
    protected void disableRecording() {
        recording = false;
    }
    
    /**
     * Indicate whether the parser should be "lenient" in parsing.
     */
    protected void setLenient(boolean value) {
        lenient = value;
    }
    
    /**
     * Determine if the parser should be "lenient" in parsing.
     */
    protected boolean isLenient() {
        return lenient;
    }
    
    /**
     * Add a new expression into the state and, while recording is
     * enabled, to all enabled primary lists.
     */
    protected void recordExpression(Expression expr) {
        // The expression always goes into the state; the primary lists receive it only while
        // recording is on.
        state.addExpression(expr);
        if (recording) {
            appendToFlagged(expr, primaryList, primaryFlags);
        }
    }
    
    protected Expression getResult() {
        return state.createExpression();
    }
    
    // report an error with the given code at the position of the next token
    protected void errorAt(int errorcode) throws dbexcpException {
        // Reporting the error reads the next token's position without consuming it.
        throw new dbexcpException(errorcode, "" + getPositionAndAdvance());
    }
    
    // a fairly common error is that we've parsed through an entire expression
    // and the token we got was not the type we expected
    protected void failExpected(String expectedType) throws dbexcpException {
        // The message takes the expected kind ("?" when none is given), the text of the last token
        // read and that token's position, so it must run right after the token that failed.
        String params[] = {
            (expectedType == null ? "?" : expectedType),
                currentToken.getStringValue(), "" + currentToken.getPosition()};

        throw new dbexcpException(10006, params);
    }
    
    // parse an entry in a select list.  this will be an identifier that
    // may or may not be qualified, or a "*"; we will wind up creating either
    // a ColumnExpression or a SimpleExpression depending on which variant we
    // encounter.  Returns null if no name could be parsed.
    protected Expression parseSelectItem() {
        Expression target = null;
        parseSavePoint oldPoint = savePoint();
        QualifiedName name;
        
        try {
            name = parseQualifiedName();
        } catch (Exception e) {
            // If no name can be parsed, the stream is restored to where it was before the attempt.
            restoreSavePoint(oldPoint);
            return null;
        }
        
        // CREATE THE EXPRESSION
        // ---------------------
        if (name.getName().getStringValue() != "*") {
            target = new ColumnExpression(name);
        } else {
            target = new SimpleExpression(name);
        }
        
        recordExpression(target);
        return target;
    }
    
    protected QualifiedName parseQualifiedName() throws dbexcpException {
        QualifiedName rc = new QualifiedName();
        
        // grab the first identifier
        parseToken lastIdent = expectIdentifier();
        
        // we have heard one dot so far, so the first identifier is a qualifier
        if (accept(520)) {
            rc.setQualifier(lastIdent);
            
            if (accept(502)) {
                rc.setName(starToken());
            } else {
                lastIdent = expectIdentifier();
                rc.setName(lastIdent);
                
                // we have heard two dots so far, so parse one more ident
                if (accept(520)) {
                    if (accept(502)) {
                        rc.setName(starToken());
                    } else {
                        rc.setName(expectIdentifier());
                    }
                    
                    // SHIFT DOWN THE NEXT PART
                    // ------------------------
                    rc.setQualifier(lastIdent);
                }
            }
        } else {
            rc.setName(lastIdent);
        }
        
        return rc;
    }
    
    // returns TRUE if the next token is a literal
    protected boolean isLiteralNext() throws dbexcpException {
        if (nextToken().getLiteralFlag()) {
            return true;
        }
        
        return false;
    }
    
    protected NamedRef parseNamedRef() throws dbexcpException {
        NamedRef rc = new NamedRef();
        rc.setName(expectIdentifier());
        return rc;
    }
    
    protected parseToken getCurrentToken() {
        return currentToken;
    }
    
    // parse a data type with its optional size, precision and scale
      protected TypeDescriptor2 parseDataType() throws dbexcpException {
          TypeDescriptor2 tdesc = new TypeDescriptor2();
          
          // CHECK FOR THIS TYPE
          // -------------------
          sizeGiven = false;
          
          switch (getCurrentType()) {
              case 18:
              {
                  if (accept(110)) {
                      expect(129);
                      tdesc.setType(30);
                      // The count takes an optional K, M or G unit and defaults to the largest int
                      // when no paren follows.
                      tdesc.parseDefaultValue(parseParenCount(Integer.MAX_VALUE));
                      break;
                  }
                  tdesc.setType(121);
                  tdesc.parseDefaultValue(parseParenCount(1));
                  break;
              }

              case 19:
              {
                  tdesc.setType(30);
                  tdesc.parseDefaultValue(parseParenCount(Integer.MAX_VALUE));
                  break;
              }

              case 20:
              {
                  tdesc.setType(16);
                  tdesc.parseDefaultValue(1);
                  break;
              }

              case 27:
              case 28:
              {
                  if (accept(212)) {
                      tdesc.setType(12);
                      tdesc.parseDefaultValue(parseParenSize(true, 1));
                  } else if (accept(110)) {
                      expect(129);
                      tdesc.setType(40);
                      tdesc.parseDefaultValue(parseParenCount(Integer.MAX_VALUE));
                  } else {
                      tdesc.setType(1);
                      tdesc.parseDefaultValue(parseParenSize(true, 1));
                  }

                  // TRY TO MATCH OPTIONAL VALUE
                  // ---------------------------
                  if (accept(82)) {
                      expect(251);
                      expect(241);
                      tdesc.setType(121);
                      tdesc.parseDefaultValue(1);
                  }
                  break;
              }
        
              case 32:
              {
                  tdesc.setType(40);
                  tdesc.parseDefaultValue(parseParenCount(Integer.MAX_VALUE));
                  break;
              }
              
              case 51:
              {
                  tdesc.setType(91);
                  tdesc.parseDefaultValue(parseParenSize(true, 10));
                  break;
              }

              case 53:
              case 54:
              case 128:
              case 604:
              {
                  // Size defaults to 38 and its paren stays open so that a scale can follow, as in
                  // DECIMAL(10,2).
                  tdesc.setType(3);
                  tdesc.parseDefaultValue(parseParenSize(false, 38));
                  tdesc.setScale(parseOptionalPrecision());
                  
                  // ensure that the scale does not exceed the precision
                  if (tdesc.parseIdentitySpec() > tdesc.parseColumnList()) {
                      throw new dbexcpException(10027, new Object[]{
                          Integer.toString(tdesc.parseIdentitySpec()),
                              Integer.toString(tdesc.parseColumnList())});
                  }
                  break;
              }

              case 64:
              {
                  accept(145);
                  tdesc.setType(8);
                  tdesc.parseDefaultValue(64);
                  tdesc.setScale(64);
                  break;
              }

              case 81:
              {
                  tdesc.setType(6);
                  int size = parseParenSize(true, 32);
                  // A size above 64 is rejected; FLOAT(100) fails, while FLOAT with no size uses
                  // 32.
                  if (size > 64) {
                      throw new dbexcpException(10045, new Object[]{new Integer(size), new Integer(64)});
                  }
                  tdesc.parseDefaultValue(size);
                  tdesc.setScale(size);
                  break;
              }

              case 102:
              case 103:
              {
                  tdesc.setType(4);
                  tdesc.parseDefaultValue(10);
                  break;
              }

              case 153:
              {
                  tdesc.setType(7);
                  tdesc.parseDefaultValue(32);
                  tdesc.setScale(32);
                  break;
              }

              case 179:
              case 407:
              {
                  tdesc.setType(5);
                  tdesc.parseDefaultValue(5);
                  break;
              }

              case 190:
              {
                  if (accept(216)) {
                      expect(220);
                      tdesc.setType(94);
                      tdesc.parseDefaultValue(21);
                      break;
                  }
                  tdesc.setType(92);
                  tdesc.parseDefaultValue(parseParenSize(true, 15));
                  break;
              }

              case 191:
              {
                  if (accept(216)) {
                      expect(190);
                      expect(220);
                      tdesc.setType(95);
                      tdesc.parseDefaultValue(31);
                      break;
                  }
                  tdesc.setType(93);
                  tdesc.parseDefaultValue(parseParenSize(true, 26));
                  break;
              }

              case 211:
              case 401:
              {
                  tdesc.setType(12);
                  tdesc.parseDefaultValue(parseParenSize(true, 1));
                  // The same three-token suffix as for cases 27 and 28, here switching to type
                  // 122.
                  if (accept(82)) {
                      expect(251);
                      expect(241);
                      tdesc.setType(122);
                      tdesc.parseDefaultValue(1);
                  }
                  break;
              }

              case 402:
              {
                  if (accept(404)) {
                      tdesc.setType(123);
                      tdesc.parseDefaultValue(parseParenCount(Integer.MAX_VALUE));
                      break;
                  }
                  if (accept(408)) {
                      tdesc.setType(123);
                      tdesc.parseDefaultValue(parseParenCount(Integer.MAX_VALUE));
                      break;
                  }
                  accept(211);
                  tdesc.setType(124);
                  tdesc.parseDefaultValue(parseParenCount(Integer.MAX_VALUE));
                  break;
              }

              case 403:
              {
                  tdesc.setType(123);
                  tdesc.parseDefaultValue(parseParenCount(Integer.MAX_VALUE));
                  break;
              }

              case 404:
              {
                  tdesc.setType(122);
                  tdesc.parseDefaultValue(parseParenCount(2000));
                  break;
              }

              case 405:
              {
                  tdesc.setType(124);
                  tdesc.parseDefaultValue(parseParenCount(Integer.MAX_VALUE));
                  break;
              }

              case 406:
              {
                  tdesc.setType(123);
                  tdesc.parseDefaultValue(parseParenCount(Integer.MAX_VALUE));
                  break;
              }

              case 408:
              {
                  tdesc.setType(122);
                  tdesc.parseDefaultValue(parseParenCount(1));
                  break;
              }

              case 409:
              {
                  tdesc.setType(9);
                  tdesc.parseDefaultValue(19);
                  break;
              }

              case 410:
              {
                  tdesc.setType(123);
                  tdesc.parseDefaultValue(parseParenCount(Integer.MAX_VALUE));
                  break;
              }

              case 411:
              {
                  tdesc.setType(124);
                  tdesc.parseDefaultValue(parseParenCount(Integer.MAX_VALUE));
                  break;
              }
              
              default:
              {
                  throw new dbexcpException(10010, currentToken.getStringValue());
              }
          }
          
          return tdesc;
      }
      
      /**
       * Token 161 gives false; otherwise an optional 24 is consumed and the result is true.
       */
      public boolean acceptOptional() throws dbexcpException {
          if (accept(161)) {
              return false;
          }
          
          accept(24);
          return true;
      }
      
      // create a NULL literal token
      protected parseToken nullLiteral(int length) throws dbexcpException {
          parseToken tok = new parseToken();
          // The size is stored as the token's data, and the text is always "NULL".
          tok.setType(127);
          tok.setLiteralFlag(true);
          tok.setStringValue("NULL");
          tok.setData(DataValue.forInt(length));
          return tok;
      }
      
      protected String getTextFrom(int fromPosition) throws dbexcpException {
          return state.getSourceText(fromPosition, getPositionAndAdvance());
      }
      
      /**
       * Resets the tokenizer of the current state.
       */
      public void reset() {
          state.resetTokenizer();
      }
      
      // grab the position of the next token and push it back; this is useful
      // as a common operation in grabbing substrings of the text.
      protected int getPositionAndAdvance() throws dbexcpException {
          // The next token is read only to learn its position, then pushed back so the stream is
          // left unchanged.
          nextToken();
          int rc = currentToken.getPosition();
          advance();
          
          return rc;
      }
      
      // a common situation is that the next element in the parse stream should
      // be an identifier, since an identifier is expected.
      protected parseToken expectIdentifier() throws dbexcpException {
          if (!nextToken().getIdentifierFlag()) {
              failExpected("an identifier");
          }
          
          return currentToken;
      }
      
      // a variant on expectIdentifier(); in the case of a failure, we report
      // the given error code at the current position.
      protected parseToken expectIdentifierOr(int errorcode) throws dbexcpException {
          if (!nextToken().getIdentifierFlag()) {
              errorAt(errorcode);
          }
          
          return currentToken;
      }
      
      // parse a name that can be owned under a schema.  This will look like :
      // <schemaName> . <objectName>
      protected OwnedName parseOwnedName() throws dbexcpException {
          OwnedName rc = new OwnedName();
          
          // SET OUT THE FIRST ONE
          // ---------------------
          parseToken pt = expectIdentifier();
          expect(520);
          parseToken pt2 = expectIdentifier();
          
          // is this a 3 part name?
          if (accept(520)) {
              rc.setName(expectIdentifier());
              rc.setSchema(pt2);
              rc.setCatalog(pt);
          } else {
              rc.setName(pt2);
              rc.setSchema(pt);
              
              // FILL IN THE SESSION DEFAULT
              // ---------------------------
              parseToken pt3 = new parseToken();
              pt3.setStringValue(sessionManager.getSessionManager()
                  .getCurrentSession()
                  .getDefaultSchema());
              rc.setCatalog(pt3);
          }
          
          return rc;
      }
      
      protected int parseSizeValue() throws dbexcpException {
          collxnVector rc = parseSizeWithUnit();
          
          // DID WE OVERFLOW?
          // ----------------
          if (((Boolean) rc.elementAt(1)).booleanValue()) {
              Object params[] = new Object[] {
                  ((Integer) rc.elementAt(0)).toString(),
                  currentToken.getStringValue()};

              throw new dbexcpException(10028, params);
          }
          
          // SHOVE OUT THE RETURN
          // --------------------
          return ((Integer) rc.elementAt(0)).intValue();
      }
      
      protected parseSavePoint savePoint() {
          return state.savePoint();
      }
      
      protected parseToken parseRemainingText() throws dbexcpException {
          parseToken rc = new parseToken();
          String text = new String();
          
          // accept pushes back each non-end token, and nextToken then consumes it; the end token
          // (508) ends the loop and is left consumed. Tokens are joined with no separator.
          while (!accept(508)) {
              text = text + nextToken().getStringValue();
          }
          rc.setStringValue(text);
          
          return rc;
      }
      
      protected parseToken parseParenText() throws dbexcpException {
          int parenCount = 0;
          parseToken rc = new parseToken();
          // The start position is that of the first token after the already consumed opening
          // paren.
          int pos = getPositionAndAdvance();
          
          while (true) {
              // A close paren at depth 0 ends the loop; it is pushed back so the text stops before
              // it, and then expect consumes it.
              if (accept(526)) {
                  if (--parenCount >= 0) {
                      continue;
                  }
                  advance();
              } else {
                  if (accept(514)) {
                      ++parenCount;
                      continue;
                  }
                  // An end token (508) also stops the scan, and the expect below then reports the
                  // missing close paren.
                  if (nextToken().getType() != 508) {
                      continue;
                  }
              }
              break;
          }
          
          // RESULT
          // ------
          rc.setStringValue(getTextFrom(pos));
          expect(526);
          
          return rc;
      }
      
      /**
       * Expects and consumes the next token in the parse tree to be of a token of
       * the given type. Throws a dbexcpException if this is incorrect.
       */
      protected void expect(int types) throws dbexcpException {
          // Unlike accept, a match is consumed and a mismatch throws without pushing back.
          if (types == getCurrentType()) {
              return;
          }

          failExpected(parseTokenizer.tokenName(types));
      }
      
      /**
       * Accept a particular type of token if it exists.
       */
      protected boolean accept(int typ) throws dbexcpException {
          // A mismatch pushes the token back with advance(), so only a match stays consumed;
          // callers may chain accept calls as alternatives.
          if (typ == getCurrentType()) {
              return true;
          }

          advance();
          return false;
      }
      
      /**
       * Parse a non-negative integer literal, returning -1 and pushing the
       * token back if the next token is not one.
       */
      protected int parseOptionalInt() throws dbexcpException {
          return parseIntLiteral(-1);
      }
      
      protected int parseIntLiteral(int errorCode) throws dbexcpException {
          parseToken tok = nextToken();
          int val = 0;
          
          // The literal must be a SqlDecimal with scale 0 whose int value is not negative; 12.5
          // and -3 both fail here.
          if (!tok.getLiteralFlag() || !(tok.getData() instanceof SqlDecimal)
              || ((SqlDecimal) tok.getData()).getScale() != 0 ||
              (val = ((SqlDecimal) tok.getData()).toInt()) < 0) {
              // A negative errorCode means optional, so the token is pushed back and -1 returned;
              // 0 gives a generic "positive integer" error; any other value is reported as that
              // code.
              if (errorCode < 0) {
                  advance();
                  return -1;
              } else if (errorCode == 0) {
                  failExpected("a positive integer");
              } else {
                  errorAt(errorCode);
              }
          }
          
          return val;
      }
      
      protected int parsePositiveInt() throws dbexcpException {
          return parseIntLiteral(0);
      }

      // parse a TableItem.  In the base SQL parser, this will consist of an
      // identifier possibly prefaced by an owner.
      public TableItem parseNamedItem() throws dbexcpException {
          TableItem rc = new TableItem();
          parseToken prevTok;
          parseToken pt2 = nextToken();
          
          // A literal is pushed back and read again as an optional integer; when that fails, the
          // literal is read once more and taken as the name.
          if (pt2.getIdentifierFlag() || pt2.getLiteralFlag()) {
              // A literal is read again as a non-negative integer if possible;
              // otherwise the literal token itself is taken.
              if (pt2.getLiteralFlag()) {
                  advance();
                  if (parseOptionalInt() >= 0) {
                      
                      // WE WILL TAKE THE CURRENT TOK (THE NUMERIC LITERAL)
                      // ------------------------------------------------------
                      prevTok = currentToken;
                  } else {
                      prevTok = nextToken();
                  }
                  
                  // FILL IN THE PREV TOKEN AS THE NAME
                  // ----------------------------------
                  rc.setName(prevTok);
              } else // JUST GRAB THE REGULAR IDENTIFIER
              {
                  rc.setName(pt2);
              }
          } else {
              rc.setName(pt2);
          }
          
          prevTok = rc.getName();
          String prevString = prevTok.getStringValue();
          
          if (accept(520)) {
              // the item is specified as an owner and name; what we just
              // parsed is the owner.
              // ------------------------------------------------------
              rc.setSchema(rc.getName());
              
              // now we will find the actual table name
              // --------------------------------------
              rc.setName(nextToken());
          } else {
              // here we need to assign a new, blank Parse token as
              // the owner of this name
              // -------------------------------------------------
              rc.setSchema(new parseToken());
          }
          
          return rc;
      }
      
      public collxnVector parseValueList(QueryExpression pte) throws dbexcpException {
          collxnVector rc = new collxnVector();
          
          // GRAB THE OPENING PAREN
          // ----------------------
          expect(514);
          
          while (true) {
              if (accept(526)) {
                  break;
              }
              
              // Commas are skipped; each remaining entry is read as a data type.
              if (accept(505)) {
                  continue;
              }
              
              ColumnSpec cs = new ColumnSpec();
              cs.setDataType(parseDataType());
              rc.addElement(cs);
          }
          
          return rc;
      }
      
      // parse an identifier, or a literal that must be a positive integer
      protected parseToken parseIdentOrLiteral() throws dbexcpException {
          // GRAB THE FIRST TOKEN
          // --------------------
          parseToken pt = nextToken();
          
          // BUSTED?
          // -------
          if (!pt.getIdentifierFlag() && !pt.getLiteralFlag()) {
              failExpected("an identifier");
          } 
          // WE HAVE A LITERAL ?
          // -------------------
          else if (pt.getLiteralFlag()) {
              // A literal is pushed back and read as a non-negative integer; anything else throws.
              advance();
              parsePositiveInt();
              
              // SAVE OFF THE CURRENT TOK (THE NUMERIC LITERAL)
              pt = currentToken;
          }
          
          return pt;
      }
      
      // in a few spots in the parser we want to parse an identifier that might
      // also be a 2-character literal.
      protected String parseTwoCharName() throws dbexcpException {
          parseToken pt = nextToken();
          if (!pt.getIdentifierFlag() && !pt.getLiteralFlag()) {
              failExpected("an identifier");
          } else if (pt.getStringValue().length() != 2) {
              errorAt(10062);
          }
          
          return pt.getStringValue();
      }
      
      // consume the next token without looking at it
      protected void skipToken() throws dbexcpException {
          nextToken();
      }

      protected parseToken nextToken() throws dbexcpException {
          currentToken = state.nextToken();
          return currentToken;
      }
      
      // Fills in the given TableAlias. Upon entry, token stream is head at
      // the <tt>name</tt> token.  When this method returns, the
      // stream is at the token past the name.
      public void parseTableAlias(TableAlias ta) throws dbexcpException {
          // SET OUT THE NAME
          // ----------------
          ta.setName(expectIdentifier());
          String desc = ta.getName().getStringValue();
          
          // CHECK THE OWNER
          // ---------------
          if (accept(520)) {
              ta.setSchema(ta.getName());
              ta.setName(expectIdentifier());
          }
      }
      
      // Creates and returns a new TableItem. Upon entry, token stream
      // is head at the <tt>name</tt> token.  When this method
      // returns, the stream is at the token past the table item.
      public TableItem parseTableItem() throws dbexcpException {
          TableItem rc = new TableItem();
          parseTableAlias(rc);
          
          return rc;
      }
      
      // Fills in the given TableAlias, using the session's default schema
      // as owner when no owner is given.
      public void parseOwnedAlias(TableAlias ta) throws dbexcpException {
          // SET OUT THE NAME
          // ----------------
          ta.setName(expectIdentifier());
          String desc = ta.getName().getStringValue();
          
          // CHECK THE OWNER
          // ---------------
          if (accept(520)) {
              ta.setSchema(ta.getName());
              ta.setName(expectIdentifier());
          } else {
              parseToken pt = new parseToken();
              pt.setStringValue(sessionManager.getSessionManager()
                  .getCurrentSession()
                  .getDefaultSchema());
              ta.setSchema(pt);
          }
      }
      
      // Returns a new TableItem. Upon entry, token stream is head at
      // the <tt>name</tt> token.  When this method returns, the
      // stream is at the token past the name.
      public TableItem parseOwnedItem() throws dbexcpException {
          TableItem rc = new TableItem();
          parseOwnedAlias(rc);
          
          return rc;
      }
      
      // parse a name that might be under an optional owner; we'll return
      // it in a NamePair, where the "first" is always understood to be
      // the owner and the second is the potentially owned item, so we create
      // the default owner and put it into the "first" of the name pair.
      protected NamePair parseOwnedPair() throws dbexcpException {
          NamePair rc = new NamePair();
          
          // SET OUT THE FIRST ONE
          // ---------------------
          parseToken pt = expectIdentifier();
          
          // is there an owner?
          if (accept(520)) {
              rc.setFirst(pt);
              rc.setSecond(expectIdentifier());
          } else {
              // With no owner the first part is filled with the current user, not the default
              // schema as in parseOwnedAlias.
              parseToken pt2 = new parseToken();
              pt2.setStringValue(sessionManager.getSessionManager()
                  .getCurrentSession()
                  .getCurrentUser());
              rc.setFirst(pt2);
              rc.setSecond(pt);
          }
          
          return rc;
      }
      
      // parse a list where an entry in the list might include an owner.
      protected collxnVector parseOwnedList() throws dbexcpException {
          collxnVector rc = new collxnVector();
          NamePair lastPair = null;

          // At least one name is required; a comma between entries is optional, since any token
          // that is not a separator is read as another entry.
          rc.addElement(parseOwnedPair());
          while (true) {
              // The loop stops on the end token or one of two keywords, and the stopping token is
              // pushed back for the caller.
              if (accept(508) || accept(13) || accept(274)) {
                  break;
              }

              if (accept(505)) {
                  continue;
              }
              rc.addElement(parseOwnedPair());
          }
          advance();
          
          return rc;
      }
      
      // collect the following tokens as text, quoting string literals
      protected String parseDottedText() throws dbexcpException {
          String rc = new String();
          
          while (true) {
              // Stop tokens are pushed back by the advance after the loop. A dot joins the next
              // token with no space; string literals (603) are wrapped in single quotes, and other
              // tokens get a leading space.
              if (accept(527) || accept(69) || accept(508)) {
                  break;
              } else if (accept(520)) {
                  rc = rc + "." + nextToken().getStringValue();
              } else {
                  parseToken t = nextToken();
                  if (t.getType() == 603) {
                      rc = rc + "'" + t.getStringValue() + "'";
                  } else {
                      rc = rc + " " + t.getStringValue();
                  }
              }
          }
          advance();
          
          return rc;
      }
      
      // same as parseDottedText
      protected String parseTextTail(Descriptor desc) throws dbexcpException {
          String rc = new String("");
          
          while (true) {
              if (accept(527) || accept(69) || accept(508)) {
                  break;
              } else if (accept(520)) {
                  rc = rc + "." + nextToken().getStringValue();
              } else {
                  parseToken t = nextToken();
                  if (t.getType() == 603) {
                      rc = rc + "'" + t.getStringValue() + "'";
                  } else {
                      rc = rc + " " + t.getStringValue();
                  }
              }
          }
          advance();
          
          return rc;
      }
      
      // this is similar to parseDottedText; string literals are returned
      // enclosed in quotes.
      protected String parseQuotedText(QuotedText qt) throws dbexcpException {
          String s = null;
          String rc = new String("");
          
          while (true) {
              if (accept(527) || accept(69) || accept(508)) {
                  break;
              } else if (accept(520)) {
                  s = nextToken().getStringValue();
                  rc = rc + "." + s;
              } else {
                  parseToken t = nextToken();
                  s = t.getStringValue();
                  if (t.getType() == 603) {
                      rc = rc + "'" + t.getStringValue() + "'";
                  } else {
                      rc = rc + " " + s;
                  }
              }
          }
          advance();
          
          return rc;
      }
      
      // parse a name followed by an optional column name
      protected ColumnTarget parseColumnDef() throws dbexcpException {
          ColumnTarget rc = new ColumnTarget();
          
          // set out the first table part
          parseTableAlias(rc);
          
          if (accept(9)) {
              rc.setColumnName(expectIdentifier());
          } else {
              savePoint();
              if (acceptTypeName()) {
                  rc.setColumnName(getCurrentToken());
              }
              else if (accept(129)) {
                  advance();
                  rc.setColumnName(nextToken());
              }

              else {
                  rc.setColumnName(rc.getName());
              }
          }
          
          return rc;
      }
      
      // If the next value is "DEFAULT", we return null to indicate the
      // default. Otherwise we return the lowercase string of the token.
      protected String parseLowerOrNull() throws dbexcpException {
          parseToken t = nextToken();
          // The match ignores case; any other token is returned lowercased.
          if (t.getStringValue().equalsIgnoreCase("DEFAULT")) {
              return null;
          }
          
          return t.getStringValue().toLowerCase();
      }
      
      protected String parseLowerOrNullAlt() throws dbexcpException {
          parseToken t = nextToken();
          if (t.getStringValue().equalsIgnoreCase("DEFAULT")) {
              return null;
          }
          return t.getStringValue().toLowerCase();
      }
      
      // look up a matching alias in the current scope and reuse it if it
      // exists; otherwise construct a new reference. The result is always
      // added to the statement.
      protected RowHandle resolveColumnRef() throws dbexcpException {
          RowHandle rc;
          ColumnTarget ct = parseColumnDef();
          Expression crap = null;
          
          ResolutionScope rs = state.getState();
          // An alias already in scope is reused, so the statement ends up holding the same handle.
          int idx = rs.indexOfAlias(ct.getColumnName().getStringValue() , false);
          if (idx == -1) {
              rc = new RowHandle(ct);
          } else
          {
              rc = rs.getAliasRef(idx);
          }
          
          // ALWAYS ADD TO THE STATEMENT
          // ---------------------------
          state.addStatementRef(rc);
          return rc;
      }
      
      protected RowHandle parseSubqueryRef() throws dbexcpException {
          // NO MATCH POSSIBLE?
          // ------------------
          if (!accept(514)) {
              return null;
          }
          
          // count additional left parens
          // ---------------------------
          int paren_depth = 0;
          // Extra leading parens around the subquery are counted so that the same number can be
          // closed after the alias.
          while (accept(514)) {
              ++ paren_depth;
          }
          
          // SAVE THE START POSITION
          // ---------------------------
          int pos = getPositionAndAdvance();
          
          // matches a subquery?
          if (!accept(173)) {
              advanceBy(paren_depth + 1);
              return null;
          }
          
          // look for a matching right paren
          int depth = 1;
          Expression temp = null;
          RowHandle rc = null;
          
          while (depth > 0) {
              // Each parameter marker inside the subquery text marks the expression built by the
              // state, which this code takes to be a ParameterSlot.
              if (accept(522)) {
                  ((ParameterSlot) getResult()).setMarked(true);
                  continue;
              }
              
              parseToken t = nextToken();
              // The loop starts at depth 1 for the paren that opened the subquery and ends after
              // its matching close.
              if (t.getType() == 514) {
                  ++depth;
              }
              if (t.getType() == 526) {
                  --depth;
              }
              if (t.getType() == 508) {
                  break;
              }
          }
          // push back the closing paren
          advance();
          
          // grab the text of the subquery
          String mySource = getTextFrom(pos);
          
          expect(526);
          
          // match extra right parens
          // --------------------
          while (paren_depth > 0 && accept(526)) {
              -- paren_depth;
          }
          
          // grab an optional keyword and the name
          accept(9);
          parseToken nt = expectIdentifier();
          
          // match the remaining right parens
          // ------------------
          while (paren_depth > 0) {
              expect(526);
              -- paren_depth;
          }
          
          // create a special handle for this
          ColumnTarget ct = new ColumnTarget();
          ct.setName(nt);
          ct.setColumnName(nt);
          ct.setSchema(nt);
          ColumnDescriptor cd = new ColumnDescriptor();
          
          cd.setRemarks(mySource);
          TableDef td = new TableDef(ct, cd);
          rc = new RowHandle(ct, td);
          
          // add to the statement
          state.addStatementRef(rc);
          
          return rc;
      }
      
      protected int getCurrentType() throws dbexcpException {
          // Reading the type consumes the token; callers that do not want it consumed must call
          // advance() themselves.
          return nextToken().getType();
      }
      
      // reads the next token and reports the given error code if its type
      // is 0; returns the type.
      protected int requireType(int ecode) throws dbexcpException {
          int t = getCurrentType();
          // A token type of 0 is reported with the given code.
          if (t == 0) {
              errorAt(ecode);
          }
          
          return t;
      }
      
      // A common operation is to need to require that the token matches a given
      // type, or throw an error with the given error code.
      protected void expectOrError(int tok, int ecode) throws dbexcpException {
          if (tok != getCurrentType()) {
              errorAt(ecode);
          }
      }
      
      protected void advance() {
          advanceBy(1);
      }
      
      protected void advanceBy(int nloc) {
          // Stepping back nloc tokens is how every "peek" in this class is undone; accept,
          // acceptTypeName and parseOptionalInt all rely on it.
          state.rewind(nloc);
      }
      
      protected void restoreSavePoint(parseSavePoint savePoint) {
          state.restore(savePoint);
      }

      protected ReferencePair parseSingleName() throws dbexcpException {
          ReferencePair rc = new ReferencePair();
          rc.setSecond(expectIdentifier());
          
          return rc;
      }
      
      protected parseToken parsePassword() throws dbexcpException {
          // An end token is rejected here, and any other token is taken as the password.
          if (accept(508)) {
              failExpected("a password");
          }
          return nextToken();
      }
      
      // the command associated with the state should hang off that.
      protected void setCommand(Command command) {
          state.setCommand(command);
      }
      
      protected Command getCommand() {
          return state.getCommand();
      }
      
      protected parsePrimitives getParent() {
          return parent;
      }
      
      public void setParent(parsePrimitives parent) {
          this.parent = parent;
      }
      
      /**
       * Returns a special token that represents "*".
       */
      protected parseToken starToken() {
          parseToken pt = new parseToken();
          pt.setStringValue("*");
          return pt;
      }
      
      protected parseToken parseOptionalToken() throws dbexcpException {
          // A raw token is read; anything not of type 310 is pushed back and null returned.
          parseToken pt = state.nextRawToken();
          currentToken = pt;
          
          if (pt.getType() != 310) {
              advance();
              return null;
          }
          return pt;
      }
      
      // parses an optional parenthesized size; returns the default size
      // if there is none.
      private int parseParenSize(boolean optional, int defaultSize)
          throws dbexcpException {
          int rc = defaultSize;
          
          if (accept(514)) {
              sizeGiven = true;
              rc = parsePositiveInt();
              
              // parsePositiveInt allows zero, so a zero size is rejected here.
              if (rc < 1) {
                  Object params[] = new Object[] {Integer.toString(rc)};
                  throw new dbexcpException(10031, params);
              }
              // When optional is false the closing paren is left open, so parseOptionalPrecision
              // can still read ", scale" before it.
              if (optional) {
                  expect(526);
              }
          }
          
          return rc;
      }
      
      private int parseOptionalPrecision() throws dbexcpException {
          int rc = 0;
          
          // IS THERE A SECOND VALUE?
          // ------------------------------
          if (!sizeGiven || !accept(505)) {
              // Here the size was given but there is no comma, so the paren that parseParenSize
              // left open is closed.
              if (sizeGiven) {
                  expect(526);
              }
          } else // GET THE SECOND VALUE
          {
              rc = parsePositiveInt();
              expect(526);
          }
          
          return rc;
      }
      
      // This method parses an optional parenthesized value (size) with an
      // optional unit (K, M or G), and adjusts the size to the unit.
      private int parseParenCount(int defaultSize) throws dbexcpException {
          int rc = defaultSize;
          
          if (accept(514)) {
              collxnVector countSpec = parseSizeWithUnit();
              
              rc = ((Integer) countSpec.elementAt(0)).intValue();
              
              // Zero cannot reach this check, because parsePositiveInt allows zero but the K, M
              // and G scaling never makes a positive value smaller.
              if (rc < 1) {
                  Object params[] = new Object[] {Integer.toString(rc)};
                  throw new dbexcpException(10011, params);
              }
              
              // overflow?
              if (((Boolean) countSpec.elementAt(1)).booleanValue()) {
                  Object params[] = new Object[] {
                      Integer.toString(rc), currentToken.getStringValue()};

                  throw new dbexcpException(10011, params);
              }
              expect(526);
          }
          
          return rc;
      }
      
      // parse a positive integer that can be optionally followed by a unit
      // name K, M or G. Returns the value and an overflow flag.
      private collxnVector parseSizeWithUnit() throws dbexcpException {
          // get the int
          int num = parsePositiveInt();
          boolean overflow = false;
          
          // The unit must be an identifier of type 701; other strings of that type leave the
          // number unscaled, and anything else is pushed back.
          if (acceptTypeName()) {
              parseToken pt = getCurrentToken();
              // check for overflow
              if (pt.getStringValue().equals("K")) {
                  // for K, we need to check within a 2^21,
                  // because we multiply by 1024, which is 2^10
                  if (num > 2097152) {
                      overflow = true;
                  }
                  // check equality with the max
                  else if (num == 2097152) {
                      // don't even multiply because it may be
                      // larger than the max signed int
                      num = 2147483647;
                  } else {
                      num *= 1024;
                  }
              } else if (pt.getStringValue().equals("M")) {
                  // for M, we need to check within 2^11 for the same
                  // reason
                  if (num > 2048) {
                      overflow = true;
                  }
                  // check the equality with the max
                  else if (num == 2048) {
                      num = 2147483647;
                  } else {
                      num *= 1048576;
                  }
              } else if (pt.getStringValue().equals("G")) {
                  // 2 * 1073741824 is 2^31, so 1G is the largest count that can be multiplied
                  // exactly.
                  if (num > 2) {
                      overflow = true;
                  }
                  // check the equality with the max
                  else if (num == 2) {
                      num = 2147483647;
                  } else {
                      num *= 1073741824;
                  }
              }
          }
          
          // shove them out in a collxnVector
          collxnVector returnVector = new collxnVector();
          // Element 0 holds the (possibly clamped) value and element 1 holds the overflow flag;
          // callers read them by these indexes.
          returnVector.addElement(new Integer(num));
          returnVector.addElement(new Boolean(overflow));
          
          return returnVector;
      }

      // Remove or add a list to a list of lists.  If adding, also set the flag
      // to indicate that the list is on.  If removing, do a remove on the
      // flag list with the same index.
      private void updateList(collxnVector list, collxnVector flags, collxnVector target, boolean add) {
          for (int i = 0; i < list.size(); ++i) {
              if (list.elementAt(i) == target) {
                  if (!add) {
                      list.removeElementAt(i);
                      flags.removeElementAt(i);
                  }
                  return;
              }
          }
          if (add) {
              list.addElement(target);
              flags.addElement(new Boolean(true));
          }
      }
      
      /**
       * Every entry that matches by reference gets the flag; an unknown list is ignored.
       */
      private void setFlag(collxnVector list, collxnVector flags, collxnVector target, boolean value) {
          for (int i = 0; i < list.size(); ++i) {
              if (list.elementAt(i) == target) {
                  Boolean bVal = (Boolean) flags.elementAt(i);
                  flags.setElementAt(new Boolean(value), i);
              }
          }
      }
      
      // append the expression to all flagged vectors in the list
      private Expression appendToFlagged(Expression e, collxnVector list, collxnVector flags) {
          // Before any addPrimary or addSecondary call the lists are null, and the expression is
          // returned unchanged.
          if (list == null) {
              return e;
          }
          
          for (int i = 0; i < list.size(); ++i) {
              boolean bVal = ((Boolean) flags.elementAt(i)).booleanValue();
              
              if (bVal) {
                  ((collxnVector) list.elementAt(i)).addElement(e);
              }
          }
          return e;
      }
      
      // accepts the next token only if it is an identifier of token type 701;
      // otherwise the token is pushed back.
      private boolean acceptTypeName() throws dbexcpException {
          if (nextToken().getIdentifierFlag()) {
              if (currentToken.getType() == 701) {
                  return true;
              }
          }
          
          advance();
          return false;
      }

      
      /**
       * parse the command in the current state. Called by parse(), which
       * then expects the end of the text.
       */
      abstract public void parseCommand() throws dbexcpException;
}
