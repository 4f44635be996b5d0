/*
 * Binds a Reader parameter. For an UPDATE operation the reader's text is written as UTF-8 bytes to
 * a temporary file, the File is stored and the file flag is set. Otherwise the Reader itself is
 * stored. getInputStreamData hands back bytes either way, wrapping a stored Reader in a UTF-8 byte
 * stream. releaseResources deletes any temporary file and clears the data.
 */
package com.taldevex.api;

import com.taldevex.command.commandConstants;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileTempFile;
import com.taldevex.util.utilInputStreamFromReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

public class apiBindParameterReader extends apiBindParameter
								 implements dbexcpConstants
{

public apiBindParameterReader(int pos, 
                  int t,
                  Reader newReader,
                  int numBytes, int op)
					throws dbexcpException {
	super(pos,t,null);

	if (newReader != null) {
		try {
			if(op == commandConstants.UPDATE) { 
				//need to materialize the reader to disk
				if(getFileFlag()) {
					File f = (File)getData();

					if(f != null) {
						f.delete();
					}
				}

				setData(createFileFromReader(newReader, numBytes));
				setFileFlag(true);
			}
			else {
				setData(newReader);
			}
		}
		catch(IOException ex) {
			throw new dbexcpException(dbexcpException.dbexcpLobReadFailure, ex.toString());
		}

		// This is the character count the caller passed, not the byte size of any temporary file.
		setLength(numBytes);
	}
}

public Object getReaderData() {
		return getData();
}

/**
 * Returns the temporary File on the UTF-8 path, a new wrapper for a stored Reader, or null once
 * resources are released.
 */
public Object getInputStreamData() throws dbexcpException {
	Object data = getData();

	if(data instanceof Reader) {
		try {
			return new utilInputStreamFromReader((Reader)data, "UTF8");
		}
		catch(UnsupportedEncodingException ex) {
			throw new dbexcpException(dbexcpException.dbexcpUnsupportedEncodingException, new Object[]{"UTF8"});
		}
	}
	else {
		return data;
	}
}

/**
 * Gets the type of parameter associated with this object.
 *
 * @return 5, the reader parameter type
 */
public int getBindParameterType() {
	return(5);
}


public void releaseResources() {
	if (getFileFlag()) {
		File f = (File) getData();

		if (f != null) {
			f.delete();
		}
	}

	setData(null);
}

private File createFileFromReader(Reader reader, int numCharsToRead)
		throws IOException {

	File f = fileTempFile.constructFile("api");
	FileOutputStream fs = new FileOutputStream(f);
	utilInputStreamFromReader stream = new utilInputStreamFromReader(reader,"UTF8");
	byte[] data = new byte[1024];
	int numBytesRead = 0;   // bytes read so far
	// UTF-8 needs at most three bytes per char, so 100 chars cap the copy at 300 bytes; reading
	// stops at that cap or when the wrapped stream reports its end.
	int numBytesToRead = numCharsToRead*3; //worst case with UTF8
 
	while (numBytesRead < numBytesToRead) {
		int nextcount = stream.read(data, 0, 
								Math.min(data.length, 
		 						numBytesToRead - numBytesRead));

		if(nextcount == -1) {
			break;
		}
		else {
			fs.write(data, 0, nextcount);
			numBytesRead += nextcount;
		}
	}

	stream.close();
	fs.close();

	return f;
}
}
