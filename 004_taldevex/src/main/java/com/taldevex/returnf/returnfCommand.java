/*
 * Runs a RETURN statement as a result set with one column and at most one row. The parser stores
 * the expression through setExpression. During compilation buildItemDescriptorList builds the
 * column metadata, which returnfItemDescriptor copies into m_ReturnItemDescriptor for describe and
 * getDescribeInfoForIndex to read. execute evaluates the expression and sets m_RowReturned, and
 * getReturnRow hands the value out once per execution. So setExpression must come before the other
 * calls, and execute must come before getReturnRow.
 */
package com.taldevex.returnf;

import com.taldevex.api.apiResultMetaData;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDMLDQL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defParameter;
import com.taldevex.exp.expBase;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expRoutine;
import com.taldevex.session.sessionManager;
import com.taldevex.util.utilSQL;

public class returnfCommand extends commandDMLDQL {
  /**
   * Column metadata read by describe; it is filled only through setReturnfItemDescriptor, one
   * entry per built descriptor.
   */
  private collxnVector m_ReturnItemDescriptor = null;
  private expInterface m_Expression = null;
  /**
   * True from execute until the next getReturnRow call; this flag is what limits each execution to
   * one row.
   */
  private boolean m_RowReturned = false;

  public returnfCommand()throws dbexcpException {
     m_ReturnItemDescriptor = new collxnVector();
  }

  public void execute() throws dbexcpException {
    m_Expression.evaluate();
    m_RowReturned = true;
  } 

  /**
   * The one row of the result, holding the returned value; no row once it has been fetched.
   */
  public Object[] getReturnRow() {
    if (!m_RowReturned)
      return new Object[0];
    // Clearing the flag before returning makes a second call return an empty array until execute
    // runs again.
    m_RowReturned = false;
    return new Object[] { m_Expression.getData().toString() };
  }

  public int getCommandId() {
    return commandConstants.RETURNF;
  }

  public expInterface getExpression() {
    return m_Expression;
  }

  public Object[] getTypeCheckArray() {
    return new Object[] { m_Expression };
  }

  public void releaseResources(){
  }

  public void setExpression(expInterface expression) {
    m_Expression = expression;
  }

  public int getResultSetCount() {
    return 1;
  }

  public boolean getResultSetExist(){
  	boolean result = false;
  	if(getExpression().getData().toString() != null)	{
  		result = true;
  	}
  	return result;
  }

  public collxnIEnumerator describe(int expsns) throws dbexcpException {
    // With one descriptor, expsns 0 or 1 passes and 2 throws with "2" as the message argument; any
    // passing value returns the whole list.
    if (expsns > m_ReturnItemDescriptor.size() ) {
      Object [] args = new Object[1];
      args[0] = new Integer(expsns).toString();
      throw new dbexcpException(dbexcpException.dbexcpInvalidResultSet, args);
    }
    
    return m_ReturnItemDescriptor.elements();
  }

  public apiResultMetaData getDescribeInfoForIndex(int index) throws dbexcpException {
    return (apiResultMetaData)m_ReturnItemDescriptor.elementAt(index);
  }

  protected collxnVector getReturnfItemDescriptor() {
    return m_ReturnItemDescriptor;
  }

  /**
   * Appends rather than replaces, so running the descriptor build twice leaves duplicate entries.
   */
  void setReturnfItemDescriptor(apiResultMetaData descriptor) {
    m_ReturnItemDescriptor.addElement(descriptor);
  }

  public collxnIEnumerator  buildItemDescriptorList() throws dbexcpException {  	
  	// A fresh vector on each call, so building again does not alter m_ReturnItemDescriptor; the
  	// caller decides where the entries go.
  	collxnVector lv = new collxnVector();
  	// The one column is the returned value, typed as the expression
  	expBase exp = (expBase)this.m_Expression;
  	    apiResultMetaData descriptor = new apiResultMetaData();  	    
        descriptor.setDatabaseName(getSessionManager().getCurrentSession().getDatabaseName());
        descriptor.setSchemaName(getSessionManager().getCurrentSession().getSchemaName());
        descriptor.setTableName("");
        descriptor.setColumnName("RETURN");
        descriptor.setColumnLabel(descriptor.getColumnName());
        descriptor.setColumnPrecision(exp.getData().getPrecision());
        descriptor.setColumnScale(exp.getData().getScale());
        descriptor.setColumnDisplaySize(exp.getDisplaySize());
        // The column is reported as nullable (1) and signed, whatever its type.
        descriptor.setColumnNullable(1);
        descriptor.setColumnPosition(0);
        descriptor.setColumnType(exp.getDataType());
        descriptor.setColumnTypeName(utilSQL.getTypeName(descriptor.getColumnType()));
        descriptor.setColumnSigned(true);        
        lv.addElement(descriptor);
    return lv.elements();
  }  
  private sessionManager getSessionManager() {
    return sessionManager.getSessionManager();
  }    
}
