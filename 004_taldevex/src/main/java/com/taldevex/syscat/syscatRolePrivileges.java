package com.taldevex.syscat;

import com.taldevex.btree.btreeKey;
import com.taldevex.buffer.bufferInputStream;
import com.taldevex.buffer.bufferOutputStream;
import com.taldevex.buffer.bufferRange;
import com.taldevex.dbexcp.dbexcpException;

/**
 * Catalog row of SYSROLEPRIVILEGES: a role granted to a grantee by a grantor. Grantee, role and
 * grantor form the key; whether the grantee may grant the role on is the row data.
 */
public class syscatRolePrivileges extends syscatCatalog {

   int m_granteeId;
   int m_roleId;
   int m_grantorId;
   byte m_hasAdminOption;

   public final int KEYS = 3;
   public final int FIELDS = 4;
   public final int granteeId_POS = 0;
   public final int roleId_POS = 1;
   public final int grantorId_POS = 2;
   public final int hasAdminOption_POS = 3;

   public syscatRolePrivileges() {
   }

   /**
    * SYSROLEPRIVILEGES comes 31st in the list of system catalogs, after SYSROLES.
    */
   public int getInternalPageId() throws dbexcpException {
      return (syscatHeaderPageStatic.getSystemCatalogInternalPageId(31));
   }

   public final void putGranteeId(int granteeId) {
      m_granteeId = granteeId;
   }

   public final void putRoleId(int roleId) {
      m_roleId = roleId;
   }

   public final void putGrantorId(int grantorId) {
      m_grantorId = grantorId;
   }

   public final void putHasAdminOption(byte hasAdminOption) {
      m_hasAdminOption = hasAdminOption;
   }

   public final btreeKey constructKey() throws dbexcpException {
      btreeKey tkey = new btreeKey();
      tkey.addIntElement(m_granteeId);
      tkey.addIntElement(m_roleId);
      tkey.addIntElement(m_grantorId);
      return tkey;
   }

   /**
    * Builds the key from the first ncols key fields; zero or less uses all of them.
    */
   public final btreeKey constructKey(int ncols) throws dbexcpException {
      if (ncols <= 0) return constructKey();
      btreeKey key = new btreeKey();
      key.addIntElement(m_granteeId);
      if (ncols == 1) return key;
      key.addIntElement(m_roleId);
      if (ncols == 2) return key;
      key.addIntElement(m_grantorId);
      return key;
   }

   public final bufferRange constructData() throws dbexcpException {
      byte[] b = new byte[0x1];
      bufferRange r = new bufferRange(b);
      bufferOutputStream s = new bufferOutputStream(r);
      s.putByte(m_hasAdminOption);
      return r;
   }

   public final void extractDataFromBuffer(bufferRange in) throws dbexcpException {
      bufferInputStream s = new bufferInputStream(in);
      m_hasAdminOption = s.getByte();
   }

   public final void extractKeyFlds(btreeKey key) throws dbexcpException {
      m_granteeId = key.getIntElement(0);
      m_roleId = key.getIntElement(1);
      m_grantorId = key.getIntElement(2);
   }
}
