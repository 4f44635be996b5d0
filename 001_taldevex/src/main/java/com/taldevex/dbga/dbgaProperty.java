package com.taldevex.dbga;

import java.util.Locale;

/**
 *
 * Entity class for a property.
 *
 */

public class dbgaProperty {
    /**
     * String for the key of the property.
     */
    private String key;

    /**
     * Object for the value of the property.
     */
    private Object value;

    /**
     * Type of the value of the property.
     */
    private int type;

    /**
     * Boolean to indicate whether this property is externalized or not
     */
    private boolean externalized;

    /**
     * original String for the key of the property.
     */
    private String origKey;


    /**
     * Creates an instance of this class with the specified key, value, and
     * type.
     *
     * @param origKey  String key for this property.
     * @param value  Object value for this property.
     * @param type   int type for this property.
     * @param externalized  boolean to indicate whether this property is
     *                      externalized or not
     *
     */
    public dbgaProperty(String origKey, Object value, int type,
                               boolean externalized) {
        this.origKey = origKey;
        // Keys are lower-cased with the English locale so lookups do not depend on the default
        // locale; getOrigKey keeps the spelling as given. A null origKey throws here.
        this.key = origKey.toLowerCase(Locale.ENGLISH);
        this.value = value;
        this.type = type;
        this.externalized = externalized;
    } //public constructor


    /**
     * Gets the original key for the property.
     *
     * @return String
     *
     */
    public String getOrigKey() {
       // Use this when the key must be shown in its original case.
       return this.origKey;
    }


    /**
     * Gets the key for the property.
     *
     * @return String
     *
     */
    public String getKey() {
       return this.key;
    }


    /**
     * Gets the value for the property.
     *
     * @return Object. Caller needs to typecast the value to the type of this
     *         key.
     *
     */
    public Object getVal() {
        // The value is stored as given and never converted; its class must agree with getType.
        return this.value;
    }


    /**
     * Gets the type for the property.
     *
     * @return int.
     *
     */
    public int getType() {
        return this.type;
    }


    /**
     * Gets the externalized status for the property.
     *
     * @return boolean
     *
     */
    public boolean isExternalized() {
        return this.externalized;
    }

} //class
