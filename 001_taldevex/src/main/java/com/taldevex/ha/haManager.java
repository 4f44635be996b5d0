/*
 * Coordinates high-availability log shipping between a primary and a secondary database instance.
 * initializeHA opens the HA control file and, based on the stored mode and the ha.switch property,
 * either switches role, recovers as a secondary, or connects as a primary, then starts a daemon
 * thread whose run method picks a primary reconnect loop or a secondary accept loop. Log records
 * travel through a bounded circular buffer: producers call putNewLog, directly or via
 * transferRecsToCircularBuffer, and the sender drains it with getNewLog. The primaryUp and
 * secondaryUp flags are set under this object's lock and also signalled on the buffer, so changing
 * either one wakes both the reconnect loop and blocked producers.
 */
package com.taldevex.ha;

import com.taldevex.collxn.collxnVector;
import com.taldevex.database.database;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.fileIdMapManager;
import com.taldevex.file.filePrivilegedAccess;
import com.taldevex.recovery.recoveryManager;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnManager;
import com.taldevex.ue.ueHaEvent;
import com.taldevex.wal.walLSN;
import com.taldevex.wal.walLogRecord;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Implements Runnable so startThread can run this object on its own thread; run decides which loop
 * to enter from the mode in the control file at the moment the thread starts.
 */
public class haManager implements Runnable {

	/**
	 * Set only after the control file opened and was read; it stays false when initializeHA
	 * returns false early.
	 */
	private boolean			initialized				= false;
	private Thread			thread	= null;
	private database 		db;
	private haControl		control = null;
	private boolean			primaryUp				= false;
	private boolean			secondaryUp				= false;
	private boolean			missingLogRecsToSend	= false;
	/**
	 * Used in debug messages and passed to user exit events; set after a connection succeeds on
	 * either side.
	 */
	private InetAddress 	peerAddress 			= null;
	/**
	 * Opened only on the paths that end in secondary mode; runSecondaryLoop accepts on it, so it
	 * must be open before that thread starts.
	 */
	private ServerSocket	serverSocket			= null;
	/**
	 * First connection to the secondary, set up with handshake byte 1 and started as the
	 * keep-alive thread.
	 */
	public haPrimary 		m_hapAlive;
	/**
	 * Second connection to the same address, set up with handshake byte 2 and started as the log
	 * sending thread.
	 */
	private haPrimary 		logSender;
	/**
	 * Read from ha.switch at startup and cleared by completeSwitch.
	 */
	private boolean 		switchFlag;
    /**
     * Bounded queue between log producers and the sender; the array object is also the monitor
     * used by putNewLog, getNewLog and the flag setters.
     */
    private walLogRecord [] circularLogBuffer		= null;
    /**
     * Staging array of 512 slots; transferRecsToCircularBuffer moves its leading entries into the
     * circular buffer.
     */
    private walLogRecord [] writeLogRecArray		= null;
	/**
	 * Both indexes start on the last slot and are advanced before use, so the first record lands
	 * in slot 0; equal indexes mean empty unless bufferFull is set.
	 */
	private int				putIndex				= haConstants.HA_LOG_BUF_SIZE - 1;
	private int				getIndex				= haConstants.HA_LOG_BUF_SIZE - 1;
	/**
	 * Tells a full buffer from an empty one, since both states have equal indexes.
	 */
	private boolean			bufferFull				= false;

	//================================================================================================================
	//	CONSTRUCTOR
	//================================================================================================================

	public haManager(database db) {
		// Only stores the database; the buffers and control file exist after initializeHA, which
		// must run before any buffer or mode method is used.
		this.db = db;
	} // haManager


	//================================================================================================================
	//	PUBLIC METHODS
	//================================================================================================================

	// All initialization work for HA occurs here.
	public boolean initializeHA() throws dbexcpException {

		// Open HA Control
		if (! openHaControl())
			return false;

		initialized = true;

		circularLogBuffer = new walLogRecord[haConstants.HA_LOG_BUF_SIZE];
		writeLogRecArray  = new walLogRecord[512];

		// Mode as just read from the control file; it decides which of the four startup paths
		// below runs.
		int origMode = getHaMode();

		switchFlag = db.getDbProps().getBooleanValue("ha.switch");

		if (origMode == haConstants.HA_SECONDARY) {
			// A secondary asked to switch becomes primary: it replays pending log records from the
			// bookmark, records the switch bookmark, and the new mode reaches disk only when
			// completeSwitch writes the control file.
			if (switchFlag) {		// do switch from sec to pri
				control.setHaMode(haConstants.HA_PRIMARY);
				switchSecToPri();
                // Must precede startThread, because runPrimaryLoop returns at once when primaryUp
                // is false; with secondaryUp still false the loop starts by retrying connectToSec.
                setPrimaryUp(true);
				startThread();		// start at real pri loop.
			} else {				// just a regular secondary data sharing mode
				// A plain secondary recovers from its bookmark, then listens on ha.port for the
				// primary's connections.
				checkStartedByToolsHa();

				// route subsequent file i/o operations for recovery
				fileIdMapManager.getFileIdMapManager().setRecovery(true);
				recoverSecondary();
                setSecondaryUp(true);
				// The server socket is opened before the thread starts so runSecondaryLoop has
				// something to accept on.
				openServerSocket();
				startThread(); // start at real sec loop
			}
		} else if (origMode == haConstants.HA_PRIMARY) {
			if (switchFlag) {
				//	must be secondary in toolsHA mode
				checkStartedByToolsHa();
				// A primary asked to switch becomes secondary and runs the recovery manager's full
				// recovery rather than the bookmark-based recoverSecondary.
				control.setHaMode(haConstants.HA_SECONDARY);

				// route subsequent file i/o operations for recovery
				fileIdMapManager.getFileIdMapManager().setRecovery(true);

				// route subsequent file i/o operations for recovery
				fileIdMapManager.getFileIdMapManager().setRecovery(true);
				recoveryManager.getRecoveryManager().recovery(true);
				setSecondaryUp(true);
				openServerSocket();
				startThread(); // start at real sec loop

			} else {	// regular startup as primary
			  	// primaryUp is set before connecting because connectToSec only resets the buffer,
			  	// marks the secondary up and starts its threads while primaryUp is true.
			  	setPrimaryUp(true);
				// Start connection with the secondary
				connectToSec();
				// Without a reachable secondary, startup fails with 2006 unless ha.force is set;
				// with ha.force the primary runs and its loop keeps retrying the connection.
				if (!secondaryUp && !db.getDbProps().getBooleanValue("ha.force")) {
					sessionManager.printErrorInfo("Cannot locate Secondary ");
					throw new dbexcpException(2006, "Cannot locate Secondary");
				}
				startThread(); // start at real pri loop
			}
		}
		// A mode other than primary or secondary also returns true, with no thread started.
		return true;

	} // initializeHA

	public boolean getInitialized() {
		return initialized;
	}

	public walLogRecord[] getCircularLogRecBuffer() {
		return circularLogBuffer;
	}

    public walLogRecord[] getWriteLogRecArray() {
        return writeLogRecArray;
    }
    
    /**
     * Moves slots 0 to flushRecLimit-1 in order, clearing each so the array can be refilled, then
     * appends one record of type 11; for a limit of 3 that is four putNewLog calls, any of which
     * may block while the buffer is full or drop the record when a side is down.
     */
    public void transferRecsToCircularBuffer(int flushRecLimit) {
        int index = 0;
        while (index < flushRecLimit) {
            putNewLog(writeLogRecArray[index]);
            writeLogRecArray[index] = null;
            index++;
        }
		// append an HA log record of type 11 after the transferred records
		putNewLog(new haLog(db.getWalManager(), (byte) 11));
    }

	public haPrimary getHaPrimaryLogObj() {
		return logSender;
	}

	/**
	 * Recovery routing is switched on only around recoverSecondary; the switch bookmark then takes
	 * the HA bookmark, which flushAllForHa may just have advanced.
	 */
	public void switchSecToPri() throws dbexcpException {
		// route subsequent file i/o operations for recovery
		fileIdMapManager.getFileIdMapManager().setRecovery(true);

		recoverSecondary();

		fileIdMapManager.getFileIdMapManager().setRecovery(false);

		setSwitchBookmark(getHaBookmark());
	} // switchSecToPri

	/**
	 * Compares the last LSN in memory, or the last on disk when none is held, with the given file
	 * number and offset; only an exact match gives HA_OK, so with a last LSN of file 3 offset
	 * 4096, a call with (3, 4096) is OK and (3, 4000) is not.
	 */
	public byte validateLogForSwitch(int fn, int os) throws dbexcpException {
		byte b = haConstants.HA_NOT_OK;

		walLSN lsn = db.getWalManager().getLastLSN();
		if (lsn == null)
			lsn = db.getWalManager().getLastLSNOnDisk();

		if (lsn.compareTo(new walLSN(fn, os)) == 0)
			b = haConstants.HA_OK;

		return b;
	}

	/**
	 * Writes the control file, including a mode set earlier with setHaMode, before the flag is
	 * cleared.
	 */
	public void completeSwitch() {

		//write HA control file with new mode
		control.write();

	    switchFlag = false;
	}

	public void switchPriToSec() throws dbexcpException {

	}

	// Closes the HA control file
	public void close() throws dbexcpException {
		// control is null only if openHaControl never ran; it is assigned even when open fails.
		if (control != null) {
			control.close();
		}
	} // close

	// PRIMARY object calls this on start.
	public void connectToSec() throws dbexcpException {

		// Both start true and are only cleared by a failed step, so each later stage runs only if
		// the earlier ones succeeded.
		boolean keepAliveSetup	= true;
		boolean dataSetup		= true;

		// Get the hosts for the secondary.
		String[] hostsForSec = getOtherRoleHosts(haConstants.HA_PRIMARY);
		int port = db.getDbProps().getIntValue("ha.port");

        InetAddress addr = null;
		int i;
        Socket socket = null;
		boolean success = false;

		// Hosts are tried in order and each resolved address in turn; the first socket that
		// connects wins, but a host that cannot be resolved aborts with 25000 instead of moving
		// on.
		for (i = 0; i < hostsForSec.length; i++) {
			InetAddress[] addresses = null;
			try {
		        addresses = filePrivilegedAccess.netGetAllByName(hostsForSec[i]);
		    } catch (UnknownHostException e) {
		        throw new dbexcpException(25000, e.toString());
		    }
            for (int j = 0; j < addresses.length; j++) {
                addr = addresses[j];
                try {
					socket = filePrivilegedAccess.netNewSocket(addr, port);
					success = true;
					break;
		        } catch (IOException e) {
		            // ignore exception, try the next address
		        }
            }
			if (success)
			    break;
		}

		if (success) {
			m_hapAlive = new haPrimary(this, socket);
			keepAliveSetup = m_hapAlive.handshake((byte) 1);
		} else {
			keepAliveSetup = false;
		}

		// If keepalive setup works then setup the data send thread.
		// Else return.
		if (keepAliveSetup) {

			try {
				// The data connection goes to the same address the keep-alive connection reached.
				socket = filePrivilegedAccess.netNewSocket(addr, port);
			} catch (IOException e) {
				dataSetup = false;
			}

			if (dataSetup) {
				logSender = new haPrimary(this, socket);
				dataSetup = logSender.handshake((byte) 2);
			}
		}

		// start threads only while the primary is up
		if (keepAliveSetup && dataSetup && primaryUp) {

	        //*************************************************************************
	        //                      Start data sending operations
	        //*************************************************************************

			// Block write records call
			synchronized(db.getWalManager().getWriteLogBuffer()) {

				// Holding the WAL write buffer lock stops new records being written while the
				// sender prepares and the circular buffer is emptied; since putNewLog stores
				// nothing until secondaryUp is true, queuing starts only after the reset.
				logSender.prepareTransfer();
				synchronized(this) {
					// Checked again under this lock because setDbClosed may have cleared primaryUp
					// since the earlier test.
					if (primaryUp) {
					    // Reset the log buffer
						resetLogBuffer();
					    // Only then is the secondary up.
						setSecondaryUp(true);
					}
				}
			}

			// The threads start only if the primary is still up; the log sender is made a daemon,
			// the keep-alive thread's daemon status is left as it is.
			if (primaryUp) {
				m_hapAlive.setName("PBHaKeepAlive");
				m_hapAlive.start();
				logSender.setDaemon(true);
				logSender.setName("PBHaLog");
				logSender.start();
			}

			// The peer address is set for user-generated HA events.
			setPeerAddress(addr);

			// Send connection event
			notifyHaEvent(ueHaEvent.UE_HA_PRIMARY, ueHaEvent.UE_HA_COMMUNICATION_ESTABLISHED);

		}

	} // connectToSec

    /**
     * Dispatches on the mode at thread start; for any other mode the thread ends at once.
     */
    public void run() {
        if (getHaMode() == haConstants.HA_PRIMARY) {
            runPrimaryLoop();
        } else if (getHaMode() == haConstants.HA_SECONDARY) {
            runSecondaryLoop();
        }
    } // run

    public database				getDb()				{ return db; }

	public boolean					getSwitchFlag() 	{ return switchFlag; }

	/**
	 * Each call reads the control object, so a mode set by setHaMode during a switch is seen
	 * immediately.
	 */
	public int						getHaMode()			{ return getHaControl().getHaMode(); 			} // getHaMode
	public long					getHaBackupCrTime()	{ return getHaControl().getHaBackupCrTime(); 	} // getHaBackupCrTime
    /**
     * Builds a new walLSN from the bookmark's separately stored file number and offset.
     */
    public walLSN                  getHaBookmark()     { return new walLSN(getHaControl().getHaBookmakFn(), getHaControl().getHaBookmarkOs()); }

	public int getHaBookmarkFn() {
		return getHaControl().getHaBookmakFn();
	}

	public int getHaBookmarkOs() {
		return getHaControl().getHaBookmarkOs();
	}
	public int						getSoftwareMajorVersion() { return database.getSoftwareMajorVersion(); 	} // getSoftwareMajorVersion
	public int						getSoftwareMinorVersion() { return database.getSoftwareMinorVersion(); 	} // getSoftwareMinorVersion
	public boolean                 getSecondaryUp()          { return secondaryUp;					}
	public boolean                 getPrimaryUp()            { return primaryUp;					}
	public boolean					getMissingLogRecsToSend()          { return missingLogRecsToSend;					}

	/**
	 * On the primary, the close record of type 10 is queued while both flags are still true so it
	 * can enter the buffer; primaryUp is cleared next, which makes producers stop storing and
	 * wakes any blocked in putNewLog.
	 */
	public void setDbClosed() {
		if (getHaMode() == haConstants.HA_PRIMARY) {
			haLog haLogRecord = new haLog(db.getWalManager(), (byte) 10);

			// queue the close record
			putNewLog(haLogRecord);

			synchronized(this) {
				// Set primaryUp false here, to stop logging any further records.
				setPrimaryUp(false);
			}

			// Reap thread logSender
			try {

				// The log sender is joined without being stopped, so this waits until that thread
				// ends by itself.
				if (logSender != null && logSender.isAlive()) {
					// join with the Thread only if Thread has started.
					logSender.join();
				}

			} catch (InterruptedException e) {
				// just let go ...
			}

			try {

				if (m_hapAlive != null && m_hapAlive.isAlive()) {
					// join with the Thread only if Thread has started.
					m_hapAlive.stopRunning();
					// interrupt wakes the keep-alive thread if it is blocked in wait, sleep or
					// join before join waits for it to end.
					m_hapAlive.interrupt();
					m_hapAlive.join();
				}

			} catch (InterruptedException e) {
				// just let go ...
			}

		} else {
			// For secondary
			setSecondaryUp(false);
		}

	}//setDbClosed()

    /**
     * Never blocks: it returns null when the buffer is empty; otherwise it advances getIndex with
     * wraparound and returns that slot without clearing it, so with one record in slot 0 getIndex
     * moves from the last slot to 0 and the buffer is then empty again.
     */
    public walLogRecord getNewLog() {
        walLogRecord logRec = null;
        synchronized(circularLogBuffer) {
            if ((getIndex != putIndex) || bufferFull) {
                //buffer is not empty or it's full.
            	if (getIndex==putIndex) {
					// actually buffer is full, reset the flag.
					bufferFull = false;
            	}
				if (getIndex == haConstants.HA_LOG_BUF_SIZE - 1) {
					//reset to the start of buffer
					getIndex = 0;
				} else {
					getIndex++;
				}
				logRec = circularLogBuffer[getIndex];
            }
            // Notifies even when nothing was taken, waking producers waiting for space.
            circularLogBuffer.notifyAll();
        }
        return logRec;
    }

    /**
     * Stores only while both sides are up, otherwise the record is dropped; when full it waits on
     * the buffer and gives up if either flag goes false meanwhile, and interrupts are ignored so
     * the loop retries.
     */
    public void putNewLog(walLogRecord newLog) {

        boolean storeLog = false;
        synchronized(circularLogBuffer) {
            if (primaryUp && secondaryUp) {
                while (!storeLog) {
					try {
                        if (!bufferFull) {
                            storeLog =  true;
							// putIndex advances before the write and the buffer is full when it
							// reaches getIndex; with size 4 and getIndex 3, puts go to slots 0, 1,
							// 2 and 3, and the fourth sets bufferFull, so every slot is usable.
							if (putIndex == haConstants.HA_LOG_BUF_SIZE - 1) {
								// reset to the start
								putIndex = 0;
							} else {
								putIndex++;
							}
							if (putIndex == getIndex) {
								bufferFull = true;
							}
                        } else {
                            circularLogBuffer.wait();
                            if (!primaryUp || !secondaryUp) { // if gets aborted.
                                return;
                            }
                        }
                    } catch (java.lang.InterruptedException intE) {}
                }
                circularLogBuffer[putIndex] = newLog;
                circularLogBuffer.notifyAll();
            }
        }
    }

    /**
     * Notifies both monitors: this wakes runPrimaryLoop, and the buffer wakes producers blocked in
     * putNewLog so they can see the change.
     */
    public void setSecondaryUp(boolean secondaryUp) {
        synchronized(this) {
            this.secondaryUp = secondaryUp;
            notifyAll();
        }
        synchronized (circularLogBuffer) {
            circularLogBuffer.notifyAll();
        }
    }

	public walLSN getSwitchLSN() {
        return getHaControl().getHaSwitchBookmark();
	}

    //==========================================================================
	// PACKAGE METHODS
	//==========================================================================

    void flushLogRecords() throws dbexcpException {
		// flush all pending log records
	    getDb().getWalManager().writeAllLogRecords(true);
    } // flushLogRecords

    /**
     * The order matters: log records are written first, then data buffers are written and synced,
     * and only then is the bookmark moved to the last on-disk LSN and saved, so the bookmark never
     * passes data that is not on disk.
     */
    void flushAllForHa() throws dbexcpException {

        walLSN lsnLog = getDb().getWalManager().getLastLSNOnDisk();

		flushLogRecords();

        getDb().writeAllBuffers();
        getDb().syncDataPages();

		setHaBookmark(getDb().getWalManager().getLastLSNOnDisk());

		//write these values into HA control file
		writeHaControl();

    } // flushAllForHa

    /**
     * Restores the starting indexes, which empties the buffer; old slots keep their references but
     * can no longer be reached by getNewLog.
     */
    void resetLogBuffer() {
    	synchronized(circularLogBuffer) {
			putIndex = haConstants.HA_LOG_BUF_SIZE - 1;
			getIndex = haConstants.HA_LOG_BUF_SIZE - 1;
			bufferFull = false;
    	}
    }

    void setMissingLogRecsToSend(boolean logRecsToBeSent) {
    	missingLogRecsToSend = logRecsToBeSent;
    }

	void writeHaControl() {
		getHaControl().write();
	}

	int getSwitchFileNumber() {
		return getHaControl().getHaSwitchBookmark().getFileNumber();
	}

	int getSwitchBytesOffset() {
		return getHaControl().getHaSwitchBookmark().getBytesOffset();
	}

    /**
     * The bookmark is kept in the control object as separate file number and offset fields.
     */
    void setHaBookmark(walLSN lsn) {
    	getHaControl().setHaBookmarkFn(lsn.getFileNumber());
    	getHaControl().setHaBookmarkOs(lsn.getBytesOffset());
    }

    void setSwitchBookmark(walLSN lsn) {
        getHaControl().setHaSwitchBookmark(lsn);
    }


    /**
     * Like setSecondaryUp, notifies this and the buffer so both the reconnect loop and blocked
     * producers react.
     */
    void setPrimaryUp(boolean primaryUp) {
        synchronized(this) {
            this.primaryUp = primaryUp;
            notifyAll();
        }
        // also wake up threads waiting on the log buffer
        synchronized (circularLogBuffer) {
            circularLogBuffer.notifyAll();
        }
    }

	/**
	 * After the optional debug message, a configured ha.userExit class is loaded by name, a fresh
	 * instance is built through its public no-argument constructor, and its
	 * eventNotification(ueHaEvent) method is called; a missing class maps to 15028, a missing
	 * method to 15029, and any failure during the call to 15028.
	 */
	void notifyHaEvent(int role, int notification) throws dbexcpException {

		if (sessionManager.isDebugLogOn(1)) {
			String e = null;
			if (role == ueHaEvent.UE_HA_PRIMARY) {
				if (notification == ueHaEvent.UE_HA_COMMUNICATION_ESTABLISHED) {
					e = "Primary established communication with the Secondary ";
				} else if (notification == ueHaEvent.UE_HA_COMMUNICATION_LOST) {
					e = "Primary lost communication with the Secondary ";
				}
				e = e + "on InetAddress" + " " + peerAddress;
			} else {
				if (notification == ueHaEvent.UE_HA_COMMUNICATION_ESTABLISHED) {
					e = "Secondary established communication with the Primary ";
				} else if (notification == ueHaEvent.UE_HA_COMMUNICATION_LOST) {
					e = "Secondary lost communication with the Primary ";
				}
				e = e + "on InetAddress" + " " + peerAddress;
			}
	        sessionManager.printErrorInfo(e);
		}

        // Get user exit name
        String userExit = db.getDbProps().getStrValue("ha.userExit");
        if (userExit == null)
            return;   // return if no user exit

        Date date = new Date(System.currentTimeMillis());

        // Local hosts are the list mapped to the given role, peer hosts the other list.
        String[] localHosts		= getRoleHosts(role);
        String[] peerHosts		= getOtherRoleHosts(role);

		ueHaEvent haEvent = new ueHaEvent(role, notification, localHosts, peerHosts, peerAddress, date);

		// Setup user Event notification input parameters
        String methodName = "eventNotification";
        Class userClass = null;
        Constructor userClassConstructor = null;
        Method methodInUserClass = null;
        Object[] parameters = { haEvent };
        Class [] arguments = {haEvent.getClass()};
        Object errorArgs[] = null;

		// retrieve user class constructor and method
        try {
            userClass = Class.forName(userExit);
            userClassConstructor = userClass.getConstructor(null);
            methodInUserClass = userClass.getMethod(methodName, arguments);
        } catch (ClassNotFoundException e) {
            errorArgs = new Object[] {methodName, e.toString() };
            throw new dbexcpException(15028, errorArgs);
        } catch (NoSuchMethodException e) {
            errorArgs = new Object[] {userExit};
            throw new dbexcpException(15029, errorArgs);
        }

		// Call user method
        try {
            // A new instance is created for every event, so no state carries over between
            // notifications in that object.
            methodInUserClass.invoke(userClassConstructor.newInstance(null), parameters);
        } catch (InvocationTargetException ite) {
            errorArgs = new Object[] { userExit + "::" + methodName, ite.getTargetException().toString() };
            throw new dbexcpException(15028, errorArgs);
        } catch (Exception ex) {
            errorArgs = new Object[] { userExit + "::" + methodName, ex.toString() };
            throw new dbexcpException(15028, errorArgs);
        }

	}

    /**
     * Looks up isReachable(int) reflectively and calls it with a 10000 ms timeout; any exception,
     * including a missing method, gives HA_REACHABLE_UNKNOWN instead of reachable or not
     * reachable.
     */
    int checkReachable(InetAddress addr) {
        int resp;

	    try {
			// isReachable(int timeout) is looked up reflectively;
			// here a client will try to ping the address.
	    	Class c = addr.getClass();
	    	Class[] intParam = {Integer.TYPE};
	    	Object[] param = {new Integer(10000)};
	    	Method m = c.getMethod("isReachable", intParam);
		    Boolean isReachable = (Boolean) m.invoke(addr, param);
		    resp = (isReachable.booleanValue() ? haConstants.HA_REACHABLE : haConstants.HA_NOT_REACHABLE);
		} catch (Exception e) {
			resp = haConstants.HA_REACHABLE_UNKNOWN;
		}
		return resp;

    } // checkReachable

    void setPeerAddress(InetAddress addr) {
        peerAddress = addr;
    }

	//==========================================================================
	// PRIVATE METHODS
	//==========================================================================

	private boolean openHaControl() {

		// Any exception from open or read yields false, which makes initializeHA return false;
		// read runs only after a successful open.
		boolean isOpen = false;
		try {
			// Open HA Control
			control = new haControl();
			isOpen = control.open(db.getDatabaseName(), db.getDbProps().getStrValue("database.home"), false);
			if (isOpen) {
				control.read();
			}

		} catch (Exception e) {
			isOpen = false;
		}
		return isOpen;
	} // openHaControl

	private haControl getHaControl() {
	    return this.control;
	} // getHaControl

    /**
     * Holds this object's lock, which wait releases so the flag setters can notify it; while the
     * secondary is up it waits for a change, ends once primaryUp is false, and otherwise waits the
     * retry interval and calls connectToSec, whose inner lock on this is reentrant; a
     * dbexcpException ends the thread wrapped in a RuntimeException.
     */
    private synchronized void runPrimaryLoop() {
        while (true) {
            try {
                if (secondaryUp) {
                    wait();
                }
                if (!primaryUp) {
                    return; // gets out of the primaryLoop
                }
                if (!secondaryUp) {
                    wait(haConstants.HA_RETRY_INTERVEL);
                    connectToSec();
                }
            } catch (InterruptedException ie) {
            } catch (dbexcpException dbE) {
				throw new RuntimeException(dbE);
			}
        } // while
    }

	/*
	 * recoverSecondary()
	 *
	 * Performs HA data sharing recovery starting at the HA bookmark.
	 * Errors during recovery are passed on to the caller.
	 */
 	private void recoverSecondary() throws dbexcpException {

		try {

			// Recovery runs only when the bookmark has a file number above 0 and lies before the
			// last on-disk LSN; with a bookmark at file 2 offset 100 and log up to file 2 offset
			// 500 it replays from the bookmark, and flushAllForHa then moves the bookmark to the
			// new end.
			walLSN haBookmark = getHaBookmark();
			int iHaBookmarkFn = getHaBookmarkFn();
			walLSN lastLsnOnDiskBeforeRecov = db.getWalManager().getLastLSNOnDisk();

			// Recover only when the bookmark has a file number and
			// log records exist beyond it.
			if ((iHaBookmarkFn > 0)) {
				if (haBookmark.compareTo(lastLsnOnDiskBeforeRecov) < 0) {
					// re-init transaction table
					transxnManager.getTxnManager().createRecTxnTable();

					// recoverHa
					db.getRecoveryManager().recoverHASec(haBookmark);

					// flush logs and data pages, then write the HA bookmark
					flushAllForHa();
				}
			}
		} catch (dbexcpException ex) {
			// errors during recovery stop the startup or switch
			throw ex;
		}

    } // recoverSecondary

	private void checkStartedByToolsHa() throws dbexcpException {
		// The last stack element is the outermost frame of the current thread, so this passes only
		// when that frame belongs to the toolsHa class.
		StackTraceElement[] stackTrace = (new Throwable()).getStackTrace();
		if (!stackTrace[stackTrace.length-1].getClassName().equals("com.taldevex.tools.toolsHa")) {
			throw new dbexcpException(25000, "Secondary must be started using toolsHa");
		}
	}

	/**
	 * Element 0 of the pair holds the hosts for the given role.
	 */
	private String[] getRoleHosts(int role) throws dbexcpException {
		String[] hosts = null;
        collxnVector vector = getHostPairForRole(role);
        hosts = (String[]) vector.elementAt(0);
        return hosts;
     }

	/**
	 * Element 1 of the pair holds the hosts for the opposite role.
	 */
	private String[] getOtherRoleHosts(int role) throws dbexcpException {
		String[] hosts = null;
        collxnVector vector = getHostPairForRole(role);
        hosts = (String[]) vector.elementAt(1);
        return hosts;
	}

    /**
     * The list that resolves to this machine is paired with the requested role; for HA_PRIMARY
     * with the local address in ha.hostB the result is [hostsB, hostsA], and if neither list is
     * local, hostsB is taken as local.
     */
    private collxnVector getHostPairForRole(int role) throws dbexcpException {
		collxnVector vector = new collxnVector();
		String[] hostsA = null;
		String[] hostsB = null;

        hostsA = parseHostList(db.getDbProps().getStrValue("ha.hostA"));
        hostsB = parseHostList(db.getDbProps().getStrValue("ha.hostB"));

		String[] primaryHosts = null;
		String[] secondaryHosts = null;

        // determine if this hosts is found in hostsA or hostsB
        if (isLocalHost(hostsA)) {
            primaryHosts = hostsA;
            secondaryHosts = hostsB;
        } else {
            primaryHosts = hostsB;
            secondaryHosts = hostsA;
        }

		if (role == haConstants.HA_PRIMARY) {
		    vector.addElement(primaryHosts);
		    vector.addElement(secondaryHosts);
		} else if (role == haConstants.HA_SECONDARY) {
		    vector.addElement(secondaryHosts);
		    vector.addElement(primaryHosts);
		}

		return vector;
	}

    /**
     * A null list gives just localhost; otherwise it splits on commas, where StringTokenizer skips
     * empty tokens and keeps spaces, so "a,,b" gives two entries and an empty string gives none.
     */
    private String[] parseHostList(String strHosts) {
		// no list given: use localhost
		String[] ret = null;
		if (strHosts == null) {
			ret = new String[1];
			ret[0] = "localhost";
			return ret;
		}

        // ok, parse the list
        collxnVector vector = new collxnVector();
        StringTokenizer st = new StringTokenizer(strHosts, ",");
        while (st.hasMoreTokens())
            vector.addElement((String) st.nextToken());
        int size = vector.size();
        ret = new String[size];
        for (int i = 0; i < size; i++)
            ret[i] = (String) vector.elementAt(i);
        return ret;

    }

    /**
     * True when any address of any listed host is a loopback address or equals the local host's
     * address; a name that does not resolve throws 25000 instead of being skipped.
     */
    private boolean isLocalHost(String[] hosts) throws dbexcpException {
        for (int i = 0; i < hosts.length; i++) {
            String host = hosts[i];
            InetAddress localaddr = null;
            InetAddress[] addrs = null;
            try {
                localaddr = filePrivilegedAccess.netGetLocalHost();
                addrs = filePrivilegedAccess.netGetAllByName(host);
            } catch (UnknownHostException e) {
                throw new dbexcpException(25000, e.toString());
            }

            for (int j = 0; j < addrs.length; j++) {
                InetAddress addr = addrs[j];
                if (addr.isLoopbackAddress() || addr.equals(localaddr)) {
                    return true;
                }
            }
         }
        return false;
    }

	private void openServerSocket() throws dbexcpException {
	    // Binds ha.port on all local interfaces; a bind failure becomes error 50001.
	    int port = db.getDbProps().getIntValue("ha.port");
		try {
	    	serverSocket = new ServerSocket(port);
		} catch (IOException e) {
            throw new dbexcpException(50001, e.toString());
		}
	}

    // this is the secondary loop
    private void runSecondaryLoop() {
        // Accepts connections indefinitely: type 1 marks the primary up and starts a keep-alive
        // thread, type 2 starts a log receiver plus a non-daemon worker, and the peer address is
        // recorded after any successful handshake; accept errors are ignored and the loop
        // continues.
        while (true) {
            try {
                Socket socket = filePrivilegedAccess.netAccept(serverSocket);
                haSec secThread = new haSec(this, socket);
				secThread.setDaemon(true);
                if (secThread.handshake()) {
                    if (secThread.getConnectionType() == 1) {
                        setPrimaryUp(true);
                        secThread.setName("PBHaKeepAlive");
                        secThread.start();
                    } else if (secThread.getConnectionType() == 2) {
                        secThread.setName("PBHaLog");
                        secThread.start();
                        Thread worker = new haSecWorker(this);
                        worker.setDaemon(false);
                        worker.setName("PBHaSecWorker");
                        worker.start();
                    }
					setPeerAddress(socket.getInetAddress());
				}
            } catch (IOException ie) {
			} catch (dbexcpException dbE) {
				throw new RuntimeException(dbE);
			}
        } // while
    }

    /**
     * The manager thread is a daemon, so it does not keep the JVM alive by itself.
     */
    private void startThread() throws dbexcpException {
        thread = new Thread(this);
        thread.setDaemon(true);
        thread.setName("PBHaManager");
        thread.start();
    } // startThread

} // haManager
