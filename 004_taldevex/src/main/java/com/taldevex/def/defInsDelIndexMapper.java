package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.commandDML;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.qexpInterface;
import com.taldevex.qexp.qexpQueryBlock;
import com.taldevex.ref.refTable;

/** This class builds a mapper that holds all the indices of a table that need to be changed
  * because of an insert/delete or update statement.
  *
  */

public class defInsDelIndexMapper extends defDefaultIndexMapper
{
        protected void buildCommandIndexMaps()
        throws dbexcpException
        {
                //get the target table
        	refTable targetTable = ((commandDML)getCommand()).getTable();

                collxnIEnumerator indices;
                defIndex index;

                //add all indices of the target table
                indices =  targetTable.getTableDef().indexes();

                while (indices.hasMoreElements())
                {
                	index = (defIndex) indices.nextElement();
                        addToIndexMap(targetTable,index);
                }

                qexpInterface qexp = ((commandDML)getCommand()).getQueryExp();

                // Referential integrity tables are added only when the query expression is a
                // qexpQueryBlock.
                if (qexp instanceof qexpQueryBlock)
                {
                        //add all update RI indices (if target SPJ Block)
                        collxnIEnumerator updateRIs =
                                ((qexpQueryBlock)qexp).getRIUpdateTables().elements();

                        while (updateRIs.hasMoreElements())
                        {
                                refTable riTarget = (refTable)updateRIs.nextElement();

                                indices =  riTarget.getTableDef().indexes();

                                while (indices.hasMoreElements())
                                {
                                        index = (defIndex) indices.nextElement();
                                        addToIndexMap(riTarget,index);
                                }
                        }

                        //add all verify RI indices (if target SPJ Block)
                        collxnIEnumerator verfyRIs =
                                ((qexpQueryBlock)qexp).getRIVerifyTables().elements();

                        while (verfyRIs.hasMoreElements())
                        {
                                refTable riTarget = (refTable)verfyRIs.nextElement();

                                indices =  riTarget.getTableDef().indexes();

                                while (indices.hasMoreElements())
                                {
                                        index = (defIndex) indices.nextElement();
                                        addToIndexMap(riTarget,index);
                                }
                        }
                }
        }
}
