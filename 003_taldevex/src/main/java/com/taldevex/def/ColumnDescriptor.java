package com.taldevex.def;

import com.taldevex.syscat.SysColumnRecord;

/**
  * Holds the stored attributes of a column of a table.
  */
public class ColumnDescriptor
{
    private int columnId;
    private TableName table;
    private int size;
    private int notNull;
	
    /**
     * Defaults: not "not null", null flag "N", not marked for update.
     */
    private boolean nullFlag = false;
    private String remarks = "N";
    private String dirty;
    private boolean modified = false;
	
    /**
      * Zero args constructor for the class ColumnDescriptor 
      */
    public ColumnDescriptor ()
    {		
    }

    /**
     * Constructor used to copy info from the catalogs
     */
    public ColumnDescriptor(SysColumnRecord sysRec, TableName server)
    {
        // setNotNull is true only when the record's not-null value is exactly 1.
        columnId = sysRec.getColumnId();
        table = server;
        size = sysRec.getSize();
        nullFlag = (sysRec.getNotNull() == 1);
        // The record's null flag goes into the field read by getNullFlag, and its remarks into the
        // field read by getRemarks.
        remarks = sysRec.getNullFlag();
        dirty = sysRec.getRemarks();
    }
	
    /**
      * Getter method for getting the column id
      * @return column id of a particular column of a table 
      */
    public final int getColumnId()
    {	
        return columnId;	
    }
	
    /** Getter method for getting the table which contains
      * this column
      * @return the table which contains this column
      */
    public final TableName getTable()
    {	
        return table;	
    }
	
    /**
      * the size of the column
      */
    public final int getSize()
    {	
        return size;	
    }
	
    /** Getter method for checking if the column is "not null"
      * @return True if the column does not allow nulls, else False.
      */
    public final boolean isNotNull()
    {	
        // Backed by the boolean flag set from the record's not-null value.
        return nullFlag;	
    }
	
    /** Getter method for the null flag string
      * @return the null flag, "N" unless set otherwise
      */
    public final String getNullFlag()
    {	
        // Returns the string null flag, not the boolean.
        return remarks;	
    }
	
    /** Getter method for the remarks of the column
      * @return the remarks
      */
    public final String getRemarks()
    {	
        // Returns the remarks text copied from the record.
        return dirty;	
    }
	
    /** Tells whether the column is marked for an update
      */
    public final boolean isDirty()
    {
        // This flag is changed only through setDirty.
        return modified;
    }

    /** Setter method for setting the column id
      * @param ColumnId the column id of this column of a table
      */
    public void setColumnId (int ColumnId)
    {
        this.columnId = ColumnId;
    }
	
    /** Setter method for setting the size of this column
      * @param size the size of this column of a table
      */
    public void setSize (int size)
    {
        this.size = size;
    }

    /** A setter method to set the table to which this column belongs to
      * @param table the table to which this column belongs to
      */
    public void setTable (TableName table)
    {
        this.table = table;
    }
	
    /** Sets whether the column is "not null".
      * @param flag true if the column does not allow nulls
      */
    public void setNotNull (boolean flag)
    {
        nullFlag = flag;
    }

    /** Sets the null flag string.
      * @param flag the new null flag
      */
    public void setNullFlag (String flag)
    {
        remarks = flag;
    }
	
    /** Sets the remarks of the column.
      * @param columnData the new remarks
      */
    public void setRemarks (String columnData)
    {
        dirty = columnData;
    }	
	
    /** This method marks the current column for an update
      */
    public void setDirty (boolean value)
    {	
        modified = value;	
    }	
	
}
