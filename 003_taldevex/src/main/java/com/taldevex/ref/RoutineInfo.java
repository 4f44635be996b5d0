/*
 * Read-only view over a routine Descriptor that exposes its name, argument counts, element
 * enumerators and parameter modes, and formats them for display. getReturnType depends on the
 * parameter elements listing the return-type ColumnSpec first. toString calls getReturnType and
 * falls back to the exception text if any lookup fails.
 */
package com.taldevex.ref;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnSpec;
import com.taldevex.def.Descriptor;
import com.taldevex.def.TypeDescriptor2;

public class RoutineInfo {

    private Descriptor routine;

    public RoutineInfo(Descriptor routine) {

        this.routine = routine;
    }


    public collxnIEnumerator getDeclarations() {

        return routine.getStatementElements();
    }


    /**
     * Returns Routine name
     */
    public String getName() {

        return routine.getSpecificName().getStringValue();
    }


    public int getArgumentCount() {

        return routine.getInputCount();
    }


    public collxnIEnumerator getParamIterator() {

        return routine.getInputElements();
    }


    public int getDefaultCount() {

        return routine.getMaxLength();
    }


    /**
     * Returns collxnIEnumerator whose first item is the ColumnSpec with the return data type
     */
    public collxnIEnumerator getInputIterator() {

        return routine.getParameterElements();
    }


    /**
     * Checks the mode of the parameter at the given 1-based position
     */
    public boolean isOutParameter(int parameter) {

        collxnVector inputist = getRoutine().getInputs();
        // Positions outside 1 to the input count give false. Otherwise position p reads element
        // p-1, so with three inputs, 3 checks index 2 and 4 returns false. Modes 236 and 235 both
        // count as output.
        if (parameter <= 0 || parameter > inputist.size())
            return false;
        ColumnSpec cd = (ColumnSpec)inputist.elementAt(parameter -
                1);
        return (cd.getMode() == 236 ||
                cd.getMode() == 235);
    }


    /**
     * Returns target return datatype
     */
    public TypeDescriptor2 getReturnType()
            throws dbexcpException {

        // Each call takes the first element of a fresh parameter enumerator, so no enumerator
        // position is shared with callers.
        return ((ColumnSpec)getInputIterator().nextElement()).
                getDatatype();
    }


    /**
     * Returns routine object that is wrapped
     */
    public Descriptor getRoutine() {

        return routine;
    }


    public void setRoutine(Descriptor routine) {

        this.routine = routine;
    }


    public String toString() {

        String info = "";
        // Any dbexcpException from the name, return type or parameter walk discards the partial
        // text and returns only the exception's string.
        try {
            info = getName() + "\n";
            info += "Returns: " + getReturnType() + "\n";
            collxnIEnumerator parms = getParamIterator();
            while (parms.hasMoreElements()) {

                ColumnSpec col = (ColumnSpec)parms.nextElement();
                info += "Param: " + col.toString() + "\n";
            }

        } catch (dbexcpException e) {
            return e.toString();
        }

        return info;
    }
}
