/*
 * Wraps one database's property table and answers typed lookups by passing that table and the key
 * to helpers inherited from dbgaIniProps. databaseTraceLog reads its debug and home settings
 * through getBooleanValue, getIntValue and getStrValue.
 */
package com.taldevex.dbga;

import java.util.Enumeration;
import java.util.Hashtable;

public class dbgaDatabaseIniProps extends dbgaIniProps {

    private Hashtable properties;      // the table of properties and values

    //***************************************************************
    // Constructor
    //***************************************************************
    dbgaDatabaseIniProps(Hashtable myProperties) {
        // The table is stored by reference, so changes made through put or getProperties are
        // visible to everyone holding it.
        properties = myProperties;
    }

    //***************************************************************
    // Get the boolean value.
    //***************************************************************
    public boolean getBooleanValue(String myKey) {
        return (getBooleanValue(properties, myKey));
    }

    //***************************************************************
    // Get the integer value.
    //***************************************************************
    public int getIntValue(String myKey) {
        return (getIntValue(properties, myKey));
    }


    //***************************************************************
    // Get the String value.
    //***************************************************************
    public String getStrValue(String myKey) {
        return (getStrVal(properties, myKey));
    }


    //***************************************************************
    // Get the enumeration of the keys.
    //***************************************************************
    public Enumeration keys() {
        // Hashtable enumerations have no defined key order.
        return (properties.keys());
    }


    //***************************************************************
    // Put the key, value in the list
    //***************************************************************
    public void put(String myKey, Object myValue) {
        // Keys are lower-cased before storing, while the getters pass their key on as given.
        put(properties, myKey.toLowerCase(), myValue);
    }


    //***************************************************************
    // Get the properties table
    //***************************************************************
    Hashtable getProperties() {
        // Package-private, so it exposes the live table only to classes in this package.
        return (properties);
    }


}
