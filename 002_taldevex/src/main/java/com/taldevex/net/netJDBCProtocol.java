package com.taldevex.net;

/**
 * Values shared by both ends of the network JDBC protocol, taken by every
 * class that reads or writes it (netJDBCPrimitives and its subclasses).
 */
public interface netJDBCProtocol
{
    /** State flags a new network statement starts with: none set. */
    int statementFlags = 0;
}
