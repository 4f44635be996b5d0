package com.taldevex.dbga;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

/**
 * Abstracts database properties in PointBase.ini file and persistated
 * in the database file. 
 * <p>
 * This class also inherits from dbgaIniprops and delegate its basics 
 * to the aggregated Hashtable.
 * 
 * @product PointBase
 */
public class dbgaDatabaseIniProps extends dbgaIniProps {

	/**
	 * Collection of database properties as defined in the database file or
	 * PointBase.ini file.
	 */
	private Hashtable properties;
	
	/**
	 * flag to know if user enabled it or not regardless of the default value in
	 * PointBase.ini
	 */
	private boolean auditSetByUser = false;
	

	/**
	 * Use this properties collection to load existing database properties as read
	 * in from the database file.
	 */
	dbgaDatabaseIniProps(Hashtable newCollection) {
		// The given table is kept, not copied, so later changes by the caller show through here
		// and the reverse.
		properties = newCollection;
	}


	public boolean getBooleanValue(String key) {
		return getBooleanValue(properties, key);
	}

	public int getIntValue(String key) {
		return getIntValue(properties, key);
	}
	
	/**
	 * Throws ClassCastException if the stored value is not a String.
	 */
	public String getStrValue(String key) {
		return getStrVal(properties, key);
	}

	/**
	 * Keys are those stored, which are lowercased when added through put.
	 */
	public Enumeration keys() {
		return properties.keys();
	}

	public void put(String key, Object value) {
		// Keys are lowercased with the ENGLISH locale so lookups, which lowercase the same way,
		// ignore case.
		put(properties, key.toLowerCase(Locale.ENGLISH), value);
	}
	
	public boolean getAuditSetByUser(){
	    return auditSetByUser;
	    }
	        
	public void setAuditSetByUser(boolean aValue){
	    auditSetByUser = aValue;
	    }


    /**
     * Returns the live table; changes to it alter these properties directly.
     */
    public Hashtable getHashTable() {
		return properties;
	}

}
