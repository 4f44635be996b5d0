package com.taldevex.exclude;

import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * Holds the names of classes that are excluded, read from excludeList.ini.
 */
public class excludeList
{

    private Hashtable m_ClassExcludeList = null;

    private DataInputStream m_dIn = null;

    /**
     * Lazily created shared instance; getExcludeList does no locking, so two threads calling it
     * first can each build their own list.
     */
    private static excludeList m_excludeList = null;

    public excludeList()
    {
        m_ClassExcludeList = new Hashtable();
        // The resource path is absolute on the classpath; if it is missing the list simply stays
        // empty.
        InputStream is = excludeList.class.getResourceAsStream("/com/taldevex/exclude/excludeList.ini");

        if (is != null) {
            m_dIn = new DataInputStream(is);
            init();
        }
    }

    /**
     * Return a list that contains classes to be excluded.
     * 
     * @return List
     */
    public static excludeList getExcludeList()
    {
        if (m_excludeList == null) {
            m_excludeList = new excludeList();
        }
        return m_excludeList;
    }

    /**
     * Add a class to the list of excluded classes
     * 
     * @param classname
     */
    public void excludeClass(String classname)
    {
        // The name is both key and value; adding a duplicate just replaces the entry, and
        // Hashtable rejects null.
        m_ClassExcludeList.put(classname, classname);
    }

    /**
     * Check to see if class is in the list.
     * 
     * @param classname
     * @return true if the class is excluded
     */
    public boolean isClassExcluded(String classname)
    {
        if (m_ClassExcludeList.get(classname) != null) {
            return true;
        } else {
            return false;
        }
    }

    void init()
    {
        if (m_dIn != null) {
            String strLine = null;

            try {
                // Each line is split on '/' and any path segment ending in ".class" is recorded by
                // its bare name, e.g. "com/x/Foo.class" adds "Foo".
                while ((strLine = m_dIn.readLine()) != null) {
                    if (strLine != null) {
                        StringTokenizer st = new StringTokenizer(strLine, "/", true);
                        String token;
                        while (st.hasMoreTokens()) {
                            token = st.nextToken();
                            if (token.endsWith(".class")) {
                                // The name is cut at the first '.', so "Foo.inner.class" is stored
                                // as "Foo".
                                excludeClass(token.substring(0, token.indexOf('.')));
                            }
                        }
                    }
                }
            } catch (FileNotFoundException fe) {
            } catch (IOException e) {
            }
        }
    }

}
