package com.taldevex.exp;

import com.taldevex.dt.dtInterface;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckElement;

/**
 * This expression node represents a default expression.
 * 
 */
public class expDefault
extends  expBase implements tcheckElement
{

    /**
     * Default constructor.
     */
    public expDefault()
    {
        super();
    }

    /**
     * Construct the class for holding a default value
     */
    public expDefault(dtInterface dataValue)
    {
        super();
        // dataValue must not be null, since its SQL type is read right after.
        setData(dataValue); 
        setDataType(dataValue.getSQLType());
    }

    /**
     * Nothing to evaluate; the value is set at construction.
     */
    public void evaluateExpression()
    {
    }

    public boolean isConstant()
    {
        // Counts as constant because its value does not change after construction.
        return true;
    }

    public tcheckChecker getTypeChecker()
    {
        return new expDefaultTypeChecker();
    }

}
