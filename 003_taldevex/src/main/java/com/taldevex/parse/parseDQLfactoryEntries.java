/*
 * On class initialization, registers SelectInfo under key 173 and SnapshotDefinition under key 250
 * with parseSQLType. Each is skipped if excludeList reports its own exclusion name as excluded.
 */
package com.taldevex.parse;

import com.taldevex.exclude.excludeList;
import com.taldevex.select.SelectInfo;
import com.taldevex.snapshot.SnapshotDefinition;

class parseDQLfactoryEntries
{
    static 
    {
        if (!excludeList.getExcludeList().isClassExcluded("selectCompilerFactory")) 
        {
            parseSQLType.register(173, new SelectInfo());
        }
        
        if (!excludeList.getExcludeList().isClassExcluded("snapshotCompilerFactory")) 
        {
            parseSQLType.register(250, new SnapshotDefinition());
        }
    }
}
