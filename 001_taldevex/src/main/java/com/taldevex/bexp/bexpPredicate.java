/*
 * Base for binary comparison predicates. Subclasses supply the operator code, its complement and
 * how the int result of a comparison maps to true or false. This class evaluates both operands,
 * detects duplicate predicates and builds negated nodes. Evaluation writes into the dtBoolean
 * already held as this node's data, so that object must be set before evaluateOperator runs.
 */
package com.taldevex.bexp;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtConstants;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expBinaryOperator;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expOperator;
import com.taldevex.tcheck.tcheckChecker;

public abstract class bexpPredicate extends expBinaryOperator
    implements bexpInterface, PredicateConstants,dtConstants {

    /**
     * One checker instance is shared by every predicate node.
     */
    private static tcheckChecker typeChecker=new bexpPredicateTypeChecker();

    /*
    Must be implemented by each relational operator.
    Returns one of the BEXP_ operator constants, which also indexes
    BEXP_PREDICATE_STRINGS.
    */
    public abstract int getRelationalOperator();

    /*
    Must be implemented by each relational operator.
    */
    public abstract int getComplimentOperator();


    public tcheckChecker getTypeChecker(){
        return typeChecker;
    }

    /**
     * Puts the operator's symbol in front of the parent's rendering; an equality node prints "="
     * followed by expBinaryOperator.toString.
     */
    public String toString(){

        return PredicateConstants.BEXP_PREDICATE_STRINGS[this.getRelationalOperator()]+super.toString();
    }

    /**
     * A predicate is a duplicate if it is the same object, or has the same operator with matching
     * operands in the same positions. For equality only, swapped operands also match, so a=b
     * matches b=a. a<b and b>a never match because their operator codes differ.
     */
    public boolean isADuplicate(bexpPredicate cmp) throws dbexcpException{
        if (this==cmp){
            return true;
        }
        else if (this.getRelationalOperator() !=cmp.getRelationalOperator()){
     return false;
        }
        if ((expOperator.compareExpressions(this.getOperand(0), cmp.getOperand(0)))
            && 
            (expOperator.compareExpressions(this.getOperand(1), cmp.getOperand(1))) ){
     return true;
        }
        //
        // check a=b and b=a
        //
        if (this.getRelationalOperator()== PredicateConstants.BEXP_EQUALS) {
     if ((expOperator.compareExpressions(this.getOperand(0), cmp.getOperand(1))) 
         && 
         (expOperator.compareExpressions(this.getOperand(1), cmp.getOperand(0)))) {
         return true;
     }
        }
        return false;
    }


    /**
     * A null operand makes the result SQL null rather than false. Otherwise each buffer range is
     * told whether its operand is character data and given its collator when present, then the
     * compareTo result goes to the subclass.
     */
    protected void evaluateOperator() throws dbexcpException{
        dtInterface op1=(dtInterface)this.getOperand(0).getData();
        dtInterface op2=(dtInterface)this.getOperand(1).getData();
        dtBoolean booleanResult = (dtBoolean)this.getData();
        if ((op1.isNull()==true)||(op2.isNull()==true)){
     booleanResult.setNull(true);
        }
        else{
            op1.getBufferRange().setCharBufFlag(op1.isCharacter());
            op2.getBufferRange().setCharBufFlag(op2.isCharacter());
            if (op1.getCollator()!=null){
                op1.getBufferRange().setCollator(op1.getCollator());
            }
            if (op2.getCollator()!=null){
                op2.getBufferRange().setCollator(op2.getCollator());
            }
            booleanResult.setBooleanValue(getBooleanResults(op1.compareTo(op2)));
        }
    }

    /**
     * Gives the caller-built newPred this node's data object, correlation name and every operand
     * in enumeration order, and returns it.
     */
    protected bexpInterface generateNot(bexpPredicate newPred) throws dbexcpException {
        newPred.setData(this.getData());
        newPred.setCorrelationName(this.getCorrNameToken());
        for (collxnIEnumerator e=this.getOperandEnum();e.hasMoreElements(); ) {
     newPred.addOperand((expInterface)e.nextElement());
        }
        return newPred;
    }

    /**
     * Wraps this predicate unchanged as the only operand of a new bexpNot node.
     */
    protected bexpInterface addNot() throws dbexcpException{
        bexpNot notNode = new bexpNot();
        notNode.addOperand(this);
        return notNode;
    }

    /**
     * Maps the int from op1.compareTo(op2) to this predicate's truth value.
     */
    protected abstract boolean getBooleanResults(int result) throws dbexcpException;

}
