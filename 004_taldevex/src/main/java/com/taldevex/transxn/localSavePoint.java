package com.taldevex.transxn;

import com.taldevex.wal.walLSN;

/**
 * Summary: Save point LSN
 * <p>
 */
class localSavePoint {
//=============================================================================================
// Member variables
//=============================================================================================

  private String m_SavePointName;

  /**
   * No setter exists, so name and LSN stay fixed after construction.
   */
  private walLSN m_SavePointLSN;

//=============================================================================================
//=============================================================================================
// Public methods not included in an interface
//=============================================================================================

  public localSavePoint(String savepointName, walLSN lsn) {
    // Lookups compare with equals against an upper-cased name, so callers must pass the name
    // already upper-cased.
    m_SavePointName = savepointName;
    // The transaction's last LSN when the save point was made; rollback to this save point undoes
    // back to it.
    m_SavePointLSN = lsn;
  }

//=============================================================================================

  /**
   * Summary: Get the SavePoint LSN
   *
   * @return savePointLSN
   */
  public walLSN getSavePointLSN() {
    return m_SavePointLSN;
  }


  /**
   * Summary: Get the SavePoint name
   *
   * @return savePoint Name
   */
  public String getSavePointName() {
    return m_SavePointName;
  }

//=============================================================================================
// EOF
//=============================================================================================

}
