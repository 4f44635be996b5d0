/*
 * Keeps one process at a time on a database by pairing a lock file, which holds a loopback port as
 * a four-byte int, with a server socket on that port. The constructor rebinds the recorded port,
 * or asks the port's holder which database it serves and fails on a match; otherwise it takes the
 * first free port. A daemon heartbeat thread writes the lock file when needed and answers queries
 * until shutdown sends the destroy line.
 */
package com.taldevex.cache;

import com.taldevex.dbexcp.dbexcpException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

class SystemLock implements Runnable
{

	/**
	* SystemLock constructor
	*
	* @param strDBName Name of the database
	* @param lockDirectory The Lock directory
	*/
	public SystemLock(String strDBName, String lockDirectory)
		throws dbexcpException
	{
		m_strDBName = strDBName;
		try {
			m_lockFileRef = new File(lockDirectory,
				m_strDBName.toLowerCase() + cacheConstants.CACHE_LOCK_SUFFIX);
			// readInt needs four bytes, so a shorter or missing file goes straight to the scan,
			// and run then overwrites it.
			if (m_lockFileRef.exists() && m_lockFileRef.length() >= 4) {
				m_lockFile = new RandomAccessFile(m_lockFileRef, "r");
				int port = m_lockFile.readInt();
				m_lockFile.close();
				// Accepted ports run from 20001 through 21001 inclusive; any other value is
				// treated as stale.
				if ((port >= m_nStartPort) && (port <= (m_nStartPort + m_nPortsToScan))) {
					try {
						ServerSocket ss = new ServerSocket(port, 0, InetAddress.getByName(null));
						// Rebinding worked, so the old holder is gone; m_lockFile stays non-null,
						// so run keeps the existing file.
						m_nListeningAt = port;
						m_Listener = ss;
					}
					catch (IOException e) {
						// The port is busy, so ask its holder which database it serves; a failed
						// exchange returns an empty reply.
						String strSystemName = SendStringToLocalServer("PointBase: What Database?", port);
						if(strSystemName.equals(m_strDBName)) {
							throw new dbexcpException(dbexcpException.dbexcpLockedByAnotherProcess);
						} else { // a zombie
							// Nulling m_lockFile makes run write a fresh file with the newly
							// chosen port.
							m_lockFileRef.delete();
							m_lockFile = null;
							StartServerAtNextAvailablePort();
						}
					}
				} else {
					m_lockFileRef.delete();
					m_lockFile = null;
					StartServerAtNextAvailablePort();
				}
			} else {
				StartServerAtNextAvailablePort();
			}
			// If no port in the range could be bound, no heartbeat starts and shutdown does
			// nothing.
			if (m_Listener == null)	{
				return;
			}
			m_HeartBeat = new Thread(this);
			m_HeartBeat.setDaemon(true);
			m_HeartBeat.start();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	///////////////////////////////////////////////////////////////////
	// private methods
	///////////////////////////////////////////////////////////////////

	/**
	* StartServerAtNextAvailablePort
	*/
	private void StartServerAtNextAvailablePort() {
		// Tries 20001, 20002 and so on up to 21000, stopping at the first bind; if all fail,
		// m_Listener stays null and m_nListeningAt ends at 21001.
		m_nListeningAt = m_nStartPort;
		while ( (m_Listener == null) && (m_nListeningAt < m_nStartPort + m_nPortsToScan)) {
			try {
				m_Listener = new ServerSocket(m_nListeningAt, 0, InetAddress.getByName(null));
			}
			catch (IOException e) {
				m_nListeningAt++;
				m_Listener = null;
			}
		}
	}

	/**
	* SendStringToLocalServer
	*/
	private String SendStringToLocalServer(String str, int port) {
		// Opens one loopback connection, sends a line and reads one reply line; the socket is
		// closed whenever it was opened.
		String strResponse;
		Socket sReply = null;

		try {
			sReply = new Socket(InetAddress.getByName(null), port);
			WriteLineToSocket(sReply, str);
			strResponse = ReadLineFromSocket(sReply);
		} catch (IOException e) {
			strResponse = new String("");
		} finally {
		    if(sReply != null) {
				try {
					sReply.close();
				}
				catch (IOException e) {
					System.out.println("cacheManager:SystemLock");
					e.printStackTrace();
				}
			}
		}
		return strResponse;
	}

	/**
	* ReadLineFromSocket
	*/
	private String ReadLineFromSocket(Socket s) throws IOException {
		InputStream is = s.getInputStream();
		InputStreamReader isr = new InputStreamReader(is);
		BufferedReader br = new BufferedReader(isr);
		return br.readLine();
	}

	/**
	* WriteLineToSocket
	*/
	private void WriteLineToSocket(Socket s, String str) throws IOException {
		OutputStream os = s.getOutputStream();
		OutputStreamWriter osr = new OutputStreamWriter(os);
		osr.write(str, 0, str.length());
		// The newline completes the peer's readLine, and flush pushes the buffered writer's bytes
		// out.
		osr.write('\n');
		osr.flush();
	}

	///////////////////////////////////////////////////////////////////
	// public methods (my interface)
	///////////////////////////////////////////////////////////////////

	/**
	* This is the thread for heartbeat
	*/
	public void run()	{
		try {
			if(m_lockFile == null) {
				// m_lockFile is null for a new or stale lock: write the port as a big-endian int
				// at offset 0, the form the constructor's readInt expects.
				m_lockFile = new RandomAccessFile(m_lockFileRef, "rw");
				m_lockFile.seek(0);
				m_lockFile.writeInt(m_nListeningAt);
				m_lockFile.close();
			}
			Socket s = null;
			try {
				while (true) {
					s = m_Listener.accept();
					try {
						String str = ReadLineFromSocket(s);
						// A peer that closes without sending a line makes str null. It matches no
						// command, its socket is closed and the listener keeps running.
						if("PointBase: Destroy Lock.".equals(str)) {
							// Leaving the loop lets the finally close the listener, which ends the
							// thread.
							break;
						} else if("PointBase: What Database?".equals(str)) {
							WriteLineToSocket(s, m_strDBName);
						}
					} catch (IOException e) {
						// a failed exchange with one peer leaves the listener running
					} finally {
						s.close();
					}
				}
			}
			catch (Exception e) {
				System.out.println("cacheManager:SystemLock");
				e.printStackTrace();
			}
			finally {
				m_Listener.close();
				m_Listener = null;
			}
		}
		catch (Exception e) {
			System.out.println("cacheManager:SystemLock");
			e.printStackTrace();
		}
	} // run

	/**
	* Shutdown
	*/
	public void shutdown() {
		// The lock file is deleted before the destroy line reaches the heartbeat thread; join then
		// waits until that thread closes the listener.
		if (m_Listener != null)	{
			// delete the lock file
			m_lockFileRef.delete();
			// send a shutdown string to the server
			SendStringToLocalServer("PointBase: Destroy Lock.", m_nListeningAt);
			// wait for the thread to die
			try {
				m_HeartBeat.join();
			} catch (InterruptedException e) {
				// ignore the interrupted exception
			} // try/catch
		} // if
	}

	///////////////////////////////////////////////////////////////////
	// privates
	///////////////////////////////////////////////////////////////////

	private static final boolean m_Debug = false;
	private static final int m_nStartPort = 20001;
	private static final int m_nPortsToScan = 1000;

	private Thread 				m_HeartBeat;
	private ServerSocket		m_Listener;
	private String				m_strDBName;
	private int					m_nListeningAt = m_nStartPort;
	private File                m_lockFileRef;
	private RandomAccessFile    m_lockFile;

} // end SystemLock
