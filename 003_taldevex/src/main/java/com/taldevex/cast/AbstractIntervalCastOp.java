package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.StringValue;
import com.taldevex.datatype.DatetimeValue;
import com.taldevex.exp.Expression;
import com.taldevex.session.sessionManager;

/**
 * Cast a datetime value into a string value, truncating it to the cast length
 * with a warning if needed.
 */
public abstract class AbstractIntervalCastOp extends CastExpression {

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
      // just throw a warning on length issues with interval strings...
      if (limit > 0 && limit < oldLength) {
        val = val.substring(0, limit);
        sessionManager.getSessionManager().getCurrentSession().addWarning(new dbexcpException(1009));
      }
      StringValue targetVal = new StringValue(val);
      targetVal.setTypeCode(getTargetType());
      setValue(targetVal);
    }

  }

  /**
   * The width is the precision of the source datetime value.
   */
  public int getWidth() {
    // The child must yield a DatetimeValue; otherwise this throws a ClassCastException. Every
    // subclass shown overrides it with a fixed width.
    return ((DatetimeValue)getExpression().getValue()).getPrecision();
  }
}
