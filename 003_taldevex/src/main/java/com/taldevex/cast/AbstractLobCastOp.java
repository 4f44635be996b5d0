package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.StringValue;
import com.taldevex.datatype.StreamValue;
import com.taldevex.exp.Expression;

import java.io.IOException;

/**
 * Cast a string value into a stream value built on the string's input stream.
 * For target type 40 the source value is passed through unchanged.
 */
public abstract class AbstractLobCastOp extends CastExpression {

  public abstract int getTargetType();

  public void onOpen() throws dbexcpException {
    Expression expression = getExpression();
    StringValue stringStream = (StringValue)expression.getValue();
    // Target 40 skips the stream wrapping, so the result keeps the source's own type code.
    if (getTargetType() == 40) {
      setValue(stringStream);
    } else {
      StreamValue sv;
      if (stringStream.isNull()) {
        sv = new StreamValue();
        sv.clearValue();
      } else {
        int len;
        // The stream's available count is used as the length; the value's stored length is used
        // only if that call throws.
        try { len = stringStream.getInputStream().available(); } catch (IOException ioex) {
          len = stringStream.getLength();
        }
        sv = new StreamValue(stringStream.getInputStream(), len);
      }
      sv.setTypeCode(getTargetType());
      sv.setCollator(stringStream.getCollator());
      setValue(sv);
    }
  }
}
