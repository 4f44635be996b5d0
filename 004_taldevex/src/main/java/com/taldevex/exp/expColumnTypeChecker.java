package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.tcheck.tcheckChecker;

/**
 * The type checker for expColumn nodes.
 * 
 */
public class expColumnTypeChecker implements tcheckChecker
{

    /**
     * Type checking is really setting up the expression node with the
     * refering column's data type and then generating data with the
     * type set.
     */
    public void typeCheck(Object object) throws dbexcpException
    {
        // The same object is viewed both as a column, for its type details, and as an expression
        // base, to receive the results.
        expColumn column = (expColumn) object;
        expBase expBaseObj = (expBase) object;

        int colType = column.getSQLDataType();

        // A data value of the column's SQL type is generated first; type, scale and precision are
        // then set on the node.
        expBaseObj.setData(dtBase.generateDataForSQLDataType(colType));

        expBaseObj.setDataType(colType);
        expBaseObj.setScale(column.getScale());
        expBaseObj.setPrecision(column.getPrecision());
    }

}
