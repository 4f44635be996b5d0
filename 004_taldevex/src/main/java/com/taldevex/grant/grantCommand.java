/*
 * Holds the parts of a parsed GRANT statement and, on execute, writes them as rows in the
 * privilege catalog. execute picks a path by object type. Tables and views get one table-privilege
 * row per grantee and privilege, each followed by one column-privilege row per granted column
 * through grantColumns. Routines get one routine-privilege row per grantee and privilege, keyed on
 * the routine stored in the column list. m_PrivilegeColumns must stay aligned by index with
 * m_PrivilegesList; addGrantColumns keeps that alignment and getGrantedColumns reads it. A row
 * that already exists is updated in place and keeps any grant option it had.
 */
package com.taldevex.grant;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.command.commandConstants;
import com.taldevex.command.commandDDL;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.defColumnName;
import com.taldevex.def.defSchemaObjectName;
import com.taldevex.def.defUserName;
import com.taldevex.exp.expRoutine;
import com.taldevex.parse.parseConstants;
import com.taldevex.parse.parseToken;
import com.taldevex.session.sessionManager;
import com.taldevex.syscat.syscatColumnPrivileges;
import com.taldevex.syscat.syscatColumns;
import com.taldevex.syscat.syscatRoutinePrivileges;
import com.taldevex.syscat.syscatStatic;
import com.taldevex.syscat.syscatTablePrivileges;

/**
 * The parser fills this command, and the definer may then shorten its privileges list and replace
 * its schema name before execute runs.
 */
public class grantCommand extends commandDDL {

  /**
   * The Column List
   */
  private collxnVector m_GrantColumns = null;

  /**
   * The Column List of each privilege, in the order of the Privileges List
   */
  private collxnVector m_PrivilegeColumns = new collxnVector();

  /**
   * The Object Type
   */
  private int m_GrantObjectType = -1;

  /**
   * The Grantee List
   */
  private collxnVector m_GranteeList = new collxnVector();

  /**
   * The Grant Object Name
   */
  private defSchemaObjectName m_GrantObjectName = null;

  /**
   * Whether ALL PRIVILEGES was granted
   */
  private boolean m_AllPrivileges;

  /**
   * The With Grant Option clause
   */
  private boolean m_WithGrantOption = false;

  /**
   * The Privileges List
   */
  private collxnVector m_PrivilegesList = new collxnVector();

  public int getCommandId() {
    return commandConstants.GRANT;
  }

  /**
   * The field default of -1, or any type not listed here, falls to the default branch, which
   * writes nothing.
   */
  public void execute() throws dbexcpException {
    switch (getObjectType()) {
      case parseConstants.PARSE_TYPE_TABLE :
      case parseConstants.PARSE_TYPE_VIEW :
        grantTable();
        break;

      case parseConstants.PARSE_TYPE_FUNCTION :
      case parseConstants.PARSE_TYPE_PROCEDURE :
      case parseConstants.PARSE_TYPE_ROUTINE : {
        grantRoutine();
        break;
      }

      case parseConstants.PARSE_TYPE_PUBLICATION :
      case parseConstants.PARSE_TYPE_SUBSCRIPTION :
        grantPublication();
        break;

      default :
        break;
    }
  }

  /**
   *
   * GRANT <privileges> ON [TABLE_NAME/VIEW_NAME] TO <user>
   *
   */
  private void grantTable() throws dbexcpException {

    // The grantor is always the current session user, and user ids are resolved against the
    // session's database.
    String sDatabaseName = getSessionManager().getCurrentSession().getDatabaseName();
    String sSchemaName = getSchemaName().getStringValue();
    String sGrantor = getSessionManager().getCurrentSession().getUserName();
    collxnIEnumerator e = getGranteeList().elements();

    while (e.hasMoreElements()) {
      String sGrantee = ((defUserName)e.nextElement()).getUserName().getStringValue();
      collxnIEnumerator iter = getPrivilegesList().elements();
      // nPriv counts privileges in list order and picks each privilege's column list; for GRANT
      // SELECT(a), DELETE, index 0 gives [a] and index 1 gives an empty list, which means every
      // column.
      int nPriv = 0;

      while (iter.hasMoreElements()) {
        String sTablePriv = ((parseToken)iter.nextElement()).getStringValue();
        syscatTablePrivileges jdbPres = new syscatTablePrivileges();

        jdbPres.putGrantorId(syscatStatic.getUserId(sGrantor, sDatabaseName));
        jdbPres.putGranteeId(syscatStatic.getUserId(sGrantee, sDatabaseName));
        // Only the first letter of the privilege word is stored, so SELECT becomes S and
        // REFERENCES becomes R; the six table privileges all start with different letters.
        jdbPres.putPrivilegeType(sTablePriv.substring(0, 1));
        jdbPres.putSchemaId(syscatStatic.getSchemaId(sSchemaName));
        jdbPres.putTableId(
          syscatStatic.getTableId(sSchemaName, getObjectName().getStringValue()));

        // The lookup runs before the grantable flag is set, so a row that already exists is found
        // whatever its old flag and is then updated, keeping a grant option it had; granting twice
        // updates rather than duplicates.
        boolean bExists = jdbPres.selectRow(5);

        jdbPres.putIsGrantable(
          (getGrantOption() || bExists && jdbPres.getIsGrantable() != 0) ? (byte)1 : (byte)0);

        if (bExists)
          jdbPres.updateRow();
        else
          jdbPres.insertRow();

        // Column rows are written after the table row for the same grantee and privilege, and the
        // post-increment makes the first privilege read index 0.
        grantColumns(sGrantee, sTablePriv, getObjectName().getStringValue(),
          getGrantedColumns(nPriv++));
      }
    }
  }

  /**
   * No column rows are written here, and the routine id is the same for every grantee and
   * privilege.
   */
  private void grantRoutine() throws dbexcpException {
    String sDatabaseName = getSessionManager().getCurrentSession().getDatabaseName();
    String sSchemaName = getSchemaName().getStringValue();
    String sGrantor = getSessionManager().getCurrentSession().getUserName();

    collxnIEnumerator e = getGranteeList().elements();

    while (e.hasMoreElements()) {

      String sGrantee = ((defUserName)e.nextElement()).getUserName().getStringValue();
      collxnIEnumerator iter = getPrivilegesList().elements();

      while (iter.hasMoreElements()) {

        String sRoutinePriv = ((parseToken)iter.nextElement()).getStringValue();

        syscatRoutinePrivileges jdbRoutine = new syscatRoutinePrivileges();

        jdbRoutine.putGrantorId(syscatStatic.getUserId(sGrantor, sDatabaseName));
        jdbRoutine.putGranteeId(syscatStatic.getUserId(sGrantee, sDatabaseName));
        jdbRoutine.putPrivilegeType(sRoutinePriv.substring(0, 1));//use char
        jdbRoutine.putSchemaId(syscatStatic.getSchemaId(sSchemaName));

        // The column list holds the single expRoutine the parser stored for the routine target.
        jdbRoutine.putRoutineId(((expRoutine)getColumnList().firstElement()).getRefRoutine().getRoutine().getRoutineId());

        // As with tables, the lookup runs before the grantable flag is set, so an existing row is
        // updated and keeps an earlier grant option.
        boolean bExists = jdbRoutine.selectRow(5);

        jdbRoutine.putIsGrantable(
          (getGrantOption() || bExists && jdbRoutine.getIsGrantable() != 0) ? (byte)1 : (byte)0);

        if (bExists)
          jdbRoutine.updateRow();
        else
          jdbRoutine.insertRow();
      }
    }
  }

  /**
   * If true, indicates all privileges are being defined.
   */
  public void setAllPrivileges(boolean all) {
    // Only the ALL PRIVILEGES branch of the parser sets this; the definer then drops privileges
    // the user does not hold instead of failing.
    m_AllPrivileges = all;
  }

  public boolean getAllPrivileges() {
    return m_AllPrivileges;
  }

  /**
   *
   * Publication and snapshot grants walk the grantees and privileges
   * but record nothing.
   *
   */
  private void grantPublication() throws dbexcpException {
    String sDatabaseName = getSessionManager().getCurrentSession().getDatabaseName();
    String sSchemaName = getSchemaName().getStringValue();
    String sGrantor = getSessionManager().getCurrentSession().getUserName();

    collxnIEnumerator e = getGranteeList().elements();
    collxnIEnumerator iter = getPrivilegesList().elements();

    while (e.hasMoreElements()) {

      String sGrantee =
        ((defUserName)e.nextElement()).getUserName().getStringValue();

      while (iter.hasMoreElements()) {

        String sPublicOn = ((parseToken)iter.nextElement()).getStringValue();
      }
    }
  }

  /**
   *
   * The catalog columns of the privilege at nPriv in the Privileges List;
   * all columns of the table when no column list was given.
   *
   */
  public collxnIEnumerator getGrantedColumns(int nPriv) throws dbexcpException {

    String sSchemaName = getSchemaName().getStringValue();
    String tableName = getObjectName().getStringValue();
    // Expects m_PrivilegeColumns to hold an entry at nPriv, which addGrantColumns provides for
    // each privilege added before it.
    collxnIEnumerator iter = ((collxnVector)m_PrivilegeColumns.elementAt(nPriv)).elements();
    collxnIEnumerator eColumns = (collxnIEnumerator)null;

    if (iter.hasMoreElements()) {
      collxnVector vColumns = new collxnVector();

      while (iter.hasMoreElements()) {

        String sColumns =
          ((defColumnName)iter.nextElement()).getColumnName().getStringValue();

        // Each named column is resolved to its catalog column row by table id and name, so
        // SELECT(a, b) yields two entries.
        vColumns.addElement(
          syscatStatic.getColumn(
            syscatStatic.getTableId(sSchemaName, tableName), sColumns));
      }
      eColumns = vColumns.elements();
    }
    else {
      // An empty column list stands for every column of the table, taken from the catalog.
      eColumns = syscatStatic.getColumnIds(sSchemaName, tableName);
    }
    return eColumns;
  }

  /**
   *
   * Records the column privileges of one grantee and privilege on a table.
   *
   */
  private void grantColumns(
    String grantee,
    String priv,
    String tableName,
    collxnIEnumerator eColumns) throws dbexcpException {

    String sDatabaseName = getSessionManager().getCurrentSession().getDatabaseName();
    String sSchemaName = getSchemaName().getStringValue();
    String sGrantor = getSessionManager().getCurrentSession().getUserName();

    // The enumerator is consumed here, so each call needs a fresh one from getGrantedColumns.
    while (eColumns.hasMoreElements()) {

      syscatColumnPrivileges jdbCoPres = new syscatColumnPrivileges();

      jdbCoPres.putGrantorId(syscatStatic.getUserId(sGrantor, sDatabaseName));
      jdbCoPres.putGranteeId(syscatStatic.getUserId(grantee, sDatabaseName));
      jdbCoPres.putPrivilegeType(priv.substring(0, 1));
      jdbCoPres.putSchemaId(
        syscatStatic.getSchemaId(sSchemaName));

      jdbCoPres.putTableId(
        syscatStatic.getTableId(sSchemaName, tableName));

      jdbCoPres.putColumnId(
        ((syscatColumns)eColumns.nextElement()).getColumnId());

      // The lookup comes before the grantable flag is set, so an existing column row is found
      // whatever its old flag.
      boolean bExists = jdbCoPres.selectRow(6);

      //1 - With Grant a privilege, 0 - without
      jdbCoPres.putIsGrantable(
        (getGrantOption() || bExists && jdbCoPres.getIsGrantable() != 0) ? (byte)1 : (byte)0);
      String sGrantorName =
          getSessionManager().getCurrentSession().getUserName();

      if (bExists)
        jdbCoPres.updateRow();
      else
        jdbCoPres.insertRow();
    }
  }

  public collxnVector getColumnList() {
    return m_GrantColumns;
  }

  public collxnVector getPrivilegesList() {
    return m_PrivilegesList;
  }

  /**
   * This replaces the list without touching m_PrivilegeColumns, so the caller must keep the two
   * aligned by index.
   */
  public void setPrivilegeTypes(collxnVector list) {
    m_PrivilegesList = list;
  }

  public void addPrivilegeType(parseToken privilege) {
    m_PrivilegesList.addElement(privilege);
  }

  public int getObjectType() {
    return m_GrantObjectType;
  }

  /**
   * Requires setObjectName to have run first, because the schema and object names come from
   * m_GrantObjectName.
   */
  public parseToken getSchemaName() {
    return m_GrantObjectName.getSchemaName();
  }

  public parseToken getObjectName() {
    return m_GrantObjectName.getObjectName();
  }

  public void setGrantColumns(collxnVector list) {
    m_GrantColumns = list;
  }

  /**
   * Sets the column list of the privileges added since the last call (all six of ALL PRIVILEGES);
   * the last list set is also the one a routine grant reads.
   */
  public void addGrantColumns(collxnVector list) {
    // A call that adds no new privileges leaves the per-privilege lists unchanged but still
    // replaces m_GrantColumns; the routine targets in the parser rely on this.
    m_GrantColumns = list;
    while (m_PrivilegeColumns.size() < m_PrivilegesList.size())
      m_PrivilegeColumns.addElement(list);
  }

  public void setGranteeList(collxnVector list) {
    m_GranteeList = list;
  }

  public collxnVector getGranteeList() {
    return m_GranteeList;
  }

  public void setObjectName(defSchemaObjectName name) {
    m_GrantObjectName = name;
  }

  /**
   * Changes the shared name object in place, so getSchemaName reflects the new schema from then
   * on.
   */
  public void setSchemaName(parseToken name) {
    m_GrantObjectName.setSchemaName(name);
  }

  public void setObjectType(int objectType) {
    m_GrantObjectType = objectType;
  }

  public void setGrantOption(boolean option) {
    m_WithGrantOption = option;
  }

  public boolean getGrantOption() {
    return m_WithGrantOption;
  }

  /**
   * Each call reads the current session from the shared session manager.
   */
  private sessionManager getSessionManager() {
    return sessionManager.getSessionManager();
  }
}
