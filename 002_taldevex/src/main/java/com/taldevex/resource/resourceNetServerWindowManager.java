/*
 * Provides the English labels, menu text, accessible names and descriptions, and status messages
 * for the server's window as a ListResourceBundle, resolved by key through getContents. Many
 * visible items come as a triple of keys: a base key for the shown text, plus the same key with
 * _Accessible_Name and with _Accessible_Description. Adding another such item therefore means
 * adding all three rows. Display levels appear as four parallel sets, one
 * CHECKBOX_MENU_ITEM_Display triple and one MSG_DiplayLevelSet_To_ message for each level from 0
 * through 3.
 */
package com.taldevex.resource;

import java.util.ListResourceBundle;

/**
 * This source file will hold the resource strings or messages for server related errors which
 *  can be displayed natively in the local language
 */
public class resourceNetServerWindowManager extends ListResourceBundle
{
    /**
     * Returns the class-level table itself, and ListResourceBundle builds its key map from it.
     * Each row must therefore be a pair whose first element is a String key. Keys match
     * case-sensitively, so ObserverEvent_Logon and ObserverEvent_logoff must be looked up exactly
     * as spelled.
     */
    public Object [][] getContents() { return this.contents;}

    /**
     * Placeholder counts must match the arguments supplied. Title_Accessible_Name takes a product
     * name and a version as {0} and {1}. MSG_Status_Detail takes four values: the cache size in
     * pages, that size in KB, and the read and write efficiency percentages. MSG_OS, MSG_VERSION,
     * MSG_JAVA_VENDOR and MSG_JAVA_VERSION each begin with ', ', so consecutive fragments read as
     * a comma-separated list. MSG_VERSION and MSG_JAVA_VERSION share the text ', Version: ' but
     * remain separate keys. Messages ending in a newline, such as MSG_Paused and MSG_Cleared,
     * carry their own line break.
     */
    static final Object [][]        contents       = 
    {
	{"Title_Accessible_Name",        "Product Name: {0} and Product Version: {1} "},
	{"Title_Accessible_Description",        "Title displaying the product name and version"},
	{"Status_Start_Ready",           "Ready..."},             //Informational MSG
	{"Status_Start_Ready_Accessible_Name",           "Status Canvas"},             //Informational MSG
	{"Status_Start_Ready_Accessible_Description",        "Showing the status of Server"},
	{"List_Accessible_Name",        "User's List"},
	{"List_Accessible_Description",        "List of all the users connected to the database"},
	{"Detail_TextArea_Accessible_Name",        "Activity Details"},
	{"Detail_TextArea_Accessible_Description",        "Text Area displaying all the activity details"},
	{"MSG_Current_Users",           "Current Users"},                //Informational MSG
	{"MSG_Current_Users_Accessible_Name",           "Current Users Label"},                //Informational MSG
	{"MSG_Current_Users_Accessible_Description",           "Label for the list displaying Current Users conected to the database"},                //Informational MSG
	{"MSG_Activity",                "Activity"},               //Informational MSG
	{"MSG_Activity_Accessible_Name",                "Activity"},               //Informational MSG
	{"MSG_Activity_Accessible_Description",                "Label for Text Area displaying the Activity"},               //Informational MSG
	{"MSG_Auto_Cleared",            "*** Auto Cleared.\n"},  //Informational MSG 
	
	{"MSG_Status_Detail",           "Cache Size: {0} Pages, ( {1} KB) Efficiency: Read: {2}%, Write: {3}%, "},            //Informational MSG 
	{"MSG_Status_notDetail",        "System Running, "},                                                          //Informational MSG        
	{"MSG_Status_Unflushed_Log_Buffers",        "Unflushed Log Buffers: "},                               //Informational MSG  
	{"MSG_OS",                      ", O/S: "},                                                                       //Informational MSG  
	{"MSG_VERSION",                 ", Version: "},                                                                //Informational MSG  
	{"MSG_JAVA_VENDOR",             ", Java Vendor: "},                                                   //Informational MSG  
	{"MSG_JAVA_VERSION",            ", Version: "},                                                       //Informational MSG  
	 
	{"ObserverEvent_Logon",         "Logon: "},                                                                    //Informational MSG  
	{"ObserverEvent_logoff",        "Logoff: "},                                                                 //Informational MSG  

	{"Menu_Bar_Accessible_Name",        "Server Menu Bar"},
	{"Menu_Bar_Accessible_Description",        "Server Menu Bar nneded for Menus"},
	{"MENU_Server",                 "Server"},                                                                     //Menu Item  
	{"MENU_Server_Accessible_Name",                 "Server"},                                                                     //Menu Item  
	{"MENU_Server_Accessible_Description",                 "Menu that allows Server options"},                                                                     //Menu Item  
	{"MENU_Display",                "Display"},                                                                    //Menu Item  
	{"MENU_Display_Accessible_Name",                "Display"},                                                                    //Menu Item  
	{"MENU_Display_Accessible_Description",                "Menu that allows Server display options"},                                                                    //Menu Item  
	{"MENU_Diagnostics",                "Diagnostics"},                                                            //Menu Item  
	{"MENU_Diagnostics_Accessible_Name",                "Diagnostics"},                                                            //Menu Item  
	{"MENU_Diagnostics_Accessible_Description",                "Menu that allows Server Diagnostics options"},                                                            //Menu Item  
	{"MENU_ITEM_Shutdown",          "Shutdown!"},                                                                  //Menu Item  
	{"MENU_ITEM_Shutdown_Accessible_Name",          "Shutdown!"},                                                                  //Menu Item  
	{"MENU_ITEM_Shutdown_Accessible_Description",          "Menu Item that shutdown the Server window"},                                                                  //Menu Item  
	{"MENU_ITEM_Pause",             "Pause!"},                                                                     //Menu Item  
	{"MENU_ITEM_Pause_Accessible_Name",             "Pause!"},                                                                     //Menu Item  
	{"MENU_ITEM_Pause_Accessible_Description",             "Menu Item that Pauses the Server"},                                                                     //Menu Item  
	{"MENU_ITEM_Continue",          "Continue!"},                                                                  //Menu Item  
	{"MENU_ITEM_Continue_Accessible_Name",          "Continue!"},                                                                  //Menu Item  
	{"MENU_ITEM_Continue_Accessible_Description",          "Menu Item that Continue the server if it was paused"},                                                                  //Menu Item  
	{"MENU_ITEM_Clear",             "Clear!"},                                                                     //Menu Item  	
	{"MENU_ITEM_Clear_Accessible_Name",             "Clear!"},                                                                     //Menu Item  	
	{"MENU_ITEM_Clear_Accessible_Description",             "Menu Item that Clears the output the Server Window"},                                                                     //Menu Item  	

	{"CHECKBOX_MENU_ITEM_Display0", "Display Level 0"},                                                            //Menu Item  	
	{"CHECKBOX_MENU_ITEM_Display0_Accessible_Name", "Display Level 0"},                                                            //Menu Item  	
	{"CHECKBOX_MENU_ITEM_Display0_Accessible_Description", "Display Level 0"},                                                            //Menu Item  	
	{"CHECKBOX_MENU_ITEM_Display1", "Display Level 1"},                                                            //Menu Item  	
	{"CHECKBOX_MENU_ITEM_Display1_Accessible_Name", "Display Level 1"},                                                            //Menu Item  	
	{"CHECKBOX_MENU_ITEM_Display1_Accessible_Description", "Display Level 1"},                                                            //Menu Item  	
	{"CHECKBOX_MENU_ITEM_Display2", "Display Level 2"},                                                            //Menu Item  	
	{"CHECKBOX_MENU_ITEM_Display2_Accessible_Name", "Display Level 2"},                                                            //Menu Item  	
	{"CHECKBOX_MENU_ITEM_Display2_Accessible_Description", "Display Level 2"},                                                            //Menu Item  	
	{"CHECKBOX_MENU_ITEM_Display3", "Display Level 3"},                                                            //Menu Item  	
	{"CHECKBOX_MENU_ITEM_Display3_Accessible_Name", "Display Level 3"},                                                            //Menu Item  	
	{"CHECKBOX_MENU_ITEM_Display3_Accessible_Description", "Display Level 3"},                                                            //Menu Item  	

	{"MENU_ITEM_Run_garbageCollector",     "Run Garbage Collector!"},                                                       //Menu Item  	
	{"MENU_ITEM_Run_garbageCollector_Accessible_Name",     "Run Garbage Collector!"},                                                       //Menu Item  	
	{"MENU_ITEM_Run_garbageCollector_Accessible_Description",     "Run Garbage Collector!"},                                                       //Menu Item  	

	{"MENU_ITEM_LOG_TO_File",      "Write the log window to a file..."},                                                       //Menu Item  	
	{"MENU_ITEM_LOG_TO_File_Accessible_Name",      "Write the log window to a file..."},                                                       //Menu Item  	
	{"MENU_ITEM_LOG_TO_File_Accessible_Description",      "Write the log window to a file..."},                                                       //Menu Item  	

	{"MSG_Still_ConnectedUsers_Quit",     "There are still connected users, shutdown anyway?"},

	{"MSG_DiplayLevelSet_To_0",     "*** Display Level set to 0\n"},                       //Informational MSG         
	{"MSG_DiplayLevelSet_To_1",     "*** Display Level set to 1\n"},                       //Informational MSG                   
	{"MSG_DiplayLevelSet_To_2",     "*** Display Level set to 2\n"},                       //Informational MSG                   
	{"MSG_DiplayLevelSet_To_3",     "*** Display Level set to 3\n"},                       //Informational MSG                   
	{"MSG_Paused",                  "*** Display paused\n"},                 //Informational MSG                                   
	{"MSG_Restarted",               "*** Display restarted\n"},                        //Informational MSG                              
	{"MSG_Cleared",                 "*** Cleared.\n"},                           //Informational MSG              
	{"FileDialog_Title",           "Save Log File"},
	{"FileDialog_Title_Accessible_Name",           "Title Save Log File"},
	{"FileDialog_Title_Accessible_Description",           "Title for save file dialog which saves the log file"},
	{"Button_Yes",           "Yes"},
	{"Button_No",           "No"},
	{"Confirmation_Title",           "Confirmation"},
    };
}
