/*
 * Chains the enumerators of the query scopes in a nested specification, running each one to its
 * end before starting the next. It keeps the spec's index set to the scope being read. The
 * enumerators are created once in the constructor and hasMoreElements moves between them, so
 * callers must call it before each nextElement.
 */
package com.taldevex.set;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.qexp.NestedSpec;
import com.taldevex.qexp.QueryScope;

/**
This provides an enumeration of nested query.  It gets enumerators from each 
query scope in the nested query specification.
*/

public class NestedEnumerator implements collxnIEnumerator {
  private NestedSpec spec;
  private collxnVector enumList;
  private int index;
  private collxnIEnumerator current;

  public NestedEnumerator(NestedSpec scopeSpec) throws dbexcpException {
    enumList = new collxnVector();
    spec = scopeSpec;
    index = 0;
    spec.setIndex(0);

    collxnIEnumerator scopes = spec.getScopes();

    while (scopes.hasMoreElements()) {
      QueryScope qScope = (QueryScope) scopes.nextElement();
      enumList.addElement(qScope.getEnumerator());
    }

    // Assumes there is at least one scope, and the first one starts as current.
    current = (collxnIEnumerator) enumList.elementAt(0);
  }

  public boolean hasMoreElements() throws dbexcpException {
    if (!current.hasMoreElements()) {
      // An exhausted scope is skipped by recursing into the next one. After the last scope, the
      // spec index goes back to 0.
      if (index < (enumList.size() - 1)) {
        index++;
        spec.setIndex(index);
        current = (collxnIEnumerator) enumList.elementAt(index);
        return hasMoreElements();
      } else {
        index = 0;
        spec.setIndex(index);

        return false;
      }
    } else {
      return true;
    }
  }

  public Object nextElement() throws dbexcpException {
    collxnIEnumerator currEnum = null;

    currEnum = (collxnIEnumerator) enumList.elementAt(index);
    currEnum.nextElement();

    return null;
  }

  public void releaseResources() throws dbexcpException {
    for (int i = 0; i < enumList.size(); i++) {
      collxnIEnumerator e = (collxnIEnumerator) enumList.elementAt(i);
      e.releaseResources();
    }
  }
}
