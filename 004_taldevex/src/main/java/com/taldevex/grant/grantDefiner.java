/*
 * Checks and completes a parsed grantCommand before it executes. defineSQLRoutines resolves a
 * routine target and copies that routine's schema onto the command, and defineTables looks up a
 * table or view and writes its schema name back. defineCheckPrivileges decides whether the session
 * user may grant. The system user and the schema owner pass at once, except when the owner targets
 * a table of type 3. Anyone else must hold each privilege with the grant option: on a table, on
 * every granted column too; on a routine, EXECUTE. For ALL PRIVILEGES, privileges not held are
 * removed from the command, and an error is raised only if none remain.
 */
package com.taldevex.grant;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.compileContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defBase;
import com.taldevex.def.defTableName;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.refTable;
import com.taldevex.syscat.syscatColumnPrivileges;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatRoutinePrivileges;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTablePrivileges;

public class grantDefiner extends defBase {

  public grantDefiner() {
  }

  public void define(compileContext compCntxt) throws dbexcpException {
    super.define(compCntxt);
  }

  protected void defineSQLRoutines(compileContext compCntxt) throws dbexcpException {
    // The command in the context must be a grantCommand, or this cast throws.
    grantCommand cmd = (grantCommand)compCntxt.getCommand();
    int iType = cmd.getObjectType();
    collxnVector v = cmd.getColumnList();

    // After parsing, every privilege has called addGrantColumns, so the list is set; only the
    // routine types act on it here.
    if (v.size() > 0) {

      if (iType==parseConstants.PARSE_TYPE_ROUTINE || iType==parseConstants.PARSE_TYPE_FUNCTION || iType==parseConstants.PARSE_TYPE_PROCEDURE) {
        collxnIEnumerator iter = v.elements();
        defineSQLRoutinesForExpressions(iter);
        // The command's schema is replaced by the resolved routine's schema, so the privilege
        // check and execute both use it.
        cmd.setSchemaName(
          ((expRoutine)cmd.getColumnList().firstElement()).getRefRoutine().getRoutine().getRoutineSchemaName());
      }
    }
  }

  protected void defineCheckPrivileges(compileContext compCntxt) throws dbexcpException {

    String sDatabase = getSessionManager().getCurrentSession().getDatabaseName();
    String sSchemaName = getSessionManager().getCurrentSession().getSchemaName();
    String sUserName = getSessionManager().getCurrentSession().getUserName();
    int userId = syscatStatic.getUserId(sUserName, sDatabase);

    //==================================
    // Grant command schema name
    //==================================
    String tmpSName = ((grantCommand)compCntxt.getCommand()).getSchemaName().getStringValue();
    // grantId starts as the schema owner, but it is only ever compared with 2 further down.
    int schemaOwnerId = syscatStatic.getSchema(tmpSName).getOwnerId();
    boolean ownerGrant = false;
    int grantId = schemaOwnerId;

    grantCommand cmd = (grantCommand)compCntxt.getCommand();

    //================================================
    // The system user may always grant
    //================================================
    if (userId == 2) {
      ownerGrant = true;
    }
    else if (userId == schemaOwnerId) {

      // Only a target typed PARSE_TYPE_TABLE has its catalog type checked; one written with the
      // VIEW keyword takes the plain owner path.
      if (cmd.getObjectType() == parseConstants.PARSE_TYPE_TABLE) {

        //privileges on a view are checked against the grants from the system user (CREATE VIEW)
        if (syscatStatic.getTable(tmpSName, cmd.getObjectName().getStringValue()).getTableType() == 3) {
          grantId = 2;
        }
        else
          ownerGrant = true;
      }
      else
        ownerGrant = true;
    }

    if (!ownerGrant) {

      switch (cmd.getObjectType()) {

        case parseConstants.PARSE_TYPE_TABLE :
        case parseConstants.PARSE_TYPE_VIEW : {

          String sObject = cmd.getObjectName().getStringValue();
          collxnIEnumerator iter = cmd.getPrivilegesList().elements();
          collxnVector vPrivs = new collxnVector();
          int nPriv = 0;
          // PUBLIC's user id goes to both held-privilege lookups, together with the grantor's id.
          int publicId = syscatStatic.getUserId("PUBLIC", sDatabase);

          while (iter.hasMoreElements()) {

            parseToken token = (parseToken)iter.nextElement();
            // The first letter matches the letter grantCommand stores, for example U for UPDATE.
            String sPriv = token.getStringValue().substring(0, 1);
            // A view's owner needs user 2's grant; anyone else, a grant from any grantor.
            syscatTablePrivileges jdbTabPres = (grantId == 2) ? syscatStatic.getPrivilegesTable(
              grantId,
              userId,
              sPriv,
              tmpSName,
              sObject) : syscatStatic.getPrivilegesTableHeld(
              userId,
              publicId,
              sPriv,
              tmpSName,
              sObject);

            boolean bAllowed = false;

            // A null result means no matching row was found; a row without the grant option also
            // leaves bAllowed false.
            if (jdbTabPres == null)
              bAllowed = false;
            else if (jdbTabPres.getIsGrantable() != 0)
              bAllowed = true;

            // The table row is written for a column grant too, so each column granted (every
            // column when none are listed) must be held with the grant option as well.
            collxnVector vHeld = syscatStatic.getPrivilegesColumnsHeld(
              userId,
              publicId,
              sPriv,
              tmpSName,
              sObject);
            collxnIEnumerator eColumns = cmd.getGrantedColumns(nPriv++);

            // For SELECT(a, b) where the user holds only column a with the grant option, column a
            // passes, column b sets bAllowed to false, and the loop stops; when vHeld is null the
            // column check is skipped and the table result stands.
            while (bAllowed && vHeld != null && eColumns.hasMoreElements()) {
              int columnId = ((syscatColumns)eColumns.nextElement()).getColumnId();
              collxnIEnumerator eHeld = vHeld.elements();
              // bAllowed is reset for each column and set back only if a held row matches that
              // column id with the grant option.
              bAllowed = false;

              while (eHeld.hasMoreElements()) {
                syscatColumnPrivileges jdbCoPres = (syscatColumnPrivileges)eHeld.nextElement();
                if (jdbCoPres.getColumnId() == columnId && jdbCoPres.getIsGrantable() != 0)
                  bAllowed = true;
              }
            }

            // Without ALL PRIVILEGES, the first privilege that fails throws; with it, failing
            // tokens are collected in vPrivs for removal.
            if (bAllowed)
              continue;
            else if (cmd.getAllPrivileges()==false) {
              Object objArg[] = {
                sUserName.toUpperCase(),
                "GRANT",
                tmpSName + "." + sObject };

              throw new dbexcpException(
                dbexcpException.dbexcpAccessRuleViolation,
                objArg);
            }
            else {
              vPrivs.addElement(token);
            }
          }

          //============================================================
          // Error early if trying to grant ALL privileges but user is
          // not allowed any privileges
          //============================================================
          if (cmd.getAllPrivileges() && vPrivs.size() == cmd.getPrivilegesList().size()) {
            Object objArg[] = {
              sUserName.toUpperCase(),
              "GRANT",
              tmpSName + "." + sObject};

            throw new dbexcpException(
              dbexcpException.dbexcpAccessRuleViolation,
              objArg);
          }

          // When ALL PRIVILEGES is the only item, removing entries shifts their indexes
          // harmlessly, because all six column-list slots hold the same empty list; a user holding
          // only SELECT and INSERT ends up granting just those two.
          if (cmd.getAllPrivileges()) {
            collxnIEnumerator iterN = vPrivs.elements();
            while (iterN.hasMoreElements()) {
              cmd.getPrivilegesList().removeElement(iterN.nextElement());
            }
          }
        }
        break;

        case parseConstants.PARSE_TYPE_ROUTINE :
        case parseConstants.PARSE_TYPE_FUNCTION :
        case parseConstants.PARSE_TYPE_PROCEDURE : {
          String sObject = cmd.getObjectName().getStringValue();
          // Routines are checked for EXECUTE with the grant option, whichever privileges were
          // listed.
          syscatRoutinePrivileges jdbRoutPres = syscatStatic.getPrivilegesRoutine(
            userId,
            "E",
            tmpSName,
            sObject);

          boolean bAllowed = false;

          if (jdbRoutPres == null)
            bAllowed = false;
          else if (jdbRoutPres.getIsGrantable() != 0)
            bAllowed = true;

          if (!bAllowed) {
            Object objArg[] = {
              sUserName.toUpperCase(),
              "GRANT",
              tmpSName + "." + sObject};

            throw new dbexcpException(
              dbexcpException.dbexcpAccessRuleViolation,
              objArg);
          }
        }
        break;

        case parseConstants.PARSE_TYPE_PUBLICATION :
        case parseConstants.PARSE_TYPE_SUBSCRIPTION :
          // Publications and subscriptions get no privilege check; this line only reads the name.
          cmd.getObjectName().getStringValue();
        break;
      }
    }
  }

  /**
   * Reads the command through getCommand rather than from a context argument.
   */
  protected void defineTables() throws dbexcpException {
    grantCommand cmd = (grantCommand)getCommand();
    int iType = cmd.getObjectType();

    if (iType == parseConstants.PARSE_TYPE_TABLE || iType == parseConstants.PARSE_TYPE_VIEW) {
      // The table reference is built from the command's current schema and object names.
      defTableName tableName = new defTableName(cmd.getSchemaName());
      tableName.setTableName(cmd.getObjectName());
      refTable table = new refTable(tableName);
      getTableDef(table);

      //Restore schema name
      cmd.setSchemaName(table.getSchemaName());
    }
  }
}
