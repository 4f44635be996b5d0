package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.AbstractDataValue;
import com.taldevex.datatype.DataValue;
import com.taldevex.tcheck.Visitor;

import java.text.Collator;

/**
* This is the base class for function implementations.
* All functions are derived from this base class
*/
public abstract class FunctionBase extends FunctionCallContext implements FunctionSpec {
	public Visitor createChecker() { return new FunctionCallBase(); }
	public abstract int getFunctionCode();
    public int getLength() {return FunctionRegistry.getInstance().getInfo(getFunctionCode()).getLength(); }

    public abstract DataValue getOutput() throws dbexcpException;
    // copy buffer/size/precision of the output into this function's value
    protected void initResult() throws dbexcpException {
        DataValue value = getOutput();
        getValue().setBuffer(value.getBuffer());
        getValue().setSize(value.getSize());
        getValue().setPrecision(value.getPrecision());
    }
    // look at the input operands to create the correct result DataValue
    protected DataValue createResult(collxnVector opds) throws dbexcpException {
        Collator collator = null;
        DataValue result;
        int resultType = getFunctionType();
        result = AbstractDataValue.createByType(resultType);
        switch (resultType) {
        case 1:
        case 12:
        case 40:
            for (int i = 0; i < opds.size(); i++) {
                Operand opd = (Operand) opds.elementAt(i);
                DataValue value = opd.getValue();
                // all operands that carry a collator must carry the same one
                if (value != null) {
                    Collator opdCollator = value.getCollator();
                    if (opdCollator != null) {
                        if ((collator != null) && (!collator.equals(opdCollator)))
                            throw new dbexcpException(78005, new Object[] {this.toString(), opd.toString()});
                        collator = opdCollator;
                    }
                }
            }
            if (collator != null) result.setCollator(collator);
            break;
        }
        // always set bounds
        setBounds(opds, result);
        return result;
    }

    public void setBounds(collxnVector opds, DataValue result) {
        FunctionInfo finfo = FunctionRegistry.getInstance().getInfo(getFunctionCode());
        // type 120: size and precision come from the first operand
        if (finfo.getResultType() == 120) {
            result.setSize(getOperand(0).getValue().getSize());
            result.setPrecision(getOperand(0).getValue().getPrecision());
            return;
        }
        int szIndex = finfo.sizeIndex;
        int pcsnIndex = finfo.precisionIndex;
        if (szIndex <= 0)
            result.setSize(Math.abs(szIndex));
        else {
            Operand szopn = (Operand) opds.elementAt(szIndex - 1);
            result.setSize(szopn.getValue() == null ? 0 : szopn.getValue().getSize());
        }
        if (pcsnIndex <= 0)
            result.setPrecision(Math.abs(pcsnIndex));
        else {
            Operand pcsnopn = (Operand) opds.elementAt(pcsnIndex - 1);
            result.setPrecision(pcsnopn.getValue() == null ? 0 : pcsnopn.getValue().getPrecision());
        }
    }

    // a function's SQL type may be taken from its first operand
    protected int getFunctionType() {
        int opcode = FunctionRegistry.getInstance().getInfo(getFunctionCode()).getResultType();
        if (opcode == 120)
            return getOperand(0).getValue().getSqlType();
        else
            return opcode;
    }

    public String toString() {
        return "FUNCTION_" + getFunctionCode() + super.toString();
    }
}
