package com.taldevex.jdbc;

import java.util.Properties;

/**
 * Information a driver keeps about its last connect call; a connection hands
 * it out through getDriverInfo.
 */
public interface jdbcInfoDriver
{
	/**
	 * @return the URL of the last connect call
	 */
	String getURL();

	/**
	 * @return the properties of the last connect call
	 */
	Properties getProperties();
}
