package com.taldevex.jdbc;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expMarker;

import java.sql.ParameterMetaData;
import java.sql.SQLException;
import java.sql.Types;

/**
 * <p> JDBC Parameter Meta Data implementation class. </p> <br> Each instance of
 * this class contains meta data information about the parameters of a
 * prepared statement. The actual meta data methods come from the expMarker
 * objects in the collection.
 */
public class jdbcParameterMetaData extends jdbcObject
        implements java.sql.ParameterMetaData {

    /**
     * The collection of meta-data information.
     */
    private collxnVector parameters;
    /**
     * The number of parameters stored for this object.
     */
    private int parameterCount;

    /**
     * <p> Constructor method for jdbcParameterMetaData.</p> <p>Stores the vector
     * of parameters and their count.</p>
     */
    public jdbcParameterMetaData(collxnVector parameters) {
        this.parameters = parameters;
        // The count is fixed here, so later changes to the vector's size are not seen by
        // checkIndex or getParameterCount.
        this.parameterCount = this.parameters.size();
    }

    /**
     * <p/>
     * Retrieves the number of parameters in the <code>PreparedStatement</code>
     * object for which this <code>ParameterMetaData</code> object contains
     * information.</p>
     *
     * @return the number of parameters
     * @throws SQLException if a database access error occurs
     */
    public int getParameterCount() throws SQLException {
        return parameterCount;
    }

    /**
     * <p/>
     * Retrieves the parameter type value.</p>
     *
     * @param param the first parameter is 1, the second is 2, ...
     * @return sqltype values defined in java.sql.Types
     */
    public int getParameterType(int param) throws SQLException {
        int retVal = Types.NULL;

        try {
            // Indexes are 1-based per JDBC; checkIndex rejects 0, negatives and values above the
            // count before the vector is read at param - 1.
            checkIndex(param);
            expMarker eParam =
                    (expMarker) this.parameters.elementAt(param - 1);
            int type = eParam.getApiParameterMetaData().getParameterType();

            // The engine's internal type code is mapped to a java.sql.Types value so callers see
            // standard codes.
            retVal = jdbcDatabaseMetaData.normalizeSqlType(type);
        } catch (dbexcpException e) {
            // Engine errors are rethrown as the SQLException the JDBC interface requires.
            throw e.getSQLException();
        }

        return retVal;
    }

    /**
     * <p/>
     * Retrieves the parameter type name.</p>
     *
     * @param param the first parameter is 1, the second is 2, ...
     * @return Name of the parameter's SQL type data type
     */
    public String getParameterTypeName(int param) throws SQLException {
        String retVal = null;

        try {
            checkIndex(param);
            expMarker eParam =
                    (expMarker) this.parameters.elementAt(param - 1);
            retVal =
                    eParam.getApiParameterMetaData().getParameterTypeName();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

        return retVal;
    }

    /**
     * <p/>
     * Retrieves the fully-qualified name of the Java class whose instances
     * should be passed to the method <code>PreparedStatement.setObject</code>.
     * </p>
     *
     * @param param the first parameter is 1, the second is 2, ...
     * @return a String containing the fully-qualified name of the Java class or
     * interface
     */
    public String getParameterClassName(int param)
            throws SQLException {
        String retVal = null;

        try {
            checkIndex(param);
            expMarker eParam =
                    (expMarker) this.parameters.elementAt(param - 1);
            retVal =
                    eParam.getApiParameterMetaData().getParameterClassName();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

        return retVal;
    }

    /**
     * <p/>
     * Retrieves the designated parameter's specified column size.
     * </p>
     *
     * @param param the first parameter is 1, the second is 2, ...
     * @return precision
     */
    public int getPrecision(int param) throws SQLException {
        int retVal = 0;

        try {
            checkIndex(param);
            expMarker eParam =
                    (expMarker) this.parameters.elementAt(param - 1);
            retVal =
                    eParam.getApiParameterMetaData().getParameterPrecision();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

        return retVal;
    }

    /**
     * <p/>
     * Retrieves the designated parameter's number of digits to right of the
     * decimal point.
     * </p>
     *
     * @param param the first parameter is 1, the second is 2, ...
     * @return scale
     */
    public int getScale(int param) throws SQLException {
        int retVal = 0;

        try {
            checkIndex(param);
            expMarker eParam =
                    (expMarker) this.parameters.elementAt(param - 1);
            retVal =
                    eParam.getApiParameterMetaData().getParameterScale();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

        return retVal;
    }

    /**
     * <p/>
     * Retrieves whether null values are allowed in the designated parameter.
     * </p>
     *
     * @param param the first parameter is 1, the second is 2, ..,
     * @return the nullability status of the given parameter; one of
     * <code>ParameterMetaData.parameterNoNulls</code>,
     * <code>ParameterMetaData.parameterNullable</code>, or
     * <code>ParameterMetaData.parameterNullableUnknown</code>
     */
    public int isNullable(int param) throws SQLException {
        int retVal = 0;

        try {
            checkIndex(param);
            expMarker eParam =
                    (expMarker) this.parameters.elementAt(param - 1);
            int type = eParam.getApiParameterMetaData().getParameterNullable();

            // The engine reports 1 for nullable and 0 for not nullable; any other value becomes
            // parameterNullableUnknown.
            if (type == 1) {
                retVal = ParameterMetaData.parameterNullable;
            } else if (type == 0) {
                retVal = ParameterMetaData.parameterNoNulls;
            } else {
                retVal = ParameterMetaData.parameterNullableUnknown;
            }
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

        return retVal;
    }

    /**
     * <p/>
     * Retrieves whether values for the designated parameter can be signed
     * numbers.
     * </p>
     *
     * @param param the first parameter is 1, the second is 2, ...
     * @return <code>true</code> if so; <code>false</code> otherwise
     */
    public boolean isSigned(int param) throws SQLException {
        boolean signed = false;

        try {
            checkIndex(param);
            expMarker eParam =
                    (expMarker) this.parameters.elementAt(param - 1);

            // An out-of-range index throws before this point, so the false default is never
            // returned for a bad index.
            signed = eParam.getApiParameterMetaData().getParameterSigned();
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

        return signed;
    }

    /**
     * <p/>
     * Retrieves whether the designated parameter is an <code>IN</code>, an
     * <code>OUT</code>, an <code>INOUT</code>, or an <code>OTHER</code>,
     * parameter.
     * </p>
     *
     * @param param the first parameter is 1, the second is 2, ...
     * @return a constant representing the mode of this parameter
     */
    public int getParameterMode(int param) throws SQLException {
        int retVal = 0;
        try {
            checkIndex(param);
            expMarker eParam =
                    (expMarker) this.parameters.elementAt(param - 1);
            int type = eParam.getApiParameterMetaData().getParameterMode();

            // internal mode codes: 96 = IN, 235 = INOUT, 236 = OUT
            if (type == 96) {
                retVal = ParameterMetaData.parameterModeIn;
            } else if (type == 235) {
                retVal = ParameterMetaData.parameterModeInOut;
            } else if (type == 236) {
                retVal = ParameterMetaData.parameterModeOut;
            } else {
                retVal = ParameterMetaData.parameterModeUnknown;
            }
        } catch (dbexcpException e) {
            throw e.getSQLException();
        }

        return retVal;
    }

    /**
     * <p>Check if the parameter index is valid.</p>
     *
     * @param param index to parameter
     * @throws dbexcpException exception will be thrown if index is invalid
     */
    private void checkIndex(int param) throws dbexcpException {
        // Valid range is 1 to parameterCount inclusive; with no parameters every index is
        // rejected.
        if ((param <= 0) || (param > this.parameterCount)) {
            // The offending index is passed as text so the error message can show it.
            throw new dbexcpException(86047, Integer.toString(param));
        }
    }

}
