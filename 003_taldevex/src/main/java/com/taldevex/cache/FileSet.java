package com.taldevex.cache;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.file.EncryptedPageFile;
import com.taldevex.file.FileDeleter;
import com.taldevex.file.FileIdMap;
import com.taldevex.file.PageAddress;
import com.taldevex.session.sessionManager;

import java.io.IOException;

/**
* FileSet maintains a collection of files that share a common path prefix.
* The file for a page is found by the file number taken from its page id;
* file number 0 is the master file of the set.
*
*
*/
public class FileSet 
{
        /**
        * prefix is a <code>String</code> designating the file name.
        */
        private String prefix;

        /**
        * <code>collxnHashtable</code> or files holds the files indexed by its 
        * index number.
        */
        private collxnHashtable files = new collxnHashtable();

        /**
         * The master file, number 0. setFile also stores it in files under key 0.
         */
        private EncryptedPageFile file;

        /**
        * A file of the set together with its file id.
        */
        private class FileEntry
        {
                private EncryptedPageFile file;
                private int fileId;

                FileEntry(EncryptedPageFile f, int id)
                {
                        file = f;
                        fileId = id;
                }

                EncryptedPageFile getFile() 
                {
                        return file;
                }
                
                int getFileId() 
                {
                        return fileId;
                }
        }

        /**
        * Instantiates FileSet using a <code>String</code> designating the 
        * prefix for this file set in the absolute path.
        */
        public FileSet(String pfx) 
        {
                prefix = pfx;
        }

        /**
        * Close all the files in the file set; temporary files are deleted.
        * Any I/O exceptions encountered here will be thrown as exceptions 
        * of type <code>dbexcpException</code>.
        */
        public final void closeAll() throws dbexcpException 
        {
                try 
                {
                    collxnIEnumerator e = files.elements();
                    // collxnIEnumerate through files and close
                    while (e.hasMoreElements()) 
                    {
                        FileEntry file2 = (FileEntry)e.nextElement();
                        if (file2 != null) 
                        {
                            EncryptedPageFile f_0_ = file2.getFile();
                            // Temporary files, recognised by their name suffix, are closed and
                            // deleted without a sync. All other files are synced before close.
                            if (f_0_.getDiskFile().getName().endsWith(".tmp")) 
                            {
                                f_0_.close();
                                FileDeleter.delete(f_0_.getDiskFile());
                            } 
                            else 
                            {
                                f_0_.syncFile();
                                f_0_.close();
                            }
                        }
                    }
                    // The table is cleared only after every file has closed. On IOException, the
                    // remaining entries stay and the error is rethrown as 50001.
                    files.clear();
                } catch (IOException ioe) 
                {
                    sessionManager.getSessionManager().
			printDebugInfo(ioe.getMessage());
                    throw new dbexcpException(50001,
				ioe.toString());
                }
        }

        /**
        * Set the master DatabaseFile for this set for pageId = 0.
        */
        public final void setFile(EncryptedPageFile f) 
        {
                file = f;
                // The master is registered under page id 0, so its file number is 0.
                addFile(f, 0);
        }



        /**
        * Add a new file to the file set given a PageFile and page number.
        * The pageId passed is used to access the fileId number cached to 
        * tie a db handle to a set of files in a database.
        */
        public final void addFile(final EncryptedPageFile f, int pageId) 
        {
                PageAddress address = new PageAddress(pageId);
                // Entries are keyed by the file number from the page id. The file id comes from
                // the current FileIdMap through the file key.
                final int   fileId = FileIdMap.getCurrent().
                        getFileId(address.getFileKey());
                files.put(new Integer(address.getNumber()), new FileEntry(f, fileId));
        }

        /**
        * Get the File name prefix.
        */
        public final String getPrefix() 
        {
                return prefix;
        }

        /**
        * Return a file path based on a pageId, using the file name prefix and 
        * suffix, and the file number.
        * This is used to lookup files in the file set.
        */
        public final String getFilePath(int pageId) 
        {
                String result = getPrefix();
            
                // The path is the prefix followed by the page address suffix.
                result += (new PageAddress(pageId)).getSuffix();
            
                return result;
        }

        /**
        * Return a file based on the pageId.
        * This pageId can be the fileName number or an actual pageId.
        */
        public final EncryptedPageFile getFileByNumber(int pageId) 
        {
                int   fileNumber = new PageAddress(pageId).getNumber();
                EncryptedPageFile result;

                // File number 0 is served from the master field. An unknown number returns null.
                if (fileNumber == 0) 
                {
                    result = file;
                } 
                else 
                {
                    FileEntry f = (FileEntry)files.get(new Integer(fileNumber));

                    result = f == null?null:f.getFile();
            
                }

                return result;
        }

        /**
        * Returns the master heap file for this set.
        */
        public final EncryptedPageFile getFile()
	{
                return file;
	}

        /**
        * Sync every file in the set.
        */
        public void flushAll() throws dbexcpException 
        {
                collxnIEnumerator e = files.elements();
                // collxnIEnumerate through files and sync
                while (e.hasMoreElements()) 
                {
                    FileEntry file3 = (FileEntry)e.nextElement();
                    if (file3 != null) 
                    {
                        file3.getFile().syncFile();
                    }
                }            
        }

        /**
        * Check if these files belong to same prefix.
        */
        public boolean equals(Object other) {
                // other must be a FileSet. Two sets are equal when their prefixes are equal.
                FileSet o = (FileSet) other;
                return prefix.equals(o.prefix);
        }

        /**
        * Lists the absolute paths of the data files for every page id
        * known to the file id map.
        */
        collxnVector listFiles() throws dbexcpException 
        {
                collxnVector result = new collxnVector();
                // Paths come from the page ids in the current FileIdMap, not from the files table.
                collxnIEnumerator enumer = FileIdMap.getCurrent().listPageIds();
            
                while (enumer.hasMoreElements()) 
                {
                    PageAddress address = (PageAddress)enumer.nextElement();
                    String f = EncryptedPageFile.dataFile(getPrefix() 
                        + address.getSuffix()).getAbsolutePath();
                    result.addElement(f);
                }
                return result;
        }
    }
