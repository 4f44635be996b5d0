package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 *  This class is a component of database and schema for object name definition
 *
 */
public class defSchemaName {

    /**
     * Both parts stay null until set; the default constructor does not supply the current schema.
     */
    private parseToken m_DatabaseName = null;

    private parseToken m_SchemaName = null;

    /**
     *  Constructor for the defSchemaName object
     */
    public defSchemaName() {
    }

    /**
     *  Constructor for the defSchemaName object
     *
     *  @param databaseName  database name
     *  @param schemaName    schema name
     */
    public defSchemaName(parseToken databaseName, parseToken schemaName) {
        // References are stored as given, with no copy and no null check.
        m_DatabaseName = databaseName;
        m_SchemaName = schemaName;
    }

    /**
     *  Return the database name from this object.
     *
     *  @return    database name
     */
    public parseToken getDatabaseName() {
        return m_DatabaseName;
    }

    /**
     *  Return the schema name for this schema
     *
     *  @return    schema name
     */
    public parseToken getSchemaName() {
        return m_SchemaName;
    }

    /**
     *  Set the database name for this schema.
     *
     *  @param databaseName  database name.
     */
    public void setDatabaseName(parseToken databaseName) {
        m_DatabaseName = databaseName;
    }

    /**
     *  Set the schema name.
     *
     *  @param schemaName  schema name.
     */
    public void setSchemaName(parseToken schemaName) {
        m_SchemaName = schemaName;
    }

}
