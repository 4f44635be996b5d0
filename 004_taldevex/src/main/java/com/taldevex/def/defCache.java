package com.taldevex.def;

import java.util.Hashtable;

/**
 * This class maintains a cache of objects that have been needed to be
 * looked up by name or id quite often. The defTable structure is used
 * frequently in index creation, table creation, indirectly, a huge cache
 * of the syscat tables. This caches useful frameworks and objects here
 * accessible in all layers.
 *
 */
public class defCache {

  /**
   * Each defTable is stored twice, once under a name key and once under an id key. Hashtable makes
   * each get or put atomic on its own, but the two puts in putIntoDefTableCache are not atomic
   * together.
   */
  private static Hashtable m_defTableCache = new Hashtable(100);

  /**
   * Get an existing defTable object present in cache or null if there is
   * no such object
   * @param schemaId int
   * @param tableName String
   * @return defTable
   */
  public static defTable getDefTableFromCache(int schemaId, String tableName) {
    // Name keys use " $" and id keys use " @", so a name can never match an id key. For example,
    // schema 3 with table ORDERS gives "3 $ORDERS", and table id 17 gives "3 @17".
    String key = new StringBuffer().append(schemaId).append(" $").append(tableName).
                 toString();
    return (defTable)m_defTableCache.get(key);
  }

  /**
   * Get an existing defTable object present in cache or null if there is
   * no such object
   * @param schemaId int
   * @param tableId int
   * @return defTable
   */
  public static defTable getDefTableFromCache(int schemaId, int tableId) {
    String key = new StringBuffer().append(schemaId).append(" @").append(tableId).
                 toString();
    return (defTable)m_defTableCache.get(key);
  }

  /**
   * Insert defTable into cache, keyed both by name and by id
   * @param schemaId int
   * @param defTable defTable
   */
  public static void putIntoDefTableCache(int schemaId, defTable defTable) {
    // Both keys must use the same schemaId, because removal finds the name key only through the
    // object cached under the id key.
    String tableName = defTable.getTableName().getTableName().getStringValue();
    String key = new StringBuffer().append(schemaId).append(" $").append(tableName).
                 toString();
    m_defTableCache.put(key, defTable);
    key = new StringBuffer().append(schemaId).append(" @").append(defTable.getTableId()).
          toString();
    m_defTableCache.put(key, defTable);
  }

  /**
   * Remove the specified defTable from cache.
   * @param schemaId int
   * @param tableId int
   */
  public static void removeFromDefTableCache(int schemaId, int tableId) {
    String key = new StringBuffer().append(schemaId).append(" @").append(tableId).
                 toString();
    // Looks up by id first, since the name key can only be rebuilt from the cached object. If no
    // id entry exists, nothing is removed, not even a name entry.
    defTable dt = (defTable)m_defTableCache.get(key);
    if (dt != null) {
      m_defTableCache.remove(key);
      key = new StringBuffer().append(schemaId).append(" $").append(dt.getTableName().
        getTableName().getStringValue()).toString();
      m_defTableCache.remove(key);
    }
  }

  /**
   * Removes all the entries in the cache.
   */
  public static void removeAllCache() {
    m_defTableCache.clear();
  }

}
