/*
 * Builds, writes and reads a binary header that describes one database table and the database and
 * host it was taken from. The header has two parts: a general part (signature, file sequence
 * number, database, host, time, version, options) and a table part (type, names, create
 * statements, page sizes). A writer calls initHeader, then setTableInfo, then writeHeader. A
 * reader calls readHeader and then uses the getters. Each read method must consume the same
 * fields, in the same order and with the same widths, as its write method produces, or every later
 * field is misread. A signature of -1 marks an end marker.
 */
package com.taldevex.backup;

import com.taldevex.btree.IndexPageFactory;
import com.taldevex.btree.ControlPageFactory;
import com.taldevex.btree.DataPageFactory;
import com.taldevex.cache.DefaultPageFactory;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.TableDef;
import com.taldevex.def.ColumnDef;
import com.taldevex.dpage.LinkedPageFactory;
import com.taldevex.file.FileDeleter;
import com.taldevex.lob.LobPageFactory;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.ColumnRef;
import com.taldevex.table.SpaceMapPageFactory;
import com.taldevex.table.RowPageFactory;
import com.taldevex.table.ExtPageFactory;
import com.taldevex.util.utilSQL;
import com.taldevex.wal.LogPosition;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.Random;

public class BackupHeader
{
    public static SpaceMapPageFactory m_spaceMapFactory = new SpaceMapPageFactory();
    public static RowPageFactory m_rowFactory = new RowPageFactory();
    public static ExtPageFactory m_extFactory = new ExtPageFactory();
    public static LobPageFactory m_lobFactory = new LobPageFactory();
    public static LinkedPageFactory m_linkedFactory = new LinkedPageFactory();
    public static DefaultPageFactory m_defaultFactory = new DefaultPageFactory();
    public static ControlPageFactory m_controlFactory = new ControlPageFactory();
    public static IndexPageFactory m_indexFactory = new IndexPageFactory();
    public static DataPageFactory m_dataFactory = new DataPageFactory();
    
    /**
     * A value of -1 means an end marker (see isEndMarker); otherwise it is set from a Random
     * generator seeded with the current time in initHeader.
     */
    private int m_Signature;
    /**
     * Set to 0 in initHeader and changed afterwards only through incrementFileSeqNo or
     * readGeneralHeader.
     */
    private int m_FileSeqNo;
    private String m_DatabaseName;
    private String m_HostName;
    private String m_Time;
    private int m_CMVersion;
    private LogPosition m_WALLog;
    /**
     * Written and read like the other fields, but only readGeneralHeader changes it, so a header
     * built here writes 0.
     */
    private int m_Options = 0;

    private int m_TableType;
    private String m_TableName;
    private String m_SchemaName;
    /**
     * Holds String elements, which writeTableHeader casts one by one; a null list is written as a
     * count of 0.
     */
    private collxnVector m_CreateStmts;
    /**
     * Size in K; setTableInfo replaces 0 with the current database's default page size.
     */
    private int m_TablePageSizeInK;
    private int m_LobPageSizeInK;

    public BackupHeader() 
    {
    }

    public BackupHeader(OutputStream OutputStream) 
    {
    }

    /**
     * An end marker gets signature -1, the database name "end" and empty strings for host, time
     * and names, while fields such as m_FileSeqNo and m_TableType keep whatever they held. A
     * normal header takes the database name and version from the current session's database.
     */
    public void initHeader(boolean isEndMarker)
    {
        if (isEndMarker) {
            m_Signature = -1;
            String emptyStr = new String();
            m_DatabaseName = "end";
            m_HostName = emptyStr;
            m_Time = emptyStr;
            m_TableName = emptyStr;
            m_SchemaName = emptyStr;
            m_CreateStmts = null;
        }
        else {
            // The generator is seeded with the current millisecond, so two headers made in the
            // same millisecond get the same signature.
            m_Signature = Math.abs((new Random(System.currentTimeMillis())).nextInt());
            m_FileSeqNo = 0;
            m_DatabaseName = sessionManager.getCurrentDatabase().getDatabaseName();
            try {
                // A failed host lookup does not stop the header; the fixed text below is stored
                // instead.
                m_HostName = FileDeleter.getLocalHost().getHostName();
            } catch (Exception e) {
                m_HostName = "unknow";
            }
            // Stored as text in Timestamp.toString form, yyyy-mm-dd hh:mm:ss.fffffffff.
            m_Time = new Timestamp(System.currentTimeMillis()).toString();
            m_CMVersion = sessionManager.getCurrentDatabase().getDbVersion();
        }
    }

    public void setTableInfo(TableDef tableDef) throws dbexcpException
    {
        m_TableType = tableDef.getAccessMethod();
        m_TableName = tableDef.getQualifiedName().getObjectName().getStringValue();
        m_SchemaName = tableDef.getQualifiedName().getSchemaName().getStringValue();
        // Must run after the two names are set, because buildCreateStatements reads m_SchemaName
        // and m_TableName to quote them into the statement.
        m_CreateStmts = buildCreateStatements(tableDef);
        m_TablePageSizeInK = tableDef.getPageSize();
        m_LobPageSizeInK = tableDef.getExtentSize();
        
        //  Set to defaults if not already set
        if (m_TablePageSizeInK == 0)
            m_TablePageSizeInK = sessionManager.getCurrentDatabase().getDefaultPageSizeInK();
        if (m_LobPageSizeInK == 0) 
            m_LobPageSizeInK = sessionManager.getCurrentDatabase().getDefaultPageSizeInK();
    }
    
    /**
     * Changes only the stored name; statements already in m_CreateStmts keep the schema they were
     * built with.
     */
    public void setSchemaName(String schemaName)
    {
        m_SchemaName = schemaName;
    }


    public boolean isEndMarker()
    {
        return m_Signature == -1;
    }

    /**
     * The general part goes first and the table part second, matching readHeader. A non-end header
     * needs initHeader and setTableInfo first, because writeUTF on a null string throws
     * NullPointerException, which is not turned into dbexcpException.
     */
    public void writeHeader(OutputStream OutputStream) throws dbexcpException
    {
        writeGeneralHeader(OutputStream);
        writeTableHeader(OutputStream);
    }

    public void readHeader(InputStream InputStream) throws dbexcpException
    {
        readGeneralHeader(InputStream);
        readTableHeader(InputStream);
    }

    public void writeGeneralHeader(OutputStream OutputStream) throws dbexcpException
    {
        // DataOutputStream adds no buffer of its own, so wrapping the caller's stream anew in each
        // method loses nothing, and flush passes down to the underlying stream.
        DataOutputStream out = new DataOutputStream(OutputStream);
        try {
            out.writeInt(m_Signature);
            out.writeInt(m_FileSeqNo);
            // writeUTF stores a 2-byte length followed by modified UTF-8. A string longer than
            // 65535 encoded bytes throws UTFDataFormatException, an IOException, which becomes
            // error 75000 below.
            out.writeUTF(m_DatabaseName);
            out.writeUTF(m_HostName);
            out.writeUTF(m_Time);
            out.writeInt(m_CMVersion);
            out.writeInt(m_Options);

            out.flush();
        }
        catch (IOException e) {
            String[] args = {"Error writting general header"};
            // Every header I/O failure maps to code 75000; only the message text tells the four
            // cases apart.
            throw new dbexcpException(75000, args);
        }
    }

    public void readGeneralHeader(InputStream InputStream) throws dbexcpException
    {
        // DataInputStream reads only as many bytes as each field needs, so readTableHeader can
        // wrap the same stream right after this method returns.
        DataInputStream in = new DataInputStream(InputStream);
        try {
            // Field order and widths here mirror writeGeneralHeader exactly.
            m_Signature = in.readInt();
            m_FileSeqNo = in.readInt();
            m_DatabaseName = in.readUTF();
            m_HostName = in.readUTF();
            m_Time = in.readUTF();
            m_CMVersion = in.readInt();
            m_Options = in.readInt();
        }
        catch (IOException e) {
            String[] args = {"Error reading general header"};
            throw new dbexcpException(75000, args);
        }
    }

    public void writeTableHeader(OutputStream OutputStream) throws dbexcpException
    {
        DataOutputStream out = new DataOutputStream(OutputStream);
        try {
            out.writeInt(m_TableType);
            out.writeUTF(m_TableName);
            out.writeUTF(m_SchemaName);
            // A null list and an empty list both write a count of 0. Example: two statements give
            // the int 2 followed by two UTF strings.
            if (m_CreateStmts == null) {
                out.writeInt(0);
            }
            else {
                out.writeInt(m_CreateStmts.size());
                for (int i=0; i<m_CreateStmts.size(); i++)
                    out.writeUTF((String) m_CreateStmts.elementAt(i));
            }
            out.writeInt(m_TablePageSizeInK);
            out.writeInt(m_LobPageSizeInK);
            out.flush();
        }
        catch (IOException e) {
            String[] args = {"Error writting table header"};
            throw new dbexcpException(75000, args);
        }
    }

    public void readTableHeader(InputStream InputStream) throws dbexcpException
    {
        DataInputStream in = new DataInputStream(InputStream);
        try {
            m_TableType = in.readInt();
            m_TableName = in.readUTF();
            m_SchemaName = in.readUTF();
            int n = in.readInt();
            // With a count of 0, m_CreateStmts is not assigned, so on a new header it stays null
            // rather than becoming an empty vector.
            if (n != 0) 
            {
                m_CreateStmts = new collxnVector(n);
                for (int i=0; i<n; i++)
                    m_CreateStmts.addElement(in.readUTF());
            }
            m_TablePageSizeInK = in.readInt();
            m_LobPageSizeInK = in.readInt();
        }
        catch (IOException e) {
            String[] args = {"Error reading table header"};
            throw new dbexcpException(75000, args);
        }
    }

    /**
     * Only the in-memory value changes; it reaches the stream at the next writeGeneralHeader.
     */
    public void incrementFileSeqNo()
    {
        m_FileSeqNo++;
    }

    public int getFileSeqNo()
    {
        return m_FileSeqNo;
    }

    public int getSignature()
    {
        return m_Signature;
    }

    public String getDatabaseName2()
    {
        return m_DatabaseName;
    }

    public String getHostName2()
    {
        return m_HostName;
    }

    public String getTime()
    {
        return m_Time;
    }

    public int getCmVersion()
    {
        return m_CMVersion;
    }

    public int getOptions()
    {
        return m_Options;
    }

    public int getTableType()
    {
        return m_TableType;
    }

    public String getTableName()
    {
        return m_TableName;
    }

    public String getSchemaName()
    {
        return m_SchemaName;
    }

    public collxnVector getCreateStmts()
    {
        return m_CreateStmts;
    }

    public int getTablePageSizeInK()
    {
        return m_TablePageSizeInK;
    }

    public int getLobPageSizeInK()
    {
        return m_LobPageSizeInK;
    }

    /**
     * Debug text of the fields; m_Options is not included.
     */
    public String toString()
    {
        StringBuffer buf = new StringBuffer();
        buf.append(" m_Signature: ").append(m_Signature);
        buf.append(" m_FileSeqNo: ").append(m_FileSeqNo);
        buf.append(" m_DatabaseName: ").append(m_DatabaseName);
        buf.append(" m_HostName: ").append(m_HostName);
        buf.append(" m_Time: ").append(m_Time);
        buf.append(" m_CMVersion: ").append(m_CMVersion);
        buf.append(" m_TableType: ").append(m_TableType);
        buf.append(" m_TableName: ").append(m_TableName);
        buf.append(" m_SchemaName: ").append(m_SchemaName);
        buf.append(" m_CreateStmts: ").append(m_CreateStmts);
        buf.append(" m_TablePageSizeInK: ").append(m_TablePageSizeInK);
        buf.append(" m_LobPageInK: ").append(m_LobPageSizeInK);
        return buf.toString();
    }

    /**
     * Rebuilds a create table statement from the table definition: the quoted schema and table
     * names, each column as a quoted name plus its type name and size, then an optional primary
     * key, locale and page-size clauses. The returned vector holds exactly one statement.
     */
    private collxnVector buildCreateStatements(TableDef tableDef) throws dbexcpException
    {
        collxnVector strings = new collxnVector(10);
        
        StringBuffer buf = new StringBuffer(500);
        // Example: schema S and table T give: create table "S"."T" (
        buf.append("create table " + "\"");
        buf.append(m_SchemaName);
        buf.append("\".\"");
        buf.append(m_TableName);
        buf.append("\" ( ");

        collxnIEnumerator iter = tableDef.getColumns();
        while (iter.hasMoreElements())
        {
            ColumnDef col = (ColumnDef) iter.nextElement();
            buf.append("\"");
            buf.append(col.getIdentifier().getName().getStringValue());
            buf.append("\" "); 
            // Type names come from utilSQL; the switch below adds a size only for the listed type
            // codes, and other codes get none.
            buf.append(utilSQL.getTypeName(col.getDataType()));
            
            switch (col.getDataType())
            {
                case 1 :
                case 12 :
                case 30 :
                case 40 :
                    // Example: precision 20 gives (20).
                    buf.append("(");
                    buf.append(col.getPrecision());
                    buf.append(")");
                    break;
                case 2 :
                case 3 :
                    // Example: precision 10 and scale 2 give (10,2).
                    buf.append("(");
                    buf.append(col.getPrecision());
                    buf.append(",");
                    buf.append(col.getScale());
                    buf.append(")");
                    break;
                case 6 :
                    buf.append("(");
                    buf.append(col.getPrecision());
                    buf.append(")");
                    break;
            }
            // A default of NULL in any letter case adds no clause. A value starting with IDENTITY
            // is appended as it stands, and any other value is wrapped in single quotes with any
            // single quote inside it doubled.
            String value = col.getDefaultValue().getStringValue();            
            if (!value.equalsIgnoreCase("NULL"))
            {
                if (value.startsWith("IDENTITY"))
                    buf.append(" " + value);
                else
                {
                    buf.append(" DEFAULT ");
                    buf.append("'");
                    buf.append(value.replace("'", "''"));
                    buf.append("'");
                }
            }
            // The separator goes only between columns, so the last column has no trailing comma.
            if (iter.hasMoreElements())
                buf.append(", ");
        }
        // index-organized tables carry their primary key in the statement
        if (tableDef.getAccessMethod() == 2)
        {
            buf.append(", primary key ( ");
            // Key columns come from the primary path's index in key order. Each one is matched to
            // a ColumnDef by column id to find its name.
            collxnIEnumerator iter2 = tableDef.findPrimaryPath().getIndexDef().getKeyColumns();
            collxnVector cols = tableDef.getColumnVector();
            while (iter2.hasMoreElements())
            {
                ColumnRef colRef = (ColumnRef) iter2.nextElement();
                for (int i=0; i<cols.size(); i++)
                {
                    ColumnDef col2 = (ColumnDef) cols.elementAt(i);
                    if (col2.getColumnId() == colRef.getColumnId())
                    {
                        buf.append("\"" + col2.getIdentifier().getName().getStringValue() + "\"");
                        break;
                    }
                }
                if (iter2.hasMoreElements())
                    buf.append(", ");
            }
            buf.append(" )");
        }
        // Closes the column list; for access method 2 the primary key clause was closed just
        // before this.
        buf.append(" )");
        Locale locale = tableDef.getLocale();
        if (locale != null) 
            buf.append(" COUNTRY " + locale.getCountry() + " LANGUAGE " + locale.getLanguage());
        // Page sizes are resolved here the same way setTableInfo resolves them, because this
        // method runs before setTableInfo stores them.
        int tablePageSizeInK  = tableDef.getPageSize();
        int lobPageSizeInK = tableDef.getExtentSize();
        if (tablePageSizeInK == 0)
            tablePageSizeInK = sessionManager.getCurrentDatabase().getDefaultPageSizeInK();
        if (lobPageSizeInK == 0) 
            lobPageSizeInK = sessionManager.getCurrentDatabase().getDefaultPageSizeInK();
        // Example: page size 0 with a database default of 8 gives TABLE PAGESIZE 8k.
        buf.append(" TABLE PAGESIZE " + tablePageSizeInK + "k ");
        // Access method 2 ends the statement with ORGANIZATION INDEX instead of a LOB page size.
        if (tableDef.getAccessMethod() != 2)
            buf.append(" LOB PAGESIZE " + lobPageSizeInK + "k");
        else
            buf.append(" ORGANIZATION INDEX");

        strings.addElement(buf.toString());
        
        return strings;
    }
}
