/*
 * Holds the English text for the network server's command-line help, console key instructions,
 * start and stop messages and errors as a ListResourceBundle, resolved by key through the table
 * from getContents. Entries containing {0} or {1} take positional arguments. MSG_Server_Main takes
 * the port and then the display level, MSG_Are_sure_to_quit takes the number of connected users,
 * and MSG_Version and StopServer_Fine each take one value.
 */
package com.taldevex.resource;

import java.util.ListResourceBundle;

/**
 * This source file will hold the resource strings or messages for server related errors which
 *  can be displayed natively in the local language
 */
public class resourceNetServer extends ListResourceBundle
{
    /**
     * Hands the static table to the bundle machinery rather than building a new one on each call.
     * ListResourceBundle reads it once to fill its key lookup.
     */
    public Object [][] getContents() { return this.contents;}

    /**
     * The 0-to-3 display level range is written out in ERROR_Diplay_Range,
     * ERROR_Invalid_Display_level and Usage_Display_Level, so changing the range means editing all
     * three texts. The runs of spaces in the Instructions_MSG rows line up the Key and Meaning
     * columns when printed in a fixed-width console.
     */
    static final Object [][]        contents =
    {
	{"Help_MSG_1",          "Options:"},   
	{"Help_MSG_2",          "  /help - display this message."},   
	{"Help_MSG_3",          "  /win\t - show a GUI windows."},   
	{"Help_MSG_4",          "  /file - log the display level data to a file."},   
	{"Help_MSG_5",          "  /d:<display level> - set message display level ( 0 thru 3)."},   
	{"Help_MSG_7",          "  /port:<port number> - listen on the specified port."},   
	{"Help_MSG_8",          "For a non-GUI server, the following commands may be used:"},   
	{"Help_MSG_9",          "  /noconsole - start the server with no prompt. Useful in as background thread"},
	{"Help_MSG_10",          "  /pointbase.ini:<path to pointbase.ini> Loads the ini properties from the file needed for PointBase Server"},

	{"Instructions_MSG_1",  "  Key     Meaning"},      //Informational MSG
	{"Instructions_MSG_2",  "  x or q  stops the server and quits"},      //Informational MSG
	{"Instructions_MSG_3",  "  c       prints the list of current active connections"},      //Informational MSG
	{"Instructions_MSG_4",  "  l       prints the list of current locks in the system"},      //Informational MSG
	{"Instructions_MSG_5",  "  h or ?  prints this message"},      //Informational MSG
	{"Instructions_MSG_6",  "  v       prints the server version"},      //Informational MSG
	
	{"ERROR_Diplay_Range",  "ERROR: invalid display level... range is 0 to 3 inclusive"},        // error message
	
	{"MSG_Server_Main",     "Server started, listening on port {0}, display level: {1} ..."},      //Informational MSG
	{"ERROR_Start_Server",  "start server error: {0}"},                                                      //Error message
	{"ERROR_StopServer",        "stopServer: {0}"},                                                      //Error message

	{"MSG_Are_sure_to_quit",     "Are you sure you want to exit the server, {0} users currently connected? Type \"Yes\" and press enter to quit."},
	{"MSG_Current_Active_Connections", "Current Active Connections..."},
	{"MSG_CurrentLocks",        "Current Locks..."},
	{"MSG_Version",    "PointBase Server Version: {0}"},  

	{"ERROR_Invalid_Display_level",    "ERROR: invalid display level... range is 0 to 3 inclusive"},
	{"MSG_Display_Level",    "display level: {0}"},
	{"Usage_Display_Level",    "Usage: d:<n> where n >= 0 & n <= 3"},
	{"ERROR_Unreconized_Dispaly_level",    "Unrecognized character, press h for help"},
	{"WRN_InvalidLogFileName",    "WARNING: Invalid Log File name. Data will be logged to default log file."},
	{"WRN_CannotLog",    "WARNING: Could not create Log File."},
	{"ERROR_Port",    "ERROR: invalid port... port has to be a number."},
	{"StopServer_Fine",    "{0} Server Stopped."},
    };
}
