/*
 * Holds server-side network error and notice messages as a ListResourceBundle. Most entries are
 * MessageFormat patterns whose {0} and {1} slots take a client id, an object description, a method
 * name or exception detail.
 */
package com.taldevex.resource;

import java.util.ListResourceBundle;

public class resourceNetConnectionHandler extends ListResourceBundle {
    static final Object[][] entries = {
	{ "ZA005",     "\nThe server will now be shutdown, to continue, run the upgrade tool (com.taldevex.tools.toolsUpograder)\n" },
	{ "ERROR_Could_Not_Locate_ClientID",      "Could not locate client id {0} in server map"},
	{ "ERROR_Could_Not_Locate_server_side_shadow_Object",   "Could not locate server-side shadow object. ( {0} )"},
	{ "ERROR_No_Such_Method",     "No method of this name found: {0}" },
	{ "ERROR_While_Executing",     "Exception occured on server while executing:  {0}  ...[ {1} ]" },
	{ "ERROR_While_Executing_No_Cause",     "Exception occured on server while executing: {0} - Unable to determine the cause."  },
    };

    /**
     * Hands ListResourceBundle the shared table, which it indexes on the first lookup.
     */
    public Object[][] getContents() {
        return entries;
    }
}
