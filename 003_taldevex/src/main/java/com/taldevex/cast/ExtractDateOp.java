package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.datatype.ValueBase;
import com.taldevex.datatype.DatetimeValue;
import com.taldevex.exp.Expression;

/**
 * Extract the date portion from a timestamp into a date value.
 */
public class ExtractDateOp extends CastExpression {

  public void onOpen() throws dbexcpException {
    Expression expression = getExpression();
    // Without any data (null), we can't do anything.
    // in any case, it's gotta be null, so there's no need to continue ahead.
    if (expression.getValue().isNull()) {
      // A null source passes through unchanged, its own type code included.
      setValue(expression.getValue());
    } else {
      DatetimeValue dv = (DatetimeValue)expression.getValue();
      // The date part is the first ten characters.
      String dtString = dv.toString().substring(0, 10);
      // trim drops padding within those ten characters before parsing; the result is tagged 91.
      ValueBase vb = DatetimeValue.parseDate(dtString.trim().toCharArray(),0,false);
      vb.setTypeCode(getTargetType());
      setValue(vb);
    }
  }

  /**
   * Create a new instance for the given child expression and definition.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 definition) {
    CastExpression ce = new ExtractDateOp();
    ce.setExpression(child);
    ce.setDefinition(definition);
    return ce;
  }

  public int getTargetType() {
    return 91;
  }

  public int getWidth() {
    return 10;
  }
}
