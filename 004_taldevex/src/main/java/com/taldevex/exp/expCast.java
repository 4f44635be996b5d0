package com.taldevex.exp;

import com.taldevex.buffer.bufferRange;
import com.taldevex.cast.castBase;
import com.taldevex.cast.castOperatorType;
import com.taldevex.cast.castTypeChecker;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDataType;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtString;
import com.taldevex.session.sessionManager;
import com.taldevex.sql.sqlDataTypeConstants;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckElement;

/**
 * Class/API for CAST function.
 * 
 * 
 */
public class expCast extends expUnaryOperator implements tcheckElement
{

    private expInterface m_SourceExp = null;

    private int m_TargetType = -1;

    private int m_TargetPrecision;

    private int m_TargetScale; // optional scale

    private castBase m_Operator = null;

    /********************************************************************************
     * Set the expression to be cast and the sql data type to be cast to.
     * 
     * @param expi the expression whose data type will be changed.
     * @param targettype the sql data type to cast from expi.
     */
    public void setSourceTarget(expInterface expi, int targettype)
    {
        m_SourceExp = expi;
        m_TargetType = targettype;
        // Operand 0 must be the cast source so generic evaluation reaches it.
        setOperand(0, m_SourceExp);
    }

    /********************************************************************************
     * Get the Type checker.
     * 
     * @return the type checker.
     */
    public tcheckChecker getTypeChecker()
    {
        return new castTypeChecker();
    }

    /********************************************************************************
     * Evaluate the operator.
     * 
     * @exception dbexcpException
     */
    protected void evaluateOperator() throws dbexcpException
    {
        // A null source yields null without calling the cast operator.
        if (m_SourceExp.getData().isNull()) {
            getData().setNull(true);
        } else {
            /* Call the operator's evaluation method */
            m_Operator.evaluateOperator();
            // m_Operator must come from getCastOperator before evaluation, or this fails.
            setData(m_Operator.getData());

            /* yet another hack so we can catch huge data lengths */
            if ((m_SourceExp.getData() instanceof dtString)
                    && (getData() instanceof dtString)
                    && ((m_SourceExp.getData().toString().length() > getTargetLength()))

                    /* also for lobs */
                    || (m_SourceExp.getData() instanceof dtLob)
                            && (m_SourceExp.getData().getBufferRange().getLength() > getTargetLength())) {
                dtInterface dt = m_Operator.getData();
                bufferRange thesebytes = dt.getBufferRange().duplicate();
                thesebytes.setLength(getTargetLength());
                dt.setBufferRange(thesebytes);
                setData(dt);
                sessionManager.getSessionManager().getCurrentSession().addSQLStatementWarning(
                        new dbexcpException(dbexcpException.dbexcpWStringRightTruncation,
                                m_SourceExp instanceof expColumn ? ((expColumn) m_SourceExp)
                                        .getColumnName().getStringValue()
                                        : m_SourceExp instanceof expLiteral ? ((expLiteral) m_SourceExp)
                                                .toString()
                                                : "<unknown>"));
            }
        }
    }

    /********************************************************************************
     * Get the operator instance that will do the actual work.
     * 
     * @return castBase the operator instance
     */
    public castBase getCastOperator() throws dbexcpException
    {
        /* Locate the proper operator to cast the datatypes */
        int datatype = m_SourceExp instanceof expColumn ? ((expColumn) m_SourceExp)
                .getSQLDataType()
                : m_SourceExp instanceof expMarker ? sqlDataTypeConstants.SQLMarker : m_SourceExp.getData().getSQLType();

        // Column sources use the declared column type, others the runtime data type.
        m_Operator = castOperatorType.getCastOperator(datatype, m_TargetType);

        /* Set up the operator with the source data */
        m_Operator.setSourceExpression(m_SourceExp);
        // a marker's value is cast when it is bound, into data of the target type
        if (datatype == sqlDataTypeConstants.SQLMarker) {
            defDataType dataType = new defDataType();
            dataType.setType(m_TargetType);
            m_Operator.setResultDataType(dataType);
            m_Operator.setData(dtBase.generateDataForSQLDataType(m_TargetType));
        }

        /* Set up the operator with the target parms */
        m_Operator.setTargetLength(getTargetLength());
        // Length and scale are read now, so set them before calling this.
        m_Operator.setTargetScale(getTargetScale());

        return m_Operator;
    }

    /**
     * @see com.taldevex.exp.expInterface#getDisplaySize()
     */
    public int getDisplaySize()
    {
        // Valid only after getCastOperator has run. A marker not yet bound is as wide as the target.
        if (m_SourceExp instanceof expMarker && m_SourceExp.getData() == null)
            return getTargetLength();
        return m_Operator.getDisplaySize();
    }

    public void setTargetLength(int len)
    {
        m_TargetPrecision = len;
    }

    public void setTargetScale(int scale)
    {
        m_TargetScale = scale;
    }

    public int getTargetLength()
    {
        return m_TargetPrecision;
    }

    public int getTargetScale()
    {
        return m_TargetScale;
    }

    public int getTargetType()
    {
        return m_TargetType;
    }

    public int getSourceLength()
    {
        return m_SourceExp.getData().getDisplaySize();
    }

    public int getSourceScale()
    {
        return m_SourceExp.getData().getScale();
    }

}
