package com.taldevex.exp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dbga.dbgaProperties;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.sort.sortISpecification;
import com.taldevex.sort.sortQuickExternal;
import com.taldevex.tcheck.tcheckContainerCollection;

/**
 * The abstract operator. This provides access to 
 * the operand expressions of an operator.
 */
public abstract class expOperator
	extends expBase
	implements tcheckContainerCollection,expIOperator{

	/**
	 * Flag that indicates if this operator may have a
	 * null child node during evaluation.  
	 */
	private boolean 		  m_NullsAllowed = false;

	private int             m_CurrentIndex = 0;

	private expInterface[]  m_OperandArray = null;


	/**
	 * Constructs an expression operator.
	 */
	public expOperator() {
		super();		
		// getNumberOfOperands is called from the constructor before subclass fields are set, so
		// overrides must not depend on instance state.
		m_OperandArray = new expInterface[getNumberOfOperands()];
		m_NullsAllowed = getNullsAllowed();
	}

	/**
	 * Add the operand being passed into the parameter.
	 */
	public void addOperand(expInterface operand) {
		// The index is never bounded, so adding more operands than the declared count throws
		// ArrayIndexOutOfBoundsException.
		m_OperandArray[m_CurrentIndex++] = operand;
	}

	

	public collxnIEnumerator elements() {
		return new expOperandEnum(m_OperandArray);
	}

	
	public void evaluateExpression() throws dbexcpException {
		collxnIEnumerator opEnum = this.elements();
		while (opEnum.hasMoreElements()) {
			expInterface operand = (expInterface)opEnum.nextElement();
			if (operand != null || !m_NullsAllowed)
				operand.evaluate();
		}
		evaluateOperator();
	}

	/**
	 * @return The operand at the position index.
	 */
	public expInterface getOperand(int index) {
		return m_OperandArray[index];
	}

	public collxnIEnumerator getTypeCheckElements() {
		return elements();
	}

	public boolean isConstant() throws dbexcpException { 
		collxnIEnumerator opEnum = this.elements();
		boolean flag = true;
		while (opEnum.hasMoreElements() ) { 
			// Stops at the first non-constant operand, and with no operands the result is true.
			flag = ((expInterface)opEnum.nextElement()).isConstant();
			if (!flag) { break; }
		}
		return flag;
	}

	/**
	 * Sets the operand at the position index.
	 */
	 public void setOperand(int index, expInterface expOperand) {
		m_OperandArray[index] = expOperand;
	 }

	/**
	 * Sets the operand array.
	 */
	public void setOperandArray(expInterface[] operandArray) {
		m_OperandArray = operandArray;
	}

	/**
	 * The number of operands required on the expression method.
	 */
	public abstract int getNumberOfOperands();
	
	
	public boolean compareOperatorProperties(expInterface op2) { return true; }


	
	public static final boolean compareExpressions(expInterface exp1, expInterface exp2) throws dbexcpException {
		// If both arguments are the same object the result is true. Differing classes are never
		// equal.
		if(exp1==exp2) return true;
		if(exp1.getClass()!=exp2.getClass())  return false;

		// All markers, nulls and defaults of one class compare equal, whatever their contents.
		if(
			(exp1 instanceof expMarker) ||
			(exp1 instanceof expNull) ||
			(exp1 instanceof expDefault)
		)return true; 
		else if(exp1 instanceof expColumn) return ((expColumn)exp1).equals(exp2); 
		else if(exp1 instanceof expLiteral) return (((expBase)exp1).getData().compareTo(((expBase)exp2).getData())==0); 
		else if(exp1 instanceof expRoutine) return expRoutine.compareRoutines((expRoutine)exp1, (expRoutine)exp2);
		else{
			// Any other class is cast to expOperator, so an unhandled type that is not an operator
			// throws ClassCastException.
			int operands = ((expOperator)exp1).getNumberOfOperands(); 
			int operands2 = ((expOperator)exp2).getNumberOfOperands(); 
			if((operands2==operands) && (((expOperator)exp1).compareOperatorProperties((expOperator)exp2)) ){
				for(int i = 0; i<operands;i++){
					if(!compareExpressions(((expOperator)exp1).getOperand(i), ((expOperator)exp2).getOperand(i))) return false; 
				}
				return true;  
			} // end of if number of operands
			else return false;
		}
	}

	

	public static final void scanExprScalarsAndAggs(
                                                    expInterface exp, collxnVector scalarList, 
                                                    collxnVector aggList, collxnVector VariableList, 
                                                    boolean withinAgg, collxnVector grpByExpsList, 
                                                    collxnVector correlationList) throws dbexcpException {
		qexpQueryBlock newQB;
		// A whole grouping expression is treated as a scalar, and its parts are not scanned
		// further, but only when it is outside an aggregate.
		if(!withinAgg && expOperator.checkIfGroupingExpr(exp, grpByExpsList)!=null){
			scalarList.addElement(exp);
		}
		else {
  			if(exp instanceof expColumn){
				// add to list only if it is not a correlated reference parameter
				if(!((expColumn)exp).getCorrelatedRefFlag()){
					if (withinAgg)
						VariableList.addElement(exp);
					else // agg function not in work
						scalarList.addElement(exp);
				}
			}else if(exp instanceof expOperator){
				if(exp instanceof expAggFunction){
					// Everything beneath an aggregate is gathered as an aggregate input, not as a
					// scalar.
					withinAgg = true;
					if(aggList!=null)
						aggList.addElement(exp);
				}else if(exp instanceof expSubQuery){
					newQB = ((expSubQuery)exp).getQueryBlock();
					if(newQB.getCorrSubqueryFlag()){
						expSubQuery.scanSubqueryCorrRefs(newQB, scalarList, grpByExpsList, correlationList); 	
					} // end of if corr subquery flag
				}
				
				int numOperands = ((expOperator)exp).getNumberOfOperands();
				for(int i=0;i<numOperands;i++)
					expOperator.scanExprScalarsAndAggs(((expOperator)exp).getOperand(i),scalarList, aggList,VariableList, withinAgg, grpByExpsList, correlationList);
			}else if(exp instanceof expRoutine){
				int numOperands = ((expRoutine)exp).getNumberOfOperands();
				for(int i=0;i<numOperands;i++)
					expOperator.scanExprScalarsAndAggs(((expRoutine)exp).getOperand(i),scalarList, aggList,VariableList, withinAgg, grpByExpsList, correlationList);
			}
		}
	} // end of method scan expr scalars and aggs

	
	public static final expInterface checkIfGroupingExpr(expInterface exp, collxnVector grpByExpsList) throws dbexcpException {
		collxnIEnumerator groupListEnum = grpByExpsList.elements();	
		while (groupListEnum.hasMoreElements()){
        	expInterface grpExp = (expInterface)groupListEnum.nextElement();
	    	if(expOperator.compareExpressions(exp, grpExp))
	       	return grpExp;
        }
		return null; // not a grouping expr
	} // end check if grouping expr


    public static final sortISpecification setupExprListSorter(collxnVector exprList) throws dbexcpException {

        int columnWidth;
        int totalRowSize = 0;
        collxnIEnumerator eList = exprList.elements();
        while (eList.hasMoreElements()) {
            expInterface e = (expInterface)eList.nextElement();
            columnWidth = 10;
            if (e instanceof expColumn) {
                // The estimated width is 75% of the declared length. For example, VARCHAR(40)
                // becomes 30.
                columnWidth = (int) (((expColumn)e).getColumnRef().getRefDefColumn().getColumnLength()*0.75);
            } else if (e instanceof expLiteral) {
                columnWidth = (int) (((expLiteral)e).getData().getBufferRange().getLength()*0.75);
            }
            // Space for the record overhead
            totalRowSize = totalRowSize + columnWidth+1;
            e.setEvaluate(true);
        }
    
        // The buffer holds the number of rows that fit in the sort size, in KB. For 512 KB and
        // 18-byte rows, 524288/18 = 29127. An empty list divides by zero.
        int sortBufferSize       = (1024*dbgaProperties.getPropertiesSortSize())/totalRowSize;
        sortISpecification sortSpec    = new sortQuickExternal();
        sortSpec.sortOpen(1000, sortBufferSize);

        return sortSpec;
    }
	/**
	 * Returns the string representation of the expression.
	 */
	public String toString() {
		String arglist="(";
		boolean first=true;

		try {
			collxnIEnumerator operandEnum=elements();
			while (operandEnum.hasMoreElements()) {
				expInterface exp=(expInterface)operandEnum.nextElement();
				if (first) {
					first=false;
					arglist+=exp.toString();
				}
				else {
					arglist+=","+exp.toString();
				}
			}
		}
		catch (dbexcpException exception) {
		}
		arglist+=")";

		return arglist;
	}

	/**
	 * The implementation to evaluate the operator.
	 */
	protected abstract void evaluateOperator() throws dbexcpException;

	/**
	 * @return flag that indicates if this operator may have a
	 * null child node during evaluation.
	 */
	protected boolean getNullsAllowed() { return false; }
}
