package com.taldevex.jdbc;

import com.taldevex.dbexcp.dbexcpException;

import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

/**
 * Collects rows of bind parameters; each completed row is a Vector added to paramSet.
 */
public class jdbcParamSet implements Serializable
{

	// member variables (int)
   private int paramCount = 0;

	// class variables (vector)
	private Vector paramSet = null;	
   private Vector paramRow = null;
   
   // class variables (ResultSetMetaData)
	private ResultSetMetaData metaData = null;

	/**
	* constructor
	*/
	public jdbcParamSet() throws dbexcpException, SQLException
	{
	   paramSet = new Vector();
	   paramRow = new Vector();
	   metaData = new jdbcTmpResultSetMetaData();
	}


    /**
	* add a parameter
	*/
	public void addParam(jdbcBindParameter param, int index ) 
	{
		// insertElementAt shifts later elements along; index must be between 0 and the current row
		// size, or Vector throws.
		paramRow.insertElementAt(param,index);   
	}
	
    /**
	* add a parameter row to the set.
	*/
	public void addParamRow() throws dbexcpException
	{ 		
		// An empty row is ignored and the count is not changed.
		if (paramRow.isEmpty()) return;
		paramSet.addElement(paramRow);
		paramCount += 1;
		// A fresh vector is used so the stored row is not changed by later addParam calls.
		paramRow = null;
		paramRow = new Vector();
	}
	
	/**
	* return parameter count.
	*/	
	public int getParamCount()
	{
		return paramCount;	
	}

    /**
	* return parameter set.
	*/	
	public Vector getParamSet()
	{
		return paramSet;	
	}

	/**
	* return the parameter row at the given index.
	*/
	public Vector getParamRow(int index) throws dbexcpException
	{
		// The index must be from 0 to getParamCount()-1.
		return (Vector)paramSet.elementAt(index);
	}

    /**
    * return result set meta data.
    */
    public ResultSetMetaData getMetaData()
    {
        return metaData;
    }

    /**
    * set meta data.
    */
    public void setMetaData(ResultSetMetaData metaData)
    {
		this.metaData = metaData;
    }
    
}
