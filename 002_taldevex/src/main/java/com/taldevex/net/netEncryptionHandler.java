/*
 * Wraps socket streams, or streams passed in by the caller, as data streams that are either plain
 * or encrypted. The initial streams always read the socket and use a KeyCipher built from the key
 * field. The requested streams instead build a cipher from the named algorithm and the database id
 * through CipherFactory. Every call makes a new wrapper and, when encrypting, a new cipher.
 */
package com.taldevex.net;

import com.taldevex.crypto.KeyCipher;
import com.taldevex.crypto.BlockCipher;
import com.taldevex.crypto.CipherFactory;
import com.taldevex.util.CipherDecryptInputStream;
import com.taldevex.util.CipherEncryptOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public final class netEncryptionHandler
{
	/**
	 * Stays null until it is set by the constructor or setSocket; the raw and initial stream
	 * getters all read it.
	 */
	private Socket socket = null;
	private String key = "ENCRYPTION_KEY_PLACEHOLDER";

	public netEncryptionHandler()
	{
	}

	public netEncryptionHandler(Socket sock)
	{
		socket = sock;
	}

	public void setSocket(Socket sock)
	{
		socket = sock;
	}

	/**
	 * Must be called only after a socket is set; otherwise the call on a null socket throws
	 * NullPointerException.
	 */
	public InputStream getInputStream() throws IOException
	{
		return socket.getInputStream();
	}

	public OutputStream getOutputStream() throws IOException
	{
		return socket.getOutputStream();
	}

	public DataInputStream getInitialDataInputStream(boolean isEnc) throws IOException
	{
		DataInputStream dataIn = new DataInputStream(getInputStream());
		// When isEnc is true, the plain wrapper built above is replaced, and a new KeyCipher is
		// created for this stream alone.
		if (isEnc)
			dataIn = new DataInputStream(new CipherDecryptInputStream(new KeyCipher(key),
				getInputStream()));
		return dataIn;
	}

	public DataOutputStream getInitialDataOutputStream(boolean isEnc) throws IOException
	{
		DataOutputStream dataOut = new DataOutputStream(getOutputStream());
		if (isEnc)
			dataOut = new DataOutputStream(new CipherEncryptOutputStream(new KeyCipher(key),
				getOutputStream()));
		return dataOut;
	}

	public DataInputStream getRequestedDataInputStream(InputStream is, String dbID,
		String encAlgorithm)
		throws IOException
	{
		return getRequestedDataInputStream(is, dbID, encAlgorithm, false);
	}

	public DataInputStream getRequestedDataInputStream(InputStream is, String dbID,
		String encAlgorithm, boolean fromFile)
		throws IOException
	{
		DataInputStream dataIn = new DataInputStream(is);
		BlockCipher cipher = null;
		if (!encAlgorithm.equalsIgnoreCase("<none>"))
		{
			cipher = CipherFactory.createCipher(encAlgorithm, dbID);
			if (cipher != null)
				dataIn = new DataInputStream(new CipherDecryptInputStream(cipher, is));
		}

		return dataIn;
	}

	public DataOutputStream getRequestedDataOutputStream(OutputStream os, String dbID,
		String encAlgorithm)
		throws IOException
	{
		return getRequestedDataOutputStream(os, dbID, encAlgorithm, false);
	}

	public DataOutputStream getRequestedDataOutputStream(OutputStream os, String dbID,
		String encAlgorithm, boolean fromFile)
		throws IOException
	{
		DataOutputStream dataOut = new DataOutputStream(os);
		BlockCipher cipher = null;
		if (!encAlgorithm.equalsIgnoreCase("<none>"))
		{
			// Each call asks the factory for a new cipher, so the output stream never shares one
			// with an input stream.
			cipher = CipherFactory.createCipher(encAlgorithm, dbID);
			if (cipher != null)
				dataOut = new DataOutputStream(new CipherEncryptOutputStream(cipher, os));
		}

		return dataOut;
	}
}
