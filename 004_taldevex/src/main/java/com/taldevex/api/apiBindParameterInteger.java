package com.taldevex.api;

/**
 * The <code>apiBindParameterInteger</code> class is the bind parameter Java type
 * mapped from a SQL INTEGER type. This class encapsulates a java Integer.
 *
 * @see apiBindParameter
 */
public class apiBindParameterInteger extends apiBindParameter {


    /**
     * <code>apiBindParameterInteger</code> constructor comment.
     * @param pos int
     * @param t int
     * @param intData java.lang.Integer
     */
    public apiBindParameterInteger(int pos, int t, Integer intData) {
	
	    super(pos,t,intData);
    }

    /**
     * Gets the integer type bind parameter data.
     * @return int The integer value of this bind parameter.
     */
    public int getIntData() {
	    // Throws if the data is null.
	    return ((Integer) getData()).intValue();
    }

    /**
     * Gets the type of bind parameter associated with this object.
     * @return int 4, the integer parameter type
     */
    public int getBindParameterType() {
	    return 4;
    }

    /**
     * Returns a string representation of this object
     * The format of the string is as follows:
     * <pre>
     *   position: data
     * <pre>
     * @return text The string that represents this object
     */
    public String toString()
    {
	    // Yields e.g. "3: 42" for position 3 holding 42.
	    return (new StringBuffer()).append(Integer.toString(getPosition())).append(": ").append(getIntData()).toString();
    }

    public void releaseResources() {
    }

}
