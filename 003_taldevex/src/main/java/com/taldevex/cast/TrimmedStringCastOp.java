package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ValueBase;
import com.taldevex.datatype.StringValue;
import com.taldevex.session.sessionManager;

/**
 * Cast between string values. The source value is kept unless it has to be truncated
 * to the cast length.
 */
public class TrimmedStringCastOp extends CastExpression {

  /**
   * Get the type code of the cast result; subclasses override it.
   */
  public int getTargetType() {
    return 1;
  }

  /**
   * If the source string is longer than the cast length, create a truncated StringValue with
   * the source's collator and add a warning. Otherwise the source value is used directly.
   */
  public void onOpen() throws dbexcpException {
    // The child must yield a StringValue, even when null; other value types fail here with a
    // ClassCastException.
    StringValue returnVal = (StringValue)getExpression().getValue();
    if (returnVal.isNull() ) {
      // A null source is passed on as the same object and keeps its own type code.
      setValue(returnVal);
    } else {
      // First cast to a string value.
      String val = returnVal.toString();
      int limit = getLengthLimit();
      int oldLength = val.length();
      // Limit zero or below means there is no cast length. The truncated copy takes the collator
      // but not the source's type code.
      if (limit > 0 && limit < oldLength) {
        // Chop value, and add a truncation warning.
        String newStrVal = val.substring(0, limit);
        sessionManager.getSessionManager().getCurrentSession().addWarning(new dbexcpException(1009));
        ValueBase vb = new StringValue(newStrVal);
        vb.setCollator(returnVal.getCollator());
        setValue(vb);
      } else {
        // Within the limit, the source object itself becomes the result.
        setValue(returnVal);
      }
    }
  }

  /**
   * The width is the precision of the source string value.
   */
  public int getWidth() {
    return ((StringValue)getExpression().getValue()).getPrecision();
  }
}
