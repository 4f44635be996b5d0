package com.taldevex.exp;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.ref.RowHandle;
import com.taldevex.tcheck.TypeChecker;

public class CursorFetchNode extends AbstractExpression
{
	private RowHandle source;
	private int columnIndex;

	//---------------------------------------------------------------------------
	// CursorFetchNode.
	//
	// Construct a fetch node.
	//---------------------------------------------------------------------------
	public CursorFetchNode(RowHandle source, int columnIndex)
	{
		this.source = source;
		this.columnIndex = columnIndex;
	}
	 

	/**
	 * Reads the column at columnIndex from whatever row the handle currently gives access to.
	 */
	public void fetch() 
		throws dbexcpException 
	{
		// read the column value from the source row
        setValue(source.getAccess().readColumn(getColumnIndex()));
	}

	//---------------------------------------------------------------------------
	// isRepeatable.
	//
    // Some nodes always return the same value (literals are obvious examples)
    // Returning true notifies the owner that a node should only be fetched once per statement.
    //---------------------------------------------------------------------------
    public boolean isRepeatable()
    {
        return false;
    }
    
    // ---------------------------------------------------------------
	// createState - factory method for state objects.
	// ---------------------------------------------------------------
	public TypeChecker createState() 
	{
		// No preparation state is needed for a plain column fetch.
		return new NoOpPrepare();
	}

	public int getColumnIndex() {
		return columnIndex;
	}
}
