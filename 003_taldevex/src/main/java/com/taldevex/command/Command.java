/*
 * Declares what every command exposes: item expressions, parameter binding and preparation,
 * execution, row fetching by position or by range, a per-row callback, and status queries. Callers
 * in this code run execute and then finish on each command.
 */
package com.taldevex.command;

import com.taldevex.api.DataValue;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.exp.Expression;
import com.taldevex.ref.RowHandle;

public interface Command
{
	//
	// Adds a child expression to the command's items.
	//
	void addItem(Expression item);

	void bindParameters(DataValue [] items) throws dbexcpException;

	void prepare() throws dbexcpException;

	/**
	 * fetchRows takes a single starting position, while fetchRange takes first and last bounds.
	 */
	collxnIEnumerator fetchRows(int position) throws dbexcpException;

	void execute() throws dbexcpException;

	void processRow(RowHandle row, int pos) throws dbexcpException;

	collxnIEnumerator fetchRange(int first, int last) throws dbexcpException;

	int getCommandId();

	collxnVector getItems();

	int getItemCount();

	void setItems(collxnVector items);

	int getUpdateCount() throws dbexcpException;

	boolean isDeferred() throws dbexcpException;

	int getNestingLevel() throws dbexcpException;

	/**
	 * Callers such as the trigger code invoke finish right after execute, once for each statement.
	 */
	void finish() throws dbexcpException;

}
