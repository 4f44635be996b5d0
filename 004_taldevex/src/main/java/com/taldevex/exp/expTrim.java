/*
 * Implements the TRIM function. It takes a trim-character string and a source string and strips
 * repeats of one pad character from the start, the end or both ends, according to m_Mode. setMode
 * changes the mode, and it defaults to both ends.
 */
package com.taldevex.exp;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dt.dtInterface;
import com.taldevex.dt.dtString;
import com.taldevex.parse.parseConstants;

public class expTrim extends expSQLFunction implements expISQLFunction
{
	/**
	 * PARSE_TYPE_BOTH trims both ends, PARSE_TYPE_LEADING leading only, PARSE_TYPE_TRAILING
	 * trailing only; unknown modes trim both.
	 */
	private int m_Mode ;

	public expTrim()
	{
		super() ;
		m_Mode = parseConstants.PARSE_TYPE_BOTH ;
	}

	public dtInterface generateResult(collxnVector dataTypeVector) throws dbexcpException
	{
		dtInterface dt = (dtInterface) dataTypeVector.elementAt(0) ;
		String trimStrValue = dt.convertToString() ;
		dt = (dtInterface) dataTypeVector.elementAt(1) ;
		String srcString = dt.convertToString() ;

		// A null source yields a null string result without looking at the mode.
		if(srcString == null)
			return new dtString(null) ;

		String resultString = "";

		// A null or empty trim string falls back to a space; only the first character of a longer
		// string is used, so "xy" trims only 'x'.
		if(trimStrValue == null || trimStrValue.length() == 0)
			trimStrValue = " ";
		char pad = trimStrValue.charAt(0) ;
		switch(m_Mode)
		{
			case parseConstants.PARSE_TYPE_LEADING :
			{
				resultString = trimLeading(srcString,pad) ;
				break ;
			}
			case parseConstants.PARSE_TYPE_TRAILING :
			{
				resultString = trimTrialing(srcString,pad) ;
				break ;
			}
			case parseConstants.PARSE_TYPE_BOTH :
			default:
			{
				resultString = trimLeading(srcString,pad) ;
				resultString = trimTrialing(resultString,pad) ;
				break ;
			}
		}

		return new dtString(resultString) ;

	}

	public String trimLeading(String thisString ,char pad)
	{
		// i stops at the first non-pad character, so pad 'x' on "xxab" leaves i at 2 and returns
		// "ab"; an all-pad string returns "".
		int i = 0;
		while(i < thisString.length())
		{
			char p = thisString.charAt(i);
			if( p != pad)
				break ;
			i++ ;
		}
		return thisString.substring(i) ;
	}

	public String trimTrialing(String thisString, char pad)
	{
		// i ends on the last non-pad index or at -1, so substring(0, i+1) keeps "ab" from "abxx"
		// and returns "" when every character is the pad.
		int i = thisString.length() - 1 ;
		while(i >= 0)
		{
			char p = thisString.charAt(i);
			if( p != pad)
				break ;
			i-- ;
		}
		return thisString.substring(0,i+1) ;
	}

	public void setMode(int i)
	{
		m_Mode = i ;
	}

	public int getFunctionID()
	{
		return parseConstants.PARSE_TYPE_TRIM ;
	}
}
