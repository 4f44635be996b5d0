/*
 * Holds a value whose content comes from an InputStream, a File or a Reader kept in source, plus a
 * declared size. getInputStream turns whichever source is present into one InputStream; without a
 * source it falls back to the superclass stream when nullable, or else to a LobValue over the
 * buffer. getBytes and toDisplayString drain that stream into bytes or UTF-8 text. compareTo
 * compares as padded text when this buffer holds no data and the other value is text; otherwise it
 * compares buffers.
 */
package com.taldevex.datatype;

import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileUtils;
import com.taldevex.lob.LobValue;
import com.taldevex.util.utilInputStreamFromReader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
	Data value whose content comes from an InputStream, a File or a Reader.
 */
public class StreamValue extends AbstractDataValue {

	/**
		Content of the stream, which can be an InputStream, a File or a Reader.
	 */
	private Object source;


	public StreamValue() {
		super();
	}


	/**
		Create a StreamValue containing the specified InputStream, File or Reader.	
	 */
	public StreamValue(Object stream, int length) throws dbexcpException {
		super();
		this.source = stream;
		this.setSize(length);
		// Gives the value a page, so the getBuffer().getData() check in compareTo has a buffer to
		// inspect.
		setBuffer(new BufferPage());
	}

	/**
		Compares as text against string values, otherwise compares the buffers.
	*/
	public final int compareTo(Object other) throws dbexcpException {

		String otherValString = null;

		// Text comparison is only considered when this buffer has no data, that is, when the
		// content still lives in source.
		if (((StreamValue) this).getBuffer().getData() == null) {
	
		    otherValString = (other instanceof StringValue)? ((StringValue) other).toString()
				: ((other instanceof StreamValue && ((StreamValue) other).getSqlType() == 40)? ((StreamValue) other).toDisplayString().toString()
				: null);
		}		

		if (otherValString != null && !this.isNullable()) {

			String thisString = this.toDisplayString().toString();  

			int difference = thisString.length() - otherValString.length();

			// Pads the shorter string by the length difference so both are equally long before
			// compareTo; for example, "ab" against "abcd" gives difference -2, so this string is
			// padded by 2.
			if (difference < 0)
				thisString = BufferPage.padString(thisString, -difference);
			else if (difference > 0)
				otherValString = BufferPage.padString(otherValString, difference);

			return thisString.compareTo(otherValString);
		}
		else
			return this.getBuffer().compareTo(((DataValue)other).getBuffer());
	}

	public InputStream getInputStream() throws dbexcpException {

		InputStream streamFromContent = null;

		// The caller's stream is handed back as is, so each call shares one stream and reading
		// from it consumes content for later callers.
		if (this.source instanceof InputStream)
			return (InputStream)source;
		else if (this.source instanceof File) {
			try {
				streamFromContent = FileUtils.openInputStream((File)source);
				// Opening a File also refreshes the size from the file length, cast to int.
				this.setSize((int)FileUtils.getFileLength((File)source));
			}
			catch (IOException ie) {
				throw new dbexcpException(82001, ie.toString());
			}
		}
		else if (this.source instanceof Reader) {
			try {
				// Reader characters are re-encoded as UTF-8 bytes so that every source yields a
				// byte stream.
				streamFromContent = new utilInputStreamFromReader((Reader) source, "UTF8");
			}
			catch (UnsupportedEncodingException une) {
				throw new dbexcpException(75001, new Object[]{"UTF8"});
			}
		}
		else if (this.isNullable()) {													
			streamFromContent = super.getInputStream();
		}
		else {
			streamFromContent = new LobValue(this.getBuffer(), false).getInputStream();
		}
		return streamFromContent;
	}

	/**
	 * Casts source directly, so a File or Reader source fails here instead of being converted as
	 * in getInputStream.
	 */
	public InputStream getAsStream() throws dbexcpException {
		return (InputStream) source;
	}

	/**
		Get the underlying stream.
	 */
	public Object getValue() throws dbexcpException {

		if (this.isNull())
			return null;

		else 
			return this.getInputStream();
	}

	public byte[] getBytes() throws dbexcpException {

		if (this.isNull())
			return null;

		InputStream is = this.getInputStream();
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		// Copies the stream in 2048-byte chunks until read returns -1; running out of memory is
		// reported as error 82003.
		int cSize = 2048;
		byte[] chunk = new byte[cSize];
		int totalBytes = 0;

		try {
			while (true) {
				int bytesRead = is.read(chunk);
				if (bytesRead == -1)
					break;

				os.write(chunk, 0, bytesRead);
				totalBytes += bytesRead;

			}
		}
		catch (OutOfMemoryError ome) {
			throw new dbexcpException(82003);
		}
		catch (IOException ie) {
			throw new dbexcpException(82001, ie.toString());
		}
		finally {
			// Only a stream opened here from a File is closed; InputStream and Reader sources stay
			// open for their owner.
			if (this.source instanceof File) {
				try {
					is.close();
				}
				catch (IOException ce) {
				}
			}
		}
		return os.toByteArray();
		}

	/**
	  Get how wide this DataValue becomes when cast to a String.
	  */
	public int getMaxWidth()  {
		return this.getSize();
	}

	public String toString() {
		try {
			// Any read failure is swallowed, so toString returns null rather than throwing.
			return this.toDisplayString();
		}
		catch (dbexcpException de) {
		}
		return null;
	}

	public String toDisplayString() throws dbexcpException {

		Writer writer = new CharArrayWriter(1024);
		Reader reader = null;
		try {
			// The bytes are decoded as UTF-8, which matches the encoding getInputStream uses for a
			// Reader source.
			reader = new BufferedReader(new InputStreamReader(this.getInputStream(), "UTF8"));
		}
		catch (UnsupportedEncodingException uee) {
			throw new dbexcpException(75001, new Object[]{"UTF8"});
		}

		int cSize = 1024;
		char[] chunk = new char[cSize];
		int totalBytes = 0;

		try {
			while (true) {
				int bytesRead = reader.read(chunk, 0, chunk.length);
				if (bytesRead == -1)
					break;

				writer.write(chunk, 0, bytesRead);
				totalBytes += bytesRead;
			}
		}
		catch (OutOfMemoryError ome) {
			throw new dbexcpException(82003);
		}
		catch (IOException ie) {
			throw new dbexcpException(82001, ie.toString());
		}
		finally {
			if (this.source instanceof File) {
				try {
					reader.close();
				}
				catch (IOException ce) {
				}
			}
		}
		return writer.toString();
	}


	public int getTypeId()  {
		return 7;
	}

	public LobValue toLob() throws dbexcpException {
		// A null value gets an empty LobValue marked null rather than one wrapping the buffer.
		if (!isNull())
			return new LobValue(getBuffer(), isNullable());
		else {
			LobValue lv = new LobValue();
			lv.setNullValue();
			return lv;
		}
	}

	private BufferPage emptyBuffer() {
		return BufferPage.createEmpty();
	}

}
