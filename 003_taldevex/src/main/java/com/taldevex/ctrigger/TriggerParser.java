/*
 * Parses a CREATE TRIGGER statement into a TriggerCommand, writing each clause into the command's
 * QueryBlock. parseCommand reads the clauses in fixed order: name, timing, event, table,
 * REFERENCING, granularity, WHEN condition and action body, with validateReferencing run once
 * timing, event and granularity are all known. Correlation names are recorded both in the block
 * and in the parse state, and the four seen flags carry what REFERENCING declared into the later
 * checks. The WHEN condition is parsed twice: once as an expression for the predicate list, then
 * re-scanned token by token to rebuild its text as the block's source text.
 */
package com.taldevex.ctrigger;

import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.QueryBlock;
import com.taldevex.parse.parseDDL;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.QueryScope;
import com.taldevex.ref.RowHandle;

public class TriggerParser extends parseDDL {
    /**
     * One flag per correlation kind, set when REFERENCING declares it; a repeat of the same kind
     * raises 10040, and validateReferencing checks the flags against timing, event and
     * granularity. TriggerDefinition creates a new parser for each statement, so they start false.
     */
    private boolean seenOldRow = false;
    private boolean seenOldTable = false;
    private boolean seenNewRow = false;
    private boolean seenNewTable = false;

    /**
     * Order matters: validateReferencing needs the kind set by parseGranularity,
     * parseWhenCondition needs the correlation names to reject row names in a statement-level
     * condition, and parseSubject's SET check needs timing and granularity already stored.
     */
    public void parseCommand() throws dbexcpException {
        

        // Generate the command node
        TriggerCommand node = new TriggerCommand();
        buildCreateRequest(node);
        // Trigger Definition
        QueryBlock definition = node.getDefinition();

        // Trigger name
        definition.setStartKey(readIdentifier());
        // Timing
        parseTiming(definition);

        // Event
        parseEventType(definition);
        
        // Table
        expectToken(134);
        // The table name becomes the end key, whose high and low parts are later used as qualifier
        // and table name to look up the table.
        definition.setEndKey(readName().getText());
        
        // ReferencingClause
        parseReferencing(definition);

        // Granularity
        parseGranularity(definition);
        
        validateReferencing(definition);

        // Condition
        parseWhenCondition(definition);

        // Action
        parseActionBody(definition);
        
    }
    
    private void parseActionBody(QueryBlock definition) throws dbexcpException {
        // In a compound body each statement must be followed by ';' and the loop runs until the
        // end token is accepted; a plain body takes exactly one statement with no terminator.
        if (acceptToken(16)) {  // begin compound
            expectToken(12);
            while (!acceptToken(69)) {  // end 
                parseSubject(definition);
                expectToken(527); // consume statement ;
            }
            consumeToken();
            expectToken(69);
        } else {
            parseSubject(definition);
        }
    }
    
    /**
     * DELETE stores D and INSERT stores I; anything else must be UPDATE, which stores U. For
     * example UPDATE OF A, B stores the column list A, B and sets ordered false, while plain
     * UPDATE sets ordered true.
     */
    private void parseEventType(QueryBlock definition) throws dbexcpException {
        if (acceptToken(59)) {
            definition.setCatalogName("D");
        } else if (acceptToken(101)) {
            definition.setCatalogName("I");
        } else {
            // UPDATE [OF <column list>]
            expectToken(206);
            definition.setCatalogName("U");
            if (acceptToken(131)) {
                definition.setColumns(parseColumnNames());
                definition.setOrdered(false);
            } else {
                definition.setOrdered(true);
            }
        }
    }
    
    /**
     * The first token is only peeked, so a rejected statement fails before anything is consumed;
     * for instance SET in an AFTER ... FOR EACH ROW trigger raises 86037 with argument SET.
     * Otherwise the leading token is consumed and its type selects how parseDefaultValue reads the
     * rest, the result becoming one action statement.
     */
    private void parseSubject(QueryBlock definition) throws dbexcpException {
        parseToken t  = peekToken();
        switch (t.getType()) {
            // These statement types are not accepted as trigger actions and raise 10055.
            case 35: case 159: case 164: case 169: case 183:
                throw new dbexcpException(10055);
            case 176:    //SET
                // SET is only allowed in BEFORE ... FOR EACH ROW triggers
                if (!definition.getTableName().equalsIgnoreCase("B") || !definition.getKind().equalsIgnoreCase("R")) {
                    Object[] args = {"SET"};
                    throw new dbexcpException(86037,args);
                }
        }
        consumeToken();
        definition.addOutput(parseDefaultValue(t.getType()));
    }
    
    /**
     * Without a FOR clause the trigger is statement level, the same as FOR EACH STATEMENT.
     */
    private void parseGranularity(QueryBlock definition) throws dbexcpException {
        if (acceptToken(82)) {  // For
            expectToken(66); // <For> Each
            if (acceptToken(167)) {     //Row
                definition.setKind("R");
            } else {
                expectToken(184); //Statement
                definition.setKind("S");
            }
        } else {
            definition.setKind("S");  // default
        }
    }

    /**
     * Each OLD or NEW entry sets moreToParse, so the loop keeps reading entries and stops at the
     * first token that starts neither; OLD or NEW not followed by TABLE counts as a row reference.
     */
    private void parseReferencing(QueryBlock definition) throws dbexcpException {
        // (Optional)
        // REFERENCING 
        if (acceptToken(157)) {
            boolean moreToParse = true;
            
            while (moreToParse) {
                moreToParse = false;

                if (acceptToken(157)) {
                    consumeToken();
                    expectToken(123); //new
                    break;
                } 
                
                
                else {
                    if (acceptToken(133)) {// Old
                        moreToParse = true;
                        if (acceptToken(187)) {   // Table
                            // Declaring the same kind twice, e.g. OLD TABLE AS a OLD TABLE AS b,
                            // fails on the second entry with 10040 naming OLD TABLE.
                            if (seenOldTable) {
                                Object[] args = { "OLD TABLE" };
                                    throw new dbexcpException(10040, args);
                                }
                            seenOldTable = true;
                            parseCorrelation(3,definition);  //3 = old table
                        } else {                       // Row
                            if (seenOldRow) {
                                Object[] args = { "OLD ROW" };
                                throw new dbexcpException(10040, args);
                            }
                            seenOldRow = true;
                            parseCorrelation(1,definition);  // 1 = old row
                        }
                    } else {
                        if (acceptToken(123)) {  // new
                            moreToParse = true;
                            if (acceptToken(187)) { //Table
                                if (seenNewTable) {
                                    Object[] args = { "NEW TABLE" };
                                    throw new dbexcpException(10040, args);
                                }
                                seenNewTable = true;
                                parseCorrelation(2,definition);  // 2 = new table
                            } else { // Row
                                if (seenNewRow) {
                                    Object[] args = { "NEW ROW" };
                                    throw new dbexcpException(10040, args);
                                }
                                seenNewRow = true;
                                parseCorrelation(0,definition);  //0 = new row
                            }
                        } 
                    }
                }
            }
            if (!seenNewRow && !seenOldRow && !seenNewTable && !seenOldTable) {
                expectToken(123); // nothing referenced yet: NEW is required here
            }
        }
    }
    
    /**
     * Rules applied in order: row names in a statement-level trigger give 10041, table names in a
     * BEFORE trigger give 10042, new names on DELETE give 10039, old names on INSERT give 10038,
     * and table names in a row-level trigger give 10034.
     */
    private void validateReferencing(QueryBlock definition) throws dbexcpException {
        if (definition.getKind().equalsIgnoreCase("S") && (seenNewRow || seenOldRow)) {
            Object[] args = { "NewRow or OldRow" };
            throw new dbexcpException(10041, args);
        }
        if (definition.getTableName() == "B" && (seenNewTable || seenOldTable)) {
            Object[] args = { "NewTable or OldTable" };
            throw new dbexcpException(10042, args);
        }
        if (definition.getCatalogName() == "D") {
            if ((seenNewRow || seenNewTable)) {
                Object[] args = { "NewRow or NewTable" };
                throw new dbexcpException(10039, args);
            }
        } else 
        if ((definition.getCatalogName() == "I") && (seenOldRow || seenOldTable)) {
            Object[] args = { "OldRow or OldTable" };
            throw new dbexcpException(10038, args);
        }
        if (definition.getKind().equalsIgnoreCase("R") && (seenNewTable || seenOldTable)) {
            Object[] args = { "NewTable or OldTable" };
            throw new dbexcpException(10034, args);
        }
        
        if (seenNewRow || seenNewTable || seenOldRow || seenOldTable) {
            String name = definition.getSchemaName();
            String name1 = definition.getAlias();
            String name2 = definition.getComment();
            String name3 = definition.getCorrelation();
            
            // Each pair of the four names is compared ignoring case, skipping a pair whose first
            // name is empty; e.g. NEW ROW AS x with OLD ROW AS X gives 10024.
            if ((name.equalsIgnoreCase(name2) && !name.equalsIgnoreCase("")) 
            || (name.equalsIgnoreCase(name1) && !name.equalsIgnoreCase("")) 
            || (name.equalsIgnoreCase(name3) && !name.equalsIgnoreCase(""))
            || (name1.equalsIgnoreCase(name2) && !name1.equalsIgnoreCase(""))
            || (name1.equalsIgnoreCase(name3) && !name1.equalsIgnoreCase(""))
            || (name2.equalsIgnoreCase(name3) && !name2.equalsIgnoreCase("")))
                throw new dbexcpException(10024);

        }
    }

    /**
     * The optional ROW and AS keywords are skipped and the next token's text becomes the name; the
     * type number picks the block field (0 new row, 1 old row, 2 new table, 3 old table) and is
     * passed with the name and the state's first row handle to loadTriggers.
     */
    private void parseCorrelation(int correlationType, QueryBlock definition) throws dbexcpException {
        
        String correlatedBy ="";
        
        acceptToken(167);  //ROW
        acceptToken(9); //AS

        correlatedBy = nextToken().getStringValue();
        
        //set appropriate fields 
        switch (correlationType) {
            case 0: //NEW ROW
                definition.setSchemaName(correlatedBy); 
                break;
            case 1: //OLD ROW
                definition.setAlias(correlatedBy); 
                break;
            case 2:   //new table
                definition.setComment(correlatedBy); 
                break;
            case 3: //old table
                definition.setCorrelation(correlatedBy); 
                break;
        }
        
        // Register the correlation name with the state
        getParseContext().getState().loadTriggers(correlationType,correlatedBy, (RowHandle)getParseContext().getState().getRowHandles().elementAt(0));

    }
    
    private void parseWhenCondition(QueryBlock definition) throws dbexcpException {

        // The condition is parsed once as an expression for the predicate list, then the save
        // point rewinds the tokens so the same text can be re-read into the source text.
        if (acceptToken(214)) {  //WHEN
            expectToken(514); //open paren (

            // Record our current parse position
            parseSavePoint startOfCondition = markSavePoint();
            
            // Attach this parser while the condition is parsed
            attachParser(this);
            
            // Create a QueryScope for the predicates to detect sub-selects
            QueryScope selectExpr = new QueryScope();
            
            ParseContext context = getParseContext();
            // While the condition is parsed, the context's QueryScope collects any sub-select as a
            // child block, so a non-empty child list means a sub-select appeared and raises 10061;
            // the scope is cleared afterwards.
            context.setSelectExpr(selectExpr);
            definition.addPredicate(parseCondition());
            
            //check for sub-selects 
            if (selectExpr.getChildBlocks().size() != 0) {
                throw new dbexcpException(10061);
            }

            context.setSelectExpr((QueryScope)null);
            // Reset to start of condition
            restoreSavePoint(startOfCondition);

            // Collect the text of the WHEN condition
            int numParens = 1; // we are inside the implicit parens at the top of the condition
            // Depth starts at 1 for the already consumed open paren: for (a > (b)) the inner open
            // paren raises it to 2, the inner close paren drops it to 1 and is kept in the text,
            // and the last close paren, seen at depth 1, ends the scan.
            String conditionText = new String("");
            
            // correlation = old table name
            // Comment = New table name
            // alias = old row name
            // SchemaName = New row name
            String name2 = definition.getCorrelation();
            String name3 = definition.getComment();
            String name = definition.getAlias();
            String name1 = definition.getSchemaName();
            
            while (true) {
                // Reaching any of these tokens, such as the begin-compound token or SET, ends the
                // text scan after consuming two tokens.
                if (acceptToken(16) || 
                    acceptToken(23) || 
                    acceptToken(210) || 
                    acceptToken(176) ||
                    acceptToken(275)) {
                    consumeToken();
                    consumeToken();
                    break;
                }
                
                if (acceptToken(526)) {
                    // If this is the close paren of the condition then end.
                    if (numParens <= 1) {
                        consumeToken();
                        break;
                    } else {    // Not end of condition, accept and reduce count
                        conditionText = conditionText + " " + ")";
                        numParens--;
                    }
                } else if (acceptToken(514)) {
                    // If we see another open paren, add it to our text
                    conditionText = conditionText + " " + "(";
                    numParens++;
                } else if (acceptToken(520)) {
                    // If we see a period, add it with the following token
                    conditionText = conditionText + "."+peekToken().getStringValue();
                } else {
                    parseToken peek =  peekToken();
                    String next = peek.getStringValue();
                    // String literals are written back wrapped in single quotes and with no space
                    // before them, while other tokens are appended after a space.
                    if (peek.getType() == 603){    //string literal
                        conditionText = conditionText + "'" + peek.getStringValue() + "'";
                    } else 
                    // row correlation names are not allowed in a FOR EACH STATEMENT condition
                    if ((next.equalsIgnoreCase(name) || next.equalsIgnoreCase(name1)) && definition.getKind().equalsIgnoreCase("S")) {
                        throw new dbexcpException(10033);
                    } else {
                        conditionText = conditionText + " " + next;
                    }
                }
                
            }
            
            // The rebuilt text is stored as the block's source text, which execute later writes
            // into the trigger's ColumnDefinition.
            definition.setSourceText(conditionText);
            
            // We should be at the end
            expectToken(526);
        }
    }
    
    /**
     * BEFORE stores B; otherwise the AFTER token is required and A is stored.
     */
    private void parseTiming(QueryBlock definition) throws dbexcpException {
        // <Timing> = Before | After
        if (acceptToken(15)) {
            definition.setTableName("B");
        } else {
            expectToken(4);
            definition.setTableName("A");
        }
    }
    
}
