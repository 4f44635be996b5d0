package com.taldevex.cast;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TypeDescriptor2;
import com.taldevex.datatype.ValueBase;
import com.taldevex.datatype.ValueSource;
import com.taldevex.datatype.StringValue;
import com.taldevex.datatype.StreamValue;
import com.taldevex.exp.Expression;
import com.taldevex.session.sessionManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Convert a string or stream value into a string value, truncating it to the cast length
 * if needed.
 */
public class CastToStringOp extends CastExpression {

  /**
   * Create a new instance for the given child expression and definition.
   */
  public Expression newInstance(Expression child, TypeDescriptor2 definition) {
    CastExpression ce = new CastToStringOp();
    ce.setExpression(child);
    ce.setDefinition(definition);
    return ce;
  }

  /**
   * Get the type code of the cast result.
   */
  public int getTargetType() {
    return 1;
  }

  public void onOpen() throws dbexcpException {
    Expression expression = getExpression();
    ValueSource expressionVal = expression.getValue();
    ValueBase vb;
    // A null source gives a null StringValue that still gets the type code and the source's
    // collator.
    if (expressionVal.isNull()) {
      vb = new StringValue();
      vb.clearValue();
    } else {
      String val = null;
      if (expressionVal instanceof StreamValue) {
        // Get the input stream, open buffer to read stream into.
        InputStream childStream = ((StreamValue)expressionVal).getInputStream();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();

        int read;
        byte[] bytes = new byte[2048];
        try {
          // The whole stream is read into memory in 2048-byte chunks; an empty stream gives an
          // empty string.
          while ((read = childStream.read(bytes)) != -1) {
            buffer.write(bytes, 0, read);
          }
        } catch (IOException ioex) {
          throw new dbexcpException(82001, ioex.toString());
        }
        try {
          // The buffer is decoded with the platform default charset, encoded again with it, then
          // decoded as UTF-8.
          val = new String(buffer.toString().getBytes(), "UTF8");
        } catch (UnsupportedEncodingException uee) {
          throw new dbexcpException(75001, new Object[] {"UTF8"});
        }
      } else {
        val = expressionVal.toString();
      }
      int limit = getLengthLimit();
      int oldLength = val.length();
      // Limit zero or below means there is no cast length; e.g. a 10-character value with limit 6
      // keeps 6 characters.
      if (limit > 0 && limit < oldLength) {
        // Longer than the cast length: keep the leftmost chars and add a warning.
        val = val.substring(0, limit);
        sessionManager.getSessionManager().getCurrentSession().addWarning(new dbexcpException(1009));
      }
      vb = new StringValue(val);
    }
    vb.setTypeCode(getTargetType());
    // The collator comes from the source for both null and non-null results.
    vb.setCollator(expressionVal.getCollator());
    setValue(vb);
  }

  /**
   * Width is 0 whatever the cast length is.
   */
  public int getWidth() {
    return 0;
  }
}
