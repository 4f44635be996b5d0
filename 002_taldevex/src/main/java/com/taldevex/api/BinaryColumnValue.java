/*
 * Holds a binary column value read from a stream. In bind mode 4 the stream is copied at once into
 * a temporary file under the current database's database.home directory, that File becomes the
 * value, and the wasNull flag is set to mark it as a file this object owns; any other mode keeps
 * the stream itself. load deletes an owned file, ignoring deletion errors, and then clears the
 * value, so it has to run to release the file.
 */
package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileUtils;
import com.taldevex.file.TempFileUtil;
import com.taldevex.net.netLengthedInputStream;
import com.taldevex.session.sessionManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BinaryColumnValue extends ColumnValue
  implements dbexcpConstants
{
  public BinaryColumnValue(int index, int type, InputStream input, int length, int bindMode)
    throws dbexcpException
  {
    super(index, type, null);
    if (input != null)
    {
      try
      {
        if (bindMode == 4)
        {
          if (wasNull())
          {
            File oldFile = (File)getValue();
            if (oldFile != null)
              FileUtils.deleteFile(oldFile);
          }
          File file = writeStreamToFile(input, length);
          // Only a netLengthedInputStream is closed here; any other stream stays open for the
          // caller.
          if ((input instanceof netLengthedInputStream))
            input.close();
          setValue(file);
          setWasNull(true);
        }
        else
        {
          setValue(input);
        }
      }
      catch (IOException e)
      {
        throw new dbexcpException(82001, e.toString());
      }
      setLength(length);
    }
  }

  public Object loadStreamFlags()
  {
    return getValue();
  }

  public int getTypeCode()
  {
    return 2;
  }

  public void load() {
    if (wasNull()) {
      File file = (File)getValue();
      if (file != null) {
        try { FileUtils.deleteFile(file);
        }
        catch (IOException e) {
        }
      }
    }
    setValue(null);
  }

  private File writeStreamToFile(InputStream input, int length) throws IOException, dbexcpException
  {
    File file = TempFileUtil.createTempFile("api", getDatabaseHome());
    OutputStream output = new BufferedOutputStream(TempFileUtil.openOutputStream(file));
    byte[] buffer = new byte[1024];
    int chunk = buffer.length;
    int offset = 0;
    int total = 0;
    // With stream.uselength on, reading stops once length bytes are copied, so for length 2500 the
    // reads ask for 1024, 1024 and then 452 bytes; with it off, reading runs to end of stream.
    boolean useLength = getStreamFlag("stream.uselength");
    while (true) {
      if (useLength) {
        if (total >= length) {
          break;
        }
        chunk = Math.min(chunk, length - total);
      }
      int read = input.read(buffer, 0, chunk);
      if (read == -1) {
        break;
      }
      output.write(buffer, 0, read);
      total += read;
    }

    output.close();
    // With stream.checksize on, any difference between bytes copied and length deletes the file
    // and throws 25231; for example, 3000 bytes read for length 2500 gives the arguments 3000, " >
    // ", 2500.
    if (getStreamFlag("stream.checksize"))
    {
      if (total > length)
      {
        FileUtils.deleteFile(file);
        throw new dbexcpException(25231, new Object[] { new Integer(total), " > ", new Integer(length) });
      }
      if (total < length)
      {
        FileUtils.deleteFile(file);
        throw new dbexcpException(25231, new Object[] { new Integer(total), " < ", new Integer(length) });
      }
    }
    return file;
  }

  private String getDatabaseHome()
  {
    return sessionManager.getCurrentDatabase().getDbProps().getStrValue("database.home");
  }
}
