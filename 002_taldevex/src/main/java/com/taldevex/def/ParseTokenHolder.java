package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 * Object to hold a parseToken value.
 */
public class ParseTokenHolder extends TableReferenceBase {

	// token with the information
	private parseToken token;


	/**
	 * Returns null until setToken has been called.
	 */
	public parseToken getToken() 
	{
		return	token;
	}



	public void setToken(parseToken token) 
	{
		this.token = token;
	}



}
