/*
 * Gathers the fixed strings and characters used across the tools package. They include command and
 * setting keywords compared against console input, prompts and banner text, and default driver
 * class names and database URLs. Also here are delimiter names, character constants for escapes,
 * parameter markers and command ends, and a few numeric defaults. Fields initialized through
 * i18nManager.getString are looked up once, when the interface is first initialized, and keep that
 * text afterward.
 */
package com.taldevex.tools;

import com.taldevex.i18n.i18nManager;

/**
 * Defines various constants used across the tools module
 */
public interface toolsConstants {

	/** name of resource bundle that holds constants strings */
	public static final String		m_Resource					=	"com.taldevex.resource.resourceConstants";

	// public static final values
	public static final String		PROMPT						= "SQL> ";
	/**
	 * Distinct from PROMPT2 further down, which is the name of a setting rather than prompt text.
	 */
	public static final String      PROMPTTWO                   = "> ";
	public static final String		INTRO						= "PointBase Commander 5.7 ECF Build 509 EMBEDDED";
	/**
	 * Starts with two line breaks, so when printed right after the banner it leaves one blank line
	 * before the text.
	 */
	public static final String		WHAT						= "\n\nInteractive SQL command language.";
	/**
	 * Edition names are compared as plain uppercase strings.
	 */
	public static final String		SERVER_EDITION				= "SERVER";
	public static final String		EMBEDDED_EDITION			= "EMBEDDED";
	public static final String		GA_VERSION					= "GA";

	/**
	 * These messages come from the m_Resource bundle rather than being fixed in code, so they
	 * change with the bundle contents.
	 */
	public static final String CONTACT_MESSAGE =  i18nManager.getString(m_Resource, "CONTACT_MESSAGE");
	public static final String CONTACT_WWW =  i18nManager.getString(m_Resource, "CONTACT_WWW");
	public static final String CONTACT_TOLL_FREE =  i18nManager.getString(m_Resource, "CONTACT_TOLL_FREE");
	public static final String CONTACT_WEBSITE =  i18nManager.getString(m_Resource, "CONTACT_WEBSITE");
	public static final String COPYRIGHT =  i18nManager.getString(m_Resource, "Main_Copyright");

	/** name of commander spool file */
	public static final String COMMANDER_SPOOL_FILE = "Commander.spl";

	/**
	 * Shown when no spool file is set; it is literal text, not a file name.
	 */
	public static final String SPOOL_FILE_DEFAULT_NONE = "<none>";

	/** prefix used to identify testing operations */
	public static final String TEST_PREFIX			= "*** TEST ";

	// Default values of the driver and database
	public static final String  DEFAULT_DRIVER		= "com.taldevex.jdbc.jdbcUniversalDriver";
	/**
	 * The embedded, network and default modes each have their own URL, but all three driver
	 * constants name the same class, so only the URL tells the modes apart.
	 */
	public static final String  DEFAULT_DATABASE_URL	= "jdbc:pointbase:sample";
	public static final String  DEFAULT_NET_DRIVER	= "com.taldevex.jdbc.jdbcUniversalDriver";
	public static final String  DEFAULT_NET_DATABASE_URL	= "jdbc:pointbase:server://localhost/sample";
	public static final String  DEFAULT_EMBEDDED_DRIVER	= "com.taldevex.jdbc.jdbcUniversalDriver";
	public static final String  DEFAULT_EMBEDDED_DATABASE_URL	= "jdbc:pointbase:embedded:sample";

	/** setting names */
	public static final String	SCREENWIDTH		= "SCREENWIDTH";
	/**
	 * Setting names are matched as uppercase tokens.
	 */
	public static final String	SCREENHEIGHT		= "SCREENHEIGHT";
	public static final String	TIMING			= "TIMING";
	public static final String	STATISTICS		= "STATISTICS";
	public static final String	PAUSE			= "PAUSE";
	public static final String	INTERACTIVE		= "INTERACTIVE";
	public static final String	NULLS			= "NULLS";
	public static final String	ECHO			= "ECHO";
	public static final String	NUMBERING		= "NUMBERING";
	public static final String	AUTOCOMMIT		= "AUTOCOMMIT";
	public static final String  BULK			= "BULK";
	public static final String  DELIMITER		= "DELIMITER";
	public static final String  INSERT			= "INSERT";
	public static final String  PLANONLY		= "PLANONLY";
	public static final String  DATALOG			= "DATALOG";
	public static final String  READONLY		= "READONLY";
	public static final String  INDEXONLY		= "INDEXONLY";
	/**
	 * SHOW_AGE and SHOW_STATISTICS contain a space, so they match a two-word command, unlike the
	 * single-word setting names around them.
	 */
	public static final String  SHOW_AGE		= "SHOW AGE";
	public static final String  SHOW_STATISTICS	= "SHOW STATISTICS";
	public static final String  SWITCHLOGFILE   = "SWITCHLOGFILE";
	public static final String	OUTPUT			= "OUTPUT";
	public static final String	PROMPT2			= "PROMPT2";
	public static final String  SPOOL			= "SPOOL";

	/** default width of screen */
	public static final int     DEFAULT_SCREEN_WIDTH   = 75;

	/**
	 * Uses underscores where other multi-word commands such as SHOW MEMORY use a space.
	 */
	public static final String STOP_ON_ERROR			= "STOP_ON_ERROR";

	public static final String RUN					= "RUN";
	public static final String EXIT					= "EXIT";
	public static final String QUIT					= "QUIT";
	public static final String SHOW_MEMORY			= "SHOW MEMORY";
	public static final String SHOW_SYSTEM			= "SHOW SYSTEM";
	public static final String DESCRIBE				= "DESCRIBE";
	/**
	 * The field name differs from its value: comparisons use the words SHOW CONNECTIONS.
	 */
	public static final String SHOW_IDENTITIES	= "SHOW CONNECTIONS";
	public static final String HELP					= "HELP";
	public static final String SET					= "SET";
	public static final String UNLOAD				= "UNLOAD";
	public static final String EXPORT				= "EXPORT";
	public static final String IMPORT				= "IMPORT";
	public static final String OK					= "OK";
	public static final String ON					= "ON";
	public static final String OFF					= "OFF";
	public static final String TABLE			= "TABLE";
	public static final String DATABASE			= "DATABASE";
	public static final String NULL				= "NULL";
	public static final String TYPE				= "TYPE";
	public static final String NEW				= "NEW";
	public static final String CONNECT			= "CONNECT";
	public static final String DISCONNECT		= "DISCONNECT";
	public static final String USE				= "USE";
	public static final String AS				= "AS";
	public static final String DEFAULT			= "DEFAULT";
	public static final String WAIT				= "WAIT";
	public static final String NOTIFY			= "NOTIFY";
	public static final String SLEEP			= "SLEEP";
	public static final String EXPLAIN			= "EXPLAIN";
	public static final String SELECT			= "SELECT";
	public static final String COMMIT			= "COMMIT";
	public static final String HTTP				= "HTTP";
	public static final String FILE				= "FILE";
	/**
	 * Lowercase twin of FILE for places that compare with case-sensitive equals.
	 */
	public static final String FILE_LOWERCASE	= "file";
	public static final String RUNCLASS			= "RUNCLASS";
	public static final String RUNJDBCMETA		= "RUNJDBCMETA";
	public static final String DATA				= "DATA";
	public static final String SYNCINITIALIZE	= "SYNCINITIALIZE";
	/**
	 * These show commands use underscores, unlike SHOW MEMORY and SHOW SYSTEM above.
	 */
	public static final String SHOW_XATRANSACTIONS	= "SHOW_XATRANSACTIONS";
	public static final String SHOW_LOCKS		= "SHOW_LOCKS";
	public static final String SYNCCLOSE		= "SYNCCLOSE";

	/**
	 * Two more keywords matched as uppercase tokens.
	 */
	public static final String POINTBASE_PROPERTIES		= "POINTBASE_PROPERTIES";
	public static final String POINTBASE_PARSEAGAIN		= "POINTBASE_PARSEAGAIN";

	/**
	 * Uppercase forms; toolsConfigure writes check box values as lowercase "true" and "false", so
	 * comparing the two needs a case-insensitive test.
	 */
	public static final String TRUE				= "TRUE";
	public static final String FALSE			= "FALSE";

	// token for specifying optional export path
	public static final String PATH				= "PATH";

	//tokens for settings for TIMEVORTEX and PRESERVE
	public static final String OVERRIDE			= "TIMEVORTEX";
	public static final String PRESERVE			= "PRESERVE";

	// tokens for unload data
	public static final String UNLOADDATA		= "UNLOADDATA";
	/**
	 * Keywords used with the data unload commands.
	 */
	public static final String DDL_ONLY			= "DDL_ONLY";

	/**
	 * A single keyword token.
	 */
	public static final String DISPLAY_RAW		= "DISPLAY_RAW";

	/**
	 * A single keyword token.
	 */
	public static final String INI				= "INI";


	/**
	 * Delimiter names are read from the bundle, so the text users type for them depends on the
	 * bundle contents.
	 */
	public static final String COMMA			= i18nManager.getString(m_Resource, "Delimiter_String_Comma");
	public static final String TAB				= i18nManager.getString(m_Resource, "Delimiter_String_Tab");
	public static final String BAR				= i18nManager.getString(m_Resource, "Delimiter_String_Bar");
	public static final String SPACE			= i18nManager.getString(m_Resource, "Delimiter_String_Space");
	public static final String SQL				= i18nManager.getString(m_Resource, "Delimiter_String_Sql");

	/** delimiter escape char */
	public static final char ESCAPE_CHAR		= '\\';

	/** char used for PreparedStatement var substitution  */
	public static final char MARKER           = '?';

	/** default character for command termination */
	public static final char COMMAND_DELIM= ';';

	/** default value for padding strings when formatting columns */
	public static final int DEFAULT_PAD_SIZE = 10;

	/**
	 * Font family name only; size and style are set elsewhere.
	 */
	public static final String CONSOLE_FONT = "Helvetica";

	/**
	 * 2 << 8 evaluates to 512, so m_REGULAR and iBUFFERSIZE are equal. m_DEVICE (1) and m_REGULAR
	 * (512) share no bits, so combining them with bitwise OR gives 513.
	 */
	public static final int m_DEVICE          = 1;
	public static final int m_REGULAR         = 2 << 8;
	public static final int iBUFFERSIZE       = 2 << 8;

	/**
	 * Further keywords matched as uppercase tokens.
	 */
	public static final String ROLE           = "ROLE";
	public static final String CONSTRAINT     = "CONSTRAINT";
	public static final String ROLLFORWARD    = "ROLLFORWARD";




}	/* eof */
