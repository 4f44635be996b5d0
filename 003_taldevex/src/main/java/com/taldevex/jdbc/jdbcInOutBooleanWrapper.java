package com.taldevex.jdbc;

/**
 * Holds a boolean plus a SQL NULL flag, for use as an in/out parameter.
 */
public class jdbcInOutBooleanWrapper {
	private boolean value;
	private boolean nullFlag = false;

	// Constructor with a string
	public jdbcInOutBooleanWrapper(String s) {
		if (s == null) {
			nullFlag = true;
			this.value = false;
		} else {
			// The first character is what counts, so "0" and "01" mean false and "1x" means true;
			// any other text is true only if it is "true", ignoring case.
			if (s.startsWith("0"))
				s = "false";
			else{
			 if (s.startsWith("1"))
			        s="true";
              }
				this.value = (Boolean.valueOf(s)).booleanValue();
		}
	}

	public boolean isNull() {
		return nullFlag;
	}

	public boolean get() {
		return value;
	}

	/**
	 * This overload clears the null flag.
	 */
	public void set(boolean x) {
		this.nullFlag = false;
		this.value = (new Boolean(x)).booleanValue();
	}

	public void set(Boolean x) {
		// A null sets the flag; a non-null value clears it.
		if (x == null) {
			this.nullFlag = true;
			this.value = false;
		} else {
			this.nullFlag = false;
			this.value = x.booleanValue();
		}
	}

	public String toString() {
		if (this.isNull())
			return null; // its a sql null
		else
			return new Boolean(this.value).toString();
	}
}
