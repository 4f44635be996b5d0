package com.taldevex.def;

import com.taldevex.exp.ExecContext;
import com.taldevex.parse.parseToken;

/**
 * <P>The ColumnSpec class
 *
 */

public class ColumnSpec {

    private parseToken nameToken; 
    private int type;
    private int position;
    private OperatorContext datatype;
    private int mode;
    /**
     * Null means no default value was given. reset puts it back to null.
     */
    private ExecContext defaultValue;
    private boolean nullable;

    /**
     * There is no constructor, so a new instance has a null token and datatype and zero ints.
     * reset gives a fresh token and context, -1 in the int fields, no default value and not
     * nullable.
     */
    public void reset() { nameToken = new parseToken(); type = -1;
    position = -1; datatype = new OperatorContext(); 
    mode = -1; defaultValue = null; nullable = false; }
    /**
     * getDefaultValue 
     *
     * @return ExecContext
     */

    public ExecContext getDefaultValue() {
    
        return defaultValue;
    
    }

    /**
     * getPosition 
     *
     * @return int
     */

    public int getPosition() {
    
        return position;
    
    }

    /**
     * getMode 
     *
     * @return int
     */

    public int getMode() {
    
        return mode;
    
    }

    /**
     * getNameToken 
     *
     * @return parseToken
     */

    public parseToken getNameToken() {
    
        return nameToken;
    
    }

    /**
     * getType 
     *
     * @return int
     */

    public int getType() {
    
        return type;
    
    }

    /**
     * getDatatype 
     *
     * @return OperatorContext
     */

    public OperatorContext getDatatype() {
    
        return datatype;
    
    }

    /**
     * isNullable 
     *
     * @return boolean
     */

    public boolean isNullable() {
    
        return nullable;
    
    }

    /**
     * setDefaultValue 
     *
     * @param defaultValue the defaultValue
     */

    public void setDefaultValue(ExecContext defaultValue) {
    
        this.defaultValue = defaultValue;
    
    }

    /**
     * setPosition 
     *
     * @param position the position
     */

    public void setPosition(int position) {
    
        this.position = position;
    
    }

    /**
     * setMode 
     *
     * @param mode the mode
     */

    public void setMode(int mode) {
    
        this.mode = mode;
    
    }

    /**
     * setNameToken 
     *
     * @param nameToken the nameToken
     */

    public void setNameToken(parseToken nameToken) {
    
        this.nameToken = nameToken;
    
    }

    /**
     * setType 
     *
     * @param type the type
     */

    public void setType(int type) {
    
        this.type = type;
    
    }

    /**
     * setDatatype 
     *
     * @param datatype the datatype
     */

    public void setDatatype(OperatorContext datatype) {
    
        this.datatype = datatype;
    
    }

    /**
     * setNullable 
     *
     * @param nullable the nullable
     */

    public void setNullable(boolean nullable) {
    
        this.nullable = nullable;
    
    }

    /**
     * Dereferences nameToken and datatype. Both must be set first, through reset or the setters,
     * or this throws.
     */
    public String toString() {
        return "Name: " + nameToken.getStringValue() + " Type: " + 
        type + " Pos: " + position + " Mode: " + mode + " Datatype: " + datatype.toString();
    }

}
