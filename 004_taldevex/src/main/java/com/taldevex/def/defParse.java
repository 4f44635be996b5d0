/*
 * Parses the column and constraint clauses of table definitions, building defColumn and
 * defConstraint objects on top of the token helpers inherited from bexpParser. A column is read
 * first with nullability set to true. A NOT NULL, PRIMARY KEY, UNIQUE, REFERENCES or CHECK that
 * follows is then parsed against the table's column list so far and attaches to its last column,
 * while a parenthesized column list makes the constraint table-level. Unnamed constraints get a
 * generated name built from the table name, the caller's position and the constraint kind. Many
 * branches peek at a keyword with parseOptionalTerm and step back with parseUnwind so that a later
 * routine can consume it as a mandatory term.
 */
package com.taldevex.def;

import com.taldevex.bexp.bexpParser;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;
import com.taldevex.sql.sqlDataTypeConstants;

/**
* abstract class for ddl parsing
*
* syntactic and semantic abstraction
*
*
*/
public abstract class defParse extends bexpParser implements sqlDataTypeConstants {
    // Constants -------------------------------------------------------------
    private final int IX_MAX_PAGESIZE = 32;  // 32K
  

    
    /**
     * Reads one column as name, data type and optional DEFAULT clause, in that order, and stores
     * the position argument as given. addColumnDefaultValue is called on both paths: without
     * DEFAULT the column gets the value parseGenerateDefaultNull produces for its type.
     * Nullability starts true and is cleared later only when parseConstraintDefinition sees NOT
     * NULL or PRIMARY KEY for this column.
     */
    protected defColumn parseColumnDefinition(int position) throws dbexcpException
    {
        defColumnName columnName = new defColumnName();
        //
        //  parse the column name
        //
        columnName.addColumnName(parseIdentifier());
        defColumn column = new defColumn(columnName);
        //
        //  parse the column datatype
        //
        column.addColumnType(parseDataType());
        //
        //  set the column position
        //
        column.addColumnPosition(position);
        //
        //  initialze nullability
        //
        column.addColumnNullability(true);
        //
        //  parse column default values
        //
        if (parseOptionalTerm(PARSE_TYPE_DEFAULT))
            column.addColumnDefaultValue(parseDefaultValues(column.getColumnType()));
        else
            column.addColumnDefaultValue(parseGenerateDefaultNull(column.getColumnType()));
        //
        //  leave a following comma or closing parenthesis to the caller
        //
        if (parseOptionalTerm(PARSE_TYPE_COMMA) || parseOptionalTerm(PARSE_TYPE_RIGHTPAREN))
            parseUnwind();
        //
        // return the newly parsed column
        //
        return column;
    }

    /**
     * Parses one constraint, either after a column, where it applies to the last column in
     * columnDefs, or as a table element with its own column list. Column-level forms throw
     * dbexcpNoColumnsExistForConstraint when columnDefs has no columns yet. After the
     * kind-specific part, the name is set, an optional check-time clause is read, and index-backed
     * constraints may take an INDEX PAGESIZE clause. An unknown leading keyword raises
     * dbexcpInvalidConstraintType with the current token's text.
     */
    protected defConstraint parseConstraintDefinition(defTable columnDefs, int position) throws dbexcpException {
        defConstraint constraint = null;
        // Holds the user's name when CONSTRAINT is given; otherwise each branch fills it with a
        // generated name, so it is never null by the time it is set on the constraint.
        parseToken constraintName = null;
        
        // The token after CONSTRAINT is taken as the name with no check on its type.
        if (parseOptionalTerm(PARSE_TYPE_CONSTRAINT))
            constraintName = parseNextToken();
        
        // NOT NULL
        if (parseOptionalTerm(PARSE_TYPE_NOT)) {
            parseMandatoryTerm(PARSE_TYPE_NULL);
            constraint = new defNotNullConstraint();
            // NOT NULL is column-level only: it clears nullability on the last defined column and
            // records that column's name as the constraint column.
            collxnVector cols = columnDefs.getColumnDefVector();

            if (cols.size() < 1)
                //  no column precedes the column constraint
            {
                throw new dbexcpException(dbexcpException.dbexcpNoColumnsExistForConstraint);
            } else
            {
                ((defColumn) cols.lastElement()).addColumnNullability(false);
            }

            if (cols.size() > 0) {
                constraint.setConstraintColumn(((defColumn) cols.lastElement()).getColumnName());
            } else {
                constraint.setConstraintColumn(new defColumnName());
            }
            
            // apply the generated system name
            if (constraintName == null)
            	constraintName = generateConstraintName(constraint, columnDefs, position, "");                
        } else if (parseOptionalTerm(PARSE_TYPE_UNIQUE)) {
            constraint = new defUniqueConstraint();

            // A left parenthesis selects the table-level form; it is pushed back because
            // parseColumnNameList consumes it itself. The same peek and push-back is used for
            // PRIMARY KEY and FOREIGN KEY.
            if (parseOptionalTerm(PARSE_TYPE_LEFTPAREN)) {
                parseUnwind();
                constraint.setConstraintColumnList(parseColumnNameList());

                // apply the generated system name
	            if (constraintName == null)
	            	constraintName = generateConstraintName(constraint, columnDefs, position, "");                
            } else {
                // Without a list, UNIQUE applies to the last defined column and, unlike PRIMARY
                // KEY, leaves that column nullable.
                collxnVector cols = columnDefs.getColumnDefVector();

                if (cols.size() < 1)
                    //  no column precedes the column constraint
                {
                    throw new dbexcpException(dbexcpException.dbexcpNoColumnsExistForConstraint);
                }
    
                if (cols.size() > 0) {
                    constraint.setConstraintColumn(((defColumn) cols.lastElement()).getColumnName());
                } else {
                    constraint.setConstraintColumn(new defColumnName());
                }

                // apply the generated system name
                if (constraintName == null)
                	constraintName = generateConstraintName(constraint, columnDefs, position, "");                
            }
        } else if (parseOptionalTerm(PARSE_TYPE_PRIMARY)) {
            parseMandatoryTerm(PARSE_TYPE_KEY);
            constraint = new defPrimaryKeyConstraint();

            if (parseOptionalTerm(PARSE_TYPE_LEFTPAREN)) {
                parseUnwind();

                collxnVector cols = parseColumnNameList();
                defColumn col = null;

                // Each defined column whose name matches a listed key column, ignoring case, is
                // made non-nullable; a listed name with no matching defined column stays in the
                // list unchanged.
                collxnIEnumerator e = columnDefs.getColumnDefVector().elements();

                while (e.hasMoreElements()) {
                    col = ((defColumn) e.nextElement());
                    collxnIEnumerator p = cols.elements();

                    while (p.hasMoreElements()) {
                        // For defined columns ID and NAME with PRIMARY KEY (id), only ID matches,
                        // so only ID loses its nullability.
                        String s = col.getColumnName().getColumnName().getStringValue();
                        String a = ((defColumnName) p.nextElement()).getColumnName().getStringValue();

                        //
                        //  primary key columns are not nullable
                        //
                        if (s.equalsIgnoreCase(a))
                            col.addColumnNullability(false);
                    }
                }

                constraint.setConstraintColumnList(cols);

                // apply the generated system name
                if (constraintName == null)
                	constraintName = generateConstraintName(constraint, columnDefs, position, "");                
            } else {

                // Column-level PRIMARY KEY makes the last defined column the key and marks it
                // non-nullable.
                collxnVector cols = columnDefs.getColumnDefVector();

                if (cols.size() < 1)
                    //  no column precedes the column constraint
                {
                    throw new dbexcpException(dbexcpException.dbexcpNoColumnsExistForConstraint);
                } else
                //
                //  primary key columns are not nullable
                //
                {
                    ((defColumn) cols.lastElement()).addColumnNullability(false);
                }

                if (cols.size() > 0) {
                    constraint.setConstraintColumn(((defColumn) cols.lastElement()).getColumnName());
                } else {
                    constraint.setConstraintColumn(new defColumnName());
                }

                // apply the generated system name
                if (constraintName == null)
                	constraintName = generateConstraintName(constraint, columnDefs, position, "");                
            }
        } else if (parseOptionalTerm(PARSE_TYPE_FOREIGN)) {
            parseMandatoryTerm(PARSE_TYPE_KEY);
            // The referenced table is filled in later by parseReferencesSpecification; the name is
            // generated only after that call so it can include the referenced table's name.
            constraint = new defForeignKeyConstraint(new defTableName());

            if (parseOptionalTerm(PARSE_TYPE_LEFTPAREN)) {
                parseUnwind();

                constraint.setConstraintColumnList(parseColumnNameList());
            } else {
                // Without a column list, FOREIGN KEY applies to the last defined column.
                collxnVector cols = columnDefs.getColumnDefVector();

                if (cols.size() < 1)
                    //  no column precedes the column constraint
                {
                    throw new dbexcpException(dbexcpException.dbexcpNoColumnsExistForConstraint);
                }
                if (cols.size() > 0) {
                    constraint.setConstraintColumn(((defColumn) cols.lastElement()).getColumnName());
                } else {
                    constraint.setConstraintColumn(new defColumnName());
                }
            }

            parseReferencesSpecification((defForeignKeyConstraint) constraint);

            // apply the generated system name
            if (constraintName == null)
            	constraintName = generateConstraintName(constraint, columnDefs, position, ((defForeignKeyConstraint)constraint).getReferencedTable().getTableName().getStringValue());                
            
        } else if (parseOptionalTerm(PARSE_TYPE_REFERENCES)) {

            //
            //  Foreign Key Definition within a Column Declaration
            //
            parseUnwind();

            //
            //  Place in a default table
            //
            constraint = new defForeignKeyConstraint(new defTableName());

            //
            //  The constraint applies to the last defined column
            //
            collxnVector cols = columnDefs.getColumnDefVector();

            // REFERENCES directly after a column declares a single-column foreign key; the keyword
            // was pushed back so parseReferencesSpecification reads it as a mandatory term.
            if (cols.size() < 1)
                //  no column precedes the column constraint
            {
                throw new dbexcpException(dbexcpException.dbexcpNoColumnsExistForConstraint);
            }

            constraint.setConstraintColumn(((defColumn) cols.lastElement()).getColumnName());

            parseReferencesSpecification((defForeignKeyConstraint) constraint);

	        // apply the generated system name
	        if (constraintName == null)
	        	constraintName = generateConstraintName(constraint, columnDefs, position, ((defForeignKeyConstraint)constraint).getReferencedTable().getTableName().getStringValue());            
	        
        } else if (parseOptionalTerm(PARSE_TYPE_CHECK)) {

            constraint = new defCheckConstraint();
            // The save point is taken after the opening parenthesis and before the condition is
            // parsed.
            parseMandatoryTerm(PARSE_TYPE_LEFTPAREN);
            parseSavePoint sp = parseGetSavePoint();

            // An unnamed CHECK gets a generated name and is tied to the last column, if any, so
            // dropping that column finds it. A named one is tied to the last column, or to the
            // next token when no column exists yet.
            if (constraintName == null)
            {
                collxnVector cols = columnDefs.getColumnDefVector();
                if (cols.size() > 0)
                    constraint.setConstraintColumn(((defColumn) cols.lastElement()).getColumnName());
        		// The CHECK suffix includes the table's current constraint count, so the generated
        		// name depends on how many constraints columnDefs already holds.
        		constraintName = generateConstraintName(constraint, columnDefs, position, "");
            }
            else {
                collxnVector cols = columnDefs.getColumnDefVector();
                if (cols.size() > 0) {
                    //
                    //  Use the last column defined
                    //  up to the point of the parse.
                    //
                    constraint.setConstraintColumn(((defColumn) cols.lastElement()).getColumnName());
                } else {
                    // With no column defined yet, the first token of the condition is read as a
                    // column name paired with a fresh table token. It is then pushed back, so the
                    // condition parse still starts at that token.
                    parseToken noTableName = new parseToken();
                    constraint.setConstraintColumn(new defColumnName(noTableName, parseNextToken()));
                    parseUnwind();
                }
                
                // apply the generated system name
                if (constraintName == null)
                	constraintName = generateConstraintName(constraint, columnDefs, position, "");                
            }

            //
            //  Both remainders are outside of the previous "if" statement
            //  to avoid redundant code.
            //
            ((defCheckConstraint) constraint).setBooleanExpression(parseBoolExp());
            // Rewinding to the save point returns to the start of the condition, so the text
            // capture that follows begins at the condition's first token.
            parseUnwind(sp);
            ((defCheckConstraint) constraint).setSearchConditionText(parseCheckConstraintText().getStringValue());
        } else
            throw new dbexcpException(dbexcpException.dbexcpInvalidConstraintType,new Object[] { parseCurrentToken().getStringValue() });

        // The name is set here, after every branch has either kept the user's token or generated
        // one.
        constraint.setConstraintName(constraintName);

        //
        //  check for check time
        //
        parseConstraintCheckTime(constraint);

        //
        //  check for index page size specifier
        //
        if (constraint.isIndexConstraint())
            parseIndexPageSize(constraint);

        return constraint;
    }

    /**
     * Converts the position to its decimal text and delegates to the String overload.
     */
    private parseToken generateConstraintName(
    	defConstraint constraint, 
    	defTable columnDefs, 
    	int position,
    	String constraintKey)
    	throws dbexcpException
    {
    	return generateConstraintName(constraint, columnDefs, new Integer(position).toString(), constraintKey);	
    }
    
	/**
	 * Builds a system name of the form table_position_SYSTEMNAMEDCONSTRAINT_key_suffix. The key is
	 * the referenced table for foreign keys, and the suffix names the constraint kind. For
	 * example, table ORDERS at position 3 with a foreign key to CUST, whose first constraint
	 * column name is CID, gives ORDERS_3_SYSTEMNAMEDCONSTRAINT_CUST_FOREIGNKEY_CID.
	 */
	private parseToken generateConstraintName(
		defConstraint constraint, 
		defTable columnDefs, 
		String position,
		String constraintKey)
		throws dbexcpException
	{
		parseToken constraintName = new parseToken();
		// The generated token is typed as an identifier and given a dtString data object.
		constraintName.setType(PARSE_TYPE_IDENTIFIER);

		//  Generate logic for system named constraint
		//  formulate name
		String sysconst = columnDefs.getTableName().getTableName().getStringValue() + "_" + position + "_SYSTEMNAMEDCONSTRAINT_";
		sysconst = sysconst + constraintKey + "_";

		if (constraint instanceof defNotNullConstraint) {
			sysconst += "NotNull";
		} else if (constraint instanceof defPrimaryKeyConstraint) {
			sysconst += "PRIMARYKEY";
		} else if (constraint instanceof defUniqueConstraint) {
			sysconst += "UNIQUE";
		} else if (constraint instanceof defForeignKeyConstraint) {
			String fkconst = "";
			sysconst += "FOREIGNKEY";
			// Only the first constraint column name is appended, even for a multi-column key; the
			// element is cast to String.
			fkconst = (String) constraint.getConstraintColumnNames().nextElement();
			sysconst = sysconst + "_" + fkconst;
		} else if (constraint instanceof defCheckConstraint) {
			// Checks have no column list, so the count of constraints before this one keeps
			// several checks in one position distinct.
			sysconst += "CHECK_" + columnDefs.getNumberOfConstraints();
		}

		constraintName.setStringValue(sysconst);
		constraintName.setData(new dtString());		
		return constraintName;
	}

    /**
    * Parse a parenthesized column name list
    *
    * ColumnNameList :
    *     ColumnName
    *     ColumnName, ColumnNameList
    *
    * @exception dbexcpException 
    */
    private collxnVector parseColumnNameList() throws dbexcpException {
        // Returns null when no left parenthesis follows. Otherwise it reads names until a right
        // parenthesis and requires a comma between names, so (A, B) yields two entries. Callers in
        // this class push the parenthesis back before calling, so they get a list.
        if (parseOptionalTerm(PARSE_TYPE_LEFTPAREN)) {
            collxnVector cols = new collxnVector();

            do {
                cols.addElement(parseColumnName());
                if (parseOptionalTerm(PARSE_TYPE_RIGHTPAREN))
                    break;

                parseMandatoryTerm(PARSE_TYPE_COMMA);
            } while (true);

            return cols;
        }

        return null;
    }

    /**
    * Parse the optional constraint check time clause
    *
    * @exception dbexcpException
    */
    private void parseConstraintCheckTime(defConstraint constraint) throws dbexcpException {
        // INITIALLY IMMEDIATE, optionally followed by NOT DEFERRABLE, and NOT DEFERRABLE,
        // optionally followed by INITIALLY IMMEDIATE, both set deferrable to false and deferrable
        // check time to true. A NOT that is followed by NULL is stepped back over both tokens, so
        // the next constraint parse sees NOT NULL.
        if (parseOptionalTerm(PARSE_TYPE_INITIALLY)) {
            parseMandatoryTerm(PARSE_TYPE_IMMEDIATE);

            if (parseOptionalTerm(PARSE_TYPE_NOT))
                parseMandatoryTerm(PARSE_TYPE_DEFERRABLE);

            constraint.setDeferrable(false);
            constraint.setDeferrableCheckTime(true);
        } 
        else if (parseOptionalTerm(PARSE_TYPE_NOT)) {
            // NOT NULL belongs to the next constraint
            if (parseOptionalTerm(PARSE_TYPE_NULL))
                parseUnwind(2);
            else {
                parseMandatoryTerm(PARSE_TYPE_DEFERRABLE);

                if (parseOptionalTerm(PARSE_TYPE_INITIALLY))
                    parseMandatoryTerm(PARSE_TYPE_IMMEDIATE);

                constraint.setDeferrable(false);
                constraint.setDeferrableCheckTime(true);
            }
        }
    }

    
    /**
    * Parse a Column default value spec
    *
    * @exception dbexcpException 
    */
    private parseToken parseDefaultValues(int columnType) throws dbexcpException {
        // The starting position is kept so that a signed number can be returned as one token built
        // from the text consumed since this point.
        int position = parseGetCurrentPosition();

        // DEFAULT NULL produces the same value as omitting DEFAULT altogether.
        if (parseOptionalTerm(PARSE_TYPE_NULL)) {
            return parseGenerateDefaultNull(columnType);
        }
    
        // Any of these keywords is pushed back and re-read with parseNextToken, so the returned
        // token is the keyword itself.
        if (parseOptionalTerm(PARSE_TYPE_CURRENTDATE) || parseOptionalTerm(PARSE_TYPE_CURRENTTIME) || parseOptionalTerm(PARSE_TYPE_CURRENTTIMESTAMP) ||
            parseOptionalTerm(PARSE_TYPE_CURRENTUSER) || parseOptionalTerm(PARSE_TYPE_CURRENTDATABASE) || parseOptionalTerm(PARSE_TYPE_CURRENTSCHEMA) ||
            parseOptionalTerm(PARSE_TYPE_CURRENTPATH) || parseOptionalTerm(PARSE_TYPE_CURRENTSESSION) ||
            parseOptionalTerm(PARSE_TYPE_SYSDATE) || parseOptionalTerm(PARSE_TYPE_SYSTIME) ||
            parseOptionalTerm(PARSE_TYPE_SYSTIMESTAMP)) {
            //
            //  Handle keyword default values.
            //
            parseUnwind();

            parseToken t = parseNextToken();

            // Keywords SYSDATE, SYSTIME and SYSTIMESTAMP are normalized to CURRENT_DATE, CURRENT_TIME and CURRENT_TIMESTAMP, so later stages see
            // only one token type for each default.
            if (t.getType() == PARSE_TYPE_SYSDATE)
                t.setType(PARSE_TYPE_CURRENTDATE);
            else if (t.getType() == PARSE_TYPE_SYSTIME)
                t.setType(PARSE_TYPE_CURRENTTIME);
            else if (t.getType() == PARSE_TYPE_SYSTIMESTAMP)
                t.setType(PARSE_TYPE_CURRENTTIMESTAMP);

            return t;
        } else if (parseOptionalTerm(PARSE_TYPE_MINUSSIGN) ||
            parseOptionalTerm(PARSE_TYPE_PLUSSIGN)) {
            // A sign must be followed by a number; the text consumed from the saved position, such
            // as -5 or +12, becomes the new token.
            if (parseOptionalTerm(PARSE_TYPE_NUMBER))
                return new parseToken(parseGetConsumedString(position));
            else {
                parseUnwind();

                throw new dbexcpException(dbexcpException.dbexcpInvalidDefaultValue,parseNextToken().getStringValue());
            }
        } else if (parseConstants()) {
            // For a constant literal, the matched token is pushed back and returned as read.
            parseUnwind();

            return parseNextToken();
        } else {
            // Any other token is reported in dbexcpInvalidDefaultValue.
            parseUnwind();

            throw new dbexcpException(dbexcpException.dbexcpInvalidDefaultValue,parseNextToken().getStringValue());
        }
    }

    /**
    * Parse a Column Constraint
    *
    * @exception dbexcpException 
    */
    private void parseNotNullColumnConstraint(defColumn column) throws dbexcpException {
        // Clears nullability only for NOT NULL, and NOT must be followed by NULL.
        if (parseOptionalTerm(PARSE_TYPE_NOT)) {
            parseMandatoryTerm(PARSE_TYPE_NULL);
            column.addColumnNullability(false);
        }
    }

    /**
    * Parse a References specification
    *
    * @exception dbexcpException 
    */
    private void parseReferencesSpecification(defForeignKeyConstraint constraint) throws dbexcpException {
        // The order is REFERENCES, the table name, the column list, MATCH, then the ON rules. The
        // referenced table replaces the placeholder given when the foreign key was created.
        parseMandatoryTerm(PARSE_TYPE_REFERENCES);
        constraint.setReferencedTable(new refTable(parseTableName()));
        constraint.setReferencedColumnList(parseColumnList());
        parseReferencesMatch(constraint);
        parseReferencesRules(constraint);
    }

    /**
    * Parse a References match
    *
    * @exception dbexcpException 
    */
    private void parseReferencesMatch(defForeignKeyConstraint constraint) throws dbexcpException {
        // MATCH FULL and an absent MATCH clause both give true; only MATCH PARTIAL gives false.
        if (parseOptionalTerm(PARSE_TYPE_MATCH)) {
            if (parseOptionalTerm(PARSE_TYPE_FULL))
                constraint.setMatchType(true);
            else {
                parseMandatoryTerm(PARSE_TYPE_PARTIAL);
                constraint.setMatchType(false);
            }
        } else
            constraint.setMatchType(true);
    }

    /**
    * Parse a References rule
    *
    * @exception dbexcpException 
    */
    private void parseReferencesRules(defForeignKeyConstraint constraint) throws dbexcpException {
        // These flags let ON DELETE and ON UPDATE each be applied at most once. The loop runs
        // while ON keeps appearing, so the two rules may come in either order.
        boolean deleteRuleNotCurrentlySet = true;
        boolean updateRuleNotCurrentlySet = true;

        while (parseOptionalTerm(PARSE_TYPE_ON)) {
            if ((parseOptionalTerm(PARSE_TYPE_DELETE)) && (deleteRuleNotCurrentlySet)) {
                constraint.setDeleteRule(parseReferencesRules());
                deleteRuleNotCurrentlySet = false;
            } else if ((parseOptionalTerm(PARSE_TYPE_UPDATE)) && (updateRuleNotCurrentlySet)) {
                constraint.setUpdateRule(parseReferencesRules());
                updateRuleNotCurrentlySet = false;
            }
        }

        //
        //  Set NO ACTION rule if not specified
        //
        if (deleteRuleNotCurrentlySet)
            constraint.setDeleteRule((short) 5);

        // Code 5 matches what the rule parser returns for an explicit NO ACTION, so an omitted
        // rule and NO ACTION are stored identically.
        if (updateRuleNotCurrentlySet)
            constraint.setUpdateRule((short) 5);
    }

    /**
     * Maps a referential action to its code: CASCADE 1, SET NULL 2, SET DEFAULT 3, RESTRICT 4, NO
     * ACTION 5. SET must be followed by NULL or DEFAULT, and any other token raises
     * dbexcpNoReferentialAction with that token's text.
     */
    private short parseReferencesRules() throws dbexcpException {
        // NO ACTION
        if (parseOptionalTerm(PARSE_TYPE_NO)) {
            parseMandatoryTerm(PARSE_TYPE_ACTION);
            return 5;
        }
        // RESTRICT
        else if (parseOptionalTerm(PARSE_TYPE_RESTRICT)) {
            return 4;
        }
        // CASCADE
        else if (parseOptionalTerm(PARSE_TYPE_CASCADE)) {
            return 1;
        }
        // SET NULL / SET DEFAULT
        else if (parseOptionalTerm(PARSE_TYPE_SET)) {
            if (parseOptionalTerm(PARSE_TYPE_NULL))
                return 2;

            parseMandatoryTerm(PARSE_TYPE_DEFAULT);
            return 3;
        } else {
            Object params[] = new Object[1];
            parseToken unexpected = parseCurrentToken();
            params[0] = unexpected.getStringValue();

            throw new dbexcpException(dbexcpException.dbexcpNoReferentialAction,params);
        }
    }

    /**
    * Parse the index page size extension if it's present
    *
    * @exception dbexcpException 
    */
    private void parseIndexPageSize(defConstraint constraint) throws dbexcpException {
        // Reads INDEX PAGESIZE n and divides n by 1024 with integer division before the limit
        // check. So 32768 stores 32, 33000 also stores 32, and 65536 is rejected because 64
        // exceeds IX_MAX_PAGESIZE.
        if (parseOptionalTerm(PARSE_TYPE_INDEX)) {
            parseMandatoryTerm(PARSE_TYPE_PAGESIZE);

            int uPageSize = parsePageSize();

            if ((uPageSize / 1024) > IX_MAX_PAGESIZE)
                throw new dbexcpException(dbexcpException.dbexcpTblPageSizeTooLarge,new Integer(uPageSize / 1024).toString());

            constraint.setIndexPageSize(uPageSize / 1024);
        }
    }
}
