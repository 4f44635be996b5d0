/*
 * Cast between character types that hands the source's data object to setData unchanged, with no
 * parsing. The display size is read from the source data, which must be a dtString for
 * getDisplaySize to work.
 */
package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expInterface;
import com.taldevex.sql.sqlDataTypeConstants;

public class castStringToString extends castBase {

    public int getResultDataType() {
        return sqlDataTypeConstants.SQLCharacter;
    }

    public void evaluateOperator() throws dbexcpException {
        expInterface childexpref = getSourceExpression();
        setData(childexpref.getData());
    }

      public int getDisplaySize() {
      expInterface ref;
      ref = getSourceExpression();
      return (((dtString)ref.getData()).getDisplaySize());
      }

}
//eof
