/*
 * Wraps an output stream and counts the bytes written through it, both in total and since the last
 * flush. On each flush it records the mean of the current and previous flush sizes.
 */
package com.taldevex.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is a wrapper for an output stream.
 */
public class netAuditOutputStream extends FilterOutputStream
{
  private int m_bytesTx = 0;
  /**
   * After flushes of 100 and then 300 bytes, this holds 100 and then 200.
   */
  private double m_bytesAvgPerFlush = 0;
	private int m_bytesInBuffer = 0;
	private int m_bytesInPreviousBuffer = 0;

  public netAuditOutputStream (OutputStream fos)
  {
    super (fos);
  }

  public double getAvgBufferedSizeSent	()
	{
		return m_bytesAvgPerFlush;
	}


  public void write (int b) throws IOException
  {
    super.write (b);
    m_bytesTx++;
    m_bytesInBuffer++;
  }

  public void write (byte b[]) throws IOException
  {
    // Writing to out directly keeps each byte counted once, since FilterOutputStream's array
    // writes call back into the overridden write methods.
    out.write (b);
    m_bytesTx = m_bytesTx + b.length;
    m_bytesInBuffer = m_bytesInBuffer + b.length;
  }

  public void write (byte b[], int off, int len) throws IOException
  {
    out.write (b, off, len);
    m_bytesTx = m_bytesTx + (len);
    m_bytesInBuffer = m_bytesInBuffer + len;
  }

  /**
   * returns the number of bytes sent
   *
   * @return the number of bytes sent
   */
  public int getSentByteCount ()
  {
    return m_bytesTx;
  }
    
  public void flush () throws IOException
  {
    super.flush ();
		// A zero previous count means a first or empty earlier flush, so the average is only the
		// current count.
		if (m_bytesInPreviousBuffer == 0) {
		  m_bytesAvgPerFlush = ((double)m_bytesInBuffer);
		} else {
		  m_bytesAvgPerFlush = 
			  ((double)(m_bytesInBuffer + m_bytesInPreviousBuffer)/2d);
		}
		m_bytesInPreviousBuffer = m_bytesInBuffer;
		m_bytesInBuffer = 0;
  }
}
