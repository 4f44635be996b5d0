package com.taldevex.def;

import com.taldevex.session.sessionManager;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The DefContextManager class caches TableDef objects, keyed both by name
 * and by id.
 */
public class DefContextManager {

    private Hashtable defs = new Hashtable(100);

    /**
     * Returns the cache held by the current session's database, so all callers on that database
     * share one instance.
     */
    public static DefContextManager getCurrent() {
        return sessionManager.getCurrentDatabase().getDefCache();
    }

    /** Pass in a name and get a TableDef
     */
    public synchronized TableDef getByName(int schemaId, String name) {
        // The key must be built exactly as in put; a miss returns null.
        StringBuffer sb = new StringBuffer();
        sb.append(schemaId).append(" $").append(name);

        String key = sb.toString();
        TableDef table = (TableDef)defs.get(key);

        return table;
    }

    /** Pass in an id and get a TableDef
     */
    public synchronized TableDef getById(int schemaId, int id) {
        StringBuffer sb = new StringBuffer();
        sb.append(schemaId).append(" @").append(id);

        String key = sb.toString();
        TableDef table = (TableDef)defs.get(key);

        return table;
    }

    /** Get a TableDef abstraction and insert it (both by name and id) into our table
     */
    public synchronized void put(int schemaId, TableDef table) {
        StringBuffer sb = new StringBuffer();
        // The name key uses the qualifier's string value, so getByName finds the table only when
        // passed that same string. A later put with the same keys replaces both entries.
        sb.append(schemaId).append(" $").append(table.getQualifiedName().getQualifier().getStringValue());

        String key = sb.toString();
        defs.put(key, table);

        sb = new StringBuffer();
        sb.append(schemaId).append(" @").append(table.getCatalogId());

        key = sb.toString();
        defs.put(key, table);
    }

    /** Remove a specific entry from the cache
     */
    public synchronized void removeById(int schemaId, int id) {
        StringBuffer sb = new StringBuffer();
        sb.append(schemaId).append(" @").append(id);

        String key = sb.toString();

        // The cached TableDef is fetched first because the name key can only be rebuilt from it;
        // an unknown id leaves the cache unchanged.
        TableDef table = (TableDef)defs.get(key);

        if (table != null) {
            // Remove the ID based one..
            defs.remove(key);

            // Get the name based one
            sb = new StringBuffer();
            sb.append(schemaId).append(" $").append(table.getQualifiedName().getQualifier().getStringValue());

            key = sb.toString();

            // Remove that one
            defs.remove(key);
        }
    }

    /** Remove the first cached table with the specified storage type
     */
    public synchronized void removeFirstWithKind(int kind) {
        TableDef table;
        String key;
        Enumeration i = defs.keys();

        // for each entry in the defs table
        CENTRY:
        while (i.hasMoreElements()) {
            // Each table sits under two keys, so the enumeration may meet the same TableDef twice;
            // stopping at the first match removes exactly one table.
            key = (String)i.nextElement();
            table = (TableDef)defs.get(key);

            // Check if the type fits our needs
            if (table.getStorageId() == kind) {
                String schema = key.substring(0, key.indexOf(' '));

                key = schema + " @" + table.getCatalogId();

                defs.remove(key);

                key = schema + " $" + table.getQualifiedName().getQualifier().getStringValue();

                defs.remove(key);

                // Only remove the first match
                break CENTRY;
            }
        }
    }

    // This is used to remove all definitions from the cache
    public synchronized void clear() {
        // Drops both key forms of every table.
        defs.clear();
    }
}
