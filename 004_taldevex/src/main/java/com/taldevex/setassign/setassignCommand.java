package com.taldevex.setassign;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandInsertUpdate;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtBase;
import com.taldevex.dt.dtBoolean;
import com.taldevex.dt.dtDateTime;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtLob;
import com.taldevex.dt.dtNumber;
import com.taldevex.dt.dtString;
import com.taldevex.exp.expAssign;
import com.taldevex.exp.expColumn;
import com.taldevex.exp.expCorrelation;
import com.taldevex.exp.expInterface;
import com.taldevex.exp.expOperator;
import com.taldevex.table.tableRow;

/*
 * This class implements the 'SET column = value, ...... ' command
 *
 *
 */

public class setassignCommand extends commandInsertUpdate{

  // Constructor
  public setassignCommand ()
    throws dbexcpException {
  }

  // execute the command
  public void execute ()
    throws dbexcpException {

          // evaluate each assignment in the assign list

          collxnIEnumerator assignList = getAssignList().elements();

          // Assignments run in list order, and an exception from one stops the rest, so earlier
          // assignments stay applied.
          while (assignList.hasMoreElements ()) {
            ((expAssign)assignList.nextElement ()).evaluate();
          }
  }

  // return the command id
  public int getCommandId ()
    {
      return commandConstants.SETASSIGN;
    }

  // this method returns the result buffers of the assign list
  // collected in a local vector
  public collxnIEnumerator getArgumentValues ()
    throws dbexcpException {
      // The result has one result buffer per assignment, in assignment-list order. An empty list
      // gives an empty enumeration.
      collxnVector vector = new collxnVector();
      collxnIEnumerator assignList = getAssignList().elements();

      while (assignList.hasMoreElements()) {
        vector.addElement(((expAssign)assignList.nextElement()).getResultBuffer());
      }

      return (vector.elements());
    }

  // there are no resources to release
  public void releaseResources ()
    throws dbexcpException {
  }

  // this method moves the values of the row directly into the buffer
  public void setArgumentValues (tableRow info, boolean convertValues)
    throws dbexcpException {

    // set the argument value for setting the value into columns
    collxnIEnumerator assignList = getAssignList().elements();

    // A source that is a column is rebound to the row; the columns of a source expression read
    // the row's fields in place.
    while (assignList.hasMoreElements()) {
      expAssign assign = (expAssign)assignList.nextElement();

      if (assign.getSourceOperand() instanceof expOperator)
        setArgumentValues((expOperator)assign.getSourceOperand(), info);

      if (assign.getSourceOperand() instanceof expColumn) {
        // The source is replaced by an expCorrelation wrapper, which the later casts to
        // expCorrelation depend on.
        expColumn column = new expCorrelation(
          (expColumn)assign.getSourceOperand());
        assign.setSourceOperand(column);

        dtInterface buffer = null;

        // The buffer class follows the column's SQL type code, grouped as the labels below show.
        switch (((expCorrelation)assign.getSourceOperand()).getSQLDataType()) {

          // character types
          case 1:
          case 12:
            buffer = new dtString();
            break;

          // numeric types
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
          case 7:
          case 8:
          case 50:
            buffer = new dtNumber();
            break;

          // date and time types
          case 91:
          case 92:
          case 93:
            buffer = new dtDateTime();
            break;

          // large object types
          case 30:
          case 40:
            buffer = new dtLob();
            break;

          // boolean type
          case 16:
            buffer = new dtBoolean();
            break;

          // Any type code not listed above gets a string buffer.
          default:
            buffer = new dtString();
            break;
        }

        buffer.setSQLType(column.getSQLDataType());
        int column_Id = ((expCorrelation)
                assign.getSourceOperand()).getColumnId();


        // The flag on the column picks the field's update value or its current value from the row.
        if (column.getUpdateValueFlag() == true) {
                buffer.setBufferRange(
                      info.getFieldUpdateValue(column_Id));
        }
        else {
                buffer.setBufferRange(
                      info.getFieldValue(column_Id));
        }

        // Attaching the buffer makes later evaluation of the source read this row's field.
        assign.getSourceOperand().setData(buffer);
      }
    }
  }

  // each column of the expression gets the row's field as its data, as a column source does
  private void setArgumentValues (expOperator operator, tableRow info)
    throws dbexcpException {
    for (int k = 0; k < operator.getNumberOfOperands(); k++) {
      expInterface operand = operator.getOperand(k);
      if (operand instanceof expOperator)
        setArgumentValues((expOperator)operand, info);
      else if (operand instanceof expColumn) {
        expColumn column = (expColumn)operand;
        dtInterface buffer = dtBase.generateDataForSQLDataType(column.getSQLDataType());
        buffer.setBufferRange(column.getUpdateValueFlag() ?
          info.getFieldUpdateValue(column.getColumnId()) : info.getFieldValue(column.getColumnId()));
        column.setData(buffer);
        column.setDataDirectlySetFlag(true);
      }
    }
  }
}
