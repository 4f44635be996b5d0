/*
 * Caches table definitions for one database, storing each definition under two string keys built
 * from an owner id. One key is the owner id, " $" and the table name; the other is the owner id, "
 * @" and the table number. put writes both keys, and remove looks a definition up by its id key so
 * it can rebuild and drop its name key as well. Every method except getCurrent is synchronized on
 * the cache instance.
 */
package com.taldevex.def;

import com.taldevex.session.sessionManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * DefCache.java
 *
 * Manages the table definition cache of a database.
 */


public class DefCache {
    private Hashtable cache;

    public DefCache() {
        cache = new Hashtable(100);
    }

    static public DefCache getCurrent() {
        return sessionManager.getCurrentDatabase().getDefCache();
    }

    public synchronized TableDefinition getByName(int ownerId, String tableName) {
        StringBuffer key = new StringBuffer("");
        // Example: owner 7 and table "ORDERS" give the key "7 $ORDERS"; getById uses "7 @"
        // followed by the number.
        key.append(ownerId).append(" $").append(tableName);
        return (TableDefinition) cache.get(key.toString());
    }

    public synchronized TableDefinition getById(int ownerId, int objectId) {
        StringBuffer key = new StringBuffer("");
        key.append(ownerId).append(" @").append(objectId);
        return (TableDefinition) cache.get(key.toString());
    }

    public synchronized void put(int ownerId, TableDefinition tableEntry) {
        StringBuffer key = new StringBuffer("");
        // The same object is stored under two keys, so the Hashtable holds two entries for each
        // definition.
        key.append(ownerId).append(" $").append(tableEntry.getName().getTable().getStringValue());
        cache.put(key.toString(), tableEntry);
        key = new StringBuffer("");
        key.append(ownerId).append(" @").append(tableEntry.getTableNumber());
        cache.put(key.toString(), tableEntry);
    }

    public synchronized void remove(int ownerId, int objectId) {
        StringBuffer key = new StringBuffer("");
        key.append(ownerId).append(" @").append(objectId);
        // The name key is rebuilt from the cached entry, so if no id key exists, any name key is
        // left in place.
        TableDefinition tableEntry = (TableDefinition) cache.get(key.toString());
        if (tableEntry != null) {
            cache.remove(key.toString());
            key = new StringBuffer("");
            key.append(ownerId).append(" $").append(tableEntry.getName().getTable().getStringValue());
            cache.remove(key.toString());
        }
    }

    // Remove the first cached definition with the given storage id
    public synchronized void removeByType(int storageId) {
        Enumeration cacheIterator = cache.elements();
        while (cacheIterator.hasMoreElements()) {
            TableDefinition tableEntry = (TableDefinition) cacheIterator.nextElement();
            if (tableEntry.getStorageId() == storageId) {
                // Every key that maps to this definition is removed, whatever owner id put was given.
                Iterator valueIterator = cache.values().iterator();
                while (valueIterator.hasNext()) {
                    // Values are compared by identity, so only the keys that point to this exact
                    // object are removed.
                    if (valueIterator.next() == tableEntry) {
                        valueIterator.remove();
                    }
                }
                // The loop stops after the first match, so other definitions with the same storage
                // id stay cached.
                break;
            }
        }
    }
    public synchronized void clearAll() {
	cache.clear();
    }
}
