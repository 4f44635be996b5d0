package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.ValueBase;
import com.taldevex.datatype.DatetimeValue;

/**
 * Base for casts that parse strings into datetime values.
 */
public abstract class AbstractParseOp extends CastExpression {

  /**
   * Produce a null datetime value of the target type.
   */
  public void onOpen() throws dbexcpException {
    // Subclasses call this for null input, so a null result still carries the subclass's type
    // code.
    ValueBase vb = new DatetimeValue();
    vb.setTypeCode(getTargetType());
    vb.clearValue();
    setValue(vb);
  }
}
