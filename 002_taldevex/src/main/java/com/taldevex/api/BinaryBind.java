/*
 * Holds a binary bind value: the byte-array form keeps the bytes and their length, and the stream
 * form passes a non-null stream to readStream; the type code is 3 and load does nothing.
 */
package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpException;

import java.io.InputStream;

public class BinaryBind extends ColumnValue
{
  public BinaryBind(int index, int type, byte[] bytes)
  {
    super(index, type, bytes);
    setLength(bytes.length);
  }

  public BinaryBind(int index, int type, InputStream input, int length)
    throws dbexcpException
  {
    super(index, type, null);
    if (input != null)
    {
      readStream(input, length, false, null);
    }
  }

  public int getTypeCode()
  {
    return 3;
  }
  public void load() {
  }
}
