package com.taldevex.database;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileUtils;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;

/**
  * Locking scheme which utilizes network
  * sockets rather than file operations to
  * provide block access.
  * The lock file is not used for locking
  * but instead used for retrieving the current
  * system lock port number.
  */
class SystemLock implements Runnable
{
  	// encapsulates the lock file
  	private File lockFile;

  	// low level RA file
  	private RandomAccessFile lockFileAccess;

  	// high level lock thread
  	private Thread lockThread;

  	// currently used ServerSocket
  	private ServerSocket serverSocket;

  	// default socket port for lock
  	private int port = DEFAULT_SOCKET_PORT;

  	// database name.  Used to ensure that we aren't
  	// locking out a database of a differant name.
  	private String databaseName;

    private final static boolean DEBUG = false;

    // Default socket port...
  	private final static int DEFAULT_SOCKET_PORT = 20001;

    // Maximum port increment for allowing for unique
    // ServerSocket use.
    private final static int PORT_INCREMENTS = 1000;
	private boolean skipNetworkLock;

  	/**
  	  * Construct the lock.
  	  */
  	public SystemLock(String dbName, String filePath)
    	throws dbexcpException
  	{
        databaseName = dbName;

     	try
     	{
        	lockFile = new File(filePath,
          	databaseName.toLowerCase()+".lck");

        // without a usable loopback socket the network lock is skipped
        skipNetworkLock=!isPortFree();
        if (skipNetworkLock)
        	return;

        if(FileUtils.fileExists(lockFile))
        {
            // If the lock file is already there then
            // it should also be open as identified by
            // the lockFileAccess.  Get the socket number and
            // see if anybody is listening to it.
         	lockFileAccess = FileUtils.openRandomAccessFile(lockFile, "r");
         	// The file holds a single int, the port of the process holding the lock.
         	int port_num = 0;
         	try
         	{
       			port_num = lockFileAccess.readInt();
         	}
         	catch (EOFException ex)
         	{
           		// will only fail if it has just been created
           		// but not yet written to
           		throw new dbexcpException(
               	2014);
         	}

            lockFileAccess.close();

            // to hack against "poofed" lock files
            if(port_num < DEFAULT_SOCKET_PORT ||
            		port_num > DEFAULT_SOCKET_PORT+PORT_INCREMENTS)
            {
                // the current lock file info is outside
                // of the range so set it to null and continue
                FileUtils.deleteFile(lockFile);
                lockFileAccess = null;
                findFreePort();
            }
            else
            {
                // We have a port number.  Try and bind it to our active
                // ServerSocket.  If bind is successful then we know that
                // the port is truely vacant, thus allowing for overwriting
                // of the lock file previously specified.  If we fail to
                // bind then simply send messages to the socket to see
                // if we own it.  Its really up to the caller to catch
                // anything lock related.
                try {
                    // If this bind succeeds no one is listening, so the old lock is abandoned and
                    // we take over its port.
                    ServerSocket ss = new ServerSocket(port_num, 1,
                        InetAddress.getByName("localhost"));

                    port = port_num;
                    serverSocket = ss;
                }
                catch (java.io.IOException ex) {
                    // The port is busy; only a listener answering with this database's name means
                    // the database is really open. Any other answer or failure means the port
                    // belongs to something else.
                    if(sendMessage("LockServer: What Database?",
                            port_num).equals(databaseName))
                    {
           	  			throw new dbexcpException(
             	  				2014);
                    }
                    else {
                        FileUtils.deleteFile(lockFile);
                        lockFileAccess = null;
                        findFreePort();
                    }
                }
            }
        }
        else
        {
            // we have no idea what port will be available
            findFreePort();
        }

        // With no open file, the lock file is created atomically; losing that race to another
        // process means someone else holds the lock.
        if(lockFileAccess == null)
        {
            try {
                if(!FileUtils.createNewFile(lockFile))
                    throw new dbexcpException(2014);
            }
            catch(NoSuchMethodError err)
            {
                if(FileUtils.fileExists(lockFile))
                    throw new dbexcpException(2014);
            }
        }

        // If no port in the range could be bound, no listener thread runs.
        if(serverSocket == null)
            return;

        // Start the main thread to manage the lock and respond to
        // requests.  This currently consists of checking if the
        // requester is in actuality a database shutdown...
        lockThread = new Thread(this);
        // Daemon, so the listener never keeps the JVM alive by itself.
        lockThread.setDaemon(true);
        lockThread.start();
    }
    catch (IOException ex)
    {
        throw new dbexcpException(50001, ex.getMessage());
    }
  	}

  	/**
  	  * Utility method to find a free port.
  	  * This will start with the first port available and
  	  * increment by 1 until it finds an available
  	  * port.
  	  */
  	private void findFreePort()
  	{
        port = DEFAULT_SOCKET_PORT;

        // Tries each port from 20001 up to 21000; if all are taken serverSocket stays null.
        while(serverSocket == null && port < (DEFAULT_SOCKET_PORT+PORT_INCREMENTS))
      	{
            try
            {
           			serverSocket = new ServerSocket(port, 1,
              		InetAddress.getByName("localhost"));
            }
            catch (java.io.IOException ex)
            {
           			port++;
           			serverSocket = null;
            }
      	}
  	}

  	/**
  	  * Utility method which sends a message to
  	  * the specified port.  The response is returned
  	  * to the caller.
  	  */
  	private String sendMessage(String message, int port_number)
  	{
    	String retString;
     	Socket s = null;
     	try
     	{
        	InetAddress addr;
        	addr = InetAddress.getByName("localhost");
        	s = FileUtils.openSocket(addr, port_number); // Same as server's port number
        	writeLine(s, message);
        	retString = readLine2(s);
     	}
     	catch (IOException ex)
     	{
            // Any connection or I/O failure yields an empty answer, which never equals a database
            // name.
            retString = new String("");
     	}
     	finally
     	{
        	if (s != null)
          	try
          	{
            	s.close();
          	}
          	catch (IOException ex)
          	{
           		System.out.println("cacheManager:SystemLock");
            	ex.printStackTrace();
            }
     	}

    	return(retString);
  	}

  	/**
  	  * Utility method to read a line from the socket.
  	  */
  	private String readLine2(Socket aSocket) throws IOException
  	{
     	InputStream is = aSocket.getInputStream();
     	InputStreamReader isr = new InputStreamReader(is);
     	BufferedReader br = new BufferedReader(isr);

      	return br.readLine();
  	}

  	/**
  	  * Utility method to write a line to the socket.
  	  */
  	private void writeLine(Socket aSocket, String msg) throws IOException
  	{
     	OutputStream os = aSocket.getOutputStream();
    	OutputStreamWriter osw = new OutputStreamWriter(os);
    	osw.write(msg, 0, msg.length());
    	// Writes '\n' so the peer's readLine returns.
    	osw.write(10);  // new line in ascii
     	osw.flush();
  	}

  	/**
  	  * Main body that handles lock requests.  Note that
  	  * we simply check if the requester if a shutdown
  	  * for the current database
  	  */
  	public void run()
  	{
    	try
    	{
        	// set the lock file up if it isn't there
        	if(lockFileAccess == null)
        	{
            	// The port is written only once the listener is about to serve, so a file readable
            	// by others points at a live socket.
            	lockFileAccess = FileUtils.openRandomAccessFile(lockFile, "rw");
            	lockFileAccess.seek(0);
            	lockFileAccess.writeInt(port);
            	lockFileAccess.close();
        	}

      	// wrap the whole thing in a try/catch.  Any exceptions
      	// thrown will cause an immediate release of the lock
      	Socket s = null;
        	try
        	{
            	for(;;)
            	{
            		s  = FileUtils.acceptSocket(serverSocket);
           			String response = readLine2(s);

      				// A null line from a closed connection throws here and ends the listener,
      				// releasing the lock.
      				if(response.equals("LockServer: Destroy Lock."))
            		{
           				s.close();
           				return;
           			}
      				else if(response.equals("LockServer: What Database?"))
          			{
           				writeLine(s, databaseName);
           			}
                    s.close();
          		}
        	}
        	catch (Exception ex)
        	{
        		System.out.println("cacheManager:SystemLock");
        	  	ex.printStackTrace();
        	}
        	finally
        	{
          		// Upon exception the lock shall be removed.
         		serverSocket.close();
         		// Cleared so a later shutdown skips the destroy message.
         		serverSocket = null; // used so as to stop if we lose it
        	}
    	}
    	catch (Exception ex)
    	{
    		System.out.println("cacheManager:SystemLock");
          	ex.printStackTrace();
    	}
  	}

  	/**
  	  * Shutdown the system lock.
  	  */
  	public void shutdown()
  	{
		if(skipNetworkLock)
		{
        	try
        	{
            	FileUtils.deleteFile(lockFile);
        	}
        	catch (IOException ex)
        	{
         	}
         	return;
 		}

      	// With serverSocket null the lock file is left in place.
      	if(serverSocket != null)
      	{
            try
            {
        		FileUtils.deleteFile(lockFile);
            }
            catch (IOException ex)
            {
            	System.out.println(ex.toString());
            }

        	// The destroy message makes run return, so join below does not wait forever.
        	sendMessage("LockServer: Destroy Lock.", port);
        	try
        	{
        		lockThread.join();
        	}
        	catch (InterruptedException ex)
        	{
        	}
      	}
  	}

	private boolean isPortFree()
	{
		boolean bReturn = true;
		try
		{
			// Probes port 20000; only a SocketException other than a busy port counts as unusable,
			// other errors leave the lock on.
			ServerSocket ss = new ServerSocket(DEFAULT_SOCKET_PORT-1, 1, 
				InetAddress.getByName("localhost"));
			ss.close();
		}
		catch(BindException e)
		{
		}
		catch(SocketException e)
		{
			bReturn = false;
		}
		catch(Exception e)
		{
		}
		return bReturn;
	}
}
