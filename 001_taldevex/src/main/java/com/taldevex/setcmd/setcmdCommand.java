/*
 * Carries out the SET statement variants that setcmdParser builds: the parser fills in an option
 * code, an option value and any per-option fields through the setters, and execute then switches
 * on that code. Depending on the code, the value goes into a session property, the session's cache
 * map keyed by table first page, the schema path, the role or constraint mode, the transaction
 * manager's backup state, or the database's dynamic properties. A code with no matching case falls
 * through the switch and changes nothing.
 */
package com.taldevex.setcmd;

import com.taldevex.backup.backupManager;
import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandDML;
import com.taldevex.command.commandNonTxn;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.def.defUserName;
import com.taldevex.ref.refTable;
import com.taldevex.session.session;
import com.taldevex.session.sessionManager;
import com.taldevex.transxn.transxnBase;
import com.taldevex.transxn.transxnManager;

import java.util.Locale;

public class setcmdCommand extends commandNonTxn
{
    // dynamic property option
    static final int DYN_PROPERTY_OPTION = 100;
    
    // default constructor.
    public setcmdCommand()
    {
    }

    // execute command.
    public void execute() throws dbexcpException
    {
        // The session is looked up per call, so the command applies to whichever session is
        // current when it runs, not when it was parsed.
        session s = sessionManager.getSessionManager().getCurrentSession();
        // get current transaction
        transxnBase txn = s.getCurrentTransaction();
        switch (getSetOption())
        {
            case 1 :
                s.addProperty(1, getOptionValue());
                break;
            case 2 :
            {
            // Property 2 holds a map shared by later SET CACHE calls in the same session; it is
            // created lazily on first use and stored back so later calls find it.
            collxnHashtable cacheSettings = 
                (collxnHashtable)s.getProperty(2);
            if (cacheSettings == null)
            {
                cacheSettings = new collxnHashtable();
                s.addProperty(2, cacheSettings);
            }

            // The table's first page number is the key and the value; for example, a table whose
            // first page is 40 is stored as 40 to 40 while caching is off for it.
            int fp = getTable().getTableDef().getFirstPage();
            if (!((Boolean)getOptionValue()).booleanValue())
            {
                cacheSettings.put(new Integer(fp), new Integer(fp));
                // If we are turning SET CACHE off and a
                // transaction is current, give an error
                if (txn != null)
                    throw new dbexcpException(25009);

            }
            else
            {
                // flush pages if possible
                flushPages();
                // Caching on first flushes the current transaction's pages, then drops the table
                // from the map.
                cacheSettings.remove(new Integer(fp));
                // If we are turning SET CACHE on and a
                // transaction is current, give an error
                if (txn != null)
                    throw new dbexcpException(25020);

            }
            break;
            }
            case 5 :
            {
                collxnVector schemaPath = 
                    getSchemaPath();

                // The first element of the path becomes the current schema name, so a path of (A,
                // B) makes A the default schema and keeps B for lookup.
                s.setCurrentPath(schemaPath);
                s.setSchemaName((String)schemaPath.firstElement());
                break;
            }
            case 6 :
                s.addProperty(6, getOptionValue());
                break;
            case 7: 
                // language option is now deprecated.
                throw new dbexcpException(25000, "SET command has been deprecated, use table level country and language settings");
            // Role changes are refused while a transaction is open, so a role can only change
            // between transactions.
            case 9 :
            {
                sessionManager.getSessionManager();
                session sess = sessionManager.getCurrentSession();
                // If particular transaction exist and thereby setting role is not allowed.
                if (sess.getCurrentTransaction() != null)
                {
                    String error[] ={"Cannot set role"};
                    throw new dbexcpException(25402,error);
                }    
                
                // If role "NONE" is selected, change the role-id to -1
                if (getRoleName().equals("NONE"))
                {
                    // NONE maps to an empty name and id -1, the same id the roleId field holds
                    // before setRoleId is called.
                    sess.setCurrentRoleName("");
                    sess.setCurrentRoleId(-1);
                }
                else
                {
                   sess.setCurrentRoleName(getRoleName());
                   sess.setCurrentRoleId(getRoleId());
                }
                break;
            }
            case 10 :
            {
                sessionManager.getSessionManager();
                session sess = sessionManager.getCurrentSession();

                // 1 = deferred, 0 = immediate
                int defMode = getConstraintDeferred() ?
                     1 :
                     0;

                // With no names listed, constraint mode key 0 stands for all constraints;
                // otherwise each listed name gets its own mode.
                if (constraintNames == null)
                {
                    sess.setConstraintMode(0, defMode);
                }
                else
                {
                    for (int i = 0; i < constraintNames.size(); i++)
                    {
                        sess.setConstraintMode((Integer)constraintNames.
                            elementAt(i), defMode);
                    }
                }
                // If immediate processing requested, process deferred queue
                if (!this.getConstraintDeferred())
                {
                    // Switching to immediate processes the deferred constraint queue of the
                    // current transaction right away.
                    commandDML.processDeferredConstraint(
                        sess.getCurrentTransaction(), false);
                }
                break;
            }
            case 11:
            {
                // A transaction is started if needed so the backup change runs inside a top
                // action.
                transxnManager.getTxnManager().
                    condStartTransaction();
                // start a top level action
                transxnManager.getTxnManager().setTopAction();
                try
                {
                    backupManager.getBackupManager().
                        disableRollforwardBackup();
                }
                // always end the top action
                finally
                {
                    transxnManager.getTxnManager().
                        endTopAction();
                }
                break;
            }
              
           // The key has the form module.option built by the parser, and the value's type was
           // chosen from the property's registered data type.
           case DYN_PROPERTY_OPTION:
              s.getDatabase().getDbProps().put(getOptionKey(), getOptionValue());
              break;
        }
    }

    public int getCommandId()
    {
        return 28;
    }

    public collxnVector getSchemaPath()
    {
        return schemaPath;
    }
    
    void setOptionKey(String key)
    {
    	optionKey = key;
    }
    
    public String getOptionKey()
    {
    	return this.optionKey;
    }

    public int getSetOption()
    {
        return setOption;
    }

    public Object getOptionValue()
    {
        return optionValue;
    }

    public refTable getTable()
    {
        return table;
    }

   public String getRoleName()
   {
		// The role name is read from the defUserName set by setRoleName, so this needs setRoleName
		// to have been called first.
		return roleName.getUserName().getStringValue();
   }

    public int getRoleId()
    {
        return roleId;
    }
    
    public void setSetOption(
        int setoption)
    {
        this.setOption = setoption;
    }

    public void setOptionValue(
        Object optionvalue)
    {
        this.optionValue = optionvalue;
    }

    public void setSchemaPath(
        collxnVector schemaPath)
    {
        this.schemaPath = schemaPath;
    }

    public void setTable(
        refTable table)
    {
        this.table = table;
    }

    /**
     * Language and country are normalised with the English locale so case mapping does not depend
     * on the default locale.
     */
    public void setLanguage(
        String lan)
    {
        if (lan == null)
            language = null;
        else
            language = lan.toLowerCase(Locale.ENGLISH);
    }

    public void setCountry(
        String ctry)
    {
        if (ctry == null)
            country = null;
        else
            country = ctry.toUpperCase(Locale.ENGLISH);
    }
    
    public void setRoleName(defUserName role)
    {
       this.roleName= role;
    }
    
   public void setRoleId(int role)
    {
        this.roleId = role;
    }

    public void setConstraintDeferred(boolean defer)
    {
        constraintDeferred = defer;
    }

    public boolean getConstraintDeferred()
    {
        return constraintDeferred;
    }
    
    public void addConstraintName(defSchemaObjectName constName)
    {
        if (constraintNames == null)
            constraintNames = new collxnVector();
        constraintNames.addElement(constName);
    }

    public void setConstraintNames(collxnVector names)
    {
        constraintNames = names;
    }

    /**
     * When no names were added, the shared empty enumerator is returned instead of null, so
     * callers can iterate without a null check.
     */
    public collxnIEnumerator getConstraintNames()
    {
        if (constraintNames == null)
            return collxnVector.m_nullEnum;
        return constraintNames.elements();
    }

    /**
     * Pages are flushed only when a transaction is current; with none, nothing is written.
     */
    private void flushPages() throws dbexcpException
    {
        // If transaction is present then flush its attached pages to disk.
        if (transxnManager.getTxnManager().getCurrentTransaction() != null)
            transxnManager.getTxnManager().condFlushPages(
                    transxnManager.getTxnManager().
                        getCurrentTransaction());
    }
    
    private int setOption;
    private Object optionValue;
    private String optionKey;
    private refTable table;
    // Name of the role user want to set.
    private defUserName roleName;
    private collxnVector schemaPath;
    private String language;
    private String country;
    private int roleId = -1;
    // flag to track constraint deferrment
    private boolean constraintDeferred;
    // list to track deferred constraint names
    private collxnVector constraintNames;
}
