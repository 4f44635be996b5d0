/*
 * Gathers column statistics table by table. For each table it runs one query computing count
 * distinct, min and max of every listed column, then writes the results into the ColumnDefinition
 * and saves them to the catalog descriptor. It uses either the given session's connection or a new
 * internal session, connection and transaction. In the internal mode it wakes the thread waiting
 * on PlanOptimizer.monitor once, and it ends by calling PlanOptimizer.release.
 */
package com.taldevex.optimizer;

import com.taldevex.api.ApiConnection;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.TableDefinition;
import com.taldevex.jdbc.jdbcConnection;
import com.taldevex.session.Session;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.ColumnDescriptor;
import com.taldevex.syscat.SystemCatalog;
import com.taldevex.transxn.transxnManager;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

public class StatsLoader implements Runnable
{
    private Session session;
    private collxnVector tables;
    /**
     * Element i lists the columns of table i, in the same order the stats query selects them.
     */
    private collxnVector columnsPerTable; // of collxnVector of ColumnDefinition
    /**
     * When false, the loader builds its own internal session and connection, then commits and
     * closes them at the end.
     */
    private boolean useCurrentSession;
    
    public StatsLoader(Session session, collxnVector tables, collxnVector columnsPerTable, boolean useCurrentSession)
    {
        this.session = session;
        this.tables = tables;
        this.columnsPerTable = columnsPerTable;
        this.useCurrentSession = useCurrentSession;
    }

    public void run()
    {
        sessionManager SessionManager = null;
		Session cSession = null;
		jdbcConnection jdbccon = null;
		ResultSet rsKeys = null;
		PreparedStatement preparedstatement = null;
		boolean started = false;
        try
		{         		
            if (useCurrentSession) 
			{
				jdbccon = session.getConnection();
			}
            else
			{
				SessionManager = sessionManager.getSessionManager();
				cSession = SessionManager.addInternalSession(this.session);
				// From here on the loader works only through cSession.
				this.session = null;
				ApiConnection apicon = new ApiConnection(cSession);
				jdbccon = new jdbcConnection(apicon);
				cSession.setConnection(jdbccon);
				// A transaction is started before any statement is prepared; the commit in finally
				// ends it.
				transxnManager.getTxnManager().startTransaction(3, 1, 1);
			}
            // for each table do:
            int tcount = tables.size();
            for (int i = 0; i < tcount; i++)
            {
                TableDefinition table = (TableDefinition) tables.elementAt(i);
                // for each column do:
                collxnVector columns = (collxnVector) columnsPerTable.elementAt(i);
                int ccount = columns.size();
                int tableNumber = table.getTableNumber();
                int cccount = ccount * 3;
                // for each column:
                //      count(distinct <column>), min(<column>), max(<column>)
                preparedstatement = 
					jdbccon.prepareStatement(buildStatsQuery(table, columns));
                // The waiting thread is notified once, after the first statement is prepared, and
                // only in internal mode; waiting is cleared first under the monitor.
                if (!useCurrentSession && !started) 
				{
					started = true;
					synchronized (PlanOptimizer.monitor) 
					{
						PlanOptimizer.waiting = false;
						try
						{
							PlanOptimizer.monitor.notify();						
						}
						catch (Exception ig)
						{
						}	
					}
						// wake up the thread waiting on the monitor
				}
                rsKeys = preparedstatement.executeQuery();
                // An aggregate query with no GROUP BY returns one row, so a single next is enough.
                rsKeys.next();
                int cno = 1;
                for (int j = 0; j < ccount; j++) 
				{
					// Each column takes three result positions, so column j=1 reads positions 4, 5
					// and 6.
					int no = 
						rsKeys.getInt(j * 3 + cno); // distinct count
					String format = 
						rsKeys.getString(j * 3 + cno + 1); // minimum value
					String collation = 
						rsKeys.getString(j * 3 + cno + 2); // maximum value
					// A null min or max becomes an empty string, and a longer value keeps its
					// first 32 characters.
					if (format == null) 
					{
						format = "";
					}
					else if (format.length() > 32) 
					{
						format = format.substring(0, 32);
					}
					if (collation == null) 
					{
						collation = "";
					}
					else if (collation.length() > 32) 
					{
						collation = collation.substring(0, 32);
					}
					// update column statistics in def
					ColumnDefinition colidef = 
						(ColumnDefinition) columns.elementAt(j); // parallel with query columns
					colidef.setSequenceNumber(no);
					colidef.setFormat(format);
					colidef.setCollation(collation);
					// update column statistics in syscat
					ColumnDescriptor cd = SystemCatalog.getEntryOrThrow(
						tableNumber, colidef.getColumnName().getIdentifier().getStringValue());
					cd.setOrdinal(no); // distinct count
					cd.setComment(format); // minimum value
					cd.setCheckText(collation); // maximum value

					// Each descriptor is saved as soon as its column is processed, so tables
					// handled before a failure keep their statistics.
					cd.save();
				}
                // The result set and statement are nulled after closing so finally does not close
                // them again.
                rsKeys.close();
                rsKeys = null;
                preparedstatement.close();
                preparedstatement = null;
            }
        }
        catch (Exception exp)
        {
			// Any exception ends the whole run quietly, and the cleanup in finally still happens.
			return;
        }
        finally
		{
			// If the run failed before the first prepare, the waiter is still notified so it does
			// not stay blocked.
			if (!useCurrentSession && !started) 
			{
				started = true;
				synchronized (PlanOptimizer.monitor) 
				{						
					try
					{
						PlanOptimizer.monitor.notify();						
					}
					catch (Exception ig)
					{
					}				
				}		
			}

			try
			{
				if (rsKeys != null)
				{
					rsKeys.close();
				}
				if (preparedstatement != null)
				{
					preparedstatement.close();
				}
			}
			catch (Exception ig)
			{
			}

			// In internal mode with a connection, the loader commits and closes it; when the
			// internal session exists but no connection was built, the session is deleted instead.
			if (!useCurrentSession && jdbccon != null) 
			{
				try
				{
					jdbccon.commit();
					jdbccon.close(); // make sure to close
				}
				catch (Exception ig)
				{
				}
			}
			else if (cSession != null) 
			{
				try
				{
					SessionManager.deleteSession();							
				}
				catch (Exception ig)
				{
				}
			}
			// Release runs in both modes on every path out of run.
			PlanOptimizer.release();
        }
    }

    /**
     * For columns a and b of table S.T this builds SELECT count(distinct "a"), min("a"),
     * max("a"),count(distinct "b"), min("b"), max("b") FROM "S"."T".
     */
    private String buildStatsQuery(TableDefinition table, collxnVector columns)
		throws dbexcpException
    {
        StringBuffer qbuffer = new StringBuffer(100);
        qbuffer.append("SELECT ");
        int cno = columns.size();
        for (int i = 0; i < cno; i++)
        {
            ColumnDefinition columnDefinition = (ColumnDefinition) columns.elementAt(i);
			String columnName = columnDefinition.getColumnName().getIdentifier().getStringValue();
            qbuffer.append("count(distinct \"");
			qbuffer.append(columnName);
			qbuffer.append("\"), min(\"");
			qbuffer.append(columnName);
			qbuffer.append("\"), max(\"");
			qbuffer.append(columnName);
			qbuffer.append("\")");
            // The comma goes only between column groups, never after the last one.
            if (i < (cno - 1))
            {
                qbuffer.append(",");
            }
        }
        qbuffer.append(" FROM \"");
        qbuffer.append(table.getName().getSchemaName().getStringValue());
        qbuffer.append("\".\"");
        qbuffer.append(table.getName().getTableName().getStringValue());
		qbuffer.append("\"");

        return(qbuffer.toString());
    }
}
