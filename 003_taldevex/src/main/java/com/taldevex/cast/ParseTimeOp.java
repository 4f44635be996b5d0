package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.datatype.ValueBase;
import com.taldevex.datatype.StringValue;
import com.taldevex.datatype.DatetimeValue;
import com.taldevex.exp.Expression;

/**
 * Parsing of a String as a timestamp into a datetime value.
 */
public class ParseTimeOp extends AbstractParseOp {

  public void onOpen() throws dbexcpException {
    Expression expression = getExpression();
    // The child must yield a StringValue; otherwise the cast fails before the null check.
    StringValue sval = (StringValue)expression.getValue();
    if (sval.isNull()) {
      // Without any data (null), we can't do anything.
      super.onOpen();
      // in any case, it's gotta be null, so there's no need to continue ahead.
      return;
    }

    // Get the value from the expression as should-be string.
    String val = sval.toString();
    // Unlike ParseDateOp and ParseTimestampOp, the whole string goes to parseTimestamp with no
    // split at spaces.
    ValueBase vb = DatetimeValue.parseTimestamp(val.toCharArray(), 0, true);
    if (vb == null) {
      // A null from the parser is reported as error 25206, not as a null value.
      throw new dbexcpException(25206);
    } else {
      vb.setTypeCode(getTargetType());
      setValue(vb);
    }
  }

  /**
   * Create a new instance for the given child expression and definition.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 definition) {
    CastExpression ce = new ParseTimeOp();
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
