/*
 * On class initialization, registers DeleteCommandDef, InsertFactory and UpdateFactory with
 * parseSQLType under the single keys 59, 101 and 206. Each registration is skipped when
 * excludeList reports its exclusion name as excluded, and each is checked independently.
 */
package com.taldevex.parse;

import com.taldevex.delete.DeleteCommandDef;
import com.taldevex.exclude.excludeList;
import com.taldevex.insert.InsertFactory;
import com.taldevex.update.UpdateFactory;

class parseDMLfactoryEntries
{
    static
    {
        if (!excludeList.getExcludeList().isClassExcluded("deleteCompilerFactory")) 
        {
            parseSQLType.register(59, new DeleteCommandDef());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("insertCompilerFactory")) 
        {
            parseSQLType.register(101, new InsertFactory());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("updateCompilerFactory")) 
        {
            parseSQLType.register(206, new UpdateFactory());
        }
    }
}
