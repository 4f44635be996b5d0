package com.taldevex.setassign;

import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandInsertUpdate;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.qexp.qexpBase;
import com.taldevex.qexp.qexpValues;

/*
 * SET column = value, ...... Parser
 *
 *
 */

public class setassignParser extends parseDMLDQL {

         /**
          * Two forms are accepted. After term PARSE_TYPE_LEFTPAREN come a column list, term PARSE_TYPE_EQUAL and a values
          * clause. Otherwise come column = value pairs separated by term PARSE_TYPE_COMMA.
          */
         public void parseCommand() 

         throws dbexcpException {	
	      // create the command
              commandInsertUpdate command = new setassignCommand ();

              setCommand (command);

              // token unwinding code
              parseUnwind ();

              // the columns and values being assigned
              collxnVector columns = null;
              qexpBase  values = null;

              if (parseOptionalTerm(PARSE_TYPE_LEFTPAREN)) {

                      // token unwinding code
                      parseUnwind();

                      // column list
                      columns = parseColumnList ();

                      // values
                        parseMandatoryTerm(PARSE_TYPE_EQUAL);
                        // The values clause result is cast to qexpValues, so it must be a VALUES
                        // list.
                        values = (qexpValues) parseValuesClause ();

                      // number of columns should equal number of values
                      if (columns.size() != values.getElementCount()) {
                        // Both counts go into the error as text. For example, 3 columns and 2
                        // values give "3", "2".
                        Object [] args = {
                          String.valueOf(columns.size()),
                          String.valueOf(values.getElementCount())
                        };
                        // error handler
                        throw (new dbexcpException
                          (dbexcpException.dbexcpUpdateSetDifferentNumber, args));
                      }
              }
              else {
                // values
                columns = new collxnVector ();

                values = new qexpValues();

                // The do-while reads at least one pair and continues while term PARSE_TYPE_COMMA follows.
                do {
                  columns.addElement(parseColumnExpression ());

                  // Handle = before value.
                  parseMandatoryTerm(PARSE_TYPE_EQUAL);
                  // skip an optional token before the value
                  parseOptionalTerm(PARSE_TYPE_VALUES);
                  // Term PARSE_TYPE_VALUES may precede a value; it is consumed and not stored.
                  values.addExpression(parseValuesExpression ());
                }
                while (parseOptionalTerm (PARSE_TYPE_COMMA));
              }

              // set the columns and values to the command
              command.setColumnList(columns);
              command.setValues (values);
      }
}
