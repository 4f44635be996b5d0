package com.taldevex.parse;

import com.taldevex.datatype.DataValue2;

/**
 * This is the parser's token
 *
 */
public class parseToken {
	  /**
	   * Constructs a new token with a null value.
	   */
	  public parseToken() {}

	  /**
	   * Constructs a new token with the given string value.
	   *
	   * @param stringValue the string value
	   */
	  public parseToken(String stringValue) {
			this.stringValue = stringValue;
	  }

	  // Boolean operation
	  /**
	   * return <b>true</b> if the obj has the same lexeme value as
	   * this
	   *
	   * @param obj the object to compare to
	   * @return <b>true</b> if the specified object is equal to
	   * this
	   */
	  public boolean equals(Object obj) {
			// Equality and hashCode depend only on the string value; type and flags are ignored.
			// This throws on a null string value or on an object that is not a parseToken.
			return getStringValue().equals(((parseToken)obj)
										   .getStringValue());

	  }

	  public DataValue2 getData() {
			return data;
	  }

	  /**
	   * Returns the literal flag
	   *
	   * @return the literal flag
	   */
	  public boolean getLiteralFlag() {
			return isLiteral;
	  }

	  /**
	   * returns the position of this token in the sql
	   *
	   * @return the position of this token in the sql
	   */
	  public int getPosition() {
			return position;
	  }

	  /**
	   * Returns the string value
	   *
	   * @return the string value
	   */
	  public String getStringValue() {
			return stringValue;
	  }

	  /**
	   * Returns the type
	   *
	   * @return the type
	   */
	  public int getType() {
			return type;
	  }

	  /**
	   * returns the hash code for the string
	   *
	   * @return the hash code for the string
	   */
	  public int hashCode() {
			// Must remain consistent with equals, which also compares only the string value.
			return getStringValue().hashCode();
	  }

	  /**
	   * Sets the data for this token
	   *
	   * @param data the data
	   */
	  public void setData(DataValue2 data) {
			this.data = data;
	  }

	  /**
	   * Sets the literal to be <b>true</b> or <b>false</b>
	   *
	   * @param flag the boolean flag
	   */
	  public void setLiteralFlag(
		  boolean flag) {
			this.isLiteral = flag;
	  }

	  /**
	   * sets the string value
	   *
	   * @param stringValue the string value
	   */
	  public void setStringValue(String stringValue) {
			this.stringValue = stringValue;
	  }

	  /**
	   * sets the type
	   *
	   * @param type the type
	   */
	  public void setType(int type) {
			this.type = type;
	  }

	  /**
	   * toString
	   *
	   * @return String
	   */
	  public String toString() {
			return stringValue + " type=" + type + " literal=" + isLiteral +
				   " term=" + terminator + " position=" + position;
	  }

	  /**
	   * return boolean
	   *
	   * @return the identifier flag
	   */
	  public boolean getIdentifierFlag() {
			return identifierFlag;
	  }

	  /**
	   * Returns this tokens terminator boolean value
	   *
	   * @return this tokens terminator boolean value
	   */
	  boolean getTerminator() {
			return terminator;
	  }

	  /**
	   * Sets identifier to be <b>true</b> or <b>false</b>
	   *
	   * @param flag the boolean flag
	   */
	  void setIdentifierFlag(boolean flag) {
			this.identifierFlag = flag;
	  }

	  /**
	   * Sets the position of this token in the sql
	   *
	   * @param newPosition the position
	   */
	  void setPosition(int newPosition) {
			this.position = newPosition;
	  }

	  /**
	   * Sets the terminator
	   *
	   * @param terminator the boolean terminator value
	   */
	  void setTerminator(boolean terminator) {
			this.terminator = terminator;
	  }

	  /**
	   * this token's data value
	   */
	  private DataValue2 data = null;
	  /**
	   * Set for plain and delimited identifiers and also for keywords read as identifiers.
	   */
	  private boolean identifierFlag = false;

	  /**
	   * true if token should be treated as a literal, false if names should be
	   * resolved
	   */
	  private boolean isLiteral = false;
	  /**
	   * Character offset where the token begins, after leading comments; error messages report
	   * this value.
	   */
	  private int position = 0;

	  /**
	   * String representation of this token
	   */
	  private String stringValue = null;

	  /**
	   * true if token is a terminator symbol
	   */
	  private boolean terminator = false;
	  /**
	   * Token code from the keyword and operator tables, or a fixed literal code; 0 until it is
	   * set.
	   */
	  private int type = 0;
}
