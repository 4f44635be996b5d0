/*
 * Holds a trigger's QueryBlock source and parses it lazily. getParsedCommand parses the source
 * text into a WhereClause on first use. getStatements parses any output SQL strings not yet turned
 * into Commands and appends them to a cached list.
 */
package com.taldevex.ref;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.Command;
import com.taldevex.command.WhereClause;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.QueryBlock;
import com.taldevex.parse.parseSQLRunStmts;

public class TriggerDef {

    private QueryBlock source;
    private WhereClause parsedCommand;
    private collxnVector statementList;

    public TriggerDef(QueryBlock source) {

        this.source = source;
    }

    public void setParsedCommand(WhereClause newParsedCommand)
            throws dbexcpException {

        parsedCommand = newParsedCommand;
    }


    public void addStatement(Command command) throws dbexcpException {

        if (statementList == null) {
            statementList = new collxnVector();
        }

        statementList.addElement(command);
    }

    public WhereClause getParsedCommand()
            throws dbexcpException {

        // Parses only when nothing is cached and the source text is non-empty; with empty text it
        // returns null unless setParsedCommand supplied a command.
        if (parsedCommand == null &&
            source.getSourceText().equals("") == false) {

            WhereClause command = new WhereClause();
            new parseSQLRunStmts(source.
                    getSourceText(), command,
                    source.getListener());
            parsedCommand = command;
        }

        return parsedCommand;
    }


    public collxnVector getStatements() throws dbexcpException {

        collxnVector statements = source.getOutputs();

        // dont build the statement list every time
        if (statementList == null) {
            statementList = new collxnVector(statements.size());
        }

        // did we add new statement?
        if (statementList.size() != statements.size()) {

            // build them
            parseSQLRunStmts statementBuilder = new parseSQLRunStmts();
            for (int i = 0; i < statements.size(); i++) {

                String sql = (String)statements.elementAt(i);
                if (statementList.size() <= i) {
                    addStatement(statementBuilder.parseStatement(sql,
                            source.getListener()));
                }
            }

        }

        return statementList;
    }


    public collxnVector getRawStatements() throws dbexcpException {

        return source.getOutputs();
    }
}
