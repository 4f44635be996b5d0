package com.taldevex.tools;

import com.taldevex.dbga.dbgaMain;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.Properties;

/**
  * This class implements the database pre-upgrade.
  *
  */
public class toolsPreUpgrade 
{
    /**
     * These settings are static, so preUpgrade on any instance overwrites them for every instance
     * and for main.
     */
    private static String dbName;
    private static String userId = "pbpublic";
    private static String password = "pbpublic";

    // Default to loading the driver from the upgrade jar
    private boolean loadDriverFromJar = true;

    // ClassLoader for driver jar
    private ClassLoader driverLoader;

    // Default constructor, uses default boolean of true for upgrade driver jar loading
    public toolsPreUpgrade()
    {
    }

    public toolsPreUpgrade(boolean loadDriver)
    {
	loadDriverFromJar = loadDriver;
    }

    /**
      * Main entry point
      *
      * @param args argument list.
      */
    public static void main(String[] args)
    {
	try {
	    parseArguments(args);

	    // Load the driver from the normal classpath
	    toolsPreUpgrade upgrade = new toolsPreUpgrade(false);
	    upgrade.preUpgrade(dbName, userId, password);
	    System.out.println("Database " + dbName + " Connected");
	    System.out.println("Database " + dbName + " is ready for upgrading to release 5.1");
	    System.out.println("Pre-Upgrade is finished successfully");
	} catch (Exception exc) {

	    // Failures are printed, not rethrown, and none of the success lines above are printed in
	    // that case.
	    System.out.println(exc);

	}
    }


    /**
      * Upgrade database
      *
      * @param dbAlias database name
      * @param userId username
      * @param pwd password
      */    
    public void preUpgrade(String dbAlias, String userId, String pwd) throws Exception
    {
	// Going through this still sets the shared static field. A null user or password keeps the
	// earlier or default value.
	this.dbName = dbAlias;
	if (userId != null) this.userId= userId;
	if (pwd != null) this.password = pwd;

	// The connection is opened only to prove the database can be reached, then closed. Any failure
	// propagates as an exception.
	Connection conn = openConnection();
	if (conn != null) {
	    conn.close();
	}
    }

    /**
      * Establish jdbc connection
      *
      * @return jdbc connection
      */
    private Connection openConnection() throws Exception
    {
        // Adds the JDBC URL prefix when the alias lacks it, so "mydb" becomes
        // "jdbc:pointbase:mydb". The check ignores case and matches anywhere in the string.
        if (toolsPreUpgrade.dbName.toLowerCase().indexOf("jdbc:pointbase") == -1) {
            toolsPreUpgrade.dbName = "jdbc:pointbase:" + toolsPreUpgrade.dbName;
        }

        Connection conn = null;

        if (loadDriverFromJar)
        {
	        // Load pbupgrade driver and connect to the database
	        final String DRIVERNAME = "com.taldevex.jdbc.jdbcDriver";
        	Driver d;
        	driverLoader = createDriverLoader();
        	// The driver is created from the jar's own loader and called directly, so the
        	// connection goes through that class and not whichever driver DriverManager would
        	// choose.
        	d = (Driver)driverLoader.loadClass(DRIVERNAME).newInstance();
        	Properties parms = new Properties();
        	parms.setProperty("user", toolsPreUpgrade.userId);
        	parms.setProperty("password", toolsPreUpgrade.password);
        	conn = d.connect(toolsPreUpgrade.dbName, parms);
        }
        else
        {
	        Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
    	    conn = DriverManager.getConnection(toolsPreUpgrade.dbName,
        										toolsPreUpgrade.userId,
        										toolsPreUpgrade.password);
        }
        return conn;
    }

    /**
     * Creates a URLClassLoader with the location of the upgrade jar file.
     */
    private ClassLoader createDriverLoader() throws RuntimeException, MalformedURLException
    {
	    String jarPath = null;
    	String searchPath = "java.class.path";

    	String pbembedded_searchPath = dbgaMain.getProcessIniProps().getStrValue("pbembedded.searchPath");

    	if (pbembedded_searchPath != null)
    	{
    		// A value naming the upgrade jar is used as the jar path, any other
    		//  value names the system property to search instead of the class path.
    		if (pbembedded_searchPath.indexOf("pbupgrade") != -1)
    		{
    			jarPath = pbembedded_searchPath;
    		}
    		else
    		{
    			searchPath = pbembedded_searchPath;
    		}
    	}

    	// The path list is searched only when the ini value did not name the jar directly.
    	if (jarPath == null)
    		jarPath = findUpgradeJarPath(searchPath);

    	//  Verify that jar exists.  
        File driverJarFile = new File(jarPath);
        // A missing file fails here, with the path in the message, rather than later during class
        // loading.
        if (!driverJarFile.exists())
        {
			throw new RuntimeException("Acme upgrade jar file not found - " + 
										jarPath);
        }
        
        URL[] jarURL = new URL[] { driverJarFile.toURL() };
        // A null parent means classes resolve only from the jar and the bootstrap loader. The
        // driver on the application class path therefore cannot be picked instead.
        return new URLClassLoader(jarURL, null);
    }

    // Find the location of the upgrade jar file from the system property entered.
    // Look for the 5.3 upgrade or embedded jar first, then look generically
    private String findUpgradeJarPath(String propertyName)
    {
    	String entryPath = System.getProperty(propertyName);
    	String pathSep = System.getProperty("path.separator");
		// With the property unset there is nothing to search, so the error points to the ini
		// parameter.
		if (entryPath == null)
		{
			throw new RuntimeException("Acme upgrade jar not found in " +
										propertyName +
										", use ini parameter, pbembedded.searchPath, " + 
										"for alternate search path");
		}
		else
		{
			// Builds the text "53", so the first two candidates are "pbupgrade53" and
			// "pbembedded53".
			String pbupgradeVersion = (((new Integer(5)).toString()) + ((new Integer(3)).toString()));
			// Order matters. Versioned names come before generic ones, and the first candidate
			// found anywhere in the path list wins.
			String checkList[] = { 	"pbupgrade" + pbupgradeVersion,
										"pbembedded" + pbupgradeVersion,
										"pbupgrade",
										"pbembedded" };
			// Becomes 0 when an embedded jar matched, which tells the code below to rewrite that
			// name to the upgrade name.
			int checksInd = 1;
			int jarInd = -1;
			for (int i = 0; i < checkList.length; i++)
			{
				jarInd = entryPath.indexOf(checkList[i]);
				if (jarInd != -1)
				{
					// an embedded jar was found, its name is mapped to the upgrade jar
					if ((i == 1) || (i == 3))
					{
						checksInd = 0;
					}
					break;
				}
			}
			
			if (jarInd == -1)
			{
				throw new RuntimeException("Acme upgrade jar not found in " + 
										propertyName + "(" + entryPath + ")" +
										", use ini parameter, pbembedded.searchPath, " +
										"for alternate search path");
			}
			// Cuts out the whole path-list entry holding the match. For example,
			// "a.jar:/lib/pbupgrade.jar:b.jar" with ":" yields "/lib/pbupgrade.jar".
			int spacerInd = entryPath.lastIndexOf(pathSep, jarInd);
			int startInd;
			if (spacerInd == -1)
			{
				startInd = 0;
			}
			else
			{
				startInd = spacerInd + 1;
			}
			int endInd = entryPath.indexOf(pathSep, jarInd);
			if (endInd == -1)
			{
				endInd = entryPath.length();
			}
			String foundEntry = entryPath.substring(startInd, endInd);
			String upgradeJarPath = foundEntry;
			if (checksInd == 0)
			{
				// Replaces the first "pbembedded" (10 characters) with "pbupgrade", so
				// "/lib/pbembedded.jar" becomes "/lib/pbupgrade.jar".
				upgradeJarPath = foundEntry.substring(0, foundEntry.indexOf("pbembedded")) +
								"pbupgrade" + foundEntry.substring(foundEntry.indexOf("pbembedded") + 10, foundEntry.length());
			}
			return(upgradeJarPath);
		}
    }   

    /**
      * Parse given arguments
      *
      * @param args argument list
      */
    private static void parseArguments(String[] args) throws Exception
    {
        // Options start after the database name at args[0].
        int index = 1;

        if (args.length < 1) {
            System.out.println("Syntax: toolsPreUpgrade dbname [-userid userid]" +
							" [-password password]");
            System.exit(1);
        }

        toolsPreUpgrade.dbName = args[0];

        while (index < args.length) {

            // Only the flag is lowercased for comparison. Values are taken from args unchanged.
            String arg = args[index].toLowerCase();

            if (arg.startsWith("-")) {
                if (arg.equals("-userid")) {
                    // The flag consumes the next argument. A flag given last with no value throws
                    // an index exception, which main prints.
                    toolsPreUpgrade.userId = args[++index];
                } else if (arg.equals("-password")) {
                    toolsPreUpgrade.password = args[++index];
                } else {
                    System.out.println(
                        "Syntax: toolsPreUpgrade dbname"
                            + " [-userid userid]"
                            + " [-password password]");
                    System.exit(1);
                }
                index++;
            } else {
                System.out.println(
                    "Syntax: toolsPreUpgrade dbname"
                        + " [-userid userid]"
                        + " [-password password]");
                System.exit(1);
            }
        }
    }
}
