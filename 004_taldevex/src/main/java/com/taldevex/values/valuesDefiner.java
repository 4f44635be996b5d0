package com.taldevex.values;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defRoutine;
import com.taldevex.def.defRoutineDefiner;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expRoutine;

/**
 * The definer for the VALUES command 
 */
public class valuesDefiner
       extends defBase {

    /**************************************************
     * Public methods.
     **************************************************/

    /**
     * Defines the command.
     */
    public void define(compileContext ccContext)
                throws dbexcpException {
        super.define(ccContext);
    }

    /*************************************************
     * Protected methods.
     *************************************************/


    /**
     * Define local routines from the signatures.
     */
    protected void defineSQLRoutines(compileContext ccContext)
                throws dbexcpException {

        //local definitions
        collxnIEnumerator ieRoutines;
        valuesCommand oValuesCommand;

        //get the command and the enumerator
        oValuesCommand = (valuesCommand) ccContext.getCommand();
        // Walks the same vector that execute() later evaluates, so each resolved routine is
        // attached to the exact expression object that will run.
        ieRoutines = oValuesCommand.getExpressions().elements();

        //while there is another routine
        while (ieRoutines.hasMoreElements()) {

            expInterface exp = (expInterface) ieRoutines.nextElement();

            // Only routine expressions need resolving. Other expressions are left as they are.
            if (exp instanceof expRoutine) {

                //create the definer
                defRoutineDefiner oDefiner = new defRoutineDefiner();

                //define the local routine
	            defRoutine oDefRoutine = null;
                // A null result means no routine matched the signature. Compilation stops with
                // error 15025, which carries the routine name and the current path. Routines
                // earlier in the vector keep the ref routine already set on them.
                if ((oDefRoutine =
                    oDefiner.defineRoutine(((expRoutine)exp).getSignature())) == null) {
                    Object[] messageArgs = new Object[2];
                    messageArgs[0] = ((expRoutine)exp).getSignature().getRoutineName();
        	        messageArgs[1] = getPath();
		            throw new dbexcpException(dbexcpException.dbexcpNoRoutineFound, messageArgs);
	            }
                else
                    //set the ref routine in the expression
                    ((expRoutine)exp).setRefRoutine(oDefRoutine);
            }
        }
    }


    /**
     * Returns the current session path elements, each followed by "; ".
     * @exception dbexcpException
     * @return java.lang.String
     */
    protected String getPath()
                throws dbexcpException {

        //local definitions
        collxnIEnumerator ie;
        // For the path elements A and B the result is "A; B; ". The trailing separator is kept.
        String sPath = new String();

        //get the path elements and loop through them
        ie = getSessionManager().getCurrentSession().getCurrentPath().elements();

        //while there is a path element
        while (ie.hasMoreElements())
            //prepare the path separated by semicolons
            sPath += (String) ie.nextElement() + "; ";

        //return that formatted path
        return sPath;
    }

}
