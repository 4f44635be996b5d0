/*
 * Reads console commands from standard input in an endless loop and carries them out against the
 * given netServer. The first character of each line selects the command: stop the server, list
 * live connections, dump their locks, set the observation level with "d:<n>", or print help.
 * Prompts and errors go to System.err, while connection and lock listings go to System.out. The
 * thread ends only by calling stopServer and returning.
 */
package com.taldevex.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;

class KbdThread extends Thread
{
  /**
   * Server whose m_Connections table is read by the listing commands and whose stopServer and
   * setObservationLevel methods the commands call.
   */
  private netServer m_srv;

  public static void printInstructions ()
  {
    System.err.println ();

    String specs =  
      "  Key     Meaning" +
      "\n  ------  -------" +

      "\n  x or q  stops the server and quits" +
      "\n  c       prints the list of current active connections..." +
      "\n  l       prints the list of current locks in the system...";

      specs += "\n  h or ?  prints this message...";
      System.err.println (specs);
  }

  public KbdThread (netServer server, String name)
  {
    super (name);
    m_srv = server;
  }

  public void run ()
  {
    BufferedReader br = new BufferedReader (new InputStreamReader (System.in));
    Enumeration enumeration;
    String line;

    // The loop is left only through the return statements after stopServer, so a read failure does
    // not end it.
    while (true) {
      try {
        System.err.print (">");
        line = br.readLine ();
        // end of console input stops the server as x does
        if (line == null) {
          m_srv.stopServer ();
          return;
        }
        // Skipping empty lines keeps charAt(0) below from throwing on an empty string.
        if (line.length () == 0) continue;

        switch (line.charAt (0)) {
          case 'x': 
          case 'X': 
          case 'q': 
          case 'Q':

            // Confirmation is asked only while connections exist; an answer not starting with Y or
            // y goes back to the prompt, and end of input counts as yes.
            if (m_srv.m_Connections.size () > 0) {
              System.err.println ("Are you sure you want to exit the server, " 
                  + m_srv.m_Connections.size () 
                  + " users currently connected?");
              line = br.readLine ();
              if (line == null || line.toUpperCase ().startsWith ("Y")) {
                m_srv.stopServer ();
                return;
              }

            } else {
              m_srv.stopServer ();
              return;
            }
            break;

          case 'c': 
          case 'C':

            System.err.println ("Current Active Connections...");
            // print out which clients are connected
            enumeration = m_srv.m_Connections.elements ();
            while (enumeration.hasMoreElements ()) {
              netConnectionHandler cHndlr = 
                (netConnectionHandler)enumeration.nextElement ();
              // Handlers whose thread has ended stay in the table but are skipped here and in the
              // lock listing.
              if (cHndlr.getConnectionThread ().isAlive ())
                System.out.println (cHndlr);
            }
            break;
					
          case 'l': 
    			case 'L':

            System.err.println ("Current Locks...");
            enumeration = m_srv.m_Connections.elements ();
            while (enumeration.hasMoreElements ()) {
              netConnectionHandler cHndlr = 
                (netConnectionHandler)enumeration.nextElement ();
              if (cHndlr.getConnectionThread ().isAlive ()) {
                System.out.println (cHndlr.dumpLocks ());
              }
            }
            break;

          case 'd': 
          case 'D':
					  int dispVal = 0;
						// For "d:2" or "d 2" the tokens are "d" and "2"; the first is discarded
						// below, and a bare "d" gets the usage message.
						StringTokenizer st = new StringTokenizer 
										(line, ": ", false);
						st.nextToken ();
						if (st.hasMoreTokens ()) {
							try {
								dispVal = Integer.parseInt (st.nextToken ());
							} catch (NumberFormatException nfe) {
								dispVal = -1; // not a number: the same error as a level out of range
							}
							// For "d:5" the level 5 is out of range, so the error is printed and
							// continue re-prompts without changing the level.
							if (dispVal < 0 || dispVal > 3) {
							   System.err.println ("ERROR: invalid display " +
							      "level... range is 0 to 3 inclusive");
								continue;
						  }
							// set observation level
							m_srv.setObservationLevel (dispVal);
							System.err.println ("display level: " + dispVal);
					 } else {
						System.out.println ("Usage: d:<n> where n >= 0 & n <= 3");
						}
            break;

          case 'h': 
          case 'H': 
          case '?':

            printInstructions ();
            break;

          default:

            System.err.println ("Unrecognized character, press h for help");
            break;
        }

      } catch (IOException ie) {
         // The exception is reported and the loop goes back to the prompt.
         System.out.println ("Exception");
      }
    }
  }
}
