package com.taldevex.collxn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.taldevex.sort.sortISortable;
import org.junit.Test;

/** The engine's own collections that plans, catalogs and sessions are kept in. */
public class CollectionsTest {
    /** A key ordered by its number; the letter tells equal keys apart. */
    private static final class Key implements sortISortable {
        final int n;
        final String tag;

        Key(int n, String tag) {
            this.n = n;
            this.tag = tag;
        }

        public int compareTo(Object other) {
            return n - ((Key) other).n;
        }

        public String toString() {
            return n + tag;
        }
    }

    private static String list(collxnVector v) throws Exception {
        StringBuilder s = new StringBuilder();
        for (collxnIEnumerator e = v.elements(); e.hasMoreElements(); )
            s.append(e.nextElement()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void sortedVectorKeepsAscendingOrderWithDuplicatesTogether() throws Exception {
        collxnSortedVector v = new collxnSortedVector(2);
        int[] ns = {5, 1, 9, 3, 3, 0, 7, 9, 4};
        for (int i = 0; i < ns.length; i++)
            v.addElement(new Key(ns[i], "" + (char) ('a' + i)));
        assertEquals(9, v.size());
        String sorted = list(v);
        assertTrue(sorted, sorted.matches("0f 1b 3[de] 3[de] 4i 5a 7g 9[ch] 9[ch]"));

        collxnVector plain = new collxnVector(1);
        plain.addElement(new Key(2, "x"));
        plain.addElement(new Key(-1, "y"));
        plain.addElement(new Key(8, "z"));
        assertEquals("-1y 2x 8z", list(new collxnSortedVector(plain)));
    }

    @Test
    public void vectorInsertRemoveAndEnumerate() throws Exception {
        collxnVector v = new collxnVector(1);
        v.addElement("b");
        v.insertElementAt("a", 0);
        v.insertElementAt("d", 2);
        v.insertElementAt("c", 2);
        assertEquals("a b c d", list(v));
        assertTrue(v.removeElement("b"));
        assertFalse(v.removeElement("x"));
        v.removeElementAt(2);
        assertEquals("a c", list(v));
        assertEquals(1, v.indexOf("c"));
        v.setSize(1);
        assertEquals("a", list(v));
        collxnIEnumerator e = v.elements();
        v.addElement("z");
        assertEquals("a", e.nextElement());
        assertEquals("z", e.nextElement());
        assertFalse(e.hasMoreElements());
    }

    @Test
    public void hashtableFindsEveryKeyAcrossRehashAndRemove() throws Exception {
        collxnHashtable t = new collxnHashtable(3);
        for (int i = 0; i < 200; i++)
            assertNull(t.put("k" + i, i));
        assertEquals(200, t.size());
        assertTrue(t.capacity() > 200);
        assertEquals(7, t.put("k7", -7));
        assertEquals(-7, t.putDupsNotReplaced("k7", 70));
        for (int i = 0; i < 200; i += 2)
            assertEquals(i, t.remove("k" + i));
        assertNull(t.remove("k0"));
        assertEquals(100, t.size());
        assertEquals(31, t.get("k31"));
        t.removeAtCurrentPosition();
        assertFalse(t.containsKey("k31"));
        int n = 0;
        for (collxnIEnumerator e = t.keys(); e.hasMoreElements(); n++)
            assertTrue(t.containsKey(e.nextElement()));
        assertEquals(99, n);
        assertEquals(99, t.size());
        assertEquals(-7, t.get("k7"));
        assertNull(t.get("k8"));
    }

    @Test
    public void lruTableRemoveTakesStoredEntryOffRecencyList() throws Exception {
        collxnLRUObjHashtable t = new collxnLRUObjHashtable(10);
        t.put("a", "1");
        t.put("b", "2");
        assertEquals("1", t.remove("a"));
        assertEquals("b", t.getLeastRecentlyUsed().getKey());
        assertEquals("2", t.remove("b"));
        assertNull(t.getLeastRecentlyUsed());
    }
}
