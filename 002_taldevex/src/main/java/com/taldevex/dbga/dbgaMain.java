/*
 * Holds the engine's configuration: a per-thread table of properties built from explicit values,
 * Java system properties and an optional ini file, plus a static array of property definitions,
 * each with a default, a type code and an externalized flag. setThLocal stores the caller's table
 * for the current thread and fills gaps from system properties. mergeIniProps then fills the
 * remaining gaps from the ini file, so explicit values win over system properties, which win over
 * ini values. setProcessProps, setDbProps and setSessionProps slice that table by definition type
 * into typed property objects, adding defaults for keys still unset. The process properties are
 * built once and shared statically, and the license accessors return null or zero until they
 * exist.
 */
package com.taldevex.dbga;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileUtils;
import com.taldevex.util.LicenseChecker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class dbgaMain implements dbgaConstants
{
   /**
    * Each thread sees only its own table; nothing here copies a table between threads, so a table
    * set on one thread is invisible to work running on another.
    */
   private static ThreadLocal threadProps = new ThreadLocal();
   private static Hashtable backupProps;

   /**
    * Built once at class initialization; copyPropsByType, printProperties and addSystemProperties
    * all walk this array in its declared order.
    */
   private static dbgaProperty[] propertyDefs = createPropertyDefs();  
   private static dbgaProperty[] dynPropertyDefs = createDynPropertyDefs();  
   
   /**
    * Static and shared by all threads, unlike the thread-local table; when it is null,
    * mergeIniProps falls back to the name stored in the thread's properties.
    */
   private static String iniFileName;
   private static boolean licRead = false;

   /** Objects created at properties load. */
   private static dbgaProcessIniProps processProps;

   /* Are we booting in the first pass or not; cacheManager sets pass 1 when it creates a
      new database. */
   private static int m_bootPass = 0;

   /**
    * Accessor methods for database boot pass.
    */
   public static final int getBootPass()
   {
       return m_bootPass;
   }
   public static final void setBootPass(int pass)
   {
       m_bootPass = pass;
   }
   public static final void clrBootPass()
   {
       m_bootPass = 0;
   }
	
	
   public static Hashtable getThLocal()
   {
      // Null until setThLocal has run on this thread, and again after removeThLocal.
      return (Hashtable)threadProps.get();
   }


   /**
    * Must run before mergeIniProps and the set*Props methods on the same thread, since they read
    * the table it stores.
    */
   public static void setThLocal(Hashtable newProps)
   {
      if (getThLocal() != null)
      {
      }

      // The caller's table itself is stored, not a copy, so the system properties added below also
      // appear in the caller's table.
      Hashtable props = newProps;
      Hashtable prop = new Hashtable();
      // System properties go into a scratch table first; copyMissingProps then adds only keys
      // newProps lacks, so a key given by the caller wins over the same system property.
      addSystemProperties(prop);
      copyMissingProps(prop, props);
      threadProps.set(props);
   }


   /**
    * Clears the properties table of the current thread.
    */
   public static void removeThLocal()
   {
      threadProps.set(null);
   }


   /** 
    * Sets the PointBase.ini file name; null means the name is taken
    * from the thread's properties.
    */
   public static void setIniFileName(String iniFileName) 
   { 
      dbgaMain.iniFileName = iniFileName; 
   }
   
   
   public static boolean isLicRead()
   {
       return licRead;
   }  
   
   
   /**
     * Marks the license as read.
     */
   public static void setLicRead()
   {
       licRead = true;
   }


   public static int convertTransactionIsolationLevelToInt(String lvl)
   {
      // Matching ignores case and surrounding blanks; for example, " transaction_serializable "
      // yields Connection.TRANSACTION_SERIALIZABLE. A null lvl cannot be handled here.
      String str = lvl.toUpperCase().trim();

      if (str.equals("TRANSACTION_READ_COMMITTED"))
      {
         return Connection.TRANSACTION_READ_COMMITTED;
      }
      else if (str.equals("TRANSACTION_READ_UNCOMMITTED"))
      {
         return Connection.TRANSACTION_READ_UNCOMMITTED;
      }
      else if (str.equals("TRANSACTION_REPEATABLE_READ"))
      {
         return Connection.TRANSACTION_REPEATABLE_READ;
      }
      else if (str.equals("TRANSACTION_SERIALIZABLE"))
      {
         return Connection.TRANSACTION_SERIALIZABLE;
      }
      else if (str.equals("TRANSACTION_NONE"))
      {
         // TRANSACTION_NONE, like any unrecognized name below, yields TRANSACTION_READ_COMMITTED
         // rather than Connection.TRANSACTION_NONE.
         return Connection.TRANSACTION_READ_COMMITTED;
      }
      else
      {
         return Connection.TRANSACTION_READ_COMMITTED;
      }
   }


   public static void mergeIniProps() throws dbexcpException
   {
	   // Expects setThLocal to have run on this thread; otherwise props is null and the lookup
	   // below cannot proceed.
	   Hashtable props = getThLocal();
       String iniFileName = dbgaMain.iniFileName;

       // If dbgaMain.iniFileName is not set, take the ini file name
       // from the thread's properties.
	   if (iniFileName == null)
	   {
           // The key is lowercased to match the lowercase keys that addSystemProperties and
           // readIniFile store.
           iniFileName = (String)props.get("PointBase.ini".toLowerCase());
	   }

       loadIniFile(props, iniFileName);
   }
   

   private static void loadIniFile(Hashtable props, String iniFileName)
         throws dbexcpException
   {
      // Null when no name is given and the default file is absent; readIniFile then adds nothing.
      File iniFile = resolveIniFile(iniFileName);
      Hashtable objIniFile = new Hashtable();
      // Read into a separate table so that copyMissingProps can add only the keys props does not
      // already have.
      readIniFile(objIniFile, iniFile);
      
      // Ini file values only fill in keys that are not already set in props
	   copyMissingProps(objIniFile, props);
					
      // Runs after the merge, so an algorithm set by any source (explicit value, system property
      // or ini file) can switch on its enabled flag.
      enableCryptoFlags(props);

   }   
   
   
   
    /**
      * creates the process ini properties once and returns them
      */
   public static dbgaProcessIniProps setProcessProps()
   {
       // Only the first call builds the object, from the calling thread's table; later calls on
       // any thread return the same instance and ignore their own thread's table.
       if (processProps != null)
           return processProps; 
           
      Hashtable props = getThLocal();
	    Hashtable tprops = new Hashtable();

	    //copy all process properties there
  		copyPropsByType(props, tprops, processProperty);
  		
  		processProps = new dbgaProcessIniProps(tprops);
  		return processProps;
   }
    
      /**
      * gets the handle of process ini properties
      */
   public static dbgaProcessIniProps getProcessIniProps()
   {
      return processProps;   
   }
  
  
  
      /** add all properties as license info */
   public static void addLicProps(Properties licProps, dbgaProcessIniProps proc)
   {
        // Properties.keys lists only this object's own entries, not those of its default
        // Properties; each value is cast to String before it is stored in proc.
        Enumeration es = licProps.keys();
  				
	      while (es.hasMoreElements())
	      {
	          String enumStr = (String)es.nextElement();
  	        String val = (String)licProps.get(enumStr);
		        proc.put(enumStr, val);
  		}
  		
   }


   public static long getExpirationLong(String licExpiration)
   {
      // Zero is returned when licExpiration is null, meaning no expiration.
      long expTime = 0;
      
       if (licExpiration != null)
       {
            int year;
            int month;
            int day;
           
          // if licExpiration is not given there is no expiration
          
           //format is yyyy-mm-dd --> year, month(the number of the month), day.
           
           String yearStr = licExpiration.substring( 0, 4);
           // Fixed positions are used: characters 0 to 3 give the year, 5 to 6 the month, and
           // everything from 8 the day. The separators at 4 and 7 are never checked; a shorter
           // string throws StringIndexOutOfBoundsException, and non-digits throw
           // NumberFormatException.
           String monStr = licExpiration.substring(5,7);
           String dayStr = licExpiration.substring( 8);

           TimeZone defTimeZone = TimeZone.getDefault();
          
           // The calendar starts at the current time; set() below replaces the fields down to
           // seconds, but the milliseconds keep their value from this moment.
           GregorianCalendar gc = new GregorianCalendar(defTimeZone);


           year = (new Integer(yearStr)).intValue();

           // The parsed month is decremented below because Calendar months start at 0, so "03"
           // becomes 2, which is March.
           month = (Integer.valueOf(monStr)).intValue();

           // calendar.month from 0 to 11
           month --;
           day = (Integer.valueOf(dayStr)).intValue();

           int hr = 23;
           int min = 59;
           
           // Setting 23:59:59 in the default time zone keeps the whole expiry day valid.
           gc.set(year, month, day, hr, min, 59 );

           // Milliseconds since the epoch, directly comparable with System.currentTimeMillis().
           expTime = gc.getTime().getTime();            
           
              
       }
        
       return expTime;

   }


  /**
   * Unlike setProcessProps, builds a new object from the current thread's table on every call.
   */
  public static dbgaDatabaseIniProps setDbProps()
  {
        Hashtable props = getThLocal();

       Hashtable tprops = new Hashtable();

       //copy all db properties there
       copyPropsByType(props, tprops, databaseProperty);

       return new dbgaDatabaseIniProps(tprops);

  }
  
  
  
  private static void copyPropsByType(Hashtable pindProps, Hashtable toKeep, int wantType)
  {
	    Hashtable indProps = pindProps;
	    // A null source table means only the defaults are copied.
	    if (pindProps == null)
	    	indProps = new Hashtable();
  		dbgaProperty[] cProps = getPropertyDefs();

  		for (int i = 0; i < cProps.length; i++)
  		{
    			dbgaProperty cProp = cProps[i];
    			
    			if (cProp.getType() == wantType)
    			{
    				String key = cProp.getKey();
    				//first get default, overwrite it with "real", e.g., if exists value
    		    	Object oval = cProp.getVal();
    		    	Object inidval = indProps.get(key);
    				
    				// A thread value replaces the typed default even when it is a String read from
    				// the ini file; for example, "50" for fetch.blocksize replaces the Integer
    				// default 100, so consumers may see either type.
    				if (inidval != null)
    				{
    					oval = inidval;
    				}
    				
    				// Hashtable rejects null values, so a definition with neither a default nor a
    				// thread value is left out.
    				if (oval != null)	
    					toKeep.put(key, oval);
					
    			}

    					
    	}
  }
  


  public static dbgaSessionIniProps setSessionProps(dbgaSessionIniProps props)
  {
       Object o = null;
       Hashtable gprops = getThLocal();
       // Entries from the given session are copied in first. copyPropsByType then puts over them,
       // so for each session-type definition with a non-null default or thread value, that value
       // replaces the session's own. Only other keys keep the session's value.
       Hashtable tprops = new Hashtable();

       //copy the properties of the given session first
       Hashtable newprops = null;
       
       
       // A null session contributes nothing; only defaults and thread values are used.
       if (props != null)
       {
            copyMissingProps(props.getHashTable(), tprops);
       }

       // then the session properties: defaults,
       // overridden by the thread's properties
       
       copyPropsByType(gprops, tprops, sessionProperty);

       return new dbgaSessionIniProps(tprops);
  }



  public static void saveProperties(Hashtable props, PrintWriter out)
  {
      // A null table prints nothing.
      if (props == null) return;

      // Hashtable enumeration order is unspecified, so the lines come out in no fixed order; every
      // entry is written, whether or not it has a definition.
      Enumeration iterator = props.keys();

      String key = "";
      Object value = null;
     while (iterator.hasMoreElements())
     {

         key = (String)iterator.nextElement();

         value = props.get(key);
         // Written with the value's toString(); a value containing '=' would not read back whole
         // through readIniFile, which keeps only the text up to the next '='.
         out.println(key + "=" + value);

      }
  }

	
  /**
   * Unlike saveProperties, prints only externalized definitions, in definition order, skipping
   * those with no value; keys without a definition are never printed.
   */
  public static void printProperties(dbgaIniProps allProps, PrintWriter out)
   {
       if (allProps == null) return;
       
       Hashtable props = allProps.getHashTable();

       dbgaProperty[] cProps = getPropertyDefs();
       for (int i = 0; i < cProps.length; i++) 
       {
           dbgaProperty cProp = cProps[i];
           
           if (cProp.isExternalized())
           {
               String key = cProp.getKey();
               Object oval = props.get(cProp.getKey());
           
               if (oval != null)
                   out.println(key + "=" + oval);
           }
       }
    }
   
    private static void addSystemProperties(Hashtable prop)
    {     		

  	    dbgaProperty[] cProps = getPropertyDefs();
  		for (int i = 0; i < cProps.length; i++)
  		{
  		    // Each definition is tried first under its original spelling, such as
  		    // crypto.communicationAlgorithm, then fully lowercased as
  		    // crypto.communicationalgorithm.
  		    String orig = cProps[i].getOrigKey();
  		    String val = System.getProperty(orig);

		    String key = orig.toLowerCase();
  		    if (val == null)
  		    {
  		        orig = key;
  		        val = System.getProperty(orig);
  		    }
  		    if (val != null)
  		    {
  		      // Stored under the lowercase key whichever spelling matched; the original spelling
  		      // wins when both are set.
  		      prop.put(key, val);
  		    }
  		}
    }
    

  private static dbgaProperty[] getPropertyDefs()
  {
      return propertyDefs;
  }
  
   
  private static File resolveIniFile(String iniFileName)
         throws dbexcpException
  {
      File result = null;
      try
      {
          // A null name and an empty name both select the default file.
          if ((iniFileName == null) || iniFileName.equals(""))
          {
            // A relative name, so it is resolved against the JVM's working directory.
            String ls = "PointBase.ini".toLowerCase();
            result = new File(ls);

            // the default PointBase.ini file is optional
           if (!FileUtils.fileExists(result))
           {
               // A missing default file is not an error; null tells readIniFile to skip reading.
               result = null;
           }
          }
          else
          {
             // if the iniFileName is set and the file cannot be found
             // throw an exception
             result = new File(iniFileName);
             if  (!FileUtils.fileExists(result))
             {
                 // An explicitly named file must exist; the error carries code 2031 with the given
                 // name as its argument.
                 throw new dbexcpException(2031, iniFileName);
             }
          }  
          
      } 
      catch (IOException e) 
      {
          // An IOException from the existence check is rethrown, with the path and the exception
          // text as message arguments.
          String s = result.getAbsolutePath();
          String ls = e.toString();
          String[] msgArgs = {s, ls};
          throw new dbexcpException(dbexcpException.dbexcpDbgaErrorOnPropertiesFile, msgArgs);

      }
      return result;
  }
   
   
   private static void readIniFile(Hashtable props, File theFile)
   {
       // A null file leaves props unchanged.
       if (theFile == null) return;

       FileReader freader = null;
       try
       {
           freader  = FileUtils.openFileReader(theFile);
           BufferedReader breader = new BufferedReader(freader);
           String in;
           
           while( (in=breader.readLine()) !=null )
           {      
               // Only lines that contain '=' and do not start with '#' or ';' are parsed; a marker
               // after leading blanks is not recognized, so "  #a=1" is read with the key "#a".
               if ((in.indexOf('=') != -1) && !(in.startsWith("#") || in.startsWith(";")))
               {
                   // Tokens split on every '='. Only the text between the first and second '='
                   // becomes the value. A line with no text after '=' is skipped, and the lines
                   // after it are still read.
                   StringTokenizer st = new StringTokenizer(in, "=", false);
                   // This also skips lines such as "=x": StringTokenizer drops the leading
                   // delimiter, which leaves a single token.
                   if (st.countTokens() < 2)
                       continue;
                   // For example, " Cache.Size = 500 " gives the key "cache.size" after
                   // lowercasing and the String value "500"; a later line with the same key
                   // overwrites the earlier one.
                   String key = st.nextToken().trim();
                   String val = st.nextToken().trim();
                   // toLowerCase() before adding to props - the the processing
                   // of system and local properties never have to worry about case
                   props.put(key.toLowerCase(), val);
               }
           }
           breader.close();
           freader.close();
       }
       catch (FileNotFoundException e)
       {
           // no ini file: the defaults are used
       }
       catch (IOException ioe)
       {
           // Read errors are printed to standard error and not rethrown, so the caller keeps
           // whatever lines were read before the failure.
           System.err.println("I/O Error: "+ioe.toString());
       }
       catch (Exception e)
       {
           System.err.println(e);
       }
   }
   

  public static Object getDynPropertyDataType(String id)
   {
   		Object out = null;

   		for (int i = 0; i < dynPropertyDefs.length; i++) {
   			dbgaProperty prop = dynPropertyDefs[i];
   			// The match ignores case and returns the definition's default value. With the empty
   			// array from createDynPropertyDefs, no key matches and the result is null.
   			if (prop.getKey().equalsIgnoreCase(id)) {
   				out = prop.getVal();
   				break;
   			}
   		}
   		return out;
   }
   

  

   private static dbgaProperty[] createPropertyDefs()
   {
     
     // Each entry gives a key, a default value, a type code and whether printProperties writes it;
     // the comments below mark code 1 as session, 2 as database and 3 as process.
     return new dbgaProperty[] {    

       // session properties

       new dbgaProperty ("application.context", applicationContextDef, 1, true),
        
       new dbgaProperty ("crypto.communicationAlgorithm", "<none>", 1, true),
       new dbgaProperty ("crypto.communicationKey", "<communication-key>", 1, true),
      
       new dbgaProperty ("fetch.blocksize", new Integer(100), 1, true),
       new dbgaProperty ("stream.checksize", new Boolean(true), 1, true),
       new dbgaProperty ("stream.uselength", new Boolean(false), 1, true),      
       new dbgaProperty ("transaction.isolationlevel", "TRANSACTION_READ_COMMITTED", 1, true),
       new dbgaProperty ("crypto.communicationEnabled", new Boolean(false), 1, true),
       
            // database properties   
       new dbgaProperty ("crypto.databaseEnabled", new Boolean(false), 2, true),
       
       new dbgaProperty ("crypto.databaseAlgorithm", "<none>", 2, true),
       new dbgaProperty ("crypto.databaseKey", "<database-key>", 2, true),
       new dbgaProperty ("database.home", cacheDatabaseHomeDefault, 2, true),  
       new dbgaProperty ("database.pagesize", new Integer(4096), 2, true),

       new dbgaProperty ("database.audit", new Boolean(false), 2, true),       
       new dbgaProperty ("debug.log", new Boolean(false), 2, true),       
       new dbgaProperty ("debug.logSize", new Integer(200000000), 2, true),       
       new dbgaProperty ("debug.logLevel", new Integer(1), 2, true),
       
       
       new dbgaProperty ("locale.language", localeLanguageDefault, 2, true),
       new dbgaProperty ("locale.country", localeCountryDefault, 2, true),
       
       // database properties  (cont' )
       new dbgaProperty ("locks.maxCount", new Integer(2000), 2, true),
       new dbgaProperty ("locks.timeout", new Integer(60), 2, true),
       new dbgaProperty ("log.filesize", new Integer(52428800), 2, true),
       new dbgaProperty ("log.syncatcommit", new Boolean(false), 2, true),
       new dbgaProperty ("sort.size", new Integer(8192), 2, true),
       new dbgaProperty ("hash.size", new Integer(8192), 2, true),
       new dbgaProperty ("database.pagesize", new Integer(4096), 2, true),
       new dbgaProperty ("SQLCaching.size",new Integer(50), 2, true),
       
       new dbgaProperty ("cursor.holdAcrossCommit", new Boolean(false), 2, true),
       new dbgaProperty ("table.organization", "INDEX", 2, true),     
       new dbgaProperty ("table.pageReserve", new Integer(15), 2, true),     
       new dbgaProperty ("updateStatistics.enable", new Boolean(false), 2, true),
       new dbgaProperty ("recovery.ignoreError", new Boolean(false), 2, true),
       new dbgaProperty ("database.logdir", walDirDefault, 2, true),
      
       // not externalized
       new dbgaProperty ("locks.disable",  new Boolean(false), 2, false),
       
        // Process level
       
       
       new dbgaProperty ("connection.convertUserInfoToUppercase", new Boolean(true), 3, true),
       
       new dbgaProperty ("cache.checkpointinterval", new Integer(30), 3, true),

       new dbgaProperty ("cache.size", new Integer(6007), 3, true),


       new dbgaProperty ("conpool.size", new Integer(10), 3, true),
       

       new dbgaProperty ("documentation.home", docsHomeDefault, 3, true),
       new dbgaProperty ("server.port", new Integer(9092), 3, true),
           
       new dbgaProperty ("pbembedded.lic", pbembeddedLicenseDefault, 3, true),
       new dbgaProperty ("pbembedded.searchPath", pbembeddedSearchPathDefault, 3, true),
       new dbgaProperty ("PointBase.ini".toLowerCase(), dbgaPropsPathDefault, 3, true),
      
 
       // not externalized   
       
       new dbgaProperty ("cache.syncwrite", new Boolean(false), 3, false),
       new dbgaProperty ("database_size", new Integer(0), 3, false),
       new dbgaProperty ("SQLSecurity.enabled", new Boolean(true), 3, false),

       new dbgaProperty ("cache.hwm", new Integer(97), 3, false),
       new dbgaProperty ("cache.lwm", new Integer(85), 3, false),
       new dbgaProperty ("trigger.maxRecursionLevel", new Integer(16), 3, false)

       
     };
   }

   private static dbgaProperty[] createDynPropertyDefs()
  {
    
    return new dbgaProperty[] 
     {
    };       
  }

  
  /**
   * Only keys absent from target receive values; existing entries are never replaced, so target's
   * values take precedence and the order of iteration over source does not matter.
   */
  private static void copyMissingProps(Hashtable source, Hashtable target)
  {
	  	Enumeration e1 = source.keys();

		while(e1.hasMoreElements())
		{			
			String key = (String)e1.nextElement();			
			Object valueObj = source.get(key);
			if (valueObj == null)
				continue;
			Object targetValObj = target.get(key);
            
			if (targetValObj == null)
			{                
				target.put(key, valueObj);
  			} 
		}
  }
  
   public static String getLicAutoExp() 
   {
       String autoexp = null;
       
       // Null until setProcessProps has run; the same holds for the other license accessors below.
       if (processProps != null)
           autoexp = processProps.getStrValue("autoexpire");
       
       return autoexp;
   }   

        
   public static int getLicDatabaseSize()
   {
       int size = 0;
       if (processProps != null)
           size = processProps.getIntValue("database_size");
       return size;
   }

   public static String getLicExpiration()
   {
       String  lic_expiration_date = null;
       
       if (processProps != null)
           lic_expiration_date = processProps.getStrValue("expiration");

       return lic_expiration_date;
   }

   
   public static String getLicensee()
   {
       String  licensee = null;
       if (processProps != null)
           licensee = processProps.getStrValue("licensee");
       return licensee;
   }


    public static String getTentativeLicFile(Hashtable ht)
    {
        String pointbaseLic = null;
        
        // The lowercase key matches how readIniFile stores keys.
        pointbaseLic = (String)ht.get("pbembedded.lic");
        return pointbaseLic;
    }
            
    /**
     * Reads the ini file properties without merging them into the
     * thread's properties.
     */
    public static Hashtable getTentativeIniProps(String tentativeIniFileName)
    throws dbexcpException
    {
        Hashtable tentativeIniProps;
        Object o = null;
       
        // use the given file name, otherwise the registered one
        String ti = (tentativeIniFileName != null) ? tentativeIniFileName : iniFileName;
       
        // Throws if a named file is missing; with no name and no default file, the result is an
        // empty table.
        File file = resolveIniFile(ti);
        tentativeIniProps = new Hashtable();
            
       dbgaMain.readIniFile(tentativeIniProps, file);
       
       return tentativeIniProps;
    
    }
    
    /** reads the encryption setting from the license file if the process properties are not set yet */
    public static boolean getTentativeLicEncSetting(String licFile)
    {       
        // Before setProcessProps, the license file is verified directly, and true is returned only
        // when verify returns 0 and the "encryption" entry equals "true", ignoring case.
        if (processProps == null)
        {
            Properties outLicProps = new Properties();
            int ret = validateLicense(licFile, outLicProps);
            
            if (ret == 0)
            {
                String v = (String)outLicProps.get("encryption");
                if ((v != null) && v.equalsIgnoreCase("true"))
                {
                    return true;
                    
                }

            }
            return false;
        }

        // Once the process properties exist, they decide the result and licFile is ignored.
        return processProps.getBooleanValue("encryption");

    }
    
    /**
      * if an algorithm other than <none> is set and the enabled flag
      * is not set, enable it
      */
    private static void enableCryptoFlags(Hashtable props)
    {
         Object o = null;
        // DATABASE
        
        o = props.get("crypto.databasealgorithm");
        if ((o != null) && (!((String)o).equalsIgnoreCase("<none>")))
        {
           o = props.get("crypto.databaseenabled");
           if (o == null)
           { 
              // Stored as a Boolean, whereas flags read from the ini file are Strings.
              props.put("crypto.databaseenabled", new Boolean(true));
           }
        }
        
        o = props.get("crypto.communicationalgorithm");
        if ((o != null) && (!((String)o).equalsIgnoreCase("<none>")))
        {
           o = props.get("crypto.communicationenabled");
           if (o == null)
           {          
               props.put("crypto.communicationenabled", new Boolean(true));
           }
        }
    }
    

   // returns 0 on success
 
    private static int validateLicense(String licFile, Properties outProperties)
    {
        int result = -1;
        
            // Delegates to the shared LicenseChecker with a fixed product identifier;
            // outProperties receives the license entries, and 0 means success.
            return LicenseChecker.getInstance().verify(licFile, "Pointbase_Embedded", outProperties);
     
    } 

   private static void checkPropertyDefs(dbgaProperty[] propDefs) 
   {
      for (int i = 0; i < propDefs.length; i++) {
      }
   }

}
