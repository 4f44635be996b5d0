package com.taldevex.dbexcp;

import com.taldevex.dbga.dbgaConstants;
import com.taldevex.session.sessionManager;
import com.taldevex.sql.SQLMessageTable;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Carries the database's error code, SQLState and formatted message, and converts them to a
 * java.sql.SQLException.
 */
public class dbexcpException
        extends Exception
        implements dbexcpConstants, dbgaConstants {

    private int errorCode;
    private String sqlMessage;
    private String sqlState;

    private static Hashtable messageTable;
    private static boolean clientMode;

    static {
        messageTable = new Hashtable();
        for (int i = 0; i < SQLMessageTable.m_SQLMessages.length; i++) {
            // Each row's first element is the lookup key. loadErrorMessage looks rows up by
            // Integer, so these keys must be Integers to match.
            messageTable.put(SQLMessageTable.m_SQLMessages[i][0], SQLMessageTable.m_SQLMessages[i]);
        }

        // Defaults to client mode. Only when sessionManager loads and reports embedded or server
        // use do exceptions write to the debug log, and any failure during the check leaves client
        // mode on.
        clientMode = true;
        try {
            Class.forName("com.taldevex.session.sessionManager");
            if ((sessionManager.getSessionManager().getNewEmbeddedFlag()) ||
                    (sessionManager.getSessionManager().getServerFlag())) {
                clientMode = false;
            }
        } catch (Exception exc) {
        }
    }

    public dbexcpException(int errCode) {
        // The Throwable message holds only the numeric code; the readable text is kept in
        // sqlMessage.
        super(String.valueOf(errCode));
        // A single empty-string argument fills a {0} placeholder with nothing.
        loadErrorMessage(errCode, new Object[]{""});
    }

    public dbexcpException(int errCode, String message) {
        super(String.valueOf(errCode));
        loadErrorMessage(errCode, new Object[]{message});
    }

    public dbexcpException(int errCode, Object myArgs[]) {
        super(String.valueOf(errCode));
        loadErrorMessage(errCode, myArgs);
    }

    public dbexcpException(int errCode, String sqlMessage, String sqlState, int vendorCode) {
        // The vendor code becomes the error code and no table lookup happens. Both strings must be
        // non-null because they are trimmed.
        super(String.valueOf(vendorCode));
        this.errorCode = vendorCode;
        this.sqlMessage = sqlMessage.trim();
        this.sqlState = sqlState.trim();
    }


    //****************************************************************************
    //  Error Code. This is the database's own error code.
    //****************************************************************************

    public int getErrorCode() {
        return errorCode;
    }

    //****************************************************************************
    //  getSQLMessage(), The exception description
    //****************************************************************************

    public String getSQLMessage() {
        return sqlMessage;
    }

    //****************************************************************************
    //  getSQLState(), Retrieves the SQLState
    //****************************************************************************

    public String getSQLState() {
        return sqlState;
    }

    //****************************************************************************
    //  Convert this to an SQL Exception
    //****************************************************************************

    public SQLException getSQLException() {
        // The exception is logged before conversion only on the embedded or server side, and only
        // when there is a current session and debug logging is on.
        if (clientMode == false) {
            if (sessionManager.getSessionManager().getCurrentSession() != null) {
                if (sessionManager.isDebugLogOn(1)) {
                    sessionManager.getSessionManager().printDebugInfo("   EXCEPTION: " + getErrorCode() + " " +
                            getSQLMessage());
                }
            }
        }
        return new SQLException(sqlMessage, sqlState, errorCode);
    }


    //****************************************************************************
    //  toString() Method
    //****************************************************************************

    public String toString() {
        return (getErrorCode() + ": " + getSQLMessage());
    }


    //****************************************************************************
    //  Load the error message from the table of messages.
    //****************************************************************************

    private void loadErrorMessage(int errCode, Object[] myArgs) {
        Object errorCodeRow[];

        errorCodeRow = (Object[]) messageTable.get(new Integer(errCode));
        // An unknown code leaves errorCode at 0 and the message and state null, so toString then
        // gives "0: null".
        if (errorCodeRow == null) {
            System.out.println("INTERNAL ERROR: Unable to find Error Code: " + errCode + " In Error Table.");
            return;
        }

        errorCode = errCode; //this is the key into the hashtable

        //initialize the SQLState, which is stored in the 1 element.
        sqlState = (String) errorCodeRow[1];

        String formatString = (String) errorCodeRow[2];  //the message is in the 2 element

        //Format the message (based on the arguments)
        sqlMessage = MessageFormat.format(formatString, myArgs);
    }


    //****************************************************************************
    //  Parse the error message token (used to look up the appropriate error)
    //****************************************************************************

    private String parseMessageToken(String myMessage) {
        StringTokenizer st = new StringTokenizer(myMessage, ",", false);
        String errorToken = st.nextToken();
        errorToken = null;
        errorToken = st.nextToken();
        return (errorToken);
    }

    //***************************************************************
    // Print the stack to see who called us.
    //***************************************************************
    private void printCallerStack() {
        try {
            throw new Exception();
        } catch (Exception exc) {
            System.out.println("dbexcpEx ");
            exc.printStackTrace();
        }
    }

}
