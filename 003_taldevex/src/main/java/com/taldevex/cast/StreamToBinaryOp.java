/*
 * Drains the source stream value fully into memory and wraps the collected bytes in a
 * ByteArrayValue typed 121. Reading happens in 2048-byte chunks. A read failure becomes a
 * dbexcpException carrying the I/O error text, and a failure while closing the stream afterwards
 * is ignored.
 */
package com.taldevex.cast;

import com.taldevex.datatype.ByteArrayValue;
import com.taldevex.datatype.StreamValue;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.exp.Expression;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamToBinaryOp extends CastExpression {

  public void onOpen() throws dbexcpException {
    Expression expr = getExpression();
    // Get the input stream, open buffer to read stream into.
    InputStream childStream = ((StreamValue)expr.getValue()).getInputStream();
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    int read;
    byte[] bytes = new byte[2048];
    try {
      // read returns the count it actually filled, which may be less than 2048, so only that many
      // bytes are written; -1 ends the loop.
      while ((read = childStream.read(bytes)) != -1) {
        buffer.write(bytes, 0, read);
      }
    } catch (IOException ioex) {
      throw new dbexcpException(82001, ioex.toString());
    }
    try { childStream.close(); } catch (Exception nonCrit) { }
    ByteArrayValue bv = new ByteArrayValue(buffer.toByteArray());
    bv.setTypeCode(getTargetType());
    // A null source still yields a ByteArrayValue of type 121, which is then cleared to null.
    if (expr.getValue().isNull()) {
      bv.clearValue();
    }
    setValue(bv);
  }

  /**
   * Create a new instance for the given child expression and definition.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 def) {
    CastExpression cast = new StreamToBinaryOp();
    cast.setExpression(child);
    cast.setDefinition(def);
    return cast;
  }

  /**
   * Get the type code of the cast result.
   */
  public int getTargetType() {
    return 121;
  }

  public int getWidth() {
    return 0;
  }

}
