package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.datatype.ValueBase;
import com.taldevex.datatype.DatetimeValue;
import com.taldevex.exp.Expression;

/**
 * Extract the time of day from a timestamp into a time value.
 */
public class ExtractTimeOp extends CastExpression {

  public void onOpen() throws dbexcpException {
    Expression expression = getExpression();
    // Without any data (null), we can't do anything.
    // in any case, it's gotta be null, so there's no need to continue ahead.
    if (expression.getValue().isNull()) {
      // A null source passes through unchanged, its own type code included.
      setValue(expression.getValue());
    } else {
      DatetimeValue dv = (DatetimeValue)expression.getValue();
      // The time part starts after the date and the separating character.
      String dtString = dv.toString();
      // Skips the first 11 characters, then trims; e.g. a ten-character date plus one separator
      // leaves only the time. A string shorter than 11 characters throws
      // StringIndexOutOfBoundsException.
      ValueBase vb = DatetimeValue.parseTime(dtString.substring(11).trim().toCharArray(),0,false);
      vb.setTypeCode(getTargetType());
      setValue(vb);
    }
  }

  /**
   * Create a new instance for the given child expression and definition.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 definition) {
    CastExpression ce = new ExtractTimeOp();
    ce.setExpression(child);
    ce.setDefinition(definition);
    return ce;
  }

  public int getTargetType() {
    return 92;
  }

  public int getWidth() {
    return 18;
  }
}
