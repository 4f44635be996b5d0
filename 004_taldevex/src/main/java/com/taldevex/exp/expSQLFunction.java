package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.tcheck.tcheckChecker;

/**
 * A type of unary operator that takes 0 to N input field arguments and operates on them.
 *
 *
 */
abstract public class expSQLFunction extends expSQLFunctionOperator
                implements expISQLFunction
{

    /**
     * Construct an empty unary operator expression.
     *
     */
    public expSQLFunction()
    {
        super();
    }
        
    /**
     * Type check unary operator.
     *
     * @return tcheckChecker
     */
    public tcheckChecker getTypeChecker()
    {
        return (new expSQLFunctionTypeChecker());
    }

        /**
         * The number of operands for this operator type is retrieved from
         * parser's SQL Function table given the function ID.
         *
         * @return number of operands for this operator type
         */
    public int getNumberOfOperands()
    {
        // The count comes from the function table, not from the operands added, so each entry must
        // match the operands the parser builds.
        return(expParser.getSQLFunctionTable().lookup(getFunctionID()).getNumberArguments());
    }


        /**
         * Generate result data and copy it into this expression's data.
         *
         * @exception dbexcpException exceptions that may occur
         */
    protected void evaluateOperator() throws dbexcpException
    {
            // generate the operands Vector
        collxnVector vSQLFunctionOp = new collxnVector();
        // The operands' current data is gathered once, so generateResult sees the values evaluated
        // for this row.
        for (int i = 0; i < getNumberOfOperands(); i++)
            vSQLFunctionOp.addElement(getOperand(i).getData());

            // a NULL operand gives a NULL result; aggregates pass over NULLs themselves
        for (int i = 0; i < vSQLFunctionOp.size() && !(this instanceof expAggFunction); i++)
            if (((dtInterface)vSQLFunctionOp.elementAt(i)).isNull())
            {
                // The result becomes NULL without calling generateResult, and precision and scale
                // are left as they were.
                getData().setNullBufferRange();
                return;
            }

            // Cache the resultant value into this expression object
        dtInterface dtResultValue = generateResult(vSQLFunctionOp);

        // Only the buffer range is taken over, so a non-aggregate keeps its own precision and
        // scale.
        getData().setBufferRange(dtResultValue.getBufferRange());

            // aggregate functions also take over the precision and scale
            // of the generated result
        if (this instanceof expAggFunction)
        {
            getData().setPrecision(dtResultValue.getPrecision());
            getData().setScale(dtResultValue.getScale());
        }
    }

    /**
     * Create an empty data object of the result data type and set its
     * precision and scale.
     *
     * @param dtOperands the collection of operands
     * @return the dtInterface object to fill results of the evaluation.
     * @exception dbexcpException exceptions that may occur
     */
    protected dtInterface generateResultData(collxnVector dtOperands)
        throws dbexcpException
    {
        dtInterface dtResultData = dtBase.generateDataForSQLDataType(getResultDataType());
        setPrecisionAndScale(dtOperands, dtResultData);
        return dtResultData;
    }

    /**
     * Set the precision and scale of the generated result based on the
     * expTableFunction precision and scale index fields.
     *
     * @param dtOperands the collection of operands
     * @param dtResultData result dtObject object to set the precision and scale on
     */
    public void setPrecisionAndScale(collxnVector dtOperands, dtInterface dtResultData)
    {
        expTableFunction theFunction =
            expParser.getSQLFunctionTable().lookup(getFunctionID());
        // Such a function takes precision and scale from its first operand, so it needs at least
        // one operand.
        if (theFunction.getSQLResultType() == sqlDataTypeConstants.SQLMarker)
        {
                // the result uses the same precision and scale as the
                // first operand
            dtResultData.setPrecision(getOperand(0).getData().getPrecision());
            dtResultData.setScale(getOperand(0).getData().getScale());
            return;
        }
        // An index of zero or less is a fixed value given by its absolute value; a positive index
        // names an operand, counting from 1. For example, -10 gives 10, and 2 gives the second
        // operand's value.
        int iLengthIndex = theFunction.m_PrecisionIndex;
        int iScaleIndex = theFunction.m_ScaleIndex;

            // Precision
        if (iLengthIndex <= 0)
            dtResultData.setPrecision(Math.abs(iLengthIndex));
        else
        {
            expInterface dtInput = (expInterface)dtOperands.elementAt(iLengthIndex - 1);
            dtResultData.setPrecision(dtInput.getData() == null ? 0 :
                dtInput.getData().getPrecision());
        }

            // Scale
        if (iScaleIndex <= 0)
            dtResultData.setScale(Math.abs(iScaleIndex));
        else
        {
            expInterface dtInput = (expInterface)dtOperands.elementAt(iScaleIndex - 1);
            dtResultData.setScale(dtInput.getData() == null ? 0 :
                dtInput.getData().getScale());
        }
    }

    /**
     * Get result data type of a SQL Function's result.  Functions whose table
     * result type is 120 take their result type from their first argument.
     *
     * @return the SQL type depending on the SQL Function operator.
     */
    protected int getResultDataType()
    {
            // Get the table entry of the SQL Function
        expTableFunction theFunction =
            expParser.getSQLFunctionTable().lookup(getFunctionID());

            // If the result type depends on the arguments, retrieve the type of
            // the first operand.
        int iResultType = theFunction.getSQLResultType();
        // The result type follows the first operand's SQL type, so it needs at least one evaluated
        // operand.
        if (iResultType == sqlDataTypeConstants.SQLMarker)
        {
            iResultType = getOperand(0).getData().getSQLType();
        }
        return (iResultType);
    }

    /**
     * Generate the resulting data object for the SQL Function.
     *
     * @param dtOperands the collection of operands
     * @return the dtInterface object to fill results of the evaluation.
     * @exception dbexcpException exception that may occur
     */
    abstract public dtInterface generateResult(collxnVector dtOperands)
        throws dbexcpException;

        /**
         * Identifier for the SQL Function, used to look it up in the
         * parser's SQL Function table.
         *
         * @return the operator ID corresponding to the SQL Function operator
         */
    abstract public int getFunctionID();

    /**
     * Generate the name of the SQL Function in String format.  This string will
     * be printed in an expression tree.
     *
     * @return "FUNCTION_" followed by the function ID and the operator's string
     */
    public String toString()
    {
        // Prefixes the function ID so entries in a printed expression tree can be told apart.
        return("FUNCTION_" + getFunctionID() + super.toString());
    }
}
