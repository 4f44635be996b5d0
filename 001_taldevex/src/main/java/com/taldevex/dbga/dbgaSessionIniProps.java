package com.taldevex.dbga;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * Entity class for multiple session based properties
 * which are part of the ini file
 *
 *
 */
public class dbgaSessionIniProps extends dbgaIniProps {

    // instance variable containing all session based properties
    private Hashtable props;


    /**
     * Creates an instance of this class.
     *
     * @param props    Hashtable containing the session specific
     *                 ini properties.
     *
     */
    dbgaSessionIniProps(Hashtable props) {
        // Holds the caller's table by reference; later changes by either side are shared.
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
     * Gets value for the specified key. Caller must have the
     * knowledge of the type of this property and typecast to the correct
     * class.
     *
     * @param key    key for the property
     *
     * @return Object of the value
     *
     */
    public Object getValue(String key) {
        // Unlike the typed getters, no conversion is done; the caller casts the returned object.
        return getVal(this.props, key);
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
     * Returns size of hashtable
     *
     * @return size of hashtable
     *
     */
    public int size() {
        return this.props.size();
    }


    /**
     * Returns the Hashtable of properties
     *
     * @return Hashtable
     *
     */
    public Hashtable getHashTable() {
        // Returns the live table, not a copy, so changes affect this object.
        return this.props;
    }

} //class
