/*
 * Holds a type code, length and scale, all zero at construction. The parse-named methods act as
 * accessors: parseDefaultValue sets length, and parseCommand does nothing. toString prints e.g.
 * "Type: 0 Len: 0 Scale: 0".
 */
package com.taldevex.def;

public class TypeDescriptor2 extends ColumnDefParser
{

	private int type;

	private int length;

	private int scale;

	public void parseCommand()
	{
		;
	}

	public int parseColumnList()
	{
		return length;
	}

	public int parseIdentitySpec()
	{
		return scale;
	}

	public int parseIdentityValue()
	{
		return type;
	}

	public void parseDefaultValue(int arg)
	{
		length = arg;
	}

	public TypeDescriptor2()
	{
		type = 0;
		length = 0;
		scale = 0;
	}

	public void setScale(int scale)
	{
		this.scale = scale;
	}

	public void setType(int type)
	{
		this.type = type;
	}

	public String toString()
	{
		return
			"Type: " + type +
			" Len: " + length +
			" Scale: " + scale;
	}
}
