/*
 * Binds an InputStream parameter. For an UPDATE operation the stream is copied at once to a
 * temporary file, the File is stored and the file flag is set. Any other operation stores the
 * stream itself. Either way the length is the requested byte count, and releaseResources deletes
 * any temporary file and clears the data.
 */
package com.taldevex.api;

import com.taldevex.command.commandConstants;
import com.taldevex.dbexcp.dbexcpConstants;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileTempFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class apiBindParameterInputStream extends apiBindParameter
								 implements dbexcpConstants
{

/**
 * numBytes bounds the copy only on the UPDATE path; elsewhere it is just recorded as the length.
 */
public apiBindParameterInputStream(int pos, 
							   int t, 
							   InputStream newInputStream, 
							   int numBytes, int op) 
							   	throws dbexcpException {
	super(pos,t, null);

	if (newInputStream != null) {
		try {
			if(op == commandConstants.UPDATE) { 
				//need to materialize the inputstream to disk
				if(getFileFlag()) {
					File f = (File)getData();

					if(f != null) {
						f.delete();
					}
				}

				setData(createFileFromStream(newInputStream, numBytes));
				setFileFlag(true);
			}
			else {
				setData(newInputStream);
			}

		}
		catch(IOException ex) {
			throw new dbexcpException(dbexcpException.dbexcpLobReadFailure, ex.toString());
		}

		// Recorded even when the stream ended before numBytes bytes were copied.
		setLength(numBytes);
	}
}

public Object getInputStreamData() {
	return getData();
}

/**
 * Gets the type of parameter associated with this object.
 *
 * @return 2, the input stream parameter type
 */
public int getBindParameterType() {
	return 2;
}

/**
 * Clearing the data afterwards makes a second call do nothing.
 */
public void releaseResources() {
	if (getFileFlag()) {
		File f = (File) getData();

		if (f != null) {
			f.delete();
		}
	}

	setData(null);
}

/**
 * Closes the source stream once copying finishes.
 */
private File createFileFromStream(InputStream stream, int numBytes)
		throws IOException {

	File f = fileTempFile.constructFile("api");
	FileOutputStream fs = new FileOutputStream(f);
	byte[] data = new byte[1024];
	int numBytesRead = 0;   // bytes read so far
 
	while (numBytesRead < numBytes) {
		// Math.min keeps the total at numBytes: 2500 bytes are read as 1024, 1024 and 452.
		int nextcount = stream.read(data, 0, 
								Math.min(data.length, 
		 						numBytes - numBytesRead));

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
