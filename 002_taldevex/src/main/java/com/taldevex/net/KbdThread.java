/*
 * Runs an operator console for the network server on standard input. Each line is dispatched on
 * its first character, in either case: quit, list live connections, set the observation level from
 * 0 to 3, print the version, print help, or print the current locks. Prompts and messages go to
 * standard error and listings to standard output, and all text is resolved through the i18n
 * resource bundle. The loop ends when input closes or when a quit stops the server.
 */
package com.taldevex.net;

import com.taldevex.i18n.i18nManager;
import com.taldevex.lock.LockManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.StringTokenizer;

class KbdThread extends Thread
{
	private netServer server;

	private static String resourceBundle = "com.taldevex.resource.resourceNetServer";

	public KbdThread(netServer server, String name)
	{
		super(name);
		this.server = server;
	}

	public void run()
	{
		BufferedReader rin = new BufferedReader(new InputStreamReader(System.in));
		while (true) 
		{
			try 
			{
				System.err.print(">");
				String cmd = rin.readLine();

				// End of input ends this thread without stopping the server.
				if (cmd == null)
				{
					break;
				}

				// Blank lines are skipped, so charAt(0) below always has a character to read.
				if (cmd .length() == 0) 
				{
					continue;
				}

				switch (cmd.charAt(0)) 
				{
				case 'q':
				case 'x':
				case 'Q':
				case 'X':
					// With open connections, the operator is shown their count and must answer
					// with text starting with Y in either case; any other reply leaves the server
					// running and returns to the prompt.
					if (server.connections.size() > 0)
					{
						System.err.println(i18nManager.getString(resourceBundle, "MSG_Are_sure_to_quit",
							new Object[] { new Integer(server.connections.size()).toString() }));

						String response = rin.readLine();

						if (response .toUpperCase().startsWith("Y"))
						{
							server.stopServer();
							return;
						}
					}
					else
					{
						server.stopServer();
						return;
					}
					break;
				case 'c':
				case 'C':
					System.err.println(i18nManager.getString(resourceBundle, "MSG_Current_Active_Connections"));

					Enumeration en = server.connections.elements(); 
					while (en.hasMoreElements()) 
					{
						netConnectionHandler conn = (netConnectionHandler)en.nextElement();
						if (conn.getConnectionThread().isAlive()) 
						{
							System.out.println(conn.toString());
						}// end-if thread is alive
					}//end while through connections
					break;
				case 'd':
				case 'D':
					// Splitting on colons and spaces means "d 2" and "d:2" both set level 2,
					// because the first token is only the command word.
					StringTokenizer tokens = new StringTokenizer(cmd, ": ",false);
					String command = tokens.nextToken();
					if (tokens.hasMoreTokens())
					{
						try
						{
							int level = Integer.parseInt(tokens.nextToken());

							// Numbers outside 0 to 3 and text that is not a number both print the
							// same invalid-level message.
							if (level >= 0 && level <=3)
							{
								server.setObservationLevel(level);	
								System.err.println(i18nManager.getString(resourceBundle,
									"MSG_Display_Level",
									new Object[] {(new Integer(level)).toString()}));
							}
							else
							{
								System.err.println(i18nManager.getString(resourceBundle,
									"ERROR_Invalid_Display_level"));
							}
						} 
						catch (NumberFormatException nfe) 
						{
							System.err.println(i18nManager.getString(resourceBundle,
								"ERROR_Invalid_Display_level"));
						}
					}
					else
					{
						System.out.println(i18nManager.getString(resourceBundle,
							"Usage_Display_Level"));
					}
					break;
				case 'v':
				case 'V':
					printVersion();
					break;
				case 'h':
				case 'H':
				case '?':
					printInstructions();
					break;
				case 'l':
				case 'L':
					System.err.println(i18nManager.getString(resourceBundle, "MSG_CurrentLocks"));
					// A NullPointerException while fetching or printing the lock state is
					// swallowed, so only the heading appears.
					try
					{
						System.out.println(LockManager.getCurrent().toString());
					}
					catch (NullPointerException npe)
					{
						//eat this exception...
					}
				  break;
				default:
					System.err.println(i18nManager.getString(resourceBundle, "ERROR_Unreconized_Dispaly_level"));
					break;
				}//end-switch 
			} //end-try
			catch (IOException e) 
			{
				// An I/O error is printed, and the loop goes on with a new prompt.
				System.out.println("Exception" + e);
			} //end-catch
		}
	}

	public static void printInstructions() 
	{
		System.err.println();
		System.err.println(i18nManager.getString(resourceBundle, "Instructions_MSG_1"));
		System.err.println("  ------  -------");
		System.err.println(i18nManager.getString(resourceBundle, "Instructions_MSG_2"));
		System.err.println(i18nManager.getString(resourceBundle, "Instructions_MSG_3"));
		System.err.println(i18nManager.getString(resourceBundle, "Instructions_MSG_4"));
		System.err.println(i18nManager.getString(resourceBundle, "Instructions_MSG_5"));
		System.err.println(i18nManager.getString(resourceBundle, "Instructions_MSG_6"));
	}

	public void printVersion()
	{
		System.err.println();
		System.err.println(i18nManager.getString(resourceBundle, "MSG_Version",
			new Object[] { "5.3 ECF build 307" + 
				server.getVersionString() }));
	}
}
