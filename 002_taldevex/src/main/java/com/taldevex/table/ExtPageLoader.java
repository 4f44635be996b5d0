/*
 * Builds a ColumnBinding buffer page from raw bytes, a page type and a level, as this package's
 * BufferFactory for extent pages.
 */
package com.taldevex.table;

import com.taldevex.buffer.BufferFactory;
import com.taldevex.buffer.BufferPage;
import com.taldevex.dbexcp.dbexcpException;

class ExtPageLoader implements BufferFactory
{
    public BufferPage createPage(byte[] bytes, int type, int level) throws dbexcpException
    {
        return new ColumnBinding(bytes, type, level);
    }
}
