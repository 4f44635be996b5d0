package com.taldevex.database;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.session.sessionManager;

/**
 * Keeps one database object per upper-cased path and also indexes each by a sequential id, so
 * lookups by path and by id return the same object.
 */
public class databaseManager {

    private static databaseManager instance;
    private static int dbCount = 0;  // to get database ids
    private collxnHashtable dbObjects;
    private database[] databaseArray;

    public databaseManager() {
        dbObjects = new collxnHashtable(23);
        // create an array of database objects
        databaseArray = new database[20];
    }

    /**
     * Get the instance of the database manager.  Creates one if it does not yet exist.
     */
    public static synchronized databaseManager getDatabaseManager() {
        if (instance == null) {
            instance = new databaseManager();
        }

        return instance;
    }

    /**
     * Get the database instance for myDatabasePath.  Creates one if it does not yet exist.
     */
    public synchronized database getDatabase(String myDatabasePath) {

        // Paths are keyed in upper case, so paths that differ only in case share one database
        // object. removeDbObj does no conversion, so its callers must pass the upper-cased path.
        String databasePath = myDatabasePath.toUpperCase();
        database db = (database) dbObjects.get(databasePath);
        if (db == null) {
            // The id is the current count and is also the object's slot in databaseArray, so ids
            // start at 0 and are never reused, even after removeDbObj.
            db = new database(dbCount, databasePath);
            // synchronize DatabaseArray for setting up new database object.
            synchronized (databaseArray) {

                // databaseArray is full, extend it.
                if (dbCount >= databaseArray.length) {
                    // Doubles capacity, e.g. 20 slots become 40 when the 21st database is added.
                    // Growth happens only when dbCount reaches the length, so dbCount is at least
                    // 20 here.
                    database[] dbArray = new database[dbCount * 2];
                    System.arraycopy(databaseArray, 0, dbArray, 0, dbCount);
                    databaseArray = dbArray;
                }
                databaseArray[dbCount] = db;
                dbObjects.put(databasePath, db);
                dbCount++;
            }
        } else {
            // Database obj in dbObjects is not yet cleaned up.
            // Recreate a new database obj for databasepath
            synchronized (db) {
                // A shut-down object is dropped from the path table and the recursive call finds
                // no entry, so it builds a fresh object with a new id.
                if (db.isShutdownCalled() == true) {
                    removeDbObj(databasePath);
                    db = getDatabase(databasePath);
                }
            }
        }
        return db;
    }

    /**
     * Get a database instance mapping to a database id.
     */
    public database getDatabase(int id) {
        synchronized (databaseArray) {
            // Read under the same lock as the grow-and-store step, so a reader never sees the
            // array mid-replacement. An id that has not been assigned yet gives null.
            return databaseArray[id];
        }
    }

    /**
     * Check for a database instance on given path.
     */
    public boolean isDbObjCreated(String path) {
        return dbObjects.get(path.toUpperCase()) != null;
    }

    /**
     * Remove a database instance of database objects list.
     */
    public void removeDbObj(String path) {
        dbObjects.remove(path);
    }


    /**
     * Create a Database
     */
    public static void createDatabase(String databasePath) throws dbexcpException {
        boolean newSessionCreated = false;
        try {
            // if a current session does not exist, create one for this operation
            if (sessionManager.getSessionManager().getCurrentSession() == null) {
                sessionManager.getSessionManager().addSession(databasePath);
                newSessionCreated = true;
            }
            // get the current database
            getDatabaseManager().getDatabase(databasePath).createDatabase();
        } finally {
            if (newSessionCreated) {
                sessionManager.getSessionManager().deleteSession(false);
            }
        }
    }

    public static void openDatabase(String databasePath, boolean flagAutoCommit, boolean flagReadOnly)
            throws dbexcpException {

        boolean newSessionCreated = false;
        databaseManager dbm = getDatabaseManager();
        // The database object is obtained before any session is created, so a failure here leaves
        // no session behind.
        database tmpDbObj = dbm.getDatabase(databasePath);
        // if a current session does not exist, create one for this operation
        if (sessionManager.getSessionManager().getCurrentSession() == null) {
            sessionManager.getSessionManager().addSession(databasePath);
            newSessionCreated = true;
        }
        try {
            // get the current database
            tmpDbObj.openDatabase(databasePath, flagAutoCommit, flagReadOnly);
        } catch (dbexcpException dbex) {
            // Only a failed open that left the database closed drops the cached object, so the
            // next getDatabase builds a new one. An already open database keeps its entry.
            if (tmpDbObj.isDatabaseOpen() == false) {
                // database objects are stored under the upper case path
                dbm.removeDbObj(databasePath.toUpperCase());
            }
            throw dbex;
        } finally {
            if (newSessionCreated) {
                // Deletes only the session this method created, so a caller's existing session is
                // left in place.
                sessionManager.getSessionManager().deleteSession(false);
            }
        }
    }

    /**
     * Delete a Database
     */
    public static void deleteDatabase(String databasePath) throws dbexcpException {
        boolean newSessionCreated = false;
        try {
            // if a current session does not exist, create one for this operation
            if (sessionManager.getSessionManager().getCurrentSession() == null) {
                sessionManager.getSessionManager().addSession(databasePath);
                newSessionCreated = true;
            }

            // get the current database
            getDatabaseManager().getDatabase(databasePath).deleteDatabase();
        } finally {
            if (newSessionCreated) {
                sessionManager.getSessionManager().deleteSession(false);
            }
        }
    }

    public static boolean isDatabaseOpen(String databasePath) {
        database tmpDbObj = getDatabaseManager().getDatabase(databasePath);
        return tmpDbObj.isDatabaseOpen();
    }

    /**
     * dbCount counts every database object created so far, including ones later removed from the
     * path table.
     */
    public static boolean isSingleDb() {
        boolean ret = false;
        if (dbCount == 1)
            ret = true;

        return ret;
    }

    /**
     * This is the next id to be assigned, one past the highest id issued.
     */
    public static int getLastDbid() {
        return dbCount;
    }


}
