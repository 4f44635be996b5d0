package com.taldevex.exp;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.lob.lobAccess;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckElement;

import java.math.BigDecimal;

import static com.taldevex.dt.dtConstants.DT_BASE_LOB;
import static com.taldevex.dt.dtConstants.DT_BASE_NUMERIC;
import static com.taldevex.dt.dtConstants.DT_BASE_STRING;
import static com.taldevex.dt.dtConstants.MAX_DT_INT;
import static com.taldevex.dt.dtConstants.MAX_DT_REAL;
import static com.taldevex.dt.dtConstants.MAX_DT_SMALLINT;
import static com.taldevex.dt.dtConstants.MIN_DT_INT;
import static com.taldevex.dt.dtConstants.MIN_DT_REAL;
import static com.taldevex.dt.dtConstants.MIN_DT_SMALLINT;
import static com.taldevex.sql.sqlDataTypeConstants.*;

/**
 * expression instance for an "=" expression.
 * 
 */
public class expAssign extends expBinaryOperator implements tcheckElement
{

    private expInterface m_SourceOperand = null;

    private expInterface m_TargetOperand = null;

    /*************************************************************************************

     * Constructor to assign the target operand <paramref name="Target"/> with source operand *
     * <paramref name="Source"/>.
     * 
     * @param Source Source expression of this assignment expression.
     * @param Target Target expression of this assignment expression.
     */
    public expAssign(expInterface Source, expInterface Target)
    {
        // Operand 0 is the source and operand 1 the target; setSourceOperand keeps this order.
        m_SourceOperand = Source;
        m_TargetOperand = Target;

        /**
         * Insert the operands into the base class operand vector.
         */
        setOperand(0, m_SourceOperand);
        setOperand(1, m_TargetOperand);
    }

    /*************************************************************************************

     * Evaluate the assignment expression. *
     * 
     * @exception dbexcpException
     */
    public void evaluateOperator() throws dbexcpException
    {
        /**
         * If source operand is CHAR type and target operand is CHAR type and source operand's precision
         * exceeds target operand's precision error
         */
        if ((m_SourceOperand.getData().getBaseType() == DT_BASE_STRING)
                && (m_TargetOperand.getData().getBaseType() == DT_BASE_STRING)) {
            // Do not throw an exception if the source is null
            if ((m_SourceOperand.getData().isNull() == false)
                    && !((dtString) m_SourceOperand.getData()).adjustDataAndPrecisionTo((dtString) m_TargetOperand.getData())) {
                // The source data could not be fitted to the target precision
                throw new dbexcpException(dbexcpException.dbexcpDEStringRightTruncation, m_SourceOperand.getData().toString());
            }
        }

        /* Throw exceptions for overflows. */
        if ((m_SourceOperand.getData().getBaseType() == DT_BASE_NUMERIC)
                && (m_TargetOperand.getData().getBaseType() == DT_BASE_NUMERIC)) {
            // The base-type checks above already dereference getData, so these null checks cannot
            // prevent a failure there.
            if ((m_SourceOperand.getData() != null) && (m_TargetOperand.getData() != null)) {
                dtNumber pnum1 = (dtNumber) m_SourceOperand.getData();
                dtNumber pnum2 = (dtNumber) m_TargetOperand.getData();
                // Integer-digit counts of the value and of the target, e.g. 20 gives 2 and
                // precision 7 scale 2 gives 5.
                BigDecimal bdValue = pnum1.isNull() ? BigDecimal.ZERO : pnum1.bigDecimalValue();
                int leftBinDigits = bdValue.precision() - bdValue.scale();
                int rightBinDigits = pnum2.getPrecision() - pnum2.getScale();
                if (pnum2.isExact()) {
                    /**
                     * If target is .x, and source is n * 10^0, allow this.
                     */
                    if (!((rightBinDigits == 0) && (leftBinDigits == 1) && pnum1.intValue() == 0)) {
                        if (leftBinDigits > rightBinDigits) {
                            throw new dbexcpException(dbexcpException.dbexcpDENumericValueRange, pnum1.toString());
                        }
                    }
                } else {
                    // An inexact target takes any value within the double range.
                    if (Double.isInfinite(bdValue.doubleValue())) {
                        throw new dbexcpException(dbexcpException.dbexcpDENumericValueRange, pnum1.toString());
                    }
                }
            }
        }

        if ((m_TargetOperand.getData().getBaseType() == DT_BASE_NUMERIC) && (m_TargetOperand.getData() != null)
                && (m_SourceOperand.getData() != null) && !m_SourceOperand.getData().isNull()) {
            // range checking of the value for the target column type
            switch (((expColumn) m_TargetOperand).getColumnRef().getRefDefColumn().getColumnType()) {
            // The bounds are the Java int, short and float limits compared as doubles; the long
            // limits are compared exactly, since as a double the bound would round to 2^63.
            case SQLInteger: // int range
                double dFint = ((dtNumber) m_SourceOperand.getData()).doubleValue();
                if (dFint > MAX_DT_INT || dFint < MIN_DT_INT) {
                    throw new dbexcpException(dbexcpException.dbexcpDENumericValueRange, m_SourceOperand.getData().toString());
                }
                break;
            case SQLSmallInt: // short range
                double dFsht = ((dtNumber) m_SourceOperand.getData()).doubleValue();
                if (dFsht > MAX_DT_SMALLINT || dFsht < MIN_DT_SMALLINT) {
                    throw new dbexcpException(dbexcpException.dbexcpDENumericValueRange, m_SourceOperand.getData().toString());
                }
                break;
            case SQLReal: // float range
                double dFflt = ((dtNumber) m_SourceOperand.getData()).doubleValue();
                if (dFflt > MAX_DT_REAL || dFflt < MIN_DT_REAL) {
                    throw new dbexcpException(dbexcpException.dbexcpDENumericValueRange, m_SourceOperand.getData().toString());
                }
                break;
            case SQLBigInt: // long range
                BigDecimal bdLng = ((dtNumber) m_SourceOperand.getData()).bigDecimalValue();
                if (bdLng.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0
                        || bdLng.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) < 0) {
                    throw new dbexcpException(dbexcpException.dbexcpDENumericValueRange, m_SourceOperand.getData().toString());
                }
                break;
            }
        }

        /** Check for NULL insert */
        if (((expColumn) m_TargetOperand).getColumnRef().getRefDefColumn().isColumnNullable() == false
                && m_SourceOperand.getData().isNull()) {
            // Column value cannot be null
            Object[] paramvalues = new Object[1];
            // Error 25204 is raised with an empty parameter.
            paramvalues[0] = "";
            throw new dbexcpException(dbexcpException.dbexcpDENullValueNotAllowed, paramvalues);
        }

        // A null source becomes the result directly, skipping lob creation and whole-number
        // conversion.
        if (getNullsAllowed() == true && m_SourceOperand.getData().isNull() == true) {
            setData(m_SourceOperand.getData());
            return;
        }

        /* If the target is a lob, create it before returning */
        if (m_TargetOperand.getData().getBaseType() == DT_BASE_LOB) {
            lobAccess lob = new lobAccess();
            // Lob data is written through lobAccess and the target keeps only the returned buffer
            // reference.
            lob.createLob(((expColumn) m_TargetOperand).getColumnRef().getTableRef(), m_TargetOperand.getData(),
                    m_SourceOperand.getData());
            dtLob oplob = (dtLob) m_TargetOperand.getData();
            oplob.setBufferRange(lob.getBufferRange());
            setData(oplob);
        } else {
            // Adjust data if column is a whole-number type
            int colTyp = ((expColumn) m_TargetOperand).getColumnRef().getRefDefColumn().getColumnType();
            if ((colTyp == SQLInteger) || (colTyp == SQLBigInt)
                    || (colTyp == SQLSmallInt)) {
                // SQLInteger, SQLBigInt and SQLSmallInt are the int, long and short cases range-checked
                // above, so the value is made whole using the column scale.
                dtNumber pnum = dtNumber.convertToWholeNumber((dtNumber) m_SourceOperand.getData(),
                        ((expColumn) m_TargetOperand).getColumnRef().getRefDefColumn().getColumnScale(), 1);
                setData(pnum);
            } else if ((colTyp == SQLDecimal) && (m_SourceOperand.getData() instanceof dtNumber)) {
                // A DECIMAL stores the value cut to the column scale, as the column shows it.
                setData(new dtNumber(((dtNumber) m_SourceOperand.getData()).bigDecimalValue().setScale(
                        ((expColumn) m_TargetOperand).getColumnRef().getRefDefColumn().getColumnScale(),
                        BigDecimal.ROUND_DOWN).toPlainString()));
            } else {
                setData(m_SourceOperand.getData());
            }
        }
    }

    /*************************************************************************************

     * Get column number of the target operand. *
     * 
     * @return Value of the type int indicating the target column id.
     */
    public int getColumnId()
    {
        /*
         * All assign expressions have column as their target; this is not checked here.
         */
        return ((expColumn) m_TargetOperand).getColumnId();
    }

    /*************************************************************************************

     * Get the result of the assignment expression. *
     * 
     * @return The value of the result as type !bufferRange.
     */
    public bufferRange getResultBuffer()
    {
        return getData().getBufferRange();
    }

    /*************************************************************************************

     * Gets the index to data flag. *
     * 
     * @return Value of type boolean.
     */
    public boolean getIndexToDataFlag()
    {
        // True when the value does not fit in the data page.
        return !getData().isDataFitInPage();
    }

    /*************************************************************************************

     * Get the "source" expression. *
     * 
     * @return The source expression of the assignment expression of type !expInterface.
     */
    public expInterface getSourceOperand()
    {
        return m_SourceOperand;
    }

    /*************************************************************************************

     * Get the "target" expression. *
     * 
     * @return The value of the target expression of type !expInterface.
     */
    public expInterface getTargetOperand()
    {
        return m_TargetOperand;
    }

    /*************************************************************************************

     * Returns a type checker. *
     * 
     * @return The type checking routines encapsulated in the !tcheckChecker class.
     */
    public tcheckChecker getTypeChecker()
    {
        return new expAssignTypeChecker();
    }

    public boolean isConstant() throws dbexcpException
    {
        return super.isConstant();
    }

    /*************************************************************************************

     * Set the source expression. *
     * 
     * @param operand The source operand.
     */
    public void setSourceOperand(expInterface operand)
    {
        m_SourceOperand = operand;
        setOperand(0, m_SourceOperand);
    }

    protected boolean getNullsAllowed()
    {
        return true;
    }

}
