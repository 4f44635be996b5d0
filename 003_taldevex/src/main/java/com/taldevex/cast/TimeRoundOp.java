package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.datatype.ValueBase;
import com.taldevex.datatype.DatetimeValue;
import com.taldevex.exp.Expression;

/**
 * Combine the current date with the time of day of the source value.
 */
public class TimeRoundOp extends CastExpression {

  public void onOpen() throws dbexcpException {
    Expression expression = getExpression();

    // A null source is returned as the same object and keeps its own type code instead of 93.
    if (expression.getValue().isNull()) {
      // Without any data (null), we can't do anything.
      // in any case, it's gotta be null, so there's no need to continue ahead.
      setValue(expression.getValue());
    } else {
      DatetimeValue dv = (DatetimeValue)expression.getValue();
      // The hour, minute, second and nanos come from parsing the source's string form again with
      // parseTime.
      DatetimeValue dvTO = DatetimeValue.parseTime(dv.toString().toCharArray(), 0, false);
      // The date fields come from the current date at open time, so the same input gives different
      // results on different days.
      DatetimeValue dvToDate = DatetimeValue.currentDate();
      ValueBase vb = new DatetimeValue(dvToDate.getYear(), dvToDate.getMonth(), dvToDate.getDay(),
                                       dvTO.getHour(), dvTO.getMinute(),
                                       dvTO.getSecond(), dvTO.getNanos());
      vb.setTypeCode(getTargetType());
      setValue(vb);
    }
  }

  /**
   * Create a new instance for the given child expression and definition.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 definition) {
    CastExpression ce = new TimeRoundOp();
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
