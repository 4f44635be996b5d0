package com.taldevex.update;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defDefaultIndexMapper;
import com.taldevex.def.defIndex;
import com.taldevex.exp.expColumn;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refTable;

/**
 * This class defines the InplaceIndex mapper for Update Command 
 */

public class updateIndexMapper extends defDefaultIndexMapper 
{
/** 
 * Adds to the index map every index of the updated table
 * that contains at least one of the updated columns (every index when a
 * BEFORE trigger, which may assign any column, fires), and every index
 * of the tables its referential actions update.
 * 
 * @exception dbexcpException
 */
    
    protected void buildCommandIndexMaps()
    	throws dbexcpException
    {
        updateCommand uc = (updateCommand)getCommand();
        boolean found;
        refTable tab = uc.getTable();
        collxnIEnumerator indexes = tab.getTableDef().indexes();
        while(indexes.hasMoreElements())
        {
            defIndex idx = (defIndex)indexes.nextElement();
            found = !((qexpQueryBlock)uc.getQueryExp()).getBTriggerConstraints().isEmpty();
            collxnIEnumerator elems = uc.getColumnList().elements();
            // Scanning stops at the first updated column found in the index, so each index is
            // added at most once. Example: for an index on (a,b), SET b = 1 adds it and SET c = 1
            // does not.
            while(!found && elems.hasMoreElements())
                found = idx.isIndexColumn( 
                    ((expColumn)elems.nextElement()).getColumnId());
            if(found)
                addToIndexMap(tab, idx);
        }
        // The tables a referential action updates change too: map all their indexes
        collxnIEnumerator riTables = ((qexpQueryBlock)uc.getQueryExp()).getRIUpdateTables().elements();
        while(riTables.hasMoreElements())
        {
            refTable riTab = (refTable)riTables.nextElement();
            indexes = riTab.getTableDef().indexes();
            while(indexes.hasMoreElements())
                addToIndexMap(riTab, (defIndex)indexes.nextElement());
        }
    }
}
