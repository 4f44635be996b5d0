/*
 * Runs an interactive console on standard input so an operator can inspect and control the network
 * server. The run loop prompts, reads a line and dispatches on its first character: L dumps lock
 * state for open databases, C lists live connections, D sets the server's observation level, H or
 * ? prints help, V prints the version, and Q or X stops the server. Messages come from the rName
 * bundle through i18nManager, with prompts and status on standard error and listings on standard
 * output. The loop ends at end of input or after stopping the server.
 */
package com.taldevex.net;

import com.taldevex.database.database;
import com.taldevex.database.databaseManager;
import com.taldevex.i18n.i18nManager;
import com.taldevex.lock.lockManager;
import com.taldevex.session.sessionManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;

/**
 * Thread to enable command shell for the net driver
 *
 */

class KbdThread extends Thread {
    /**
     * Server whose connections, observation level, version and shutdown the commands act on.
     */
    private netServer server;
    /**
     * Resource bundle name used for every localized message printed here.
     */
    private static String  rName="com.taldevex.resource.resourceNetServer";

    public KbdThread(netServer server, String name) {
      super(name);
      this.server = server;

    }

    public void run() {
       BufferedReader dis = new BufferedReader(
					      new InputStreamReader(System.in));


       String in = "";
       while (true) {
            // Exceptions from any command are printed and the loop continues, so one failing
            // command does not end the console.
            try {
               System.err.print(">");
               in = dis.readLine();

               // end of input
               if (in == null)
                  break;
               // Blank lines skip dispatch and simply show the prompt again.
               if (in.length() == 0)
                  continue;

               // Only the first character is tested, so both "list" and "l" run the lock dump.
               switch (in.charAt(0)) {
               case 'L':
               case 'l':
                  database dbs[] = databaseManager.getDatabaseManager().getDatabaseArray();
                  // Database ids below getLastDbid index the array; closed databases and those
                  // without a lock manager are skipped.
                  int count = databaseManager.getLastDbid();
                  for (int i=0; i<count; i++) {
                     database db = dbs[i];
                     if (db.isDatabaseOpen()) {
                        lockManager lm = db.getLockManager();
                        if (lm != null) {
                           System.err.print("Database "+db.getDatabaseName()
                                                   +" ");
                           System.err.println(
                              i18nManager.getString(rName,
                                                   "MSG_CurrentLocks"));  
                           // Each database's lock manager is printed inside an internal session
                           // registered for that database, and that session is deleted right after
                           // printing.
                           sessionManager.getSessionManager().
                                               addInternalSession(db, false);
                           System.out.println(lm.toString());
                           sessionManager.getSessionManager().deleteSession();
                           System.err.println();
                        }
                     }
                  }
                  break;
               case 'c':
               case 'C':
                  System.err.println(
                      i18nManager.getString(rName, 
					    "MSG_Current_Active_Connections"));

                  // Handlers whose connection thread has died stay in objectIds but are not
                  // listed.
                  Enumeration con = server.objectIds.elements();
                  while(con.hasMoreElements()){
                      netConnectionHandler connection = 
			  (netConnectionHandler) con.nextElement();
                      if(connection.getConnectionThread().isAlive()){
                          System.out.println(connection.toString());
                      }
                  }
                  break;
               case 'd':
               case 'D':
                  // Splitting on colon and space accepts both "d:2" and "d 2"; the first token is
                  // the command word itself and is discarded.
                  StringTokenizer st = new StringTokenizer(in, ": ", false);
                  st.nextToken();
                  if (st.hasMoreTokens()) {
                     try {
                        int level = Integer.parseInt(st.nextToken());
                        // Levels outside 0 to 3 are turned into a NumberFormatException so they
                        // share the invalid-level message with non-numeric input; "d 5" and "d x"
                        // both print it.
                        if(level<0 || level>3)
                           throw new NumberFormatException();
                        
                        server.setObservationLevel(level);
                        System.err.println(
			      i18nManager.getString(rName, 
						    "MSG_Display_Level", 
						    new Object[]{
							(new Integer(level)).toString()}));
                     }
                     catch (NumberFormatException nfe) {
                        System.err.println(
			       i18nManager.getString(rName, 
						     "ERROR_Invalid_Display_level"));
                     }
		  }
                  else {
                     // A bare "d" with no level prints the usage text instead.
                     System.out.println(
                       i18nManager.getString(rName, 
					     "Usage_Display_Level"));
                  }

                  break;

               case 'h':
               case 'H':
               case '?':
                  printInstructions();
                  break;

               case 'v':
               case 'V':
                  printVersion();
                  break;

               case 'q':
               case 'Q':
               case 'x':
               case 'X':
                  // With open connections the operator must confirm: only an answer starting with
                  // Y or y stops the server, and anything else returns to the prompt.
                  if(server.objectIds.size() > 0){
                    System.err.println(i18nManager.getString(
						       rName, 
						       "MSG_Are_sure_to_quit", 
						       new Object[]{
							   (new Integer(server.objectIds.size())).toString()
								}));
                      String yes = dis.readLine();
                      String check = yes.toUpperCase();
                      if(check.startsWith("Y")){
                        // Returning ends the console thread right after shutdown is requested.
                        server.stopServer();
                        return;
                      }
                  } else {
                     server.stopServer();
                     return;
                  }
               break;

               default:
                  // Any other first character prints an error message and the loop continues.
                  System.err.println(i18nManager.getString(rName, "ERROR_Unreconized_Dispaly_level"));
                  break;
               }
            }
            catch (Exception dbe) {
               System.out.println("Exception"+dbe);
               dbe.printStackTrace();
            }
	}
    }

    /**
     * Static, so help can be printed without a thread instance; the dashed line separates a
     * heading message from the instruction lines.
     */
    public static void printInstructions() {
      System.err.println();
      System.err.println(i18nManager.getString(rName, "Instructions_MSG_1"));
      System.err.println("  ------  -------");
      System.err.println(i18nManager.getString(rName, 
					       "Instructions_MSG_2"));
      System.err.println(i18nManager.getString(rName, 
					       "Instructions_MSG_3"));
      System.err.println(i18nManager.getString(rName, 
					       "Instructions_MSG_4"));
      System.err.println(i18nManager.getString(rName, 
					       "Instructions_MSG_5"));
      System.err.println(i18nManager.getString(rName, 
					       "Instructions_MSG_6"));
    }
    

    public void printVersion() {
      System.err.println();
      // A fixed build label is joined with the server's own version string and passed as the only
      // argument of the MSG_Version message.
      String version = "5.7 ECF Build 509 EMBEDDED" + server.getVersionString();

      System.err.println(i18nManager.getString(rName, 
					       "MSG_Version", 
					       new Object[]{version}));

    }
}
