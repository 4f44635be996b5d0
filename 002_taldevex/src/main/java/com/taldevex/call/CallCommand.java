package com.taldevex.call;

import com.taldevex.buffer.BufferPage;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.command.AbstractCommand;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.datatype.BooleanValue;
import com.taldevex.datatype.ColumnType;
import com.taldevex.datatype.DataValue;
import com.taldevex.datatype.DateTimeValue;
import com.taldevex.datatype.StreamValue;
import com.taldevex.datatype.StringValue;
import com.taldevex.exp.ColumnExpression;
import com.taldevex.exp.CopyExpression;
import com.taldevex.exp.FunctionNode;
import com.taldevex.exp.Operand;
import com.taldevex.session.sessionManager;
import com.taldevex.table.TableRow;

/**
 * A CallCommand executes a CALL statement and provides information
 * about itself and its FunctionNode
 *
 */
public class CallCommand extends AbstractCommand
{
    /**
     * The FunctionNode of the call
     */
    private FunctionNode statement;

    /**
     * Flags private to CallCommand for controlling behaviour
     */
    private int flags = 0;

    /**
     * CallCommand constructor
     */
    public CallCommand()
	throws dbexcpException
    {
	// A placeholder node; the parser replaces it through setStatement.
	statement = new FunctionNode();
    }

    /**
     * execute executes the call statement
     */
    public void execute()
	throws dbexcpException
    {
	statement.evaluate();
    }

    /**
     * A CallCommand is not cachable
     */
    public boolean isCachable()
    {
	// CALL commands are never cached, so each one is run again on use.
	return false;
    }


    /**
     * setFlags sets the command level flags
     */
    public void setFlags(int v ) 
    {
       flags = v;
    }
       

    /**
     * getFlags gets the command level flags
     */
    public int getFlags() 
    {
	return flags;
    }

    /**
     * getCommandId of this command
     */
    public int getCommandId()
    {
	return 6;
    }

    /**
     * getStatement returns the FunctionNode associated with this
     * CallCommand
     */
    public FunctionNode getStatement()
    {
	return statement;
    }

    /**
     * getArgs is used to get all of the arguments for the function
     * 
     * @return object array containing all of the args for a function
     */
    public Object[] getArgs()
    {
	Object[] args =
	{ statement };

	return args;
    }

    /**
     * ResetState 
     */
    public void resetState()
    {
    }

    /**
     * prepareResults copies the values of the row into the column
     * arguments of the function
     */
    public void prepareResults(TableRow tableRow,
	boolean useUseDat)
	throws dbexcpException
    {
	// Turns each column argument into a copy expression holding this row's value, keeping its
	// argument position.
	Operand columnNode;
	CopyExpression columnCopy;
	DataValue dataValue = null;
	collxnIEnumerator fields = statement.getArguments();
	int fieldId = 0;

	while (fields.hasMoreElements())
	{
	    columnNode = (Operand) fields.nextElement();

	    if (columnNode instanceof ColumnExpression)
	    {
		columnCopy =
		    new CopyExpression((ColumnExpression) columnNode);

		// Picks a value holder from the column type code; unknown codes fall back to StringValue.
		switch (columnCopy.getColumnType())
		{

		    case 1 :
		    case 12 :
			dataValue = new StringValue();
			break;

		    case 2 :
		    case 3 :
		    case 4 :
		    case 5 :
		    case 6 :
		    case 7 :
		    case 8 :
		    case 9 :
			dataValue = new ColumnType();
			break;

		    case 16 :
			dataValue = new BooleanValue();
			break;

		    case 30 :
		    case 40 :
			dataValue = new StreamValue();
			break;

		    case 91 :
		    case 92 :
		    case 93 :
			dataValue = new DateTimeValue();
			break;

		    default :
			dataValue = new StringValue();
			break;
		}

		int columnId = columnCopy.getColumnId();

		// When useUseDat is false, the stored original value is preferred, and the current value
		// is used only if none is stored.
		if (useUseDat)
		{
		    dataValue.setBuffer(tableRow.getValueAt(columnId));
		}
		else
		{
		    BufferPage bufferPage =
			tableRow.getOriginalValue(columnId);

		    if (bufferPage == null)
			dataValue.setBuffer(tableRow.getValueAt(columnId));
		    else
			dataValue.setBuffer(bufferPage);
		}
		// Type, precision and size are taken from the argument node, not from the row.
		dataValue.setSqlType(columnNode.getValue().getSqlType());

		dataValue.setPrecision(columnNode.getValue().getPrecision());

		dataValue.setSize(columnNode.getValue().getSize());

		columnCopy.setValue(dataValue);

		statement.setArgument(fieldId, columnCopy);

	    }

	    // Incremented for every argument, including non-column ones, so fieldId stays equal to the
	    // argument position.
	    fieldId++;
	}
    }

    /**
     * Internal routine for singleton access to sessionManager
     */
    private sessionManager getSessionManagerInstance()
    {
	return sessionManager.getSessionManager();
    }

    /**
     * setstatement for callCommand 
     */
     public void setStatement(FunctionNode n) {
	statement = n;
     }
}
