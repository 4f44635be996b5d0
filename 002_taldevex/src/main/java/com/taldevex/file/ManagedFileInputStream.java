package com.taldevex.file;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;

/**
 *    A FileInputStream which is layered over a managed file. When our client closes this
 *    ManagedFileInputStream, the managed file is released.
 */
public class ManagedFileInputStream extends FileInputStream
implements Serializable
{
	private TempFileUtil managedFile;
	
	/**
	   @param    file       The managed file to read.
		 */
	public ManagedFileInputStream( TempFileUtil file ) throws IOException
	{
		// The stream is opened before the managed file is acquired, so if opening fails nothing is
		// acquired.
		super( file.getFile() );
		managedFile = file;
		managedFile.acquire();
		
	}

	public void close() throws IOException {
		// The stream is closed before the managed file is released, so the file is no longer in
		// use when released.
		super.close();
		managedFile.release();
	}
	
	public TempFileUtil getManagedFile() {
		return managedFile;
	}
	
}
