package com.taldevex.jdbc;

/** The Java routines RoutinesTest creates as functions and procedures. */
public class RoutinesTestMethods {
    public static int plus(int a, int b) {
        return a + b;
    }

    /** OUT b gets twice a, INOUT c gets a added. */
    public static void twiceAndAdd(int a, jdbcInOutIntWrapper b, jdbcInOutIntWrapper c) {
        b.set(a * 2);
        c.set(c.get() + a);
    }

    /** Each call of note adds a and s, or "null" for a NULL s. */
    public static StringBuffer notes = new StringBuffer();

    public static void note(int a, String s) {
        notes.append(a).append(s == null ? "null" : "'" + s + "'").append(' ');
    }

    /** Two overloads of one arity; a NULL third argument leaves the first argument's class to choose. */
    public static String pick(int a, String b, String c) {
        return "int " + a;
    }

    public static String pick(String a, String b, String c) {
        return "string " + a;
    }

    /** The a-th of January 2020. */
    public static java.sql.Date day(int a) {
        return java.sql.Date.valueOf("2020-01-0" + a);
    }

    /** The bytes a and 0xC8. */
    public static byte[] bytes(int a) {
        return new byte[] {(byte) a, (byte) 0xC8};
    }

    /** OUT s gets NULL for 0, else "N" and a. */
    public static void name(int a, jdbcInOutStringWrapper s) {
        s.set(a == 0 ? null : "N" + a);
    }

    /** OUT d gets the a-th of January 2020. */
    public static void dateOut(int a, jdbcInOutDateWrapper d) {
        d.set(day(a));
    }

    /** OUT t gets 10:0a:00, OUT ts the a-th of January 2020 at 10:11:12. */
    public static void stamps(int a, jdbcInOutTimeWrapper t, jdbcInOutTimestampWrapper ts) {
        t.set(java.sql.Time.valueOf("10:0" + a + ":00"));
        ts.set(java.sql.Timestamp.valueOf("2020-01-0" + a + " 10:11:12"));
    }

    private java.sql.Connection connection;

    /** The routines' class made with the connection of the statement that calls them. */
    public RoutinesTestMethods(java.sql.Connection c) {
        connection = c;
    }

    /** The number of rows of T with an ID of at least a, read through the connection. */
    public int cnt(int a) throws java.sql.SQLException {
        java.sql.Statement s = connection.createStatement();
        java.sql.ResultSet r = s.executeQuery("SELECT COUNT(*) FROM T WHERE ID >= " + a);
        r.next();
        int n = r.getInt(1);
        s.close();
        return n;
    }
}
