package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 * This class holds the index schema name.
 */
public class defIndexName extends defSchemaObjectName {

    /**
     * This holds the parsed token for the index name. The schema part comes from the superclass.
     */
    private parseToken m_IndexName;

    public parseToken getIndexName() {
        return m_IndexName;
    }

    public void setIndexName(parseToken indexName) {
        m_IndexName = indexName;
    }
}
