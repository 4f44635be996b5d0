package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.ctable.CreateTableCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.DataValue2;
import com.taldevex.datatype.SqlDecimal;
import com.taldevex.datatype.StringDataValue;
import com.taldevex.parse.parseSavePoint;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.BaseParser;
import com.taldevex.ref.RowHandle;
import com.taldevex.sql.SqlTypeUtil;
import com.taldevex.sql.sqlDataTypeConstants;

/**
 * ColumnDefParser parses column definitions and column or table
 * constraints from the token stream.
 */

public abstract class ColumnDefParser extends BaseParser
    implements sqlDataTypeConstants
{
    /** The largest value, in KB, accepted by the size clause. */
    private final int maxLength = 32;

    /**
     * Parses a column definition
     */
    protected ColumnDef parseColumnDefinition(int position)
        throws dbexcpException
    {
        // The name is filled in from the identifier token below; the qualifier stays null for a
        // column being defined.
        QualifiedName ident = new QualifiedName();
        parseToken tok;

        // column names must not be keywords
        tok = nextIdentifier();
        String s = tok.getStringValue();

        // Token type 701 marks a name whose spelling is taken as written, so SELECT or NULL given
        // that way is accepted as a column name.
        boolean isStringBased = 
            tok.getType() == 701;

        if (!isStringBased &&
            (s.equalsIgnoreCase("SELECT") || 
            s.equalsIgnoreCase("NULL")))
        {
            // The column name is a SQL keyword,
            // for example CREATE TABLE t1 (SELECT int);
            Object args[] = new Object[1];
            args[0] = s;

            // Error 10060 carries the offending name as its single argument.
            throw 
                new dbexcpException(10060,args);
        }

        ident.setName(tok);

        // build a ColumnDef and then add details next
        ColumnDef colDef = new ColumnDef(ident);

        // Type, length and scale come from the data type clause; the column starts out nullable
        // and later constraints may clear that.
        colDef.copyTypeInfo(parseDataType());
        colDef.setPosition(position);
        colDef.setNullable(true);

        // IDENTITY and DEFAULT exclude each other: only one of them is read, and a column with
        // neither gets a NULL default of its type.
        if (accept(287))
        {
            // IDENTITY needs a type of class 2 without a scale

            if (SqlTypeUtil.getTypeClass(colDef.getType2()) == 2 && colDef.getScale() == 0)
            {
                // The identity spec is kept as the default token, whose text begins with
                // "IDENTITY"; ColumnDef.isIdentity and createDefaultLiteral recognise the column
                // by that prefix.
                colDef.setDefaultValue( parseIdentitySpec());
                // An identity column is never nullable.
                colDef.setNullable(false);
            }
            else  // not the right type
                throw new dbexcpException(10050);
        }
        else if (accept(56))
        {
            colDef.setDefaultValue(
                parseDefaultValue(colDef.getType2()));
        }
        else
            // No default value, use a NULL default for the type
            colDef.setDefaultValue(
                nullDefault(colDef.getType2()));

        // put back a following separator for the caller
        if (accept(505) ||
            accept(526))
            pushBack();

        // A comma or closing parenthesis after the definition has been put back, so the caller
        // still sees the separator.
        return colDef;
    }

    /**
     * Parse a constraint defined in a create table or constraint definition
     * in an ALTER TABLE.
     *
     * @exception dbexcpException Thrown if an error occurs while parsing the DDL
     */
    protected ConstraintSpec parseColumnConstraint(TableDef table, int position)
        throws dbexcpException
    {
        /// variable declarations
        ConstraintSpec con = null;

        // Stays null unless a name follows; every branch below generates a name
        // only when this is still null.
        parseToken constraintName = null;

        // check for optional constraint name
        if (accept(39))
            constraintName = nextToken();

        // parse constraint definition
        if (accept(126))
        {
            // NOT NULL check
            expect(127);

            // create not null constraint object
            con = new NotNullConstraint();

            // add each column name to the constraint
            collxnVector columnDefs = table.getColumns();

            // A column-level constraint refers to the last column defined so far, so at least one
            // column must already exist; otherwise error 10044.
            if (columnDefs.size() < 1)
                throw new dbexcpException(10044);

            // the NOT NULL constraint applies to the last column
            // defined so far; mark it as not nullable

            ((ColumnDef)columnDefs.lastElement()).
                setNullable(false);

            // column name found in the NOT NULL check

            if (columnDefs.size() > 0)
                con.setColumn(
                    ((ColumnDef)columnDefs.lastElement()).
                        getName());

            else
            {
                // this should not happen
                QualifiedName name = new QualifiedName();
                // Cannot be reached, because the size check above has already thrown for an empty
                // column list.
                con.setColumn(name);
            }


            // if no constraint name specified, generate one
            if (constraintName == null)
            {
                // Generated names look like "<table>_<position>_SYSTEMNAMEDCONSTRAINT__NotNull";
                // with table T and position 3 that is "T_3_SYSTEMNAMEDCONSTRAINT__NotNull".
                constraintName = generateConstraintName(
                    con, table, position, "");
            }
        }
        else if (accept(204))
        {
            // UNIQUE column constraint
            con = new UniqueConstraint();

            // Check if current parseToken is a "(".
            // If so, then parse the UNIQUE constraint
            // with a column list. Otherwise, it applies
            // to the column definition it follows.

            if (accept(514))
            {

                // UNIQUE constraint with a column list
                pushBack();

                // build list of columns
                con.setColumns(parseColumnList());

                // if no constraint name specified, generate one
                if (constraintName == null)
                    constraintName =
                        generateConstraintName(
                            con, table, position, "");
            }
            else
            {
                // set the constraint definition
                collxnVector columnDefs = table.getColumns();

                // As for NOT NULL, a UNIQUE without a column list binds to the last column
                // defined.
                if (columnDefs.size() < 1)
                    throw new dbexcpException(10044);

                // column name found in the UNIQUE column constraint
                if (columnDefs.size() > 0)
                    con.setColumn(
                        ((ColumnDef)columnDefs.lastElement()).
                            getName());

                else
                {
                    // Cannot be reached after the size check above.
                    QualifiedName name = new QualifiedName();
                    con.setColumn(name);
                }

                // if no constraint name specified, generate one
                if (constraintName == null)
                    constraintName =
                        generateConstraintName(
                            con, table, position, "");
            }
        }
        else if (accept(147))
        {
            // PRIMARY KEY constraint
            expect(109);

            // create primary key constraint object
            con = new PrimaryKeyConstraint();

            // Check if the next parseToken is a "(".
            // If so, then process a PRIMARY KEY constraint
            // with a column list. Otherwise, it applies
            // to the column definition it follows.

            if (accept(514))
            {
                // PRIMARY KEY with a column list
                pushBack();

                // build list of columns
                collxnVector parsed = parseColumnList();

                // Scan through each column definition and
                // mark each listed column as not nullable

                ColumnDef curCol = null;

                // Every table column whose name matches a listed key column, ignoring case, is
                // made NOT NULL. Listed names that match no table column are not reported here.
                collxnVector columnDefs = table.getColumns();

                Object specifiedElem = null;
                collxnIEnumerator columnDefsEnum =
                    columnDefs.elements();

                // Nested loop over table columns times listed columns; a duplicate in the list
                // marks the same column twice and does no harm.
                while (columnDefsEnum.
                    hasMoreElements())
                {
                    curCol =
                        (ColumnDef)columnDefsEnum.
                            nextElement();

                    collxnIEnumerator parsedEnum =
                        parsed.elements();
                    while (parsedEnum.hasMoreElements())
                    {
                        specifiedElem =
                            parsedEnum.nextElement();

                        // Only the unqualified names are compared; any qualifier on the listed
                        // names is ignored.
                        String curColName =
                            curCol.getName().getName().
                                getStringValue();
                        String specifiedColName =
                            ((QualifiedName)specifiedElem).
                                getName().getStringValue();

                        if (curColName.equalsIgnoreCase(
                                specifiedColName))
                        {
                            // mark current column
                            // as not nullable
                            curCol.
                                setNullable(false);
                        }
                    } // while - iterate through parsed columns
                } // while - iterate through table columns

                // The parsed list is stored as given, duplicates included.
                con.setColumns(parsed);


                if (constraintName == null)
                    constraintName =
                        generateConstraintName(
                            con, table, position, "");
            }
            else
            {
                // primary key constraint attached to the
                // column definition

                // set the constraint definition
                collxnVector columnDefs = table.getColumns();

                // A column-level PRIMARY KEY needs a preceding column and makes it NOT NULL.
                if (columnDefs.size() < 1)
                    throw new dbexcpException(10044);

                // the constraint applies to the last column defined
                // so far; primary key columns are not nullable
                ((ColumnDef)columnDefs.lastElement()).
                    setNullable(false);

                // column name found in the PRIMARY KEY constraint
                if (columnDefs.size() > 0)
                    con.setColumn(
                        ((ColumnDef)columnDefs.lastElement()).
                            getName());

                else
                {
                    // Cannot be reached after the size check above.
                    QualifiedName name = new QualifiedName();
                    con.setColumn(name);
                }

                if (constraintName == null)
                    constraintName =
                        generateConstraintName(
                            con, table, position, "");
            }
        }
        else if (accept(83))
        {
            // FOREIGN KEY constraint
            expect(109);

            // The placeholder table name is replaced when parseForeignKeyClause sets the
            // referenced table.
            con =
                new ForeignKeyConstraint(new TableName());

            // With a list, the referencing columns come from the list; without one, the last
            // defined column is used.
            if (accept(514))
            {
                // FOREIGN KEY with a column list
                pushBack();
                con.setColumns(parseColumnList());
            }
            else
            {
                // set the constraint definition
                collxnVector columnDefs = table.getColumns();

                // A FOREIGN KEY without a column list needs a preceding column.
                if (columnDefs.size() < 1)
                    throw new dbexcpException(10044);

                if (columnDefs.size() > 0)
                    con.setColumn(
                        ((ColumnDef)columnDefs.lastElement()).
                            getName());

                else
                {
                    // Cannot be reached after the size check above.
                    QualifiedName name = new QualifiedName();
                    con.setColumn(name);
                }
            }

            // The referenced table has to be parsed before the name is generated, because its name
            // becomes part of the generated constraint name.
            parseForeignKeyClause(
                (ForeignKeyConstraint)con);

            // The referenced table's name is inserted into the generated name, as in
            // "T_3_SYSTEMNAMEDCONSTRAINT_P_FOREIGNKEY_<col>".
            if (constraintName == null)
                constraintName =
                    generateConstraintName(
                        con, table, position,
                        (((ForeignKeyConstraint)con).getReferencedTable().getTableName()).
                            getStringValue());
        }
        else if (accept(156))
        {
            // REFERENCES attached to a column definition
            pushBack();

            // REFERENCES appears directly after a column; the keyword was pushed back so
            // parseForeignKeyClause can expect it.
            con =
                new ForeignKeyConstraint(new TableName());

            // set the constraint definition
            collxnVector columnDefs = table.getColumns();

            // The constraint applies to the last column defined, which must exist.
            if (columnDefs.size() < 1)
                throw new dbexcpException(10044);

            // column name found in the FOREIGN KEY constraint
            con.setColumn(
                ((ColumnDef)columnDefs.lastElement()).
                    getName());

            // Parses the REFERENCES clause that was pushed back above.
            parseForeignKeyClause(
                (ForeignKeyConstraint)con);

            // A name is generated only when no CONSTRAINT name was written before a bare
            // REFERENCES.
            if (constraintName == null)
                constraintName =
                    generateConstraintName(
                        con, table, position,
                        (((ForeignKeyConstraint)con).getReferencedTable().getTableName()).
                            getStringValue());
        }
        else if (accept(31))
        {
            // For CHECK, both the parsed condition and its source text are kept.
            con =
                new CheckConstraint();

            // opening parenthesis of the condition
            expect(514);

            // remember position so that the condition text
            // can be captured after parsing it
            parseSavePoint marker = savePosition();

            //if no constraint name specified, generate one
            if (constraintName == null)
            {
                // When the name is generated, no column is attached to the CHECK constraint.
                constraintName =
                    generateConstraintName(con, table, position, "");
            }
            else   // need to pickup a column if we have a name
            {
                // set the constraint definition
                collxnVector columnDefs = table.getColumns();
                // A named CHECK takes the last defined column, if there is one.
                if (columnDefs.size() > 0)
                    con.setColumn(
                        ((ColumnDef)columnDefs.lastElement()).
                            getName());

                else
                {
                    // With no columns defined, the next token is used as the column name and then
                    // pushed back, so the stream does not advance.
                    parseToken dummy = new parseToken();
                    QualifiedName name =
                        new QualifiedName(dummy, nextToken());
                    con.setColumn(name);
                    pushBack();
                }

                // Never true here, because this branch runs only when a name was given.
                if (constraintName == null)
                {
                    constraintName =
                        generateConstraintName(con, table, position, "");
                }
            }

            // parse the condition
            ((CheckConstraint)con).setCondition(parseSearchCondition());

            // reset to saved position
            restorePosition(marker);

            // keep the text of the condition
            ((CheckConstraint)con).setConditionText((captureText()).
                getStringValue());
        }
        else
        {
            // Unknown constraint keyword: error 15045 reports the current token's text.
            Object args[] = new Object[1];
            args[0] = currentToken().getStringValue();
            // ... SYNTAX ERROR AT OR NEAR *
            throw new dbexcpException(15045, args);

        }

        // now set the name
        con.setName(constraintName);

        // make sure options are correct
        parseConstraintOptions(con);

        // some constraints accept a size clause
        if (con.allowsSizeClause())
            parseSizeClause(con);

        // The returned constraint has its name set, its INITIALLY/DEFERRABLE options checked and,
        // where allowed, its size clause parsed.
        return con;
    }

    /**
     * Generates the name of a system named constraint.
     */
    private parseToken generateConstraintName(
        ConstraintSpec con,
        TableDef table,
        int position,
        String refTableName)
        throws dbexcpException
    {
        // The column position, turned into decimal text, becomes part of the name; for example 3
        // becomes "3".
        return buildConstraintName(
            con, table, new Integer(position).toString(), refTableName);
    }

    /**
     * Build the constraint name parseToken for a system constraint being
     * defined in a create table or constraint definition in an
     * ALTER TABLE.
     *
     * @exception dbexcpException Thrown if an error occurs while
     * generating the constraint name
     */
    private parseToken buildConstraintName(
        ConstraintSpec con,
        TableDef table,
        String position,
        String refTableName)
        throws dbexcpException
    {
        // The token type 701 is the one parseColumnDefinition treats as a name taken as written.
        parseToken constraintNameToken = new parseToken();

        constraintNameToken.setType(701);

        // The name always contains the two underscores around refTableName; when refTableName is
        // empty they become "__".
        String newName =
            table.getTableName().
            getName().
            getStringValue() +
            "_" +
            position +
            "_SYSTEMNAMEDCONSTRAINT_" +
            refTableName +
            "_";

        // A CHECK constraint matches none of these cases, so its name ends with the trailing "_".
        if (con instanceof NotNullConstraint)
            newName = newName + "NotNull";
        else if (con instanceof PrimaryKeyConstraint)
            newName = newName + "PRIMARYKEY";
        else if (con instanceof UniqueConstraint)
            newName = newName + "UNIQUE";
        else if (con instanceof ForeignKeyConstraint)
        {
            // use the first column name
            String theRef = (String)con.columnNames().nextElement();
            // The first referencing column name comes from columnNames() and is cast to String.
            newName = newName + "FOREIGNKEY" + "_" + theRef;
        }



        // The name token carries a fresh StringDataValue as its data.
        constraintNameToken.setStringValue(newName);
        constraintNameToken.setData(new StringDataValue());

        return constraintNameToken;

    }

    /**
     * Parse a column list.
     *
     * @return returns a column list of the form (c1, c2,...), or null
     * if no list follows.
     */
    private collxnVector parseColumnList()
        throws dbexcpException
    {
        // Returns null when no "(" follows; callers here first check for "(" and push it back, so
        // they never get null.
        collxnVector columnList = new collxnVector();

        // loop and pick up column names
        if (accept(514))
        {
            // loop over each column in the list
            while (true)
            {
                // Names are read until ")"; anything other than "," or ")" after a name makes
                // expect throw.
                columnList.addElement(
                    parseQualifiedName());

                if (accept(526))
                    break;
                else
                    expect(505);
            }

            return columnList;
        }

        // else return null
        return null;
    }

    /**
     * Parses the INITIALLY and DEFERRABLE options of a constraint
     * and checks that they fit together.
     */
    private void parseConstraintOptions(ConstraintSpec con)
        throws dbexcpException
    {
        // Both flags are cleared first, so when neither clause appears the constraint is not
        // deferrable and not initially deferred.
        con.setDeferrable(false);
        con.setInitiallyDeferred(false);

        // The two clauses may come in either order. INITIALLY DEFERRED with no DEFERRABLE clause
        // implies DEFERRABLE.
        if (accept(98))
        {
            parseDeferrability(con);
            if (!parseNullability(con) &&
                con.isInitiallyDeferred())
                con.setDeferrable(true);
        }
        else if (parseNullability(con) &&
            accept(98))
            parseDeferrability(con);

        // A deferrable constraint of type 1 is rejected with error 10064.
        if (con.isDeferrable() &&
            con.getConstraintType() == 1)
            throw new dbexcpException(10064);

        // INITIALLY DEFERRED together with NOT DEFERRABLE is rejected with error 10063.
        if (con.isInitiallyDeferred() &&
            !con.isDeferrable())
            throw new dbexcpException(10063);
    }

    /** Parses DEFERRED or IMMEDIATE after INITIALLY. */
    private void parseDeferrability(ConstraintSpec con)
        throws dbexcpException
    {
        // Only DEFERRED or IMMEDIATE is accepted after INITIALLY; anything else throws.
        if (accept(58))
            con.setInitiallyDeferred(true);
        else
            expect(95);
    }

    /**
     * Parses an optional [NOT] DEFERRABLE.
     *
     * @return true if it was present
     */
    private boolean parseNullability(ConstraintSpec con)
        throws dbexcpException
    {
        // NOT has to be followed by DEFERRABLE, unless it starts a NOT NULL.
        if (accept(126))
        {
            // Both tokens are put back so that NOT NULL can be parsed as a constraint of its own.
            if (accept(127))
            {
                // NOT NULL is not part of the options, put both tokens back
                backUp(2);
                return false;
            }

            expect(57);
            con.setDeferrable(false);

            return true;
        }
        else if (accept(57))
        {
            con.setDeferrable(true);
            return true;
        }
        else
            return false;
    }

    /** parse an identity column */
    private parseToken parseIdentitySpec()
        throws dbexcpException
    {
        // Start and increment are either both given or both absent, so increment is never null
        // when start is set.
        DataValue2 start = null;
        DataValue2 increment = null;

        if (accept(514))
        {
            // The values are also stored on the CREATE TABLE command. This assumes the statement
            // being parsed is a CreateTableCommand; otherwise the cast fails.
            start = parseIdentityValue();

            ((CreateTableCommand)getStatement().
                getCommand()).
                    setIdentityStart( (SqlDecimal)start);

            expect(505);
            increment = parseIdentityValue();

            ((CreateTableCommand)getStatement().
                getCommand()).
                    setIdentityIncrement( (SqlDecimal)increment);

            expect(526);
        }

        // The default text is "IDENTITY" alone, or for example "IDENTITY(1,1)". getIdentityStart
        // and getIdentityIncrement read it back.
        return new parseToken(
            "IDENTITY" +
            (start == null ?
                "" : "(" + start.toString() + "," + increment.toString() + ")"));
    }

    /** parse a start or increment value for an identity column */
    private DataValue2 parseIdentityValue()
        throws dbexcpException
    {
        // first, grab the token
        parseToken tok = nextToken();
        // The data is cast to SqlDecimal before the type check below; a token whose data is not a
        // SqlDecimal fails on this cast.
        SqlDecimal value = (SqlDecimal)tok.getData();

        // make sure its type is valid, it is > 0 and has no scale
        if (tok.getType() == 604 &&
            !(value.toDouble() <= 0.0) &&
            value.getScale() <= 0)
            return value;
        else
        {
            // The bad token is pushed back before error 10051 is thrown. Zero, negative and
            // fractional values are all rejected.
            pushBack();
            throw new dbexcpException(10051);
        }
    }

    /**
     * Parse a Default Value clause.
     * This method is typically called after the DEFAULT is seen.
     *
     * @return Returns a parseToken identifying the DEFAULT specified.
     */
    private parseToken parseDefaultValue(int dataType)
        throws dbexcpException
    {
        parseToken defVal = null;
        // The offset is recorded so a signed number can be taken back as the text it was written
        // as.
        int length = currentOffset();

        if (accept(127))
            return nullDefault(dataType);

        // check for current date,time, etc...
        else if (accept(45) ||
            accept(47) ||
            accept(48) ||
            accept(49) ||
            accept(243) ||
            accept(244) ||
            accept(46) ||
            accept(245) ||
            accept(254) ||
            accept(255) ||
            accept(256))
        {
            // The matched keyword is read again as a token so that its type can be mapped.
            pushBack();
            defVal = nextToken();

            // map the alternative spellings to the same token types
            switch (defVal.getType())
            {
                // 254, 255 and 256 are mapped to 45, 47 and 48, the same codes createLiteralToken
                // uses for SYSDATE, SYSTIME and SYSTIMESTAMP.
                case 254:

                    defVal.setType(
                        45);
                    break;

                case 255:

                    defVal.setType(
                        47);
                    break;

                case 256:

                    defVal.setType(
                        48);
                    break;
                } // switch
        }
        else if (accept(517) ||
            accept(521))
        {
            // A sign has to be followed by a number token (604); otherwise error 10012 names the
            // token that was found.
            if (!accept(604))
            {
                pushBack();
                throw new dbexcpException(
                    10012,
                        nextToken().getStringValue());
            }

            // The sign and number are returned as written, for example "-5".
            return new parseToken(textFrom(length));
        }
        else
        {
            // Any other literal is accepted as it is. A token that is not a literal is reported
            // with error 10012.
            if (acceptLiteral())
            {
                // put the literal back and return it
                pushBack();
                return nextToken();
            }
            else
            {
                pushBack();
                throw new dbexcpException(
                    10012,
                        nextToken().getStringValue());
            }
        }
        // Reached only by the keyword branch.
        return defVal;
    }

    /**
     * Parses an optional NOT NULL and marks the column as not nullable.
     *
     * @exception dbexcpException Thrown if an error occurs while parsing the DDL
     */
    private void parseOptionalDefault(ColumnDef columnDef)
        throws dbexcpException
    {
        // The token after NOT has to be NULL.
        if (accept(126))
        {
            expect(127);

            // mark the column as NOT NULL
            columnDef.setNullable(false);
        }
    }

    /**
     * Parse a foreign key referential clause.
     */
    private void parseForeignKeyClause(ForeignKeyConstraint fkCons)
        throws dbexcpException
    {
        // The REFERENCES keyword is required here.
        expect(156);

        // Retrieve referenced table name
        TableName refTable =
            new TableName();
        parseTableName(refTable);
        refTable.setName(
            refTable.getName());

        // The referenced table is registered with the statement through a RowHandle.
        RowHandle rh =
            new RowHandle(refTable);
        getStatement().
            addRowHandle(rh);

        fkCons.setReferencedTable(rh);

        // Retrieve referenced column names if any
        collxnVector colNames = parseOptionalColumnList();
        // With no referenced column list, the referenced columns stay unset.
        if (colNames != null)
        {
            fkCons.setReferencedColumns(colNames);
        }

        parseDeferrableClause(fkCons);

        // Parse referential integrity constraint options.
        parseReferentialActions(fkCons);
    }

    /**
     * Parses the optional match clause of a table reference.
     */
    private void parseDeferrableClause(ForeignKeyConstraint fkCons)
        throws dbexcpException
    {
        // MATCH FULL is the default; only MATCH with token 142 clears it.
        if (accept(116))
        {
            if (accept(85))
                fkCons.setMatchFull(true);
            else
            {
                expect(142);
                fkCons.setMatchFull(false);
            }
        }
        else
            // the default when the clause is absent
            fkCons.setMatchFull(true);
    }

    /**
     * Parses the ON DELETE and ON UPDATE clauses of a table reference.
     */
    private void parseReferentialActions(ForeignKeyConstraint fkCons)
        throws dbexcpException
    {
        // default trackers for onDelete and onUpdate
        boolean defaultDelete = true;
        // Each flag stays true until its rule has been set once. A repeated ON DELETE or ON UPDATE
        // is not taken as a second rule.
        boolean defaultUpdate = true;

        // A repeat leaves the action tokens unread, so the next ON check fails and the loop ends
        // there.
        while (accept(134))
        {
            // on delete
            if (accept(59) && defaultDelete)
            {
                // A rule given here replaces the default of 5 set below.
                fkCons.setDeleteRule(parseReferentialAction());
                defaultDelete = false;
            }
            // on update
            else if (accept(206) && defaultUpdate)
            {
                fkCons.setUpdateRule(parseReferentialAction());
                defaultUpdate = false;
            }
        }

        // if the user didn't specify any deletes, set the default
        if (defaultDelete)
            fkCons.setDeleteRule(
                (short) 5);

        // if the user didn't specify any updates, set the default
        if (defaultUpdate)
            fkCons.setUpdateRule(
                (short) 5);
    }

    /**
     * Parses the referential action that comes after the ON DELETE or
     * ON UPDATE clauses. Note: the code assumes that the ON DELETE or
     * ON UPDATE clause has already been consumed
     */
    private short parseReferentialAction() throws dbexcpException
    {
        // Action codes: token 125 followed by 2 gives 5, the same as the default; 161 gives 4; 24
        // gives 1; 176 followed by NULL gives 2 and 176 followed by DEFAULT gives 3.
        if (accept(125))
        {
            expect(2);
            return 5;
        }
        else if (accept(161))
            return 4;
        else if (accept(24))
            return 1;
        else if (accept(176))
        {
            if (accept(127))
                return 2;
            else
            {
                expect(56);
                return 3;
            }
        }
        else
        {
            Object args[] = new Object[1];
            args[0] = currentToken().getStringValue();
            // An unknown action is reported with error 10026.
            throw new dbexcpException(10026, args);
        }
    }


    /**
     * Parses the optional size clause; the size is given in bytes
     * and kept in KB.
     */
    private void parseSizeClause(ConstraintSpec con)
        throws dbexcpException
    {
        // The size is optional; when it is absent, setSize is never called.
        if (accept(97))
        {
            expect(259);

            // get the size in bytes and convert it to KB
            int bytes = lastIntValue();
            // Integer division rounds down, so 33791 bytes gives 32 KB and is accepted, while
            // 33792 gives 33 KB and is rejected. Anything under 1024 bytes gives 0.
            int KB = bytes / 1024;

            // check to see if the max size was exceeded
            if (KB > maxLength)
                throw new dbexcpException(10032,
                    new Integer(KB).toString());

            // The size is kept in KB, not bytes.
            con.setSize(KB);
        }
    }


}
