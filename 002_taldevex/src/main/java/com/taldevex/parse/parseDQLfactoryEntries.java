/*
 * Registers the select and snapshot compiler factories into parseSQLType during class
 * initialization, and skips each one whose key string is on the exclude list.
 */
package com.taldevex.parse;

import com.taldevex.exclude.excludeList;

public class parseDQLfactoryEntries
{
	static
	{
		// select
        if(!excludeList.getExcludeList().isClassExcluded("selectCompilerFactory")) 
        {       
		    // 173 is also the code that parseSelectStatement in parseDDL writes first.
		    parseSQLType.registerFactory(173, 
			               new com.taldevex.select.SelectCompilerFactory());
		}               
			               
        // snapshot               
		if(!excludeList.getExcludeList().isClassExcluded("snapshotCompilerFactory")) 
        {   		
		    parseSQLType.registerFactory(250, 
			               new com.taldevex.snapshot.SnapshotCommandFactory());      
        }                         
	}	
}
