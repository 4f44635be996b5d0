package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.datatype.ValueBase;
import com.taldevex.datatype.DatetimeValue;
import com.taldevex.exp.Expression;

/**
 * Re-parse a datetime value as a date and give it the target type.
 */
public class ParseTimeOnlyOp extends CastExpression {

  public void onOpen() throws dbexcpException {
    Expression expression = getExpression();
    // A null source is returned unchanged and keeps its own type code.
    if (expression.getValue().isNull()) {
      // Without any data (null), we can't do anything.
      // in any case, it's gotta be null, so there's no need to continue ahead.
      setValue(expression.getValue());
    } else {
      DatetimeValue dv = (DatetimeValue)expression.getValue();
      // The source's string form is parsed again with parseDate, and the result is tagged 93
      // whatever the parser produced.
      ValueBase vb = DatetimeValue.parseDate(dv.toString().toCharArray(),0,false);
      vb.setTypeCode(getTargetType());
      setValue(vb);
    }
  }

  /**
   * Create a new instance for the given child expression and definition.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 definition) {
    CastExpression ce = new ParseTimeOnlyOp();
    ce.setExpression(child);
    ce.setDefinition(definition);
    return ce;
  }

  public int getTargetType() {
    return 93;
  }

  public int getWidth() {
    return 29;
  }
}
