package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.datatype.ValueBase;
import com.taldevex.datatype.DatetimeValue;
import com.taldevex.exp.Expression;

import java.util.StringTokenizer;

/**
 * Parses the date part of a string into a datetime value.
 * This is a *distinct* type from ParseDateOp, which parses the time part.
 */
public class ParseTimestampOp extends AbstractParseOp {

  /**
   * Parse a String type into a date value.
   * @throws dbexcpException when the string-based value
   * doesn't look like a Date
   */
  public void onOpen() throws dbexcpException {
    Expression expression = getExpression();

    // AbstractParseOp sets a null datetime value that carries this cast's type code.
    if (expression.getValue().isNull()) {
      // Without any data (null), we can't do anything.
      super.onOpen();
      // in any case, it's gotta be null, so there's no need to continue ahead.
      return;
    }

    // Get the value from the expression as should-be string.
    String val = expression.getValue().toString();

    // With two space-separated parts, only the first one is parsed.
    StringTokenizer st = new StringTokenizer(val, " ");
    // Only exactly two tokens trigger the split; e.g. "d t" parses just "d". With one or three
    // tokens the whole string goes to the parser. Repeated spaces count as one separator.
    int courtOf = st.countTokens();
    if (courtOf == 2) {
      val = st.nextToken();
    }
    // The DatetimeValue is the value variant that's going to be used.
    ValueBase vb = DatetimeValue.parseDate(val.toCharArray(), 0, true);

    // A null from parseDate is reported as error 25206, not as a null value.
    if (vb == null) {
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
    CastExpression ce = new ParseTimestampOp();
    ce.setExpression(child);
    ce.setDefinition(definition);
    return ce;

  }

  /**
   * Return the number code the retrieved value needs to be cast into.
   */
  public int getTargetType() {
    return 91;
  }

  public int getWidth() {
    return 10;
  }
}
