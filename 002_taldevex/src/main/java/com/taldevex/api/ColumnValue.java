/*
 * Holds one column's value along with its position, kind, length and SQL-null flag, and lets
 * subclasses fill the value by draining a byte stream or a character reader. Subclasses supply the
 * kind code and a load step. readStream and readReader read in chunks of up to 1024 units, either
 * to end of input or up to a given length. They then store the result and record how many units
 * were read. Two session properties decide whether the length bounds the read and whether it must
 * match exactly; both are read once per instance and cached.
 */
package com.taldevex.api;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;
import com.taldevex.sort.sortISortable;

import java.io.ByteArrayOutputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

public abstract class ColumnValue implements sortISortable, ColumnTypes {

	private int index;
	private int type;
	private Object value;
	private int length;
	private boolean wasNull = false;

	/**
	 * Set once checkSize and useLength have been read from the session; later property changes do
	 * not reach this instance.
	 */
	private boolean flagsLoaded;
	private boolean checkSize;
	private boolean useLength;

	public ColumnValue(int index, int type, Object value) {

		this.index = index;
        this.type = type;
		this.value = value;
	}

	public Object getValue() {

		return (this.value);
	}

	public int getType() {

		return (this.type);
	}

	public boolean wasNull() {

		return (this.wasNull);
	}

	public int getLength() {

		return (this.length);
	}

	public int getIndex() {

		return (this.index);
	}

	public void setValue(Object value) {

		this.value = value;
	}

	public void setLength(int length) {

		this.length = length;
	}

	public void setIndex(int index) {

		this.index = index;
	}

	public void setType(int type) {

		this.type = type;
	}

	public int compareTo(Object o)
		throws dbexcpException {

        // Orders ascending by column index; o must be a ColumnValue or the cast throws
        // ClassCastException.
        return (this.getIndex() - ((ColumnValue) o).getIndex());
	}

	public abstract int getTypeCode();

	public abstract void load();

	protected void setWasNull(boolean wasNull) {

		this.wasNull = wasNull;
	}

	protected void readStream(
		InputStream is,
		int length,
		boolean asString,
		String encoding)
			throws dbexcpException {

		boolean noLength = false;

		byte[] bytes = new byte[1024];

		int size = bytes.length;

		ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);

		int toRead = 0;
		int totalRead = 0;

		// When stream.uselength is false, length does not bound the loop and input is read to end
		// of stream.
		noLength = !getStreamFlag("stream.uselength");

		try {

			while ((noLength ||
				(!noLength && totalRead < length))) {

				toRead = size;

				// Each chunk is capped by what remains. For example, with uselength set and length
				// 2500, at most 1024, then 1024, then 452 bytes are requested.
				if (!noLength && (length - totalRead) < size) {

					toRead = length - totalRead;
				}

				// read may return fewer bytes than asked for; a return of 0 adds nothing and the
				// loop asks again.
				toRead = is.read(bytes, 0, toRead);

				if (toRead == -1) {

					break;

				} else if (toRead > 0) {

					baos.write(bytes, 0, toRead);

					totalRead += toRead;
				}
			}

			// Optionally require the declared length to match
			if (getStreamFlag("stream.checksize")) {

				// Checked only after all data is consumed. With uselength set and a non-negative
				// length, the total never exceeds length, so only the short case can occur.
				if (totalRead > length) {

					throw new dbexcpException(
						25231,
						new Object[] {new Integer(totalRead), " > ", new Integer(length)});

				} else if (totalRead < length) {

					throw new dbexcpException(
						25231,
						new Object[] {new Integer(totalRead), " < ", new Integer(length)});
				}
			}

			setLength(totalRead);

			// A null encoding decodes with the platform default. An unknown encoding name raises
			// UnsupportedEncodingException, which is an IOException and is reported as 82001.
			if (asString) {

				if (encoding != null) {

					setValue(new String(baos.toByteArray(), 0, totalRead,
						encoding));
				} else {

					setValue(new String(baos.toByteArray(), 0, totalRead));
				}

			} else {

				setValue(baos.toByteArray());
			}

		} catch (IOException ioe) {

	        throw new dbexcpException(82001, ioe.toString());

		} finally {

			if (baos != null) {

				try {

					baos.close();

				} catch (IOException ioe) {

				}
			}
		}
	}

	/**
	 * Character counterpart of readStream: the same chunked loop and flags, but it counts chars,
	 * reports size mismatches as 25232 and always stores a String.
	 */
	protected void readReader(Reader reader, int length)
		throws dbexcpException {

		char[] chars = new char[1024];

		int size = chars.length;

		CharArrayWriter writer = new CharArrayWriter(1024);

		int toRead = 0;
		int totalRead = 0;
		boolean noLength = false;

		noLength = !getStreamFlag("stream.uselength");

		try {

			while ((noLength ||
					(!noLength &&
						totalRead < length))) {

				toRead = size;

				if (!noLength && (length - totalRead) < size) {

					toRead = length - totalRead;
				}

				toRead = reader.read(chars, 0, toRead);

				if (toRead == -1) {

					break;

				} else if (toRead > 0) {

					writer.write(chars, 0, toRead);

					totalRead += toRead;
				}
			}

			// Optionally require the declared length to match
			if (getStreamFlag("stream.checksize")) {

				if (totalRead > length) {

					throw new dbexcpException(
						25232,
						new Object[] {new Integer(totalRead), " > ", new Integer(length)});

				} else if (totalRead < length) {

					throw new dbexcpException(
						25232,
						new Object[] {new Integer(totalRead), " < ", new Integer(length)});
				}
			}

			setLength(totalRead);

			setValue(writer.toString());

		} catch (IOException ioe) {

	        throw new dbexcpException(82001, ioe.toString());

		} finally {

			if (writer != null) {

				writer.close();
			}
		}
	}

	/**
	 * The two stream flags come from the per-instance cache, matched ignoring case. Any other name
	 * is looked up in the current session's properties on every call.
	 */
	protected boolean getStreamFlag(String flag) {

		if (!flagsLoaded) {

			loadStreamFlags();
		}

		boolean ret;

		if (flag.equalsIgnoreCase("stream.checksize")) {

			ret = checkSize;

		} else if (flag.equalsIgnoreCase("stream.uselength")) {

			ret = useLength;

		} else  {

			ret = sessionManager.getCurrentSession().getProperties().getBooleanValue(flag);
		}

		return ret;
	}

	/**
	 * Both flags are taken from the session that is current at the first flag lookup.
	 */
	private void loadStreamFlags() {

		if (!flagsLoaded) {

			checkSize = sessionManager.getCurrentSession().getProperties().getBooleanValue(
				"stream.checksize");

			useLength = sessionManager.getCurrentSession().getProperties().getBooleanValue(
				"stream.uselength");

			flagsLoaded = true;
		}
	}
}
