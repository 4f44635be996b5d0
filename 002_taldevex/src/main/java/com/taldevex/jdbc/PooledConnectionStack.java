/*
 * Keeps pooled connections in a synchronized last-in, first-out stack: addConnection pushes onto
 * the end of the Vector, popConnection removes and returns the newest entry, or null when empty,
 * and getConnections enumerates what is held.
 */
package com.taldevex.jdbc;

import java.util.Enumeration;
import java.util.Vector;

class PooledConnectionStack {
    int size;
    int limit; // currently not in use
    Vector connections;
    String poolName;

    PooledConnectionStack(String poolName) {
        connections = new Vector();
        limit = -1;
        this.poolName = poolName;
    }

    synchronized void addConnection(jdbcPooledConnection pc) {
        connections.addElement(pc);
    }

    synchronized Enumeration getConnections() {
        return connections.elements();
    }

    synchronized jdbcPooledConnection popConnection() {
        jdbcPooledConnection pc = null;
        // Reads the live Vector size; the size field is left untouched.
        int size = connections.size();

        if (size > 0) {
            pc = (jdbcPooledConnection) connections.lastElement();
            connections.removeElementAt(size - 1);
        }
        return pc;
    }
}
