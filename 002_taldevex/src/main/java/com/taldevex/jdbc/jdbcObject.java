package com.taldevex.jdbc;

/**
 * Base of the server-side JDBC objects that the network server hands to its
 * clients by number. The number is the object's hash code: the server sets it
 * with setHashCode before it sends the object's id, and finds the object again
 * under that number.
 */
public class jdbcObject
{
    private int m_HashCode = System.identityHashCode(this);

    public void setHashCode(int hashCode)
    {
        m_HashCode = hashCode;
    }

    public int hashCode()
    {
        return m_HashCode;
    }
}
