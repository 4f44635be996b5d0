/*
 * Groups pooled connections that share one pool key in a Vector guarded by the bucket's lock, and
 * hands them back newest first.
 */
package com.taldevex.jdbc;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Holds the pooled connections that share one pool key.
 */
class PooledConnectionBucket {
  Vector connections;
  String poolKey;
  int count;
  int index;

  PooledConnectionBucket(String poolKey) {
    connections = new Vector();
    index = -1;
    this.poolKey = poolKey;
  }
  
  synchronized void addConnection(jdbcPooledConnection conn) {
    connections.addElement(conn);
  }

  synchronized Enumeration connectionElements() {
    return connections.elements();
  }

  /**
   * Removes and returns the most recently added connection, or null when the bucket is empty.
   */
  synchronized jdbcPooledConnection takeConnection() {
    jdbcPooledConnection conn = null;
    int size = connections.size();

    if (size > 0) {
      conn = (jdbcPooledConnection) connections.lastElement();
      connections.removeElementAt(size - 1);
    }
    return conn;
  }
}
