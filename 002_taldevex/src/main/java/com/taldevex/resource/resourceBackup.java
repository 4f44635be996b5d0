/*
 * Supplies English message text for database backup and restore progress and errors as a
 * ListResourceBundle, which looks each value up by its key in the table that getContents returns.
 * None of the values has a {0} placeholder. Several values start or end with blanks, and those
 * blanks become part of the printed text when the value is joined with other words.
 */
package com.taldevex.resource;

import java.util.ListResourceBundle;

public class resourceBackup extends ListResourceBundle
{
   /**
    * Returns the shared static table itself. ListResourceBundle reads it to build its key lookup,
    * so each row must be a two-element pair with a String key first and the value second.
    */
   public Object [][] getContents() { return this.contents;}

   /**
    * Keys are case-sensitive lookup names. Keep the spaces inside the values: '  ** Found ' and '
    * log backups' rely on them to stay apart from the text placed between and around them.
    */
   static final Object [][] contents = {
      {"MSG_RestoreDirectory",          "  ** Restored directory: "},            //Warning message
      {"MSG_BackupDirectory",          "  ** Backup directory: "},            //Warning message      
      {"MSG_LogDirectory",          "  ** Log directory: "},                   //Warning message
      {"MSG_Found",          "  ** Found "},                                   //Warning message
      {"MSG_LogBackups",          " log backups"},   
      {"MSG_Restoring",          " restoring "},   
      {"MSG_DeleteDBFiles",          "  -- Deleting database files"},   
      {"MSG_RestoreDBBackup",          "  -- Restoring database backup"},   
      {"MSG_RestoreLogBackups",          "  -- Restoring log backups"},   
      {"MSG_RestoreLogBackup1",          "    -- Restoring log backup "},   
      {"MSG_Recovery",          "  -- Recovery"},   
      {"MSG_RestoreCompleted",          "  -- Restore completed successfully"},   
      {"MSG_ErrorClosingFile",          "Error closing file "},       //Warning message
      {"MSG_ErrorCanNotBeCreated",          " can not be created"},     //Warning message
      {"MSG_ErrorNotValidDir",          " not a valid directory"},   //Warning message
      {"MSG_ErrorBackupPages",          "can not backup pages, please try later"},   //Warning message
      {"MSG_ErrorWritePages",          "Error writting page "},   //Warning message
      {"MSG_ErrorGetInputStream",       " can not get input stream"},   //Warning message
      {"MSG_ErrorDirectoryNotFound",     "directory not found"},   //Warning message
      {"MSG_ErrorNotFound", " not found"},       //Warning message
      {"MSG_ErrorWrongLogBackup","wrong log backup - "},//Warning message
      {"MSG_ErrorClosingFile", ""},                 //Warning message
      {"MSG_ErrorClosingFile",     "Error closing file "},    //Warning message
   };
}
