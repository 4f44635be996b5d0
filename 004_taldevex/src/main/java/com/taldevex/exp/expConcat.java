package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;

/**
 * This class is the handler for string concatenation expression
 * tree.
 *
 */

public class expConcat
extends  expSQLFunction implements expISQLFunction
{                                                   

    /**
     * Constructor for Concat expression node
     */
    public expConcat()
    {
        super();
    }

    /** 
     * This method performs the string concatenation
     */
    public dtInterface generateResult(collxnVector arguments)
        throws dbexcpException
    {
        String substr1, substr2;

        // Only the first two arguments are used, and each is converted to a string.
        substr1 = ((dtInterface) arguments.elementAt(0)).convertToString();
        substr2 = ((dtInterface) arguments.elementAt(1)).convertToString();
        dtBase string = new dtString(substr1 + substr2);
        // The result precision is the actual joined length, e.g. "ab" and "cde" give 5.
        string.setPrecision(substr1.length() + substr2.length());
        string.setScale(0);
        return string;
    }

    public int getFunctionID()
    {
        return -506;
    }
	
    /**
     * Sets the precision of the result to the sum of the precisions
     * of both arguments, and the scale to 0.
     */
    public void setPrecisionAndScale(collxnVector v, dtInterface data)
    {
        int totprecision = 0;
        expInterface exp1 = (expInterface)v.elementAt(0);
        expInterface exp2 = (expInterface)v.elementAt(1);

        // An argument without data adds nothing, so the total precision can be 0 when neither
        // argument has data.
        if (exp1.getData() != null)
            totprecision += exp1.getData().getPrecision();
        if (exp2.getData() != null)
            totprecision += exp2.getData().getPrecision();

        data.setPrecision(totprecision);
        data.setScale(0);
    }

}
