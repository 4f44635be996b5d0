/*
 * Registers the delete, insert, update and lock-table compiler factories into parseSQLType from a
 * static initializer, so they exist only once the JVM has initialized this class. Each
 * registration is skipped when its key string is on the exclude list, which leaves that number
 * without a factory.
 */
package com.taldevex.parse;

import com.taldevex.exclude.excludeList;

public class parseDMLfactoryEntries
{
	static
	{
		// delete
        if(!excludeList.getExcludeList().isClassExcluded("deleteCompilerFactory"))
        {
		    // The keys 59, 101 and 206 are the same numbers that parseDeleteStatement,
		    // parseInsertStatement and parseUpdateStatement in parseDDL append as their first
		    // code.
		    parseSQLType.registerFactory(59, 
		                   new com.taldevex.delete.DeleteCompilerFactory());
        }                   
                   
    	// insert
        if(!excludeList.getExcludeList().isClassExcluded("insertCompilerFactory"))
        {
	    	parseSQLType.registerFactory(101, 
		    	           new com.taldevex.insert.InsertCompilerFactory());
        }            
                
		// update
        if(!excludeList.getExcludeList().isClassExcluded("updateCompilerFactory"))
        {
		    parseSQLType.registerFactory(206, 
		                   new com.taldevex.update.UpdateCompilerFactory());
        }
                
		// lockTabCmd
        if(!excludeList.getExcludeList().isClassExcluded("lockTabCmdCompilerFactory"))
        {
	    	// This is the only pair-keyed entry here, with 318 as its first number and 187, the
	    	// subtype also used by the table entries in parseDDLfactoryEntries.
	    	parseSQLType.registerSubtypeFactory(318,
	    		           187,
	    				   new com.taldevex.lockTabCmd.LockTableCompilerFactory());
        }           
	}	
}
