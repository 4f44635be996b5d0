package com.taldevex.wal;

import com.taldevex.buffer.BufferWriter;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Provides an internal structure that represents a log file position.<br>
 * This structure is obtained from the log file at recovery
 * time to know where to start applying log changes to the database.
 */
public class LogPosition
{
  /**
   * ZERO matches the 0:0 position that read-only appends return; INVALID is the default for
   * no-argument construction.
   */
  public final static LogPosition ZERO = new LogPosition(0, 0);
  public final static LogPosition INVALID = new LogPosition(-1, -1);

  int fileNo;
  int offset;

  public LogPosition(int fileNo, int offset)
  {
    this.fileNo = fileNo;
    this.offset = offset;
  }

  public LogPosition()
  {
    this(-1, -1);
  }

  /**
   * Orders by file number first and then by offset; for example 2:0 sorts after 1:255000.
   */
  public int compareTo(LogPosition other)
  {
    if (this.fileNo == other.fileNo)
    {
      if (this.offset == other.offset)
        return 0;

      return (this.offset < other.offset) ? -1 : 1;
    }

    return (this.fileNo < other.fileNo) ? -1 : 1;
  }

  public static int getSerializedSize()
  {
    // Two ints, fileNo and offset, written by writeTo.
    return (4 + 4);
  }

  public int getFileNo()
  {
    return fileNo;
  }

  public int getOffset()
  {
    return offset;
  }

  public void setFileNo(int fileNo)
  {
    this.fileNo = fileNo;
  }

  public void setOffset(int offset)
  {
    this.offset = offset;
  }

  public void writeTo(BufferWriter buffer) throws dbexcpException
  {
    buffer.writeInt(fileNo);
    buffer.writeInt(offset);
  }

  public boolean equals(Object o)
  {
    if (o != null && o instanceof LogPosition)
    {
      LogPosition other = (LogPosition) o;
      return fileNo == other.fileNo && offset == other.offset;
    }
    return false;
  }

  public int hashCode()
  {
    // Any position with a zero field hashes to 0; this agrees with equals, but many keys collide.
    return fileNo * offset;
  }

  public String toString()
  {
    return fileNo + ":" + offset;
  }

}
