/*
 * Runs an interactive console loop on standard input that reads one line at a time and dispatches
 * on its first character. The commands quit the server, list live connections, print locks, show
 * help or version, or change the trace level. It shares the server's connections Vector, which the
 * server fills and empties on logon and logoff events, and it stops the server through stopServer
 * before returning. Prompts and messages go to standard error, while the connection and lock
 * listings go to standard output.
 */
package com.taldevex.net;

import com.taldevex.i18n.i18nManager;
import com.taldevex.lock.LockManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;

class KbdThread extends Thread {
	/**
	 * Server whose connections list is read and whose stop and trace-level methods are called by
	 * the commands.
	 */
	private netServer server;
        /**
         * Resource bundle name used to look up every localized console message.
         */
        private static String resourceName = "com.taldevex.resource.resourceNetServer";

	public KbdThread(netServer server, String name) {
		super(name);
		this.server = server;
	}

	/**
	 * Read and execute console commands until quit or end of input
	 */
	public void run() {
		// Wrapped once outside the loop so that buffered input is kept between commands.
		BufferedReader d = new BufferedReader(new InputStreamReader(System.in));

		while (true) {
			try {
				System.err.print(">");
				String s = d.readLine();
				// A null line means standard input reached end of stream, so the thread ends
				// without stopping the server.
				if (s == null)
					return;
				// Empty lines are skipped because charAt(0) would throw on them.
				if (s.length() == 0)
					continue;
				char c = s.charAt(0);
				switch (c) {
					case 'q':
					case 'x':
					case 'Q':
					case 'X':
						// With open connections the user must confirm, since stopping ends all
						// their sessions.
						if (server.connections.size() > 0) {
                                                	System.err.println(i18nManager.getString(resourceName,
							"MSG_Are_sure_to_quit", new Object[] { new Integer(server.connections.size()).toString()}));
							// The answer is taken from the next console line; only a reply
							// beginning with Y or y stops the server, and any other reply keeps
							// the loop running.
							if (d.readLine().toUpperCase().startsWith("Y")) {
								server.stopServer();
								return;
							}
						} else {
							// stop and quit
							server.stopServer();
							return;
						}
						break;

					case 'c':
					case 'C':
                                                System.err.println(i18nManager.getString(resourceName, "MSG_Current_Active_Connections"));
                                                Enumeration e = server.connections.elements();
                                                while (e.hasMoreElements()) {
                                                        netConnectionHandler ch = (netConnectionHandler)e.nextElement();
                                                        // Only handlers whose thread is still running are
                                                        // printed, so finished handlers that are still in
                                                        // the list are hidden.
                                                        if (ch.getHandlerThread().isAlive())
							System.out.println(ch);
						}
						break;

					case 'l':
					case 'L':
                                                System.err.println(i18nManager.getString(resourceName, "MSG_CurrentLocks"));
						// A NullPointerException here is ignored, so when there is no lock manager
						// only the heading is printed.
						try {
							System.out.println(LockManager.getCurrentLockManager().toString());
						} catch (NullPointerException ne) {
						}
						break;

					case 'h':
					case 'H':
					case '?':
						printHelp();
						break;

					case 'v':
					case 'V':
						printVersion();
						break;

					case 'D':
					case 'd': // change display level
						// Colon and space both act as separators, so "d:2", "d 2" and "d: 2" all
						// yield the tokens "d" and "2"; the first token is the command word and is
						// discarded.
						StringTokenizer st = new StringTokenizer(s, ": ", false);
						st.nextToken();
						if (st.hasMoreTokens()) {
							try {
								String s1 = st.nextToken();
								int level = Integer.parseInt(s1);
								// Levels 0 to 3 are accepted, the same range that main checks for
								// the /d option.
								if (level >= 0 && level <= 3) {
							 		server.setObservationLevel(level);
                                                                        System.err.println(i18nManager.getString(resourceName,
							 		"MSG_Display_Level", new Object[] { new Integer(level).toString()}));
								} else {
                                                                        System.err.println(i18nManager.getString(resourceName, "ERROR_Invalid_Display_level"));
								}
							} catch (NumberFormatException ne) {
                                                                System.err.println(i18nManager.getString(resourceName, "ERROR_Invalid_Display_level"));
							}
						} else {
                                                        // A bare "d" has no second token, so the usage text
                                                        // is printed instead.
                                                        System.out.println(i18nManager.getString(resourceName, "Usage_Display_Level"));
						}
						break;

					default:
                                                // Any other first character prints this error, and
                                                // the prompt returns.
                                                System.err.println(i18nManager.getString(resourceName, "ERROR_Unreconized_Dispaly_level"));
						break;
				}
			} catch (IOException ie) {
				// The read failure is printed, and the loop goes on to prompt again.
				System.out.println("Exception" + ie);
			}
		}
	}

	/**
	 * Print help message
 	 */
	static public void printHelp() {
		// Static so that main can print the same command list when /help is given.
		System.err.println();
                System.err.println(i18nManager.getString(resourceName, "Instructions_MSG_1"));
                System.err.println("  ------  -------");
                System.err.println(i18nManager.getString(resourceName, "Instructions_MSG_2"));
                System.err.println(i18nManager.getString(resourceName, "Instructions_MSG_3"));
                System.err.println(i18nManager.getString(resourceName, "Instructions_MSG_4"));
                System.err.println(i18nManager.getString(resourceName, "Instructions_MSG_5"));
                System.err.println(i18nManager.getString(resourceName, "Instructions_MSG_6"));
	}

	static public void printVersion() {
		System.err.println();
                System.err.println(i18nManager.getString(resourceName, "MSG_Version", new Object[]{ "4.8RE"}));
	}
}
