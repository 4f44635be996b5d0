package com.taldevex.net;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.sql.ParameterMetaData;
import java.sql.SQLException;

/**
 * The network CallableStatement with the JDBC 3.0 call getParameterMetaData:
 * the server's parameter metadata object is fetched once and read through a
 * netJDBCParameterMetaData.
 */
public class netJDBCCallableStatement30 extends netJDBCCallableStatement
{
    private netJDBCParameterMetaData parameterMetaData;

    public netJDBCCallableStatement30(netJDBCConnection connection, DataOutputStream outputStream,
         DataInputStream inputStream, int id, String statementText)
        throws SQLException
    {
        super(connection, outputStream, inputStream, id, statementText);
    }

    public ParameterMetaData getParameterMetaData() throws SQLException
    {
        synchronized (connection.getMonitor())
        {
            ensureOpen();
            if (parameterMetaData == null)
            {
                sendMethodRequestByID(connection, outputStream, (short) 183, null);
                int id = handleJDBCObjectResponse(inputStream);
                if (id != -10)
                    parameterMetaData = new netJDBCParameterMetaData(connection, outputStream,
                                                                     inputStream, id);
            }
            return parameterMetaData;
        }
    }
}
