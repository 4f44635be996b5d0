/*
 * Carries one lexical token: its text, numeric type, start position, an optional typed data value,
 * and flags for identifier, literal and terminator. The tokenizer fills it through setters. The
 * package-private setters keep position, terminator and identifier flag settable only inside this
 * package.
 */
package com.taldevex.parse;

import com.taldevex.datatype.DataValue;

public class parseToken {

	private DataValue data = null;
	private boolean identifierFlag = false;
	private boolean literalFlag = false;
	private int position = 0;
	private String stringValue = null;
	private boolean terminator = false;
	private int type = 0;

	public parseToken() {
	}

	public parseToken(String tokStr) {
		stringValue = tokStr;
	}

	/**
	 * Equality and hashCode use only the string value, so type, position and flags are ignored.
	 * The argument must be a parseToken and both string values must be non-null, or a runtime
	 * exception follows.
	 */
	public boolean equals(Object comparison) {
		parseToken ct = (parseToken) comparison;
		return getStringValue().equals(ct.getStringValue());
	}

	public DataValue getData() {
		return data;
	}

	public boolean getLiteralFlag() {
		return literalFlag;
	}

	public int getPosition() {
		return position;
	}

	public String getStringValue() {
		return stringValue;
	}

	public int getType() {
		return type;
	}

	public int hashCode() {
		return getStringValue().hashCode();
	}

	public void setData(DataValue data) {
		this.data = data;
	}

	public void setLiteralFlag(boolean literalFlag) {
		this.literalFlag = literalFlag;
	}

	public void setStringValue(String stringValue) {
		this.stringValue = stringValue;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String toString() {

		return stringValue + " type=" + type + " literal=" + literalFlag + " term=" + terminator + " position=" + position;
	}

	public boolean getIdentifierFlag() {
		return identifierFlag;
	}

	boolean getTerminator() {
		return terminator;
	}

	void setIdentifierFlag(boolean identifierFlag) {
		this.identifierFlag = identifierFlag;
	}

	void setPosition(int position) {
		this.position = position;
	}

	void setTerminator(boolean terminator) {
		this.terminator = terminator;
	}
}
