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
 * The toolsPreUpgrade class issues a preupgrade
 * for the specified PointBase database.
 */
public class toolsPreUpgrade {

  private static String databaseName;
  private static String userId = "PBPUBLIC";
  private static String password = "PBPUBLIC";
  private boolean useDriverManager = true;
  private ClassLoader driverClassLoader;

  /**
   * Constructor
   */
  public toolsPreUpgrade() {
  }

  public toolsPreUpgrade(boolean useDriverManager) {
    this.useDriverManager = useDriverManager;
  }



  /**
   * Run preupgrade 
   * 
   * Syntax: java com.taldevex.tools.toolsPreUpgrade dbname
   *    [-userid name] [-password password]
   */
  public static void main(String argv[]) {

    try {
      parseArguments(argv);
      toolsPreUpgrade u = new toolsPreUpgrade(false);
      u.preUpgrade(databaseName, userId, password);

      System.out.println("Database " + databaseName + " Connected");
      System.out.println("Database " + databaseName +
                         " is ready for upgrading to release 5.1");
      System.out.println("Pre-Upgrade is finished successfully");

    }
    catch (Exception e) {
      System.out.println(e);
    }

  }


  /**
   * Checks the specified
   * pre-upgrade status for the specified PointBase database.
   *
   * @param databasePath the name or path of the PointBase database to preupgrade
   * @param user the user name to perform the operation
   * @param passwd the password for the specified user
   *
   * @exception java.lang.Exception on an unrecoverable exception
   */
  public void preUpgrade(String databasePath,
                         String user,
                         String passwd) throws Exception {

    // These assignments change static fields, so they carry over to later instances and calls; a
    // null user or password keeps the current value, which starts as PBPUBLIC.
    databaseName = databasePath;

    // Set user name
    if (user != null) {
      userId = user;
    }

    // Set password
    if (passwd != null) {
      password = passwd;
    }

    // get connection
    Connection con = openConnection();
    // The connection is only opened and closed; a successful connect is the whole pre-upgrade
    // step, and any failure reaches the caller as an exception.
    if(con != null)
      con.close();

  }

  /**
   * Open connection to the database
   * 
   * @exception java.lang.Exception on an unrecoverable exception
   */
  private Connection openConnection() throws Exception {

    Connection tmpCon = null;
    // Any name not already containing "jdbc:pointbase" (compared case-insensitively) gets the
    // prefix, so "mydb" becomes "jdbc:pointbase:mydb". The static databaseName is rewritten in
    // place, so a later call sees the prefixed form and does not prefix again.
    if (databaseName.toLowerCase().indexOf("jdbc:pointbase") == -1) {
      databaseName = "jdbc:pointbase:" + databaseName;
    }
    // main builds this tool with false, so the command line connects through DriverManager; the
    // no-argument constructor leaves it true and loads the driver from the jar located at run
    // time.
    if (useDriverManager) {
      String className = "com.taldevex.jdbc.jdbcDriver";
      driverClassLoader = createDriverClassLoader(); 
      Class driver = driverClassLoader.loadClass(className);
      Driver d = (Driver)driver.newInstance();
      Properties p = new Properties();
      p.setProperty("user", userId);
      p.setProperty("password", password);      
      tmpCon = d.connect(databaseName, p);

    }
    else {

      Class.forName("com.taldevex.jdbc.jdbcUniversalDriver");
      tmpCon = DriverManager.getConnection(databaseName, userId, password);

    }

    return tmpCon;
  }

  private ClassLoader createDriverClassLoader() throws RuntimeException, MalformedURLException {
	String upgrade_jar_name = null;
	String searchPath = "java.class.path";
	String pb_search_path = dbgaMain.getProcessIniProps().getStrValue("pbembedded.searchPath");
	if (pb_search_path != null) {
		// A configured path that contains "pbupgrade" is taken as the jar itself; any other value
		// is treated as the name of a system property to search instead of java.class.path.
		if (pb_search_path.indexOf("pbupgrade") != -1) {
			upgrade_jar_name = pb_search_path;
		}else {
			searchPath = pb_search_path;
		}
	}
	if (upgrade_jar_name == null) {
		upgrade_jar_name = findUpgradeJar(searchPath);
	}
	File file = new File(upgrade_jar_name);
	if (!file.exists())
		throw new RuntimeException("PointBase upgrade jar file not found - " + upgrade_jar_name);
	URL url[] = new URL[1];
	url[0] = file.toURL();
	// A null parent means classes come only from the located jar and the bootstrap loader, never
	// from the application class path.
	URLClassLoader driverClassLoader = new URLClassLoader(url, null);
	return driverClassLoader;
}

  /**
   * Looks up the upgrade jar in the path held by the given system property.
   * If only an embedded jar is found, its name is mapped to the upgrade jar name.
   */
  private String findUpgradeJar(String searchPath) {

	String upgrade_jar = System.getProperty(searchPath);
	if (upgrade_jar == null) {
		throw new RuntimeException("PointBase upgrade jar not found in " + searchPath + ", use ini parameter, pbembedded.searchPath, for alternate search path");
	}
	String folderDelimiter = System.getProperty("path.separator");
	// The tag is the text "57", so the versioned names "pbupgrade57" and "pbembedded57" are tried
	// before the bare names.
	String versionTag = new String(new Integer(5).toString() + new Integer(7).toString());
	String searchStrings[] = new String[4];
	searchStrings[0] = "pbupgrade" + versionTag;
	searchStrings[1] = "pbembedded" + versionTag;
	searchStrings[2] = "pbupgrade";
	searchStrings[3] = "pbembedded";
	boolean newName = true;
	int ndx = -1;
	
	// The first match wins, in the order versioned upgrade, versioned embedded, bare upgrade, bare
	// embedded; only an embedded match marks the name for rewriting.
	for(int i=0; i<4; i++) {
		ndx = upgrade_jar.indexOf(searchStrings[i]);
		if (ndx == -1) {
			continue;
		}
		if (i == 1 || i == 3) {
			newName = false;
		}
		break;
	}
	if (ndx == -1) {
		throw new RuntimeException("PointBase upgrade jar not found in " + searchPath + "(" + upgrade_jar + ")" 
		  + ", use ini parameter, pbembedded.searchPath, for alternate search path");
	}
	// Searching back and forward from the match for the path separator isolates one class path
	// entry. For "a.jar:/lib/pbembedded57.jar:b.jar" with ":" this yields "/lib/pbembedded57.jar".
	int begin_ndx = upgrade_jar.lastIndexOf(folderDelimiter, ndx);
	if (begin_ndx == -1) {
		begin_ndx = 0;
	}else
		begin_ndx++;
	int end_ndx = upgrade_jar.indexOf(folderDelimiter, ndx);
	if (end_ndx == -1) {
		end_ndx = upgrade_jar.length();
	}
	upgrade_jar = upgrade_jar.substring(begin_ndx, end_ndx);
	if (!newName) {
		// The 10 skips the length of "pbembedded", so "/lib/pbembedded57.jar" becomes
		// "/lib/pbupgrade57.jar".
		upgrade_jar = upgrade_jar.substring(0, upgrade_jar.indexOf("pbembedded")) + "pbupgrade" +
			upgrade_jar.substring(upgrade_jar.indexOf("pbembedded")+10, upgrade_jar.length());
	}
	return upgrade_jar;
  }

  
  /**
   * Parse the given command-line argument list.
   */
  private static void parseArguments(String argv[]) throws Exception {
    if (argv.length < 1) {
        System.out.println("Syntax: toolsPreUpgrade dbname [-userid userid] [-password password]");
        System.exit(1);
    }

    // First argument is database path
    databaseName = argv[0];

    // Parse rest of arguments
    for (int i = 1; i < argv.length;) {
        // Flags are matched case-insensitively, but their values are used as given.
        String arg = (argv[i]).toLowerCase();

        if (arg.startsWith("-")) {
            if (arg.equals("-userid")) {
                // A flag given as the last argument makes argv[++i] throw
                // ArrayIndexOutOfBoundsException, which main catches and prints.
                userId = argv[++i];
            }
            else if (arg.equals("-password")) {
                password = argv[++i];
            }
            else {
                System.out.println("Syntax: toolsPreUpgrade dbname [-userid userid] [-password password]");
                System.exit(1);
            }
            i++;
        }
        else {
            System.out.println("Syntax: toolsPreUpgrade dbname [-userid userid] [-password password]");
            System.exit(1);
        }
    }
  }

}



// end of class
