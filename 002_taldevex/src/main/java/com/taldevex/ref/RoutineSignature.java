/*
 * Wraps a SubqueryReference and forwards its name, routine type, options and the enumerators of
 * inputs, parameters and results to it. isOutParam checks a parameter's mode by 1-based position.
 * getReturnValue reads the type of the first result. toString joins the name, the return type and
 * each parameter, one line each.
 */
package com.taldevex.ref;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ParameterDefinition;
import com.taldevex.def.SubqueryReference;
import com.taldevex.def.TypeInfo;

/**
 * Gives access to the signature of a routine definition.
 */
public class RoutineSignature {
	private SubqueryReference routine;

	public RoutineSignature(SubqueryReference routine) {
		this.routine = routine;
	}

	public collxnIEnumerator getInputs() {
		return routine.getInputs();
	}

	public String getName() {
		return routine.getNameToken().getStringValue();
	}
	
	public int getRoutineType() {
		return routine.getRoutineType();
	}

	public collxnIEnumerator getParameterList() {
		return routine.getParameters();
	}

	public int getOptions() {
		return routine.getOptions();
	}
	
	public collxnIEnumerator getResults() {
		return routine.getResults();
	}

	/**
	 * Tells whether the parameter at the 1-based ordinal has mode 236 or 235.
	 *
	 */
	public boolean isOutParam(int ordinal) {
		collxnVector params = getRoutine().getParameterVector();
		// Ordinals outside 1..size, such as 0 or size+1, give false rather than an index error;
		// ordinal 1 reads element 0.
		if (ordinal <= 0 || ordinal > params.size()) {
			return false;
		}
		ParameterDefinition param = (ParameterDefinition)params.elementAt(ordinal - 1);
		if (param.getMode() == 236 || param.getMode() == 235) {
			return true;
		}
		return false;
	}

	/**
	 * Return the type of the first result.
	 */
	public TypeInfo getReturnValue() throws dbexcpException {
		// Reads only the first element of a new results enumerator; later results are not looked
		// at.
		ParameterDefinition returnParm = (ParameterDefinition)getResults().nextElement();
		return returnParm.getTypeInfo();
	}

	public SubqueryReference getRoutine() {
		return routine;
	}

	public void setRoutine(SubqueryReference routine) {
		this.routine = routine;
	}

	public String toString() {
		String sigString = "";
		try {
			sigString = sigString + getName() + "\n";
			sigString = sigString + "Returns: " + getReturnValue() + "\n";
			collxnIEnumerator params = getParameterList();
			ParameterDefinition nextParam = null;
			while(params.hasMoreElements()) {
				nextParam = (ParameterDefinition)params.nextElement();
				sigString = sigString + "Param: " + nextParam.toString() + "\n";
			}
		} catch (dbexcpException dbe) {
			// If any lookup throws, the text built so far is replaced with the exception's text.
			sigString = dbe.toString();
		}
		return sigString;
	}
}
