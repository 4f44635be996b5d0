package com.taldevex.setassign;

import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumnName;
import com.taldevex.exp.expColumn;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.qexpValues;

//
// Parser for an assignment clause.
// <assignment> := IDENTIFIER = <valuesblock>
//
public class setassignParser extends parseDMLDQL
{
    public void parseCommand() throws dbexcpException
    {
        setQexpParser(this);

        setassignCommand command = new setassignCommand();
        setCommand(command);
        
        parseUnwind();
        collxnVector expList = null;
        qexpValues values = null;

        // check for column set assignment (col, col, col) = (val, val, val)
        if (parseOptionalTerm(514))
        {
            // The opening term has already been consumed, so the parse continues straight into the
            // column list of the (col, col, col) form.
            parseUnwind();
            // get column expression list
            expList = parseColumnList();

            String alias = 
                getCompileContext().getDefArea().getTriggerAlias
                (0);

            // Columns written without a table name are qualified with the first trigger alias, so
            // unqualified names on the left side resolve against that alias.
            for (int i = 0; i < expList.size(); i++)
            {
                defColumnName colname = 
                    ((expColumn)expList.elementAt(i)).getDefColumnName();
                if (colname.getTableName()==null)
                    colname.addTableName(new parseToken(alias));
            }

            // check for "=" sign
            parseMandatoryTerm(509);

            // parse the values block
            values = (qexpValues)parseValuesClause(false);

            // check that the counts of value expressions matches lhs variable list
            if (expList.size() != values.getElementCount())
            {
                // The message arguments are the two counts as strings, for example "3" and "2" for
                // three columns with two values.
                Object error[] = 
                {
                    String.valueOf(expList.size()),
                    String.valueOf(values.getElementCount())
                };
                throw new dbexcpException(15039, error);
            }
        }
        else  // parse other type of assignment
        {
            expList = new collxnVector();
            values = new qexpValues();
            compileContext c = getCompileContext();
            // The values block is registered in the compile context only while the value
            // expressions are parsed, and is cleared again afterwards.
            c.setValuesBlock(values);
            do
            {
                // parse LHS
                expList.addElement(parseColumnExpression());

                // check for "=" sign
                parseMandatoryTerm(509);

                // skip an optional keyword before the value
                parseOptionalTerm(210); 

                // parse scalar value expression
                values.addExpression(parseValuesExpression());
            }
            while (parseOptionalTerm(505));
            // If parsing throws inside the loop, this reset is skipped and the block stays
            // registered.
            c.setValuesBlock(null);

        }

        command.setColumnList(expList);
        // The same values object acts as both the query expression and the value source, so the
        // evaluated values line up by position with expList.
        command.setQueryExp(values);    
        command.setValues(values);
    }
}
