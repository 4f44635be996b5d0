/*
 * Holds a character-stream bind value. In bind mode 4 the reader's characters are copied into a
 * temporary file under database.home, encoded as UTF-8, and that File becomes the value, with the
 * wasNull flag set to mark it as owned; any other mode keeps the Reader itself. The reader is not
 * closed here. load deletes an owned file, ignoring deletion errors, and always clears the value.
 */
package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileUtils;
import com.taldevex.file.TempFileUtil;
import com.taldevex.session.sessionManager;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class CharStreamBind extends ColumnValue
  implements dbexcpConstants
{
  public CharStreamBind(int index, int type, Reader reader, int length, int bindMode)
    throws dbexcpException
  {
    super(index, type, null);
    if (reader != null)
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
          setValue(writeReaderToFile(reader, length));
          setWasNull(true);
        }
        else {
          setValue(reader);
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
    return 5;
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

  private File writeReaderToFile(Reader reader, int length) throws IOException, dbexcpException
  {
    File file = TempFileUtil.createTempFile("api", getDatabaseHome());
    FileOutputStream fileOutput = TempFileUtil.openOutputStream(file);
    Writer writer = new BufferedWriter(new OutputStreamWriter(fileOutput, "UTF8"));
    char[] buffer = new char[1024];
    int chunk = buffer.length;
    int offset = 0;
    int total = 0;
    // length counts characters, not bytes: with stream.uselength on and length 1500, the reads ask
    // for 1024 and then 476 chars, while the UTF-8 file may hold more bytes than that.
    boolean useLength = getStreamFlag("stream.uselength");
    while (true) {
      if (useLength) {
        if (total >= length) {
          break;
        }
        chunk = Math.min(chunk, length - total);
      }
      int read = reader.read(buffer, 0, chunk);
      if (read == -1) {
        break;
      }
      writer.write(buffer, 0, read);
      total += read;
    }

    // Closing the writer first pushes its buffered characters and the encoder's output into
    // fileOutput; closing fileOutput alone would lose them.
    writer.close();
    fileOutput.close();
    // The size check compares the characters read with length and fails with 25232 after deleting
    // the file.
    if (getStreamFlag("stream.checksize"))
    {
      if (total > length)
      {
        FileUtils.deleteFile(file);
        throw new dbexcpException(25232, new Object[] { new Integer(total), " > ", new Integer(length) });
      }
      if (total < length)
      {
        FileUtils.deleteFile(file);
        throw new dbexcpException(25232, new Object[] { new Integer(total), " < ", new Integer(length) });
      }
    }
    return file;
  }

  private String getDatabaseHome()
  {
    return sessionManager.getCurrentDatabase().getDbProps().getStrValue("database.home");
  }
}
