package com.taldevex.jdbc;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.TypedOperand;

import java.sql.ParameterMetaData;
import java.sql.SQLException;

//
// Implements java.sql.ParameterMetaData.
//
public class jdbcParameterMetaData extends jdbcObject implements ParameterMetaData
{
    //
    // Private data
    //

    //
    // number of parameters in this query - known at prepare time
    //
    private int paramCount;

    //
    // vector of operands
    //
    private collxnVector params;

    //
    // Constructor
    //
    public jdbcParameterMetaData(collxnVector vec)
    {
        params = vec;
        // The count is taken once, from the vector's size at construction.
        paramCount = params.size();
    }

     //
    // Returns the number of parameters.
    //
    public int   getParameterCount()
        throws SQLException
    {
        return paramCount;
    }

    //
    // Retrieves the designated parameter's SQL type. Consult constants in
    // java.sql.Types for possible return values.
    //
    public int    getParameterType(int param)
        throws SQLException
    {
        // The caught exception is kept so that a single throw after the try converts it to
        // SQLException. The same shape repeats in each getter.
        dbexcpException err = null;

        try
        {
            //
            // check param is valid
            //
            checkParameterIndex(param);

            //
            // get TypedOperand at index position
            //
            TypedOperand operand = (TypedOperand)params.elementAt(param-1);

            //
            // convert internal type to SQL type
            //
            return jdbcDatabaseMetaData.getSQLType(operand.getSettings().getType());
        }
        catch (dbexcpException e)
        {
            err = e;
        }

        // Reached only when the try block caught a dbexcpException.
        throw err.getSQLException();
    }

    //
    // Retrieves the designated parameter's database-specific type name.
    //
    public String getParameterTypeName(int param)
        throws SQLException
    {
        dbexcpException err = null;

        try
        {
            //
            // check param is valid
            //
            checkParameterIndex(param);

            //
            // get TypedOperand at index position
            //
            TypedOperand operand = (TypedOperand)params.elementAt(param-1);

            //
            // get type name
            //
            return operand.getSettings().getTypeName();
        }
        catch (dbexcpException e)
        {
            err = e;
        }

        throw err.getSQLException();
    }

    //
    // Retrieves the fully-qualified name of the Java class whose instances
    // should be passed to the method PreparedStatement.setObject.
    //
    public String getParameterClassName(int param)
        throws SQLException
    {
        dbexcpException err = null;

        try
        {
            //
            // check param is valid
            //
            checkParameterIndex(param);

            //
            // get TypedOperand at index position
            //
            TypedOperand operand = (TypedOperand)params.elementAt(param-1);

            //
            // get class name
            //
            return operand.getSettings().getClassName();
        }
        catch (dbexcpException e)
        {
            err = e;
        }

        throw err.getSQLException();
    }

    //
    // Retrieves the designated parameter's number of decimal digits.
    //
    public int    getPrecision(int param)
        throws SQLException
    {
        dbexcpException err = null;

        try
        {
            //
            // check param is valid
            //
            checkParameterIndex(param);

            //
            // get TypedOperand at index position
            //
            TypedOperand operand = (TypedOperand)params.elementAt(param-1);

            //
            // get precision
            //
            return operand.getSettings().getPrecision();
        }
        catch (dbexcpException e)
        {
            err = e;
        }

        throw err.getSQLException();
    }

    //
    // Retrieves the designated parameter's number of digits to right of the
    // decimal point.
    //
    public int    getScale(int param)
        throws SQLException
    {
        dbexcpException err = null;

        try
        {
            //
            // check param is valid
            //
            checkParameterIndex(param);

            //
            // get TypedOperand at index position
            //
            TypedOperand operand = (TypedOperand)params.elementAt(param-1);

            //
            // get scale
            //
            return operand.getSettings().getScale();
        }
        catch (dbexcpException e)
        {
            err = e;
        }

        throw err.getSQLException();
    }

    //
    // Indicates the nullability of values allowed for the designated parameter.
    // Possible values are parameterNoNulls, parameterNullable, or
    // parameterNullableUnknown.
    //
    public int    isNullable(int param)
        throws SQLException
    {
        dbexcpException err = null;

        try
        {
            //
            // check param is valid
            //
            checkParameterIndex(param);

            //
            // get TypedOperand at index position
            //
            TypedOperand operand = (TypedOperand)params.elementAt(param-1);

            //
            // get nullability
            //
            int nullable = operand.getSettings().getNullable();

            //
            // convert internal value to JDBC value:
            //   0 ==> parameterNoNulls
            //   1 ==> parameterNullable
            //   otherwise parameterNullableUnknown
            //

            if (nullable == 0)
            {
                return parameterNoNulls;
            }
            else if (nullable == 1)
            {
                return parameterNullable;
            }
            else
            {
                return parameterNullableUnknown;
            }
        }
        catch (dbexcpException e)
        {
            err = e;
        }

        throw err.getSQLException();
    }

    //
    // Returns true if the value is an SQL signed number; otherwise false.
    //
    public boolean isSigned(int param)
        throws SQLException
    {
        dbexcpException err = null;

        try
        {
            //
            // check param is valid
            //
            checkParameterIndex(param);

            //
            // get TypedOperand at index position
            //
            TypedOperand operand = (TypedOperand)params.elementAt(param-1);

            //
            // get signed flag
            //
            return operand.getSettings().isSigned();
        }
        catch (dbexcpException e)
        {
            err = e;
        }

        throw err.getSQLException();
    }

    //
    // Retrieves the designated parameter's mode.
    //
    public int    getParameterMode(int param)
        throws SQLException
    {
        dbexcpException err = null;

        try
        {
            //
            // check param is valid
            //
            checkParameterIndex(param);

            //
            // get TypedOperand at index position
            //
            TypedOperand operand = (TypedOperand)params.elementAt(param-1);

            //
            // get mode
            //
            int mode = operand.getSettings().getParameterMode();

            //
            // convert internal mode to JDBC mode:
            //
            //    96   ==> parameterModeIn
            //    235  ==> parameterModeInOut
            //    236  ==> parameterModeOut
            //
            //   ==> otherwise parameterModeUnknown
            //
            if (mode == 96)
            {
                return parameterModeIn;
            }
            else if (mode == 235)
            {
                return parameterModeInOut;
            }
            else if (mode == 236)
            {
                return parameterModeOut;
            }
            else
            {
                return parameterModeUnknown;
            }
        }
        catch (dbexcpException e)
        {
            err = e;
        }

        throw err.getSQLException();
    }

    //
    // check parameter index below the parameter count
    //
    private void checkParameterIndex(int index)
        throws dbexcpException
    {
        //
        // bounds checking.. position is off the end of the params vector
        //
        if (index > paramCount)
        {
            // An index above paramCount raises error 86047 with the index as text. With 3
            // parameters, index 4 is rejected.
            throw new dbexcpException(86047, Integer.toString(index));
        }
    }
}
