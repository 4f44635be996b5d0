/*
 * Declares the operations every compiled statement object offers: execution, binding values to
 * markers, describing and fetching each numbered result set, and releasing resources.
 * compileContext.addMarker registers each new marker through addMarker, and
 * compileMain.compile(Vector) passes bind one parameter per supplied value, indexed from zero in
 * marker order.
 */
package com.taldevex.command;

import com.taldevex.api.apiBindParameter;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.expInterface;
import com.taldevex.ref.refTable;

public interface commandInterface {

	// Returns rows affected
	public int getRowsAffected() throws dbexcpException;

	// Executes command
	public void execute() throws dbexcpException;

	// Returns the command id
	public int getCommandId();

	// Binds values
	public void bind(apiBindParameter[] objParms)
		throws dbexcpException;

	// Describe the result set
	public collxnIEnumerator describe(int iResultSetNumber)
		throws dbexcpException;

	/**
	 * Non-transactional commands return null here, so a caller may get no enumerator at all.
	 */
	public collxnIEnumerator fetch(int maxRow, int resultSetNumber)
		throws dbexcpException;

	public int getResultSetCount() throws dbexcpException;

	public boolean getResultSetExist() throws dbexcpException;

	public void addMarker(expInterface expMarker);

	public int getMarkerListSize();

	public void releaseResources() throws dbexcpException;
	
	//For referential Integrity action object
	public void executeRI(refTable tbRef, int iRIAction) throws dbexcpException;
}
