package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.datatype.StringValue;
import com.taldevex.exp.Expression;
import com.taldevex.session.sessionManager;

/**
 * Cast a value into a string value, truncating it to the cast length with a warning if needed.
 */
public class CastBaseOp extends CastExpression {

  /**
   * Get the type code of the cast result.
   */
  public int getTargetType() {
    return 1;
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
      // Truncate to the cast length and add a warning.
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
   * A length limit of 1 takes the precision of the source value; any other limit is the width.
   */
  public int getWidth() {
    int lengthLimit = getLengthLimit();
    // A limit of 1 falls back to the source precision; e.g. limit 1 with precision 20 gives 20,
    // and limit 0 gives 0.
    if (lengthLimit == 1) {
      return getExpression().getValue().getPrecision();
    } else {
      return lengthLimit;
    }
  }

  /**
   * Create a new instance for the given child expression and definition.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 definition) {
    // Each subclass overrides this so that it builds instances of its own class.
    CastExpression cbo = new CastBaseOp();
    cbo.setExpression(child);
    cbo.setDefinition(definition);
    return cbo;
  }
}
