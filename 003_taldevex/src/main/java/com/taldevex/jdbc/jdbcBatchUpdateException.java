package com.taldevex.jdbc;

import com.taldevex.sql.DatabaseException;

import java.sql.SQLException;

/**
The jdbcBatchUpdateException class is the class for user
exceptions for database batch updates.
*/
public class jdbcBatchUpdateException extends DatabaseException
{
	/*===========================================================
   						PUBLIC METHODS
	 ===========================================================*/
	/**
	Constructor for exceptions due to SQLExceptions.
	*/
   public jdbcBatchUpdateException(SQLException p_excp)
      throws DatabaseException
   {
	   // The superclass gets the SQLException's message, state and code. The same values are also
	   // copied into this class's own fields so the setters below can replace them later.
	   super(p_excp.getMessage(), p_excp.getSQLState(), p_excp.getErrorCode());
	   m_message = p_excp.getMessage();
	   m_SQLState = p_excp.getSQLState();
	   m_errorCode = p_excp.getErrorCode();
	   // Starts as a one-element array holding zero, so getUpdateCounts returns an array rather
	   // than null until a setter passes null.
	   m_updateCounts = new int[1];
   }

	/**
 	Set the contents of the batch update exception.

 	@param p_message binded message
	*/
   public void setDetails( String p_message, String p_SQLState, int p_errorCode, int[] p_updateCounts )
	{
		m_message = p_message;
		m_SQLState = p_SQLState;
		m_errorCode = p_errorCode;
		m_updateCounts = p_updateCounts;
	}

	/**
 	Set the contents of the batch update exception.

 	@param p_message binded message
	*/
   public void setDetailsWithoutCode( String p_message, String p_SQLState, int[] p_updateCounts )
	{
		m_message = p_message;
		m_SQLState = p_SQLState;
		// This variant always resets the error code to 0, whatever the constructor stored.
		m_errorCode = 0;
		m_updateCounts = p_updateCounts;
	}

	/**
 	Set the message and the update counts of the batch update exception.

 	@param p_message binded message
 	@param p_updateCounts the count of updates before failure
	*/
   public void setMessageAndCounts( String p_message, int[] p_updateCounts )
	{
		m_message = p_message;
		m_updateCounts = p_updateCounts;
	}

   //Set the update counts
   public void setUpdateCounts( int[] p_counts )
   {
	   m_updateCounts = p_counts;
   }

   // does nothing
   public void reset()
   {
   }

   public int[] getUpdateCounts()
   {
	   // Returns the stored array itself, not a copy, so a caller's changes are seen by later
	   // callers.
	   return m_updateCounts;
   }

   // The message, state and code are read from this class's fields, which the setters replace
   public String getMessage()
   {
	   return m_message;
   }

   public String getSQLState()
   {
	   return m_SQLState;
   }

   public int getErrorCode()
   {
	   return m_errorCode;
   }

	/*===========================================================
							DATA MEMBERS
	===========================================================*/
	private String			m_message;
	private String			m_SQLState;
	private int				m_errorCode;
	private int[]			m_updateCounts;
}
