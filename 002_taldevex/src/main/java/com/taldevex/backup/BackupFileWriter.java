package com.taldevex.backup;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.dpage.DataPage;
import com.taldevex.dpage.DataPageFactory;
import com.taldevex.file.FileUtil;
import com.taldevex.i18n.i18nManager;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.TableCatalogRecord;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Class that provide several methods to write backup files(.rfd & .wal)
 *
 * <pre>
 *
 * public  void    execute(String path);
 * private void    writeRfdFile();
 * private void    copyWalFiles();
 * private void    prepareTargets();
 * private void    writePages(FileOutputStream stream);
 * private DataPage loadBackupPage(int pageno);
 *
 * </pre>
 */
public  class BackupFileWriter
{

    /**
     * Either the caller's path or "<database.home>/backup".
     */
    private String          backupDir;
    private RflLogHeader        rflHeader;
    /**
     * WAL targets come first in sequence order and the .rfd target last. copyWalFiles pairs index
     * x of the header's WAL list with index x here, so both must cover the same
     * startSeqNo..endSeqNo range.
     */
    private collxnVector            targetFiles;    // including .rfd & .wal files
    private String          resourceBundleName =
    "com.taldevex.resource.resourceBackup";

    /**
     * Service the backup file writer for the backupManager.
     *
     * @param   path - the path where the backup files will be saved;
     *          null for the default location
     * @exception   dbexcpException
     */
    public  void    execute(
        String      path)
    throws dbexcpException
    {
        // get the directory where the files will be stored
        if (path == null)
        {
            // With no path, the database.home property decides the location.
            String dbHome =
            sessionManager.
            getCurrentDatabase().
            getDbProps().
            getStrValue("database.home");

            backupDir = new StringBuffer()
            .append(dbHome)
            .append(File.separator)
            .append("backup")
            .toString();
        }
        else
        {
            backupDir = path;
        }


        // get the RFL Header record
        rflHeader = backupManager.getBackupManager().getRFLogHeader();

        // prepare the target files
        prepareTargets();

        // write the rfd file
        writeRfdFile();

        // copy the wal files
        copyWalFiles();

    } // execute


    /**
     * Writes the .rfd file.
     *
     * @exception   dbexcpException
     */
    private void    writeRfdFile()
    throws dbexcpException
    {
        // The .rfd target is always the last element added by prepareTargets.
        FileOutputStream stream =
        backupManager.
        getBackupManager().
        openOutputStream(
            (File)targetFiles.elementAt(targetFiles.size()-1));

        // Writes one record per page entry; see writePages.
        writePages(stream);

        try
        {
            stream.flush();
            stream.close();
        }
        catch (IOException ioe)
        {
            Object[] msgarg =
            {
                // "Error closing file"
                new StringBuffer()
                .append(i18nManager.getString(resourceBundleName,"MSG_ErrorClosingFile"))
                .append((File)targetFiles.elementAt(targetFiles.size()-1))
                .toString()
            };
            throw new dbexcpException(
            25032,
            msgarg);
        }

    } // writeRfdFile


    /**
     * Copies the walfiles to the backup dir.
     *
     * @exception   dbexcpException
     */
    private void    copyWalFiles()
    throws dbexcpException
    {
        collxnVector list =
        rflHeader.getWalFiles();

        // Source x is copied to target x, in sequence order.
        for (int x=0; x<list.size(); x++)
        {
            try
            {
                backupManager.copyFile(
                (File)list.elementAt(x),
                (File)targetFiles.elementAt(x),
                1024000);
            }
            catch (IOException ioe)
            {
                Object[] msgarg =
                {
                    new StringBuffer()
                    .append("Copying ")
                    .append(list.elementAt(x))
                    .toString()
                };

                throw new dbexcpException(
                25032,
                msgarg);
            }
        }

    } // copyWalFiles


    /**
     * Builds the target files list.
     *
     * @exception   dbexcpException
     */
    private void    prepareTargets()
    throws dbexcpException
    {
        // check the directory
        File dbDir = new File(backupDir);

        try
        {
            // A missing directory is created, including parents.
            if (FileUtil.exists(dbDir) == false)
            {
                // create the dir
                FileUtil.mkdirs(dbDir);
            }
            else
            {
                // An existing plain file at this path is refused with error 75000.
                if (FileUtil.isDirectory(dbDir) == false)
                {
                    String[] msgarg =
                    {
                        // "Not a valid directory"
                        new StringBuffer()
                        .append(backupDir)
                        .append(i18nManager.getString(resourceBundleName,"MSG_ErrorNotValidDir"))
                        .toString()
                    };

                    // error
                    throw new dbexcpException(
                    75000,
                    msgarg);
                }
            }

            // check the files
            String fileName;
            String baseName =
            sessionManager.
            getCurrentDatabase().getDatabaseName().toLowerCase();
            String ext = ".wal";
            // The header's chain number becomes part of every target name, so separate backups do
            // not collide.
            int fileNo = rflHeader.getFileSeqNo();
            int end = rflHeader.getEndSeqNo();
            int start = rflHeader.getStartSeqNo();

            // storing both, plain wal & rfd files
            targetFiles = new collxnVector(end-start+2);

            // first the wal files
            for (int x=start; x<=end; x++)
            {
                // Example: database "sample", chain 3, seq 8 gives "sample$3$8.wal".
                fileName = baseName+"$"+fileNo+"$"+x+ext;
                File f = new File(backupDir,fileName);

                if (FileUtil.exists(f))
                {
                    Object[] msgarg =
                    {
                        // "already exist"
                        new StringBuffer()
                        .append(backupDir)
                        .append(File.separator)
                        .append(fileName)
                        .append(" exists")
                        .toString()
                    };

                    // error
                    throw new dbexcpException(
                    25032,
                    msgarg);
                }
                else
                {
                    targetFiles.addElement(f);
                }
            } // for

            // last the rfd file
            fileName = backupManager.getRFDName(rflHeader.getFileSeqNo());

            File f = new File(backupDir,fileName);

            // Existing backup files are never overwritten. Because all checks run before anything
            // is written, a clash leaves the directory untouched.
            if (FileUtil.exists(f))
            {
                Object[] msgarg =
                {
                    // "already exist"
                    new StringBuffer()
                    .append(backupDir)
                    .append(File.separator)
                    .append(fileName)
                    .append(" exists")
                    .toString()
                };

                // error
                throw new dbexcpException(
                25032,
                msgarg);
            }
            else
            {
                targetFiles.addElement(f);
            }
        }
        catch (IOException ioe)
        {
            // Any IOException while checking or creating is reported as error 75000 on the
            // directory.
            String[] msgarg =
            {
                // "Can not be created"
                new StringBuffer()
                .append(backupDir)
                .append(i18nManager.getString(resourceBundleName,"MSG_ErrorCanNotBeCreated"))
                .toString()
            };

            // error
            throw new dbexcpException(
            75000,
            msgarg);
        }

    } // prepareTargets


    /**
     * Writes the pages to the rfd file.
     *
     * @param   stream  - the stream to write
     * @exception   dbexcpException
     */
    private void    writePages(
        FileOutputStream    stream)
    throws dbexcpException
    {
        DataOutputStream ds;
        TableCatalogRecord record;
        DataPage page;
        Object body;
        DataPageFactory pf;

        pf = DataPageFactory.INSTANCE;
        page = null;
        body = null;

        // open table catalog record
        record = new TableCatalogRecord();

        // Entries are read in scan order, so pages are written in that order.
        record.openScan();

        // entries 0 to 3 hold the RFL header
        while (record.nextRow())
        {

            // Skips the four RFL header entries; every later table id is a page number.
            if (record.getTableId() <= 3)
            {
                continue;
            }

            // load the page the entry refers to
            page = loadBackupPage(record.getTableId());

            // entries of type 14 are skipped unless their page is of type 14
            if (record.getSchemaId() == 14
            && page.getPageType() != 14)
                {
                continue;
            }

            try
            {
                // get the page image
                page.prepareImage(1);

                // DataOutputStream has no buffer of its own, so the two ints and the raw bytes
                // reach the stream in order.
                ds = new DataOutputStream(stream);

                // header info
                ds.writeInt(page.getPageNo());
                // Each record is int page number, int length, then the bytes, e.g. a 4096-byte
                // page takes 4104 bytes.
                ds.writeInt(page.getBytes().length);

                // write the page
                stream.write(page.getBytes());
            }
            catch (IOException ioe)
            {
                Object[] msgarg =
                {
                    // "Error writing pages: "
                    new StringBuffer()
                    .append(i18nManager.getString(resourceBundleName,"MSG_ErrorWritePages"))
                    .append(page.getPageNo())
                    .toString()
                };

                // error
                throw new dbexcpException(
                25032,
                msgarg);
            }

        } // while

    }


    /**
     * Loads the Page for backup.
     *
     * @param   pageno  - page no in the database
     * @return  Page that was loaded.
     * @exception   dbexcpException
     */
    private DataPage loadBackupPage(
        int pageno)
    throws dbexcpException
    {
        DataPage page;

        // The page is read for every entry above 3, before the type 14 filter in writePages.
        page = (DataPage) DataPageFactory.INSTANCE.makePage(pageno);

        try
        {
            sessionManager.
            getCurrentDatabase().
            getDatabaseFile(pageno).
            readPage(page);

        }
        catch (IOException ioe)
        {
            // system error
            String[] msgarg =
            {
                // "can not read page: "
                new StringBuffer()
                .append("can not read page: ")
                .append(pageno)
                .toString()
            };
            throw new dbexcpException(
            25032,
            msgarg);
        }

        // the page must be logged and not beyond the last backed-up wal file
        if (page.getPageLsn().getFileNo() == 0
        || page.getPageLsn().getFileNo() > rflHeader.getEndSeqNo())
            {
            // system error
            String[] msgarg =
            {
                // "can not backup page: "
                new StringBuffer()
                .append("can not backup page: ")
                .append(pageno)
                .toString()
            };
            throw new dbexcpException(
            25032,
            msgarg);
        }

        // Reaching here means the LSN file number is in 1..endSeqNo, e.g. 1..10 when endSeqNo is
        // 10.
        return page;

    } // loadBackupPage

} // BackupFileWriter
