package com.taldevex.delete;

import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseDMLDQL;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refTable;

/**
 * The DeleteParser class implements the parse phase of a DELETE statement. 
 * It constructs the query block object comprising of the table reference
 * and where predicate and builds the command object 
 *  
 */

public class deleteParser extends parseDMLDQL {
   /**
    * Constructor for deleteParser.
    */
   public deleteParser() {
      super();
   }

   /**
    * Parse the DML DELETE statement. This implementation only
    * supports DELETE FROM table-name where-clause.  No subqueries,
    * joins or nested sql statements are supported.
    *
    * <BNF>
    *    delete_statement: 
    *       DELETE FROM table_reference opt_where_clause 
    * </BNF>
    */
   public void parseCommand() throws dbexcpException {

      // Registered before anything is parsed so that query-expression parsing goes through this
      // parser.
      setQexpParser(this);

      deleteCommand deletecom = new deleteCommand();

      setCommand(deletecom);

      qexpQueryBlock qexp = new qexpQueryBlock();

      compileContext compileContext = getCompileContext();

      // The block becomes current and shares the context's def area before the table reference is
      // parsed.
      compileContext.setCurrentQueryBlock(qexp);
      qexp.setDefArea(compileContext.getDefArea());

      deletecom.setQueryExp(qexp);

      //
      // DELETE
      //

      //
      // FROM
      //

      parseMandatoryTerm(PARSE_TYPE_FROM);

      //
      // table_reference
      //
      refTable tabref = parseTableReference();

      // The same reference is both the command's target table and the block's only table.
      deletecom.setTable(tabref);
      qexp.addTable(tabref);

      //
      // where_clause
      //

      qexp.setWhereClause(parseWhereClause());
   }
}
