package com.taldevex.setassign;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defArea;
import com.taldevex.def.defBase;
import com.taldevex.def.defColumn;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defRoutineDefiner;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;
import com.taldevex.syscat.syscatStatic;

/*
 *
 * SET Definer
 *
 */

public class setassignDefiner extends defBase {

  // This method calls super 's definer.
  public void define (compileContext context)
    throws dbexcpException {
    // This adds nothing to the base definer. The SET behaviour lives in the protected overrides
    // below.
    super.define (context);
  }


  // This function overrides the def base 's. It resolves each
  // column expression against its table in the current schema
  // and attaches the column definition and table reference to it

  protected void defineColumns (compileContext context)
    throws dbexcpException
  {
    // get the column expression

    defArea area = context.getDefArea ();

    collxnIEnumerator columns = area.getColExpVector().elements ();

    // enumerate through the list
    while (columns.hasMoreElements())
      {
        expInterface exp = (expInterface)columns.nextElement();

        // Only column expressions are resolved; any other expression in the vector is skipped.
        if (!(exp instanceof expColumn)) continue;

        // The table name is resolved only against the session's current schema, not against the
        // schema path.
        expColumn column = (expColumn)exp;

        // get the table name from the column; a name without one, as a routine's parameter, is
        // no table column
        parseToken tableName = column.getTableName();
        if (tableName == null)
          error(dbexcpException.dbexcpColumnNotFoundInTable, column);

        // build the table reference in the current schema
        refTable rtable = defBase.constructRefTable(
          syscatStatic.getSchemaId(getSessionManager()
                                   .getCurrentSession().getSchemaName()),
          syscatStatic.getTableId(getSessionManager().getCurrentSession()
                                  .getSchemaName(),
                                  tableName.getStringValue()));

        // get the column definition

        defColumn colDef = getColumnDef(column, rtable);

        // On a miss the column is reported with 15004. It gets no definition, and no table
        // reference is added.
        if (colDef == null) {
          error(dbexcpException.dbexcpColumnNotFoundInTable, column);
        }
        else {
          // attach the definition and table reference to the column
          column.setDefAndTabRef(colDef, rtable);

          // Add the table reference to the context
          area.addTableReference(rtable);
        }
      }
  }

  /**
   * Each value that is a routine call is resolved from its signature. Other values are skipped.
   * Failure throws 15025 with the routine name and the session path.
   */
  protected void defineSQLRoutines (compileContext context)
    throws dbexcpException {

      // Set up the routine expressions
      collxnIEnumerator expressions = ((setassignCommand)context.getCommand())
                              .getValues().expressions();

      while (expressions.hasMoreElements()) {
        expInterface expr = (expInterface)expressions.nextElement();

        defRoutine routine = null;

        if (expr instanceof expRoutine) {
          defRoutineDefiner routineDefiner = new defRoutineDefiner ();

          // define the routine
          if ((routine = routineDefiner.defineRoutine(
            ((expRoutine)expr).getSignature())) == null) {
              // The second argument is the path text built by getPath.
              Object args[] = new Object[] {
                ((expRoutine)expr).getSignature().getRoutineName(),
                getPath()
              };
              throw new dbexcpException (dbexcpException.dbexcpNoRoutineFound, args);
          }

          // set this routine
          ((expRoutine)expr).setRefRoutine(routine);
        }
      }
    }

  /**
   * Joins the session path, with "; " after each name. For example, A, B gives "A; B; ", and an
   * empty path gives "".
   */
  protected String getPath ()
    throws dbexcpException {

      // enumerate the current path of the session
      collxnIEnumerator schemas = getSessionManager().getCurrentSession()
                               .getCurrentPath().elements();

      String path = new String();

      while (schemas.hasMoreElements()) {
        path += (String)schemas.nextElement() + "; ";
      }

     return (path);
  }
}
