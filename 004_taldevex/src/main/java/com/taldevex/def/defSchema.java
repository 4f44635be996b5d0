package com.taldevex.def;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.syscatSchemata;
import com.taldevex.syscat.syscatStatic;

import java.util.Locale;

/**
 *  This class is the metainformation object for SCHEMA
 *
 */
public class defSchema {

    /** The schema name */
    private defSchemaName m_SchemaName;

    /** The user name */
    private defUserName m_Authorization = new defUserName();

    /** vector of paths */
    private collxnVector m_SchemaPath = new collxnVector();

    /** schema unique id */
    private int m_SchemaId = -1;
    
    /** locale info */
    private Locale m_Locale;

    public defSchema() throws dbexcpException {
        m_SchemaName = new defSchemaName();
    }

    /**
     * Looks the schema up by name. This object's fields change only when the row exists; false
     * leaves them untouched.
     */
    public boolean getDefinition(parseToken schemaNameToken)
        throws dbexcpException {
        boolean exists = false;

        syscatSchemata schemaCatalog = new syscatSchemata();

        schemaCatalog.putSchemaName(schemaNameToken.getStringValue());
        // Any row found fills the fields below; the argument's meaning is defined by
        // syscatSchemata.
        exists = schemaCatalog.selectRow(1);
        if (!exists) {
            return false;
        } else {
            this.extractFromCatalog(schemaCatalog);
            return true;
        }
    }

    /**
     *  Get the definition of the schema.
     *  
     *
     *  @return true  when the schema definition exist.
     *  @return false when the schema object does not exist.
     *  @exception dbexcpException
     */
    public boolean getDefinition(int schemaId) throws dbexcpException {
        syscatSchemata sch;

        //extract from the CS
        sch = syscatStatic.getSchema(schemaId);
        if (sch == null) {
            return false;
        } else {
            this.extractFromCatalog(sch);

            return true;

        }
    }

    /**
     *  Return the user name.
     *
     *  @return   The userName value
     */
    public defUserName getSchemaAuthorization() {
        return m_Authorization;
    }

    public int getSchemaId() {
        return m_SchemaId;
    }

    /**
     *  Return the schema name.
     *
     *  @return    schema name.
     */
    public defSchemaName getSchemaName() {
        return m_SchemaName;
    }

    /**
     *  Return the vector of path names
     *
     *  @return    The schemaPath value
     */
    public collxnVector getSchemaPath() {
        return m_SchemaPath;
    }

    /**
     *  Set the user name for this schema object
     *
     *  @param userName  the user name for this schema object
     */
    public void setAuthorization(defUserName userName) {
        // Stores the reference given, with no copy.
        m_Authorization = userName;
    }

    /**
     *  Set the name for the schema.
     *
     */
    public void setSchemaName(defSchemaName schemaName) {
        m_SchemaName = schemaName;
    }

    /**
     *  Set the schema path.
     *
     *  @param paths  collxnVector of path names
     */
    public void setSchemaPath(collxnVector paths) {
        // Keeps the caller's vector itself; later changes to it show through here.
        m_SchemaPath = paths;
    }
    
    public Locale getLocale() {
        return m_Locale;
    }
    
    public void setLocale(Locale locale) {
        m_Locale = locale;
    }

    /**
     *  Initialize all the members from syscatSchemata.
     *
     */
    private void extractFromCatalog(syscatSchemata syscat) {
        m_SchemaId = syscat.getSchemaId();
        m_SchemaName.setSchemaName( new parseToken(syscat.getSchemaName()));
        
        // create Locale object if coutry and langauge code is available.
        String ctryCode = syscat.getCountryCode();
        String langCode = syscat.getLanguageCode();
        // A locale is built only when both codes are non-empty; otherwise any earlier locale is
        // kept. The language is lowercased and the country uppercased, e.g. "EN", "us" becomes
        // en_US.
        if (ctryCode.length()>0 && langCode.length()>0  ) {
            m_Locale = new Locale(langCode.toLowerCase(), ctryCode.toUpperCase() );
        }

    }
}
