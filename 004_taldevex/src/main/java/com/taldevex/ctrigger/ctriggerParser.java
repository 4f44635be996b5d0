package com.taldevex.ctrigger;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defTrigger;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;

/**
 * Parser for CREATE TRIGGER. The four reference flags record which REFERENCING entries were seen.
 * parseReferences sets them and checkSemantics reads them, and parseCommand does not reset them.
 */
public class ctriggerParser extends parseDDL {
  
  private boolean m_OldRow   = false;
  private boolean m_OldTable = false;
  private boolean m_NewRow   = false;
  private boolean m_NewTable = false;
  
  /**
    Parses CREATE TRIGGER Command.
  **/
  public void parseCommand() throws dbexcpException {
    
    ctriggerCommand Command = new ctriggerCommand();
    
    // Set command in parser
    setCommand(Command);
    
    defTrigger tdTrigger = Command.getDefinition();
    
    // trigger name
    tdTrigger.setTriggerName(parseSchemaObjectName());

    // trigger time
    parseTime(tdTrigger);

    // trigger event
    parseEvent(tdTrigger);
    
    // ON
    parseMandatoryTerm(PARSE_TYPE_ON);
    
    // trigger table name
    tdTrigger.setTableName(parseSchemaObjectName());
    
    // references
    parseReferences(tdTrigger);
    
    // Trigger Granularity
    parseGranularity(tdTrigger);
    
    // Runs once time, event, REFERENCING and granularity are all known, because every check
    // depends on them. It also runs before the search condition and body are parsed.
    checkSemantics(tdTrigger);
    
    // Trigger search condition
    parseSearchCondition(tdTrigger);
    
    // Trigger body statement(s)
    parseTriggeredSQLStatements(tdTrigger);
    
  }
  
  /**
   * Each branch matches its leading keyword only to choose the statement kind. parseUnwind then
   * steps back over that keyword, so the statement parser starts from it.
   */
  private void parseTriggerBodyStatements(defTrigger aTdTrigger)
  throws dbexcpException {
    // Check the possible statements
    if (parseOptionalTerm(PARSE_TYPE_CALL)) {
      parseUnwind();
      aTdTrigger.setTriggerBody(parseCallStatement(aTdTrigger));
    }
    else if (parseOptionalTerm(PARSE_TYPE_DELETE)) {
      // A "B" (BEFORE) trigger rejects DELETE, INSERT, SELECT and UPDATE bodies with 10001. Only
      // CALL, VALUES, SET and the PARSE_TYPE_SIGNAL statement are accepted for it.
      if ( aTdTrigger.getTime().equalsIgnoreCase("B") )
        error(dbexcpException.dbexcpInvalidSQL);
      else {        
        // parse the delete statement
        parseUnwind();
        aTdTrigger.setTriggerBody(parseDeleteStatement(aTdTrigger));
      }
    }
    else if (parseOptionalTerm(PARSE_TYPE_INSERT)) {
      if ( aTdTrigger.getTime().equalsIgnoreCase("B") )
        error(dbexcpException.dbexcpInvalidSQL);
      else{
        // parse insert statement
        parseUnwind();
        aTdTrigger.setTriggerBody(parseInsertStatement(aTdTrigger));        
      }
    }
    else if (parseOptionalTerm(PARSE_TYPE_SELECT)) {
      if ( aTdTrigger.getTime().equalsIgnoreCase("B") )
        error(dbexcpException.dbexcpInvalidSQL);        
      else{
        // parse select statement
        parseUnwind();
        aTdTrigger.setTriggerBody(parseSelectStatement(aTdTrigger));
      }
    }
    else if (parseOptionalTerm(PARSE_TYPE_UPDATE)) {
      if ( aTdTrigger.getTime().equalsIgnoreCase("B") )
        error(dbexcpException.dbexcpInvalidSQL);        
      else{
        // parse update statement
        parseUnwind();
        aTdTrigger.setTriggerBody(parseUpdateStatement(aTdTrigger));
      }
    }
    else if (parseOptionalTerm(PARSE_TYPE_VALUES)) {
      // parse values statement
      parseUnwind();
      aTdTrigger.setTriggerBody(parseValuesStatement(aTdTrigger));
    }
    else if (parseOptionalTerm(PARSE_TYPE_SET) ) {
      // SET is the reverse case: it is accepted only for a BEFORE trigger and raises 86037 naming
      // SET otherwise.
      if ( !aTdTrigger.getTime().equalsIgnoreCase("B") ){
        Object[] errobj = {"SET"};
        throw new dbexcpException(dbexcpException.dbexcpTrigSetNotAllowed, errobj);
      }
      else {
        parseUnwind();
        aTdTrigger.setTriggerBody(parseSetAssignmentStatement(aTdTrigger));
      }
    }     
    else {
      // Anything else must be token PARSE_TYPE_SIGNAL, parsed as a signal statement; any other token fails as a
      // missing mandatory term.
      parseMandatoryTerm(PARSE_TYPE_SIGNAL);
      parseUnwind();
      aTdTrigger.setTriggerBody(parseSignalStatement());        
    }
  }
  
  private void parseEvent(defTrigger aTdTrigger)
  throws dbexcpException {
    
    if ( parseOptionalTerm(PARSE_TYPE_DELETE) )
      // Delete Event
      aTdTrigger.setEvent("D");
    else if ( parseOptionalTerm(PARSE_TYPE_INSERT) )
      // Insert Event
      aTdTrigger.setEvent("I");
    else {
      //Update Event
      parseMandatoryTerm(PARSE_TYPE_UPDATE);
      aTdTrigger.setEvent("U");
      // UPDATE may list columns after token PARSE_TYPE_OF. Without a list, the column list is marked
      // implicit.
      if ( parseOptionalTerm(PARSE_TYPE_OF) ) {
        aTdTrigger.setColumnList(parseColumnList());
        aTdTrigger.setIsColumnListImplicit(false);
      }
      else {
        aTdTrigger.setIsColumnListImplicit(true);
      }
    }
    
  }
  
  /**
   * Optional granularity clause: PARSE_TYPE_FOR, PARSE_TYPE_EACH, then PARSE_TYPE_ROW for row ("R") or PARSE_TYPE_STATEMENT for statement ("S").
   * Omitting the clause gives "S".
   */
  private void parseGranularity(defTrigger aTdTrigger)
  throws dbexcpException {
    
    if ( parseOptionalTerm(PARSE_TYPE_FOR) ) {
    
      parseMandatoryTerm(PARSE_TYPE_EACH);
      
      if ( parseOptionalTerm(PARSE_TYPE_ROW) )
        // Row Granularity
        aTdTrigger.setGranularity("R");
      else {
        parseMandatoryTerm(PARSE_TYPE_STATEMENT);
        //Statement Granularity
        aTdTrigger.setGranularity("S");
      }
      
    } else { 
      
      // Default to statement granularity
      aTdTrigger.setGranularity("S");
    
    }
    
  }
  
  private void parseReferences(defTrigger aTdTrigger) 
  throws dbexcpException {
    
    if ( parseOptionalTerm(PARSE_TYPE_REFERENCING) ) {
      
      // Loops over entries until a token that can follow the clause appears. Each entry starts
      // with PARSE_TYPE_OLD (old) or PARSE_TYPE_NEW (new); any other start fails as a missing mandatory term.
      while ( true ) {
        
        // These tokens begin the granularity clause, the search condition or a body. Matching one
        // ends the loop, and line 219 steps back over it.
        if ( parseOptionalTerm(PARSE_TYPE_FOR) || 
             parseOptionalTerm(PARSE_TYPE_WHEN) || 
             parseOptionalTerm(PARSE_TYPE_BEGIN) || 
             parseOptionalTerm(PARSE_TYPE_CALL) ||
             parseOptionalTerm(PARSE_TYPE_VALUES) ||
             parseOptionalTerm(PARSE_TYPE_SET) ||
             parseOptionalTerm(PARSE_TYPE_SIGNAL) )
          break;
        if ( parseOptionalTerm(PARSE_TYPE_OLD) ) {
          // Only row references are accepted; the table form (PARSE_TYPE_TABLE) is rejected with 86036.
          if ( parseOptionalTerm(PARSE_TYPE_TABLE) ) {
            Object[] errobj = {"OLD TABLE"};
            throw new dbexcpException(dbexcpException.dbexcpTrigAliasNotSupported, errobj);
          }
          else {
            // A second OLD row entry raises 10040; the same rule applies to NEW at line 209.
            if ( m_OldRow ) {
              Object[] errobj = {"OLD ROW"};
              throw new dbexcpException(dbexcpException.dbexcpTriggerAliasExists, errobj);
            }
            m_OldRow = true;
            // m_OldRow is true here, so the name is stored as the old row value.
            parseReferencesRow(m_OldRow, aTdTrigger);
          }
        }
        else {
          parseMandatoryTerm(PARSE_TYPE_NEW);
          if ( parseOptionalTerm(PARSE_TYPE_TABLE) ) {
            Object[] errobj = {"NEW TABLE"};
            throw new dbexcpException(dbexcpException.dbexcpTrigAliasNotSupported, errobj);
          } else {
            if ( m_NewRow ) {
              Object[] errobj = {"NEW ROW"};
              throw new dbexcpException(dbexcpException.dbexcpTriggerAliasExists, errobj);
            }
            m_NewRow = true;
            parseReferencesRow(false,aTdTrigger);
          }
        }
      }

      parseUnwind();
      
    } 
    
  }
  
  private void checkSemantics(defTrigger aTdTrigger) 
  throws dbexcpException {
    // Check incompatible Granularity with New,Old references.
    if ( aTdTrigger.getGranularity().equalsIgnoreCase("S") ){
      // Statement granularity may not name OLD or NEW row references (10033).
      if ( m_NewRow || m_OldRow ) 
        throw new dbexcpException(dbexcpException.dbexcpNewValuesStatementTrigger);
        
      // Cannot have before with statement granularity
      if ( aTdTrigger.getGranularity().equalsIgnoreCase("S") 
      && aTdTrigger.getTime() == "B" )
        throw new dbexcpException(dbexcpException.dbexcpInvalidTableBefore);
    }
    // BEFORE rules depend on the event: DELETE has no new row, INSERT has no old row, and none of
    // the events may use table references.
    if ( aTdTrigger.getTime() == "B" ){
      //No New Row,New Table,or Old Table for BEFORE
      if ( aTdTrigger.getEvent() == "D" ) {
        if ( m_NewRow || m_NewTable || m_OldTable )
          throw new dbexcpException(dbexcpException.dbexcpInvalidBeforeDelete);
      } 
      else if ( aTdTrigger.getEvent() == "I" ) {
        if ( m_OldRow || m_NewTable || m_OldTable )
          throw new dbexcpException(dbexcpException.dbexcpInvalidBeforeInsert);
      } 
      else if ( aTdTrigger.getEvent() == "U" ) {
        if ( m_OldTable || m_NewTable )
          throw new dbexcpException(dbexcpException.dbexcpInvalidBeforeUpdate);
      }
    } else { // Trigger is AFTER
      // AFTER rules depend on event and granularity. For example, AFTER DELETE at row level still
      // rejects a NEW row.
      if ( aTdTrigger.getEvent() == "D" ) {
        if ( aTdTrigger.getGranularity().equalsIgnoreCase("S") 
        && ( m_NewRow || m_OldRow || m_NewTable ) )
          throw new dbexcpException(dbexcpException.dbexcpInvalidAfterDeleteStatement);
        else if ( aTdTrigger.getGranularity().equalsIgnoreCase("R") 
        && ( m_NewRow || m_NewTable) )
          throw new dbexcpException(dbexcpException.dbexcpInvalidAfterDeleteRow);
      } else if ( aTdTrigger.getEvent() == "I" ) {
        if ( aTdTrigger.getGranularity( ).equalsIgnoreCase("R") 
        && ( m_OldRow || m_OldTable ) )
          throw new dbexcpException(dbexcpException.dbexcpInvalidAfterInsertRow);
        else if ( aTdTrigger.getGranularity().equalsIgnoreCase("S") 
        && ( m_OldRow || m_NewRow || m_OldTable ) )
          throw new dbexcpException(dbexcpException.dbexcpInvalidAfterInsertStatement);
      } else if ( aTdTrigger.getEvent() == "U" ) {
        if ( aTdTrigger.getGranularity().equalsIgnoreCase("S") 
        && ( m_OldRow || m_NewRow ) )
          throw new dbexcpException(dbexcpException.dbexcpInvalidAfterUpdateStatement);
      }     
    }
    
    // Duplicate correlation names 
    if ( m_NewRow || m_NewTable || m_OldRow || m_OldTable ) {
      String NewRowValue = aTdTrigger.getNewRowValue();
      String OldRowValue = aTdTrigger.getOldRowValue();
      String NewTableValue = aTdTrigger.getNewTableValue();
      String OldTableValue = aTdTrigger.getOldTableValue();
      if ( NewRowValue.equalsIgnoreCase(NewTableValue) && !NewRowValue.equalsIgnoreCase("") 
      || NewRowValue.equalsIgnoreCase(OldRowValue) && !NewRowValue.equalsIgnoreCase("") 
      || NewRowValue.equalsIgnoreCase(OldTableValue) && !NewRowValue.equalsIgnoreCase("") 
      || OldRowValue.equalsIgnoreCase(NewTableValue) && !OldRowValue.equalsIgnoreCase("") 
      || OldRowValue.equalsIgnoreCase(OldTableValue) && !OldRowValue.equalsIgnoreCase("") 
      || NewTableValue.equalsIgnoreCase(OldTableValue) 
      && !NewTableValue.equalsIgnoreCase("") )
        throw new dbexcpException(dbexcpException.dbexcpInvalidAliasValuesEqual);
    }
    
  }
  
  private void parseReferencesRow(boolean isOld, defTrigger aTdTrigger)
  throws dbexcpException {
    
    // Tokens PARSE_TYPE_ROW and PARSE_TYPE_AS are both optional before the correlation name.
    parseOptionalTerm(PARSE_TYPE_ROW);
    parseOptionalTerm(PARSE_TYPE_AS);
    
    if ( isOld )
      aTdTrigger.setOldRowValue(parseIdentifier().getStringValue());
    else
      aTdTrigger.setNewRowValue(parseIdentifier().getStringValue());
    
  }
  
  private void parseReferencesTable(boolean isOld, defTrigger aTdTrigger)
  throws dbexcpException {
    
    parseOptionalTerm(PARSE_TYPE_AS);

    if ( isOld )
      aTdTrigger.setOldTableValue(parseIdentifier().getStringValue());
    else 
      aTdTrigger.setNewTableValue(parseIdentifier().getStringValue());
    
  }
  
  /**
   * The condition is parsed twice. The first pass builds the boolean expression. After rewinding,
   * a second pass rebuilds the source text and rejects row correlation names under statement
   * granularity.
   */
  private void parseSearchCondition(defTrigger aTdTrigger)
  throws dbexcpException {
    
    if ( parseOptionalTerm(PARSE_TYPE_WHEN) ) {
    
      parseMandatoryTerm(PARSE_TYPE_LEFTPAREN);
      
      // get the pointer before parsing the search condition
      parseSavePoint savePt = parseGetSavePoint();
      
      //parse the search condition
      aTdTrigger.setBooleanExpression(parseBoolExp());
      
      //move it back to the saved position
      parseUnwind(savePt);
      
      // parse the search condition again looking for
      // new and old references
      int parenDepth = 1;
      String search_text = new String("");
      aTdTrigger.getOldTableValue();
      aTdTrigger.getNewTableValue();
      String old_row_val = aTdTrigger.getOldRowValue();
      String new_row_val = aTdTrigger.getNewRowValue();
       
      while (true) {
      
        if ( parseOptionalTerm(PARSE_TYPE_BEGIN) ||
             parseOptionalTerm(PARSE_TYPE_CALL) ||
             parseOptionalTerm(PARSE_TYPE_VALUES) ||
             parseOptionalTerm(PARSE_TYPE_SET) ||
             parseOptionalTerm(PARSE_TYPE_SIGNAL) ) {
          parseUnwind();
          parseUnwind();
          break;             
        }
        
        else if ( parseOptionalTerm(PARSE_TYPE_RIGHTPAREN) ) {
          if ( parenDepth > 1 ) {
            search_text = search_text + " " + ")";
            parenDepth--;
            continue;
          }
          else {
            parseUnwind();
            break;
          }
        }
        
        else if ( parseOptionalTerm(PARSE_TYPE_LEFTPAREN) ) {
          parenDepth++;
          search_text = search_text + " " + "(";
          
        } else if ( parseOptionalTerm(PARSE_TYPE_PERIOD) ) {
          // Token PARSE_TYPE_PERIOD joins the next token with "." and no space, so N PARSE_TYPE_PERIOD C becomes " N.C".
          String SavedValue = parseNextToken().getStringValue();
          
          search_text = search_text + "." + SavedValue;
        } else {
          
          String SavedValue;
          parseToken token = parseNextToken(); 
          SavedValue = token.getStringValue();
          
          // Tokens of type PARSE_TYPE_STRING are wrapped in single quotes and appended without a leading space.
          if ( token.getType() == PARSE_TYPE_STRING ) {
            search_text = search_text + "'" + token.getStringValue() + "'";
          } else {
            // Same rule as line 229, applied to names that appear inside the condition.
            if ( ( SavedValue.equalsIgnoreCase(old_row_val) || 
                   SavedValue.equalsIgnoreCase(new_row_val) ) &&
                 aTdTrigger.getGranularity().equalsIgnoreCase("S") ) 
              throw new dbexcpException(dbexcpException.dbexcpNewValuesStatementTrigger);
            search_text = search_text + " " + SavedValue;
          }
        }  
      }
      
      // Set search condition text into def trigger object
      aTdTrigger.setSearchText(search_text);

      parseMandatoryTerm(PARSE_TYPE_RIGHTPAREN);
      
    }
    
  }
  
  private void parseTime(defTrigger aTdTrigger)
  throws dbexcpException {
    
    // Token PARSE_TYPE_BEFORE gives "B"; otherwise token PARSE_TYPE_AFTER is required and gives "A".
    if (parseOptionalTerm(PARSE_TYPE_BEFORE))
      // Before Time
      aTdTrigger.setTime("B");
    else {
      // After Time
      parseMandatoryTerm(PARSE_TYPE_AFTER);
      aTdTrigger.setTime("A");
    }
    
  }
  
  private void parseTriggeredSQLStatements(defTrigger aTdTrigger)
  throws dbexcpException {
   
    // Block form: PARSE_TYPE_BEGIN and PARSE_TYPE_ATOMIC, then either PARSE_TYPE_END at once, for an empty body, or one statement followed
    // by PARSE_TYPE_SEMICOLON and PARSE_TYPE_END. The empty case unwinds PARSE_TYPE_END so line 429 consumes it in both paths.
    if (parseOptionalTerm(PARSE_TYPE_BEGIN)) {
      parseMandatoryTerm(PARSE_TYPE_ATOMIC);
      
      if (parseOptionalTerm(PARSE_TYPE_END))
      // empty body
        parseUnwind();
      else {
        // Should have trigger statements
        parseTriggerBodyStatements(aTdTrigger);
        parseMandatoryTerm(PARSE_TYPE_SEMICOLON);
      }
      
      parseMandatoryTerm(PARSE_TYPE_END);
      
    } else {
    
      // Body is one statement
      parseTriggerBodyStatements(aTdTrigger);   
    
    }
    
  }
    
}
