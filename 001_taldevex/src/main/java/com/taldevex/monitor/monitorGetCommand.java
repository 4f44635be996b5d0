/*
 * Produces a single result row of performance counters for a monitoring query. execute resets a
 * fetch counter and then runs the inherited select. The first fetch after that takes a fresh
 * monitorStat snapshot, combines it through monitorStat.diff with the stat stored on the current
 * session, and turns 24 values into literal expressions. Every later fetch returns null until
 * execute is called again, so each execution yields one row. setColumnDefaults sets each numeric
 * column's SQL type, precision, scale and not-null flag, and addColumnDescriptor blanks schema and
 * table names before registering a column descriptor.
 */
package com.taldevex.monitor;

import com.taldevex.api.apiResultMetaData;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expLiteral;
import com.taldevex.select.selectCommand;
import com.taldevex.session.sessionManager;

/**
 * The monitorStat Command.
 *
 */

public class monitorGetCommand extends selectCommand 
							   
{
	/**
	 * Counts fetch calls since the last execute; any value above zero makes fetch report that no
	 * rows remain.
	 */
	private int fetchCount;

	public void execute()  throws dbexcpException
	{
		// Reset before the inherited execute runs, so a re-executed command produces its row
		// again.
		fetchCount = 0;

		super.execute();
	}

	/**
	 * startRow and numRows are not consulted: the first call after execute returns one 24-value
	 * row and later calls return null.
	 */
	public collxnIEnumerator fetch(int startRow, int numRows)  throws dbexcpException 
	{
		if(fetchCount>0) return null;

		//create a monitor object
		monitorStat cur = new monitorStat();
		// The snapshot is filled with current counters before the diff; the session's stored stat
		// is only read here, never replaced.
		cur.setStat();

		//create the difference between the current and last monitor object
		monitorStat delta = monitorStat.diff(cur, sessionManager.getCurrentSession().getMonitorStat());
	
		dtInterface data = null;
		collxnVector elements = new collxnVector();

		// Column i is built in case i, so the case order fixes the column order: 0 is a constant
		// zero, 1 through 22 come from the delta, and 23 is an empty string.
		for(int i = 0; i<24; i++)
		{
			//add all the columns
			switch (i)
			{
				case 0:
					data = new dtNumber(0);
					setColumnDefaults(data, 9);
					break;

				case 1:
					data = new dtNumber(delta.getSnapshotTime());
					setColumnDefaults(data, 9);
					break;

				case 2:
					data = new dtNumber(delta.getCacheLogicalReads());
					setColumnDefaults(data, 9);
					break;

				case 3:
					data = new dtNumber(delta.getCachePhysicalReads());
					setColumnDefaults(data, 9);
					break;

				case 4:
					data = new dtNumber(delta.getCachePhysicalWrites());
					setColumnDefaults(data, 9);
					break;

				case 5:
					data = new dtNumber(delta.getCacheMaxBuffers());
					setColumnDefaults(data, 9);
					break;

				case 6:
					data = new dtNumber(delta.getSqlcachingReuse());
					setColumnDefaults(data, 4);
					break;
	
				case 7:
					data = new dtNumber(delta.getSqlcachingCompiltions());
					setColumnDefaults(data, 4);
					break;

				case 8:
					data = new dtNumber(delta.getSqlcachingMaxCount());
					setColumnDefaults(data, 4);
					break;

				case 9:
					data = new dtNumber(delta.getLocksEscalation());
					setColumnDefaults(data, 9);
					break;

				case 10:
					data = new dtNumber(delta.getLocksCumulative());
					setColumnDefaults(data, 9);
					break;

				case 11:
					data = new dtNumber(delta.getLocksWait());
					setColumnDefaults(data, 9);
					break;

				case 12:
					data = new dtNumber(delta.getLocksDeadlock());
					setColumnDefaults(data, 9);
					break;

				case 13:
					data = new dtNumber(delta.getLocksWaitTime());
					setColumnDefaults(data, 9);
					break;

				case 14:
					data = new dtNumber(delta.getLocksTimeout());
					setColumnDefaults(data, 9);
					break;

				case 15:
					// Reported as one less than the delta's current lock count; for example, a
					// count of 3 appears as 2.
					data = new dtNumber(delta.getLocksCurrent() - 1L);
					setColumnDefaults(data, 4);
					break;

				case 16:
					data = new dtNumber(delta.getSortMaxMemory());
					setColumnDefaults(data, 4);
					break;

				case 17:
					data = new dtNumber(delta.getSortMinMemory());
					setColumnDefaults(data, 4);
					break;

				case 18:
					data = new dtNumber(delta.getSortCount());
					setColumnDefaults(data, 4);
					break;

				case 19:
					data = new dtNumber(delta.getSortExternal());
					setColumnDefaults(data, 4);
					break;

				case 20:
					data = new dtNumber(delta.getHashMaxMemory());
					setColumnDefaults(data, 4);
					break;

				case 21:
					data = new dtNumber(delta.getHashMinMemory());
					setColumnDefaults(data, 4);
					break;

				case 22:
					data = new dtNumber(delta.getHashCount());
					setColumnDefaults(data, 4);
					break;

				// This is the only string column. Its SQL type 1, zero precision and scale, and
				// not-null flag are set inline because setColumnDefaults handles only numeric
				// types 9 and 4.
				case 23:
					data = new dtString("");
					data.setSQLType(1);
					data.setPrecision(0);
					data.setScale(0);
					data.setNull(false);
					break;
		
			}//switch
			// Each value is wrapped as a literal expression, the element type the returned
			// enumerator yields.
			elements.addElement(new expLiteral(data));
		}//for

		collxnIEnumerator result = elements.elements();

		// Incremented only after the row is built, so an exception during the snapshot or diff
		// leaves the counter at zero and a later fetch tries again.
		fetchCount++;

		return result;
	}

	/**
	 * Adds a result column descriptor with empty schema and table names.
	 */
	void addColumnDescriptor(apiResultMetaData resultData)
	{
		try
		{
			// A failure while blanking the names is swallowed, so the descriptor is still appended
			// below.
			resultData.setSchemaName("");
			resultData.setTableName("");
		}
		catch(dbexcpException e)
		{}

		m_SelectItemDescriptor.addElement(resultData);
	}

	/**
	 * Type 9 gets precision 19 and type 4 gets precision 10. Any other value leaves type and
	 * precision untouched, but scale 0 and not-null are still applied.
	 */
	private void setColumnDefaults(dtInterface dt, int sqlType) throws dbexcpException
	{
		switch (sqlType)
		{
		case 9:
			dt.setSQLType(sqlType);
			dt.setPrecision(19);
			break;

		case 4:
			dt.setSQLType(sqlType);
			dt.setPrecision(10);
			break;

		}
		dt.setScale(0);
		dt.setNull(false);
		return;
	}

}
