package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.datatype.ValueBase;
import com.taldevex.datatype.StringValue;
import com.taldevex.datatype.DatetimeValue;
import com.taldevex.exp.Expression;

import java.util.StringTokenizer;

/**
 * Parse the time part of a string into a datetime value.
 * This is a *distinct* type from ParseTimestampOp, which parses the date part.
 */
public class ParseDateOp extends AbstractParseOp {

  public void onOpen() throws dbexcpException {
    Expression expression = getExpression();
    // The child must yield a StringValue even when null; otherwise the cast fails before the null
    // check.
    StringValue sval = (StringValue)expression.getValue();
    if (sval.isNull()) {
      // Without any data (null), we can't do anything.
      super.onOpen();
      // in any case, it's gotta be null, so there's no need to continue ahead.
      return;
    }

    // Get the value from the expression as should-be string.
    String val = sval.toString();


    // With two space-separated parts, only the second one is parsed.
    StringTokenizer st = new StringTokenizer(val, " ");
    // With exactly two tokens the first is skipped; e.g. "d t" parses only "t". One or three
    // tokens pass the whole string, and repeated spaces count as one separator.
    int courtOf = st.countTokens();
    if (courtOf == 2) {
      st.nextToken();
      val = st.nextToken();
    }
    ValueBase vb = DatetimeValue.parseTime(val.toCharArray(), 0, true);

    // A null from parseTime becomes error 25206, not a null value.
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
    CastExpression ce = new ParseDateOp();
    ce.setExpression(child);
    ce.setDefinition(definition);
    return ce;
  }

  /**
   * Return the number code the retrieved value needs to be cast into.
   */
  public int getTargetType() {
    return 92;
  }

  public int getWidth() {
    return 18;
  }
}
