package com.taldevex.update;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandDMLDQLDefiner;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.tcheck.tcheckContainerCollection;
import com.taldevex.view.viewComposer;

/**
 * Defines the query expression and the constraints of a it.
 */
public class updateDefiner extends commandDMLDQLDefiner
{
/**
 * Defines the query expression and the constraints of a it.
 * It first defines the query block and then does compose
 * of views and after that defines constraints
 * @param cc compileContext
 * @exception dbexcpException
 */
  public void define(compileContext cc)

      throws dbexcpException
  {
//
// Define Constraint is always called
// for root query block and for a composed expression
// of the command.
//
      defineQueryBlock(cc, (qexpQueryBlock)
       ((updateCommand)cc.getCommand()).getQueryExp());

      // The query block is defined first. Views are composed only when composable view references
      // exist, and constraints are defined last so they apply to the composed expression.
      viewComposer viewComposerEngine = getViewComposer();
      if(viewComposerEngine != null &&
        viewComposerEngine.getComposableViewRefs().size() > 0)
      {
          viewComposerEngine.viewComposeUpdate();
      }

        defineConstraints(cc);
  }

/**
 * For the root query block, defines the routines of the SET value
 * expressions; otherwise defers to the superclass.
 * @exception dbexcpException
 */
  protected void defineSQLRoutines(compileContext cc)
      throws dbexcpException
  {
    // Only the root query block, which has no parent, takes this path. Each SET expression is
    // defined here, including the type-check elements of a container collection before the
    // container itself, and the superclass is skipped.
    if (cc.getCurrentQueryBlock().getParent() == null)
    {
//
// This is for PreparedStatement with ParameterMarkers
// as LHS in Assignment.
//
        collxnIEnumerator setElems = ((updateCommand)cc.getCommand()).getValues().expressions();
        while(setElems.hasMoreElements())
        {
            expInterface exp = (expInterface)setElems.nextElement();
            if (exp instanceof tcheckContainerCollection)
                defineSQLRoutinesForExpressions(((tcheckContainerCollection)exp).getTypeCheckElements());
            defineSQLRoutine(exp);
        }
        return;
    }
    else
    {
      // Nested query blocks use the default routine definition.
      super.defineSQLRoutines(cc);
    }
  }


  //
  // Check UPDATE privileges on the table (or any table
  // that is referenced in a subquery).
  //
  protected void defineCheckPrivileges(compileContext cc)
     throws dbexcpException
  {
       // Applies the UPDATE privilege check.
       defineDMLDQLCheckPrivileges("UPDATE");
  }
}
