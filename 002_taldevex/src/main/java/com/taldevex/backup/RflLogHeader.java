package com.taldevex.backup;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.FileUtil;
import com.taldevex.latch.Latch;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.CatalogPage;
import com.taldevex.syscat.CatalogPageManager;
import com.taldevex.syscat.CatalogRecord;
import com.taldevex.syscat.TableCatalogRecord;
import com.taldevex.wal.WalManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Random;

/**
 * Class that represents the information saved in RFL Log.
 *
 * <pre>
 *
 * public  static  final   int     OP_LOAD              = 0;
 * public  static  final   int     OP_STORE             = 1;
 * public  static  final   int     OP_VERIFY            = 2;
 * public  static  final   int     OP_CLEAR             = 3;
 * public  static  final   int     OP_COMMIT            = 4;
 * public  static  final   int     OP_REPAIR            = 5;
 * public  static  final   int     OP_SCAN              = 6;
 *
 * </pre>
 */
public class RflLogHeader
{

    /**
     * Codes shared by several methods: dispatchOp and serialize act on OP_LOAD and OP_STORE,
     * applyState on OP_COMMIT, OP_REPAIR and OP_SCAN. Each method ignores codes outside its set.
     */
    public  static  final   int     OP_LOAD              = 0;
    public  static  final   int     OP_STORE             = 1;
    public  static  final   int     OP_VERIFY            = 2;
    public  static  final   int     OP_CLEAR             = 3;
    public  static  final   int     OP_COMMIT            = 4;
    public  static  final   int     OP_REPAIR            = 5;
    public  static  final   int     OP_SCAN              = 6;

    /**
     * True only after a header row 0 was loaded, or after OP_REPAIR or OP_SCAN. reset clears it.
     * While false, saveToCatalog writes nothing and updateCatalogEntry returns at once.
     */
    private     boolean     active       = false;

    /**
     * Serializes updateCatalogEntry. Callers of acquireLatch must pair it with releaseLatch.
     */
    private     Latch       latch        = new Latch();

    private     int         signature;
    private     int         fileSeqNo;
    private     int         startSeqNo;
    private     int         endSeqNo;
    private     int         baseSeqNo;
    private     String      sourceName;
    private     String      targetName;
    /**
     * Written as the first int of every stored header so readers can tell the layout with
     * baseSeqNo from the older one without it.
     */
    private final   int         formatVersion = 20;
    /**
     * Set only by buildWalFileList during OP_SCAN. It stays null until the first successful scan,
     * and reset does not clear it.
     */
    private     collxnVector        walFiles;

    /**
     * Default Constructor.
     */
    public RflLogHeader()
    {
    }

    /**
     * Constructor that loads the header from the catalog.
     *
     * @exception   dbexcpException
     */
    public RflLogHeader(boolean inactive)
        throws dbexcpException
    {
        // The argument is not read; this always loads from the catalog.
        dispatchOp(OP_LOAD);
    }

    /**
     * Dispatch a operation code (0 => load, 1 => save) to RFL Log.
     *
     * @param   op_for	int.
     *
     * @exception   dbexcpException
     */
    public void dispatchOp(int op_for)
        throws dbexcpException
    {
        // Codes other than OP_LOAD and OP_STORE are silently ignored.
        switch (op_for)
        {
        case OP_LOAD:
            loadFromCatalog();
            break;

        case OP_STORE:
            saveToCatalog();
            break;

        default:
            break;
        }
    }

    /**
     * Reads (0) or writes (1) the RFL Log header from or to a stream.
     *
     * @param   op_for	int.
     * @param   in_stream	InputStream.
     * @param   out_stream	OutputStream.
     *
     * @exception   dbexcpException
     */
    public void serialize(int op_for, InputStream in_stream, OutputStream out_stream)
        throws dbexcpException
    {
        DataInputStream dis = null;
        DataOutputStream dos = null;

        // OP_LOAD reads only in_stream and OP_STORE writes only out_stream, so the unused one may
        // be null.
        switch (op_for)
        {
        case OP_LOAD:
            dis = new DataInputStream(in_stream);
            boolean newFormatVersion = false;

            try
            {
                // If the first int equals formatVersion, the real signature follows it and
                // baseSeqNo ends the record. Any other first int is the signature of the older
                // four-int layout.
                signature = dis.readInt();
                if (signature == formatVersion)
                {
                    newFormatVersion = true;
                    signature = dis.readInt();  // id
                }
                fileSeqNo = dis.readInt();
                startSeqNo = dis.readInt();
                endSeqNo = dis.readInt();
                // In the older layout baseSeqNo is not read and keeps its previous value.
                if (newFormatVersion)
                {
                    baseSeqNo = dis.readInt();
                }
            }
            catch (IOException ioe)
            {
                // A short or failed read surfaces as error 25419, so fields read before the
                // failure are already overwritten.
                Object[] msgarg = {"BACKUP", ioe.getMessage()};
                throw new dbexcpException(25419, msgarg);
            }

            break;

        case OP_STORE:
            CatalogPage page = null;
            dos = new DataOutputStream(out_stream);

            try
            {
                // Layout is six ints (24 bytes): formatVersion, signature, fileSeqNo, startSeqNo,
                // endSeqNo, base number. This must stay in step with the OP_LOAD branch.
                dos.writeInt(formatVersion);
                dos.writeInt(signature);
                dos.writeInt(fileSeqNo);
                dos.writeInt(startSeqNo);
                dos.writeInt(endSeqNo);

                // The stored base number comes from the catalog header page, not from the
                // baseSeqNo field.
                page = CatalogPageManager.getHeaderPage();

                dos.writeInt(page.getBaseSeqNo());
            }
            catch (IOException ioe)
            {
                Object[] msgarg = {"BACKUP", ioe.getMessage()};
                throw new dbexcpException(25419, msgarg);
            }
            finally
            {
                // The header page is released even when a write fails; page stays null if
                // getHeaderPage itself threw.
                if (page != null)
                {
                    page.release();
                }
            }
            break;

        default:
            break;
        }
    }

    /**
     * Returns FileSeqNo.
     *
     * @return  fileSeqNo.
     */
    public int getFileSeqNo()
    {
        return fileSeqNo;
    }

    /**
     * Returns Signature.
     *
     * @return  signature.
     */
    public int getSignature()
    {
        return signature;
    }

    /**
     * Returns Start Sequence No.
     *
     * @return  startSeqNo.
     */
    public int getStartSeqNo()
    {
        return startSeqNo;
    }

    /**
     * Returns End Sequence No.
     *
     * @return  endSeqNo.
     */
    public int getEndSeqNo()
    {
        return endSeqNo;
    }

    /**
     * Returns Source Name.
     *
     * @return  sourceName.
     */
    public String getSourceName()
    {
        return sourceName;
    }

    /**
     * Returns Target Name.
     *
     * @return  targetName.
     */
    public String getTargetName()
    {
        return targetName;
    }

    /**
     * Returns true if RFL Log is active.
     *
     * @return  active.
     */
    public boolean isActive()
    {
        return active;
    }

    /**
     * Returns Base Sequence No.
     *
     * @return  baseSeqNo.
     */
    public int getBaseSeqNo()
    {
        return baseSeqNo;
    }

    /**
     * Stores a key/value entry in the table catalog, replacing an entry
     * that holds a different value.
     *
     * @param   index	int.
     * @param   key	int.
     *
     * @exception   dbexcpException
     */
    void updateCatalogEntry(int index, int key)
        throws dbexcpException
    {
        // The latch is held for the whole body and released in the outer finally, so the early
        // returns below also release it.
        acquireLatch();

        try
        {
            // An inactive header records nothing.
            if (active == false)
            {
                return;
            }

            TableCatalogRecord tableCatalog = new TableCatalogRecord();

            // Delete and store run inside one top action, which is ended in the finally even on
            // the early return.
            sessionManager.getCurrentSession().getTransaction().setTopAction();

            // A dbexcpException from fetch, delete or store is rethrown to the caller after the
            // top action is ended.
            try
            {
                tableCatalog.setTableId(index);

                if (tableCatalog.fetchMatching(1) == true)
                {
                    // same value already stored: nothing to do,
                    // otherwise delete the existing entry and continue
                    if (key == tableCatalog.getSchemaId())
                    {
                        return;
                    }
                    else
                    {
                        // The old entry is removed before the new value is stored under the same
                        // table id.
                        tableCatalog.deleteRecord(false);
                    }
                }

                tableCatalog.setSchemaId(key);
                tableCatalog.storeRecord(true, false);
            }
            catch (dbexcpException ex)
            {
                throw ex;
            }
            finally
            {
                sessionManager.getCurrentSession().getTransaction().endTopAction();
            }
        }
        finally
        {
            releaseLatch();
        }
    }

    /**
     * Applies a state change to the header.
     *
     * @param   opcode  OP_COMMIT, OP_REPAIR or OP_SCAN; other codes are ignored
     * @exception   dbexcpException
     */
    void applyState(int opcode) throws dbexcpException
    {
        try
        {
            // OP_COMMIT leaves an inactive, zeroed header. OP_REPAIR starts a new chain at file 0
            // over all current WAL files. OP_SCAN advances to the next file in the chain.
            switch (opcode)
            {
            case OP_COMMIT:
                reset();
                break;

            case OP_REPAIR:
                reset();

                // Random non-negative id that tells this chain apart from earlier ones.
                signature = Math.abs(new Random(System.currentTimeMillis()).nextInt());

                // OP_REPAIR does not build walFiles; only OP_SCAN does.
                fileSeqNo = 0;
                startSeqNo = WalManager.currentWalManager().getFirstFileNo();
                endSeqNo = WalManager.currentWalManager().getCurrentFileNo();
                active = true;

                break;

            case OP_SCAN:
                // increase the fileSeqNo
                fileSeqNo++;

                // the new range starts right after the previous end
                startSeqNo = ++endSeqNo;

                // Example: previous end 7 gives start 8. If the first WAL file on hand is 10,
                // files 8 and 9 are gone and the error names file 8. By then fileSeqNo and
                // endSeqNo have already been advanced.
                if (WalManager.currentWalManager().getFirstFileNo() > startSeqNo)
                {
                    Object[] msgarg = {new StringBuffer().append("File not found: ")
                            .append(sessionManager.getCurrentDatabase().getDatabaseName()).append("$").append(startSeqNo)
                            .append(".wal").toString()};
                    throw new dbexcpException(25032, msgarg);
                }

                // The range ends at the WAL file being written now, so it includes that file.
                endSeqNo = WalManager.currentWalManager().getCurrentFileNo();

                active = true;

                // build RFL file list
                buildWalFileList();

                break;

            default:
                break;
            }
        }
        catch (Throwable e)
        {
            // Rethrown unchanged; precise rethrow keeps the declared exceptions to dbexcpException
            // plus unchecked ones.
            throw e;
        }
    }

    /**
     * Returns collxnVector.
     *
     * @return  walFiles.
     */
    collxnVector getWalFiles()
    {
        return walFiles;
    }

    /**
     * Acquires latch.
     */
    void acquireLatch()
    {
        latch.acquire((byte) 2);
    }

    /**
     * Releases latch.
     */
    void releaseLatch()
    {
        latch.release();
    }

    /**
     * Loads information from Catalog for RFL Log.
     *
     * @exception   dbexcpException
     */
    private void loadFromCatalog()
        throws dbexcpException
    {
        // Cleared first so every early return leaves an inactive, zeroed header. baseSeqNo is not
        // part of the reset and is not loaded here.
        reset();

        TableCatalogRecord tcr = new TableCatalogRecord();

        try
        {
            try
            {
                tcr.openScan();
            }
            catch (dbexcpException ex)
            {
                // catalog not available: nothing to load
                return;
            }

            // An empty catalog means no header was ever saved.
            if (tcr.nextRow() == false)
            {
                return;
            }

            int key = tcr.getTableId();

            // The first row must be key 0 (the signature), or the rows are not treated as a header
            // and it stays inactive.
            if (key != 0)
            {
                return;
            }

            signature = tcr.getSchemaId();
            active = true;

            // Keys 1 to 3 may come in any order after key 0. A key that is missing keeps its zero
            // from reset.
            while (tcr.nextRow())
            {
                key = tcr.getTableId();

                switch (key)
                {
                case 1:
                    fileSeqNo = tcr.getSchemaId();
                    break;

                case 2:
                    startSeqNo = tcr.getSchemaId();
                    break;

                case 3:
                    endSeqNo = tcr.getSchemaId();
                    break;

                default:
                    // The first key above 3 ends loading; the finally still closes the scan.
                    return;
                }
            }
        }
        finally
        {
            try
            {
                // A failing close is ignored so it cannot mask the result or an earlier exception.
                tcr.closeScan();
            }
            catch (dbexcpException ex)
            {
            }
        }
    }

    /**
     * Save information to Catalog for RFL Log.
     *
     * @exception   dbexcpException
     */
    private void saveToCatalog()
        throws dbexcpException
    {
        // The delete and the four inserts form one top action, ended in the finally.
        sessionManager.getCurrentSession().getTransaction().setTopAction();

        try
        {
            // Every old entry is removed first, so saving an inactive header leaves the catalog
            // without a header.
            deleteCatalogEntries();

            if (active)
            {
                TableCatalogRecord tcr = new TableCatalogRecord();

                // Key 0 is stored first because loadFromCatalog accepts the header only if key 0
                // is the first row.
                tcr.setTableId(0);
                tcr.setSchemaId(signature);
                tcr.storeRecord(true, false);

                tcr.setTableId(1);
                tcr.setSchemaId(fileSeqNo);
                tcr.storeRecord(true, false);

                tcr.setTableId(2);
                tcr.setSchemaId(startSeqNo);
                tcr.storeRecord(true, false);

                tcr.setTableId(3);
                tcr.setSchemaId(endSeqNo);
                tcr.storeRecord(true, false);
            }
        }
        finally
        {
            sessionManager.getCurrentSession().getTransaction().endTopAction();
        }
    }

    /**
     * Deletes Catalog entries.
     *
     * @exception   dbexcpException
     */
    private void deleteCatalogEntries()
        throws dbexcpException
    {
        // Deletes every row the scan returns, including entries above key 3.
        CatalogRecord tcr = new TableCatalogRecord();

        tcr.openScan();

        while (tcr.nextRow())
        {
            tcr.deleteRecord(false);
        }

        tcr.closeScan();
    }

    /**
     * Builds RFL log file list.
     *
     * @exception   dbexcpException
     */
    private void buildWalFileList()
        throws dbexcpException
    {
        // Names are "<lower-case database name>$<seq>.wal", e.g. database "Sample", seq 8 gives
        // "sample$8.wal".
        String baseName = sessionManager.getCurrentDatabase().getDatabaseName().toLowerCase();
        String dir = sessionManager.getCurrentDatabase().getWalDir();
        String ext = ".wal";

        // One slot per file in the inclusive range, e.g. start 8, end 10 gives 3.
        collxnVector walFileList = new collxnVector(endSeqNo - startSeqNo + 1);

        for (int seqno = startSeqNo; seqno <= endSeqNo; seqno++)
        {
            String short_fname = baseName + "$" + seqno + ext;
            File f = new File(dir, short_fname);

            try
            {
                // Any missing file in the range aborts with error 25032.
                if (FileUtil.exists(f) == false)
                {
                    Object[] msgarg = { new StringBuffer().append(dir).append(File.separator).append(short_fname).append(" does not exist").toString() };
                    throw new dbexcpException(25032, msgarg);
                }
            }
            catch (IOException ioe)
            {
                throw new dbexcpException(25419, ioe.getMessage());
            }

            walFileList.addElement(f);
        }

        // Assigned only after every file is found, so a failure keeps the previous list.
        walFiles = walFileList;
    }

    /**
     * Reset information of a RFL Log file.
     */
    private void reset()
    {
        // baseSeqNo and walFiles are left as they are.
        active = false;
        signature = 0;
        fileSeqNo = 0;
        startSeqNo = 0;
        endSeqNo = 0;
        sourceName = null;
        targetName = null;
    }
}
