package com.taldevex.backup;

import com.taldevex.btree.ControlPageFactory;
import com.taldevex.btree.LeafPageFactory;
import com.taldevex.btree.NodePageFactory;
import com.taldevex.cache.DefaultPageFactory;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.ColumnDefinition;
import com.taldevex.def.TableDefinition;
import com.taldevex.dpage.DataPageFactory;
import com.taldevex.file.FileUtil;
import com.taldevex.lob.LobPageFactory;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.KeyEntry;
import com.taldevex.table.ExtPageFactory;
import com.taldevex.table.HeaderPageFactory;
import com.taldevex.table.RowPageFactory;
import com.taldevex.util.utilSQL;
import com.taldevex.wal.WalPosition;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.Locale;
import java.util.Random;

/**
 * Public Class for storing and retrieving a backup header.
 * Class that captures the various headers found on a backup file(.dmp):
 *
 * <pre>
 *
 * general header ( for each .dmp file )
 *
 *  signature        4 bytes: int
 *  fileSeqNo        4 bytes: int
 *  dbName           n bytes: String
 *  hostname         n bytes: String
 *  time             n bytes: String
 *  dbVersion        4 bytes: int
 *  flags            4 bytes: int
 *
 * table  header ( as many as the number of tables in .dmp file )
 *
 *  tableType        4 bytes: int
 *  tableName        n bytes: String
 *  schemaName       n bytes: String
 *  createStmts      4 bytes: int count, then n bytes: String each
 *  tablePageSizeK   4 bytes: int
 *  lobPageInK       4 bytes: int
 *
 * </pre>
 */
public  class   BackupHeader
{
    // page factories
    public  static HeaderPageFactory tableFieldCodec =
    new HeaderPageFactory();
    /**
     * Created once when the class loads and shared through public static fields.
     */
    public  static RowPageFactory tableIndexCodec =
    new RowPageFactory();
    public  static ExtPageFactory tableKeyCodec =
    new ExtPageFactory();
    public  static LobPageFactory lobCodec =
    new LobPageFactory();
    public  static DataPageFactory pageFactory =
    new DataPageFactory();
    public  static DefaultPageFactory pageCache =
    new DefaultPageFactory();
    public  static ControlPageFactory btreeNodeCodec =
    new ControlPageFactory();
    public  static NodePageFactory btreeKeyCodec =
    new NodePageFactory();
    public  static LeafPageFactory btreeIteratorCodec =
    new LeafPageFactory();


    // general header fields
    private     int             signature;
    private     int             fileSeqNo;
    private     String          databaseName;
    private     String          hostName;
    private     String          timeStamp;
    private     int             dbVersion;
    private     WalPosition     walRecord;
    /**
     * Written and read with each general header; only readGeneralHeader ever changes it.
     */
    private     int             flags = 0;

    // table header fields
    private     int             tableType;
    private     String          tableName;
    private     String          schemaName;
    private     collxnVector        createStmts;
    private     int             tablePageSizeK;
    private     int             lobPageSizeK;

    /**
     * Constructs an instance of an Backup_Dump_Header.
     *
     * @param  targetWriter - the stream to a .dmp file
     */
    public  BackupHeader(
        OutputStream        targetWriter)
    {
    }

    /**
     * Constructs an instance of an Backup_Dump_Header.
     *
     */
    public  BackupHeader()
    {
    }


    /**
     * Initialize by default the general header info.
     *
     * @param   isEndMarker boolean
     */
    public  void    init(
        boolean     isEndMarker)
    {
        // An end marker only needs a signature of -1. fileSeqNo, dbVersion, flags, tableType and
        // the page sizes keep whatever values they had.
        if (isEndMarker)
        {
            signature = -1;
            // Strings are set non-null because writeUTF cannot encode null.
            String emptyString = new String();
            databaseName = "end";
            hostName = emptyString;
            timeStamp = emptyString;
            tableName = emptyString;
            schemaName = emptyString;
            createStmts = null;
            return;
        }

        // Math.abs yields a non-negative value or Integer.MIN_VALUE, so a data header never has
        // the end-marker signature -1.
        signature = Math.abs(new Random(System.currentTimeMillis()).nextInt());

        fileSeqNo = 0;
        databaseName = sessionManager.getCurrentDatabase().getDatabaseName();
        try
        {
            hostName = FileUtil.getLocalHost().getHostName();
        }
        catch (Exception e)
        {
            // Any failure looking up the host name falls back to this text instead of aborting the
            // backup.
            hostName = "unknow";
        }
        // Timestamp.toString gives JDBC escape form, e.g. "yyyy-mm-dd hh:mm:ss.f".
        timeStamp = new Timestamp(System.currentTimeMillis()).toString();
        dbVersion = sessionManager.getCurrentDatabase().getDbVersion();

    }


    /**
     * Retrieve the info from the table definition
     *
     * @param   td  - the table definition
     * @exception   dbexcpException
     */
    public void setTableDef(TableDefinition td) throws dbexcpException
    {
        // tableName and schemaName must be set before buildCreateStatements, which reads these
        // fields.
        tableType = td.getTypeCode();
        tableName = td.getName().getTablePart().getStringValue();
        schemaName = td.getName().getSchemaPart().getStringValue();
        createStmts = buildCreateStatements(td);
        tablePageSizeK = td.getPageSize();
        lobPageSizeK = td.getMaxRows();

        // A page size of 0 from the definition means the database default.
        if (tablePageSizeK == 0)
        {
            tablePageSizeK = sessionManager.getCurrentDatabase().getDefaultPageSizeInK();
        }

        if (lobPageSizeK == 0)
        {
            lobPageSizeK = sessionManager.getCurrentDatabase().getDefaultPageSizeInK();
        }
    }

    /**
     * Sets the schemaName for system tables.
     *
     * @param   s   schemaName of the system tables
     */
    public void setSchemaName(String s)
    {
        // createStmts is not rebuilt, so the stored statement keeps the schema name it was built
        // with.
        this.schemaName = s;
    }

    /**
     * Tests if this is endMarker, by convention signature = -1
     *
     * @return true if signature = -1 otherwise false
     */
    public boolean isEndMarker()
    {
        // test by convention
        return (signature == -1) ? true : false;
    }


    /**
     * Writes a backup header into the targetWriter stream
     *
     * @param   targetWriter    OutputStream
     * @exception   dbexcpException
     */
    public void writeHeaders(
        OutputStream        targetWriter
    )
    throws dbexcpException
    {

        // General header then table header; readHeaders reads in the same order.
        writeGeneralHeader(targetWriter);
        writeTableHeader(targetWriter);
    }


    /**
     * Reads a backup header from the targetReader stream
     *
     * @param   targetReader InputStream
     * @exception   dbexcpException
     */
    public void readHeaders(
        InputStream         targetReader
    )
    throws dbexcpException
    {

        // Must mirror writeHeaders exactly, or every later field is misread.
        readGeneralHeader(targetReader);
        readTableHeader(targetReader);

    }

    /**
     * Writes the general header information to the backup file
     *
     * @param   targetWriter    OutputStream
     * @exception   dbexcpException
     */
    public void writeGeneralHeader(
        OutputStream        targetWriter
    )
    throws dbexcpException
    {
        // The wrapper is flushed but not closed, so targetWriter stays open for the data that
        // follows.
        DataOutputStream    writer = new DataOutputStream(targetWriter);

        try
        {
            writer.writeInt(signature);
            writer.writeInt(fileSeqNo);
            // writeUTF stores a 2-byte length, then modified UTF-8, e.g. "end" takes 5 bytes. Over
            // 65535 encoded bytes fails with an IOException, which becomes error 75000.
            writer.writeUTF(databaseName);
            writer.writeUTF(hostName);
            writer.writeUTF(timeStamp);
            writer.writeInt(dbVersion);
            writer.writeInt(flags);
            writer.flush();
        }
        catch (IOException e)
        {
            String msgarg[] = {
                "Error writting general header"
            };
            throw new dbexcpException(
            75000,
            msgarg);
        }
    }

    /**
     * Reads the general header information from the backup file
     *
     * @param   targetReader    InputStream
     * @exception   dbexcpException
     */
    public void readGeneralHeader(
        InputStream         targetReader
    )
    throws dbexcpException
    {
        // DataInputStream adds no buffering, so reading takes exactly the header bytes and the
        // stream is left at the data after them.
        DataInputStream     reader = new DataInputStream(targetReader);

        try
        {
            signature = reader.readInt();
            fileSeqNo = reader.readInt();
            databaseName = reader.readUTF();
            hostName = reader.readUTF();
            timeStamp = reader.readUTF();
            dbVersion = reader.readInt();
            flags = reader.readInt();
        }
        catch (IOException e)
        {
            String msgarg[] = {
                "Error reading general header"
            };
            throw new dbexcpException(
            75000,
            msgarg);
        }
    }


    /**
     * Writes the table header information to the backup file
     *
     * @param   targetWriter    OutputStream
     * @exception   dbexcpException
     */
    public void writeTableHeader(
        OutputStream        targetWriter
    )
    throws dbexcpException
    {

        DataOutputStream    writer = new DataOutputStream(targetWriter);

        try
        {
            writer.writeInt(tableType);
            writer.writeUTF(tableName);
            writer.writeUTF(schemaName);
            // A null list is written as count 0. Reading count 0 does not recreate the list.
            if (createStmts == null)
            {
                writer.writeInt(0);
            }
            else
            {
                int size = createStmts.size();
                writer.writeInt(size);
                for (int x=0; x<size; x++)
                {
                    writer.writeUTF((String)createStmts.elementAt(x));
                }
            }
            writer.writeInt(tablePageSizeK);
            writer.writeInt(lobPageSizeK);

            writer.flush();
        }
        catch (IOException e)
        {
            String msgarg[] = {
                "Error writting table header"
            };
            throw new dbexcpException(
            75000,
            msgarg);
        }
    }


    /**
     * Reads the table header from the backup file
     *
     * @param   targetReader    InputStream
     * @exception   dbexcpException
     */
    public void readTableHeader(
        InputStream         targetReader
    )
    throws dbexcpException
    {
        // Field order must match writeTableHeader.
        DataInputStream     reader = new DataInputStream(targetReader);

        try
        {
            tableType = reader.readInt();
            tableName = reader.readUTF();
            schemaName = reader.readUTF();
            int size = reader.readInt();
            // With count 0, createStmts keeps its previous value, which is null on a fresh
            // instance.
            if (size != 0)
            {
                createStmts = new collxnVector(size);
                for (int x=0; x<size; x++)
                {
                    String stmt = reader.readUTF();
                    createStmts.addElement(stmt);
                }
            }
            tablePageSizeK = reader.readInt();
            lobPageSizeK = reader.readInt();
        }
        catch (IOException e)
        {
            String msgarg[] = {
                "Error reading table header"
            };
            throw new dbexcpException(
            75000,
            msgarg);
        }
    }


    /**
     * Increments the file number.
     */
    public  void incrementFileSeqNo()
    {
        this.fileSeqNo++;
    }

    /**
     * Gets the file sequence number.
     *
     * @return  filesSeqNo.
     */
    public  int     getFileSeqNo()
    {
        return fileSeqNo;
    }

    /**
     * Gets the DB signature.
     *
     * @return  signature.
     */
    public  int     getSignature()
    {
        return signature;
    }

    /**
     * Gets the database name.
     *
     * @return  dbName
     */
    public  String  getDatabaseName2()
    {
        return databaseName;

    }

    /**
     * Gets the host name where the DB was running...
     *
     * @return  hostName
     */
    public  String  getHostName2()
    {
        return hostName;

    }

    /**
     * Gets the DB backup time stamp.
     *
     * @return  timeStamp
     */
    public  String  getTime()
    {
        return timeStamp;

    }

    /**
     * Gets the CM version.
     *
     * @return  dbVersion
     */
    public  int     getCmVersion()
    {
        return dbVersion;
    }

    /**
     * Gets the backup flags.
     *
     * @return  dbFlags
     */
    public  int     getFlags()
    {
        return flags;
    }

    /**
     * Gets the table's type.
     *
     * @return  tableType
     */
    public  int     getTableType()
    {
        return tableType;
    }

    /**
     * Gets the table's name.
     *
     * @return  tableName
     */
    public  String  getTableName()
    {
        return tableName;
    }

    /**
     * Gets the table's schema.
     *
     * @return  schemaName
     */
    public  String  getSchemaName()
    {
        return schemaName;
    }

    /**
     * Gets the create statements for the table depicted in the header.
     *
     * @return  createStatements
     */
    public  collxnVector getCreateStmts()
    {
        return createStmts;
    }

    /**
     * Gets the size of a table's page in K.
     *
     * @return  size in K
     */
    public  int     getTablePageSizeK()
    {
        return tablePageSizeK;
    }

    /**
     * Gets the size of table's lob in K.
     *
     * @return  size in K
     */
    public  int     getLobPageSizeK()
    {
        return lobPageSizeK;
    }


    /**
     * Utility method to display in a string all the fields on this class
     *
     * @return  full table header info
     */
    public  String  toString()
    {
        StringBuffer sb = new StringBuffer();

        sb.append(" m_Signature: ").append(signature);
        sb.append(" m_FileSeqNo: ").append(fileSeqNo);
        sb.append(" m_DatabaseName: ").append(databaseName);
        sb.append(" m_HostName: ").append(hostName);
        sb.append(" m_Time: ").append(timeStamp);
        sb.append(" m_CMVersion: ").append(dbVersion);
        sb.append(" m_TableType: ").append(tableType);
        sb.append(" m_TableName: ").append(tableName);
        sb.append(" m_SchemaName: ").append(schemaName);
        sb.append(" m_CreateStmts: ").append(createStmts);
        sb.append(" m_TablePageSizeInK: ").append(tablePageSizeK);
        sb.append(" m_LobPageInK: ").append(lobPageSizeK);

        return sb.toString();
    }


    /**
     * Build the create statements to be included in as many backup file as tables
     * are exported.
     *
     * @param   td  TableDefinition
     * @return  collxnVector    the create statements
     * @exception   dbexcpException
     */
    private collxnVector    buildCreateStatements(
        TableDefinition     td)
    throws dbexcpException
    {
        // Only one statement is ever added.
        collxnVector createStmts = new collxnVector(10);
        StringBuffer sb = new StringBuffer(500);
        sb.append("create table \"");

        sb.append(schemaName).append("\".\"");
        sb.append(tableName).append("\" ( ");

        collxnIEnumerator colEnum = td.getColumns();
        while (colEnum.hasMoreElements())
        {
            ColumnDefinition colDef = (ColumnDefinition) colEnum.nextElement();
            sb.append("\"");
            sb.append(colDef.getColumnName().getNamePart().getStringValue());
            sb.append("\" ");
            sb.append(utilSQL.getTypeName(colDef.getType2()));
            // Codes 1, 12, 30, 40 and 6 add "(length)". Codes 2 and 3 add "(length,scale)". Other
            // codes add nothing.
            switch (colDef.getType2())
            {
            case 1:
            case 12:
            case 30:
            case 40:
                sb.append("(");
                sb.append(colDef.getLength());
                sb.append(")");
                break;

            case 2:
            case 3:
                sb.append("(");
                sb.append(colDef.getLength());
                sb.append(",");
                sb.append(colDef.getScale());
                sb.append(")");
                break;

            case 6:
                sb.append("(");
                sb.append(colDef.getLength());
                sb.append(")");
                break;

            default: break;
            }
            String defStringValue = colDef.getDefault().getStringValue();
            // The text "NULL", in any case, means no DEFAULT clause.
            if (defStringValue.equalsIgnoreCase("NULL") == false)
            {
                // IDENTITY clauses are appended verbatim, since quoting would turn them into a
                // literal.
                if (defStringValue.startsWith("IDENTITY"))
                {
                    sb.append(" ").append(defStringValue);
                }
                else
                {
                    // Other defaults are wrapped in single quotes, with embedded quotes doubled.
                    sb.append(" DEFAULT ");
                    sb.append("'");
                    sb.append(defStringValue.replace("'", "''"));
                    sb.append("'");
                }
            }
            // The separator goes only between columns, so none trails the last one.
            if (colEnum.hasMoreElements()) sb.append(", ");
        }

        // table type 2 is index organized and has a primary key
        if (td.getTypeCode() == 2)
        {
            sb.append(", primary key ( ");
            collxnIEnumerator keyEnum = td.getPrimaryIndex().getKeyColumns().elements();
            collxnVector v = td.getColumnVector();
            while (keyEnum.hasMoreElements())
            {
                KeyEntry keyEntry = (KeyEntry) keyEnum.nextElement();
                for (int i=0; i<v.size(); i++)
                {
                    ColumnDefinition col = (ColumnDefinition) v.elementAt(i);
                    // Key entries refer to columns by ordinal. A key with no matching column
                    // contributes no name.
                    if (col.getOrdinal() == keyEntry.getIndex())
                    {
                        sb.append("\"").append(col.getColumnName().getNamePart().getStringValue()).append("\"");
                        break;
                    }
                }
                if (keyEnum.hasMoreElements()) sb.append(", ");
            }
            sb.append(" )");
        }

        sb.append(" )");

        Locale locale = td.getLocale();

        //update COUNTRY LANGUAGE if necessary.
        if (locale != null)
        {
            // Example: a locale with country "US" and language "en" adds " COUNTRY US LANGUAGE
            // en".
            sb.append(" COUNTRY ").append(locale.getCountry())
            .append(" LANGUAGE ").append(locale.getLanguage());
        }

        // Same zero-to-default rule as setTableDef, so the statement and header fields agree.
        int table_pagesize = td.getPageSize();
        int lob_pagesize = td.getMaxRows();

        if (table_pagesize == 0)
        {
            table_pagesize = sessionManager.getCurrentDatabase().getDefaultPageSizeInK();
        }
        if (lob_pagesize == 0)
        {
            lob_pagesize = sessionManager.getCurrentDatabase().getDefaultPageSizeInK();
        }
        // Example: size 0 with a default of 4 gives " TABLE PAGESIZE 4k ".
        sb.append(" TABLE PAGESIZE ").append(table_pagesize).append("k ");

        // Type 2 tables get ORGANIZATION INDEX instead of a LOB page size.
        if (td.getTypeCode() != 2)
            sb.append(" LOB PAGESIZE ").append(lob_pagesize).append("k");
        else
            sb.append(" ORGANIZATION INDEX");

        // sql statement
        createStmts.addElement(sb.toString());

        return createStmts;
    }


} // BackupHeader
