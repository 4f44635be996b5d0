package com.taldevex.qexp;

import com.taldevex.cast.castResultType;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expCast;
import com.taldevex.sql.sqlFamilyType;
import com.taldevex.tcheck.tcheckChecker;
import com.taldevex.tcheck.tcheckElement;

/**
 * Type checker for a query top: when it holds more than one query expression, each output column
 * is cast to one common type so all branches agree.
 */
public class qexpQueryTopTypeChecker implements tcheckChecker
{

    // Casts all elements of the expression vector into a destination data
    // type.
    private void typeCheckExpressionIndex(qexpQueryTop container, int index)
        throws dbexcpException
    {
        // One entry per branch; the column at the given index is taken from every branch in branch
        // order.
        int size = container.getQueryExpressionCount();
        collxnVector list = new collxnVector(size);

        // Build a vector of the expressions that need to be casted.
        for (int i = 0; i < size; i++)
        {
            list.addElement(container.getQueryExpressionAt(i).
                getExpressionAt(index));
        }
        // Throws if the branches disagree in type family, before any branch is rewritten.
        dtInterface datatype = getDataType(list);

        // Every branch gets a cast, including those whose type already matches the common one.
        for (int i = 0; i < size; i++)
        {
            expCast cast = new expCast();
            // The cast wraps the branch's current expression at this index, so it must be read
            // before setExpressionAt replaces it.
            cast.setSourceTarget(container.getQueryExpressionAt(i).
                getExpressionAt(index), datatype.getSQLType());
            cast.setData(datatype);
            cast.setTargetLength(datatype.getPrecision());
            cast.setTargetScale(datatype.getScale());
            ((qexpBase)container.getQueryExpressionAt(i)).setExpressionAt(cast,
                index);
            // The cast is type checked only after it has been placed into the branch.
            if (cast instanceof tcheckElement)
            {
                tcheckChecker checker = cast.getTypeChecker();
                checker.typeCheck(cast);
            }
        }
    }

    public void typeCheck(Object element) throws dbexcpException
    {
        qexpQueryTop container = (qexpQueryTop) element;
        // A single branch, or none, has nothing to reconcile, so no casts are added.
        if (container.getQueryExpressionCount() <= 1)
        {
            // Do nothing if there isn't a union
            return;
        }

        // The column count is read from the container itself and used for every branch; each
        // branch is assumed to have at least that many expressions.
        int index = container.getExpressionCount();
        for (int i = 0; i < index; i++)
        {
            typeCheckExpressionIndex(container, i);
        }
    }

    /*************************************************************************
     * Creates a datatype from the datatype of the first element of this vector,
     * widened to a later element's number type, and adjusts it to the maximum
     * scale and/or precision of the supplied vector.
     * @param fromlist a vector of expression type objects.
     * @return dtInterface the datatype
     */
    private dtInterface getDataType(collxnVector fromlist)
        throws dbexcpException
    {
        // Use the first element as the first type
        expBase firstExp = (expBase) fromlist.elementAt(0);
        // The first element's type family is the reference; every later element must belong to the
        // same family or error 15035 is raised.
        dtBase dt = (dtBase) firstExp.getData();
        int dataType = sqlFamilyType.getFamily(dt.getSQLType());
        // A fresh data type is generated, so raising its scale or precision never changes the
        // first expression's own type.
        dtInterface newDataType = dtBase.generateDataForSQLDataType(dt.
            getSQLType(), dt.getPrecision(), dt.getScale());
        for (int j = 1; j < fromlist.size(); j++)
        {
            expBase exp = (expBase) fromlist.elementAt(j);
            dt = (dtBase) exp.getData();
            int tempType = sqlFamilyType.getFamily(dt.getSQLType());
            if (dataType != tempType)
            {
                throw new dbexcpException(dbexcpException.dbexcpIncompatibleTypesInUnion);
            }
            // Numbers take the wider of the two types, so a later DECIMAL branch is not cut to
            // the first branch's INTEGER.
            if (dataType == sqlFamilyType.getFamily(3) && castResultType.getResultDataType(
                newDataType.getSQLType(), dt.getSQLType()) != newDataType.getSQLType())
            {
                newDataType = dtBase.generateDataForSQLDataType(dt.getSQLType(),
                    newDataType.getPrecision(), newDataType.getScale());
            }
            // Scale and precision are widened on their own, so the result can combine the scale of
            // one branch with the precision of another, e.g. (5,2) and (7,0) give precision 7,
            // scale 2.
            if (dt.getScale() > newDataType.getScale())
            {
                newDataType.setScale(dt.getScale());
            }
            if (dt.getPrecision() > newDataType.getPrecision())
            {
                newDataType.setPrecision(dt.getPrecision());
            }
        }
        return newDataType;
    }

}
