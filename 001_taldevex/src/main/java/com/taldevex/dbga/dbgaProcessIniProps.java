package com.taldevex.dbga;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * Entity class for multiple process properties
 * which are part of the ini file
 *
 *
 */
public class dbgaProcessIniProps extends dbgaIniProps {

    // Hashtable containing process properties
    private Hashtable props;


    /**
     * Creates an instance of this class with the hashtable containing
     * process specific ini properties.
     *
     * @param props    Hashtable instance containing process properties.
     *
     */
    dbgaProcessIniProps(Hashtable props) {
        // The table is kept by reference, not copied, so puts through this object and changes made
        // by the caller to the same table are seen by both.
        this.props = props;
    }


    /**
     * Gets boolean value for the specified key
     *
     * @param key    key for the property
     *
     * @return boolean true or false
     *
     */
    public boolean getBooleanValue(String key) {
        return getBooleanValue(this.props, key);
    }


    /**
     * Gets int value for the specified key
     *
     * @param key    key for the property
     *
     * @return int value
     *
     */
    public int getIntValue(String key) {
        return getIntValue(this.props, key);
    }


    /**
     * Gets String value for the specified key
     *
     * @param key    key for the property
     *
     * @return String value
     *
     */
    public String getStrValue(String key) {
        return getStrVal(this.props, key);
    }


    /**
     * Puts a properties in the hashtable
     *
     * @param key    key for the property
     * @param value  value for the property
     *
     */
    public void put(String key, Object value) {
        // Writes into the shared table, so the change is visible to every holder of the table
        // returned by getHashTable.
        put(this.props, key, value);
    }


    /**
     * Returns keys for the hashtable
     *
     * @return key for the property
     *
     */
    public Enumeration keys() {
        return this.props.keys();
    }


    /**
     * Returns the Hashtable of properties
     *
     * @return Hashtable
     *
     */
    public Hashtable getHashTable() {
        // Returns the live table; callers that modify it change this object's properties too.
        return this.props;
    }

} //class
