package com.taldevex.dt;

import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.sort.sortISortable;

import java.io.InputStream;
import java.io.Serializable;

/**
 * All datatypes that are externally visible should implement this interface
 */
public interface dtInterface extends dtConstants, Serializable, sortISortable
{

    /**
     * Method to set the buffer range
     */
    void setBufferRange(bufferRange buffRange) throws dbexcpException;

    /**
     * Get the string representation of the object
     * @return String
     */
    public String toString();

    /**
     * Method to retieve the string value of the buffer range
     * @return String representation of the datatype
     */
    String convertToString() throws dbexcpException;

    /**
     * Return the buffer range object associated w/ the datatype object
     * @return bufferRange
     */
    public bufferRange getBufferRange();

    /**
     * Returns an InputStream over the value.
     * @return InputStream
     */
    InputStream getInputStream() throws dbexcpException;

    /**
     * Get the base type of the datatype being used
     * @return int
     */
    int getBaseType();

    /**
     * Method to check whether the buffer range object corresponding to
     * the datatype is empty
     * @return boolean
     */
    public boolean isNull();

    /**
     * Method to set the value of the buffer range object to a dataype as NULL
     */
    public void setNullBufferRange() throws dbexcpException;

    /**
     * In dtLob, false sends reads through lobAccess and true reads the value's own buffer range.
     */
    boolean isDataFitInPage();

    /**
     * dtLob passes this flag to lobAccess when it builds one for a non-null value.
     */
    void setDataFitInPage(boolean dataFitInPage);

    boolean isNegative();

    /**
     * getValue : Returns the underlying java type
     */
    Object getValue() throws dbexcpException;

    /**
     * getSQLType : Returns the java.sql.Types type
     */
    int getSQLType();

    /**
     * getPrecision : Returns the precision of the SQL type
     */
    int getPrecision();

    /**
     * getScale : Returns the scale for the SQL type
     */
    int getScale();

    /**
     * setNull : Sets the buffer range to null
     */
    void setNull(boolean isWidth) throws dbexcpException;

    /**
     * setSQLType : Sets the current java.sql.Type for this
     */
    void setSQLType(int sqlType);

    /**
     * getDisplaySize : Get the display size for this datatype
     */
    int getDisplaySize();

    /*
    * Sets the precision for this data type
    */
    void setPrecision(int precision);

    /*
    * Sets the Scale for this data type
    */
    void setScale(int scale);

    void setExact(boolean isExact);

    /**
     * equals : Tells if these two dataypes are equal
     */
    boolean equals(Object obj);

    /**
     * compareTo : Compares the value of this datatype with another
     */
    int compareTo(Object obj) throws dbexcpException;

    /**
     * Return a hashcode for this datatype
     */
    int hashCode();

}
