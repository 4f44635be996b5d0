package com.taldevex.cast;

import com.taldevex.datatype.ByteArrayValue;
import com.taldevex.datatype.StreamValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

public class LobCopyOp extends CastExpression {

  /**
   * Wrap the input stream of the source binary value in a new StreamValue of the target type.
   * If the source is null, the result is a null StreamValue.
   */
  public void onOpen() throws dbexcpException {
    // The child must yield a ByteArrayValue; any other value type makes the cast fail with a
    // ClassCastException.
    ByteArrayValue bav = (ByteArrayValue)getExpression().getValue();
    StreamValue sv;
    if (bav.isNull()) {
      sv = new StreamValue();
      sv.clearValue();
    } else {
      // The new value is built on the source's input stream and length; no bytes are read here.
      sv = new StreamValue(bav.getInputStream(), bav.getLength());
    }
    sv.setTypeCode(getTargetType());
    setValue(sv);
  }

  /**
   * Create a new instance for the given child expression and definition.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 def) {
    CastExpression cast = new LobCopyOp();
    cast.setExpression(child);
    cast.setDefinition(def);
    return cast;
  }

  /**
   * Get the type code of the cast result.
   */
  public int getTargetType() {
    return 30;
  }

  public int getWidth() {
    return 0;
  }
}
