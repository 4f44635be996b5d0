package com.taldevex.cast;

import com.taldevex.buffer.ByteStream;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.datatype.ValueBase;
import com.taldevex.datatype.StreamValue;
import com.taldevex.exp.Expression;

public abstract class AbstractValueCopyOp extends CastExpression {

  public abstract Expression newInstance(Expression child, TypeDescriptor2 def);

  public abstract int getTargetType();

  public int getWidth() {
    return 0;
  }

  /**
   * Copy the source stream value into a new StreamValue. If the source already holds
   * buffered bytes, the new value takes the raw stream together with that buffer;
   * otherwise it takes the source's input stream.
   */
  public void onOpen() throws dbexcpException {
    Expression expression = getExpression();
    ValueBase vb;
    if (expression.getValue().isNull()) {
      vb = new StreamValue();
      vb.clearValue();
    } else {
      // A non-null input must be a StreamValue; otherwise the cast fails here.
      StreamValue srcValue = (StreamValue)expression.getValue();
      ByteStream buffer = srcValue.getBuffer();
      // When the source holds buffered bytes, the copy gets the raw stream and the same ByteStream
      // object rather than the input stream.
      if (buffer.getLength() > 0) {
        vb = new StreamValue(srcValue.getRawStream(), srcValue.getLength());
        vb.setBuffer(buffer);
      } else {
        vb = new StreamValue(srcValue.getInputStream(), srcValue.getLength());
      }
    }
    vb.setTypeCode(getTargetType());
    setValue(vb);
  }
}
