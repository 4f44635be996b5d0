package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.StringValue;
import com.taldevex.exp.Expression;
import com.taldevex.session.sessionManager;

/**
 * Cast a value into a string value. The string is truncated to the cast length, if one is given.
 */
public abstract class StringCastOp extends CastExpression {

  /**
   * Fixed width of 7, whatever the cast length is.
   */
  public int getWidth() {
    return 7;
  }

  public void onOpen() throws dbexcpException {
    Expression expression = getExpression();
    if (expression.getValue().isNull()) {
      StringValue val = new StringValue();
      val.clearValue();
      val.setTypeCode(getTargetType());
      setValue(val);
    } else {
      String val = expression.getValue().toString();

      int limit = getLengthLimit();
      int oldLength = val.length();
      // Check for cast length.
      if (limit > 0 && limit < oldLength) {
        val = val.substring(0, limit);
        sessionManager.getSessionManager().getCurrentSession().addWarning(new dbexcpException(1009));
      }
      StringValue targetVal = new StringValue(val);
      targetVal.setTypeCode(getTargetType());
      setValue(targetVal);
    }
  }
}
