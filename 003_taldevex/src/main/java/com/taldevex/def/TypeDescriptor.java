package com.taldevex.def;

import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.parse.parseToken;
import com.taldevex.syscat.DatabaseDefinition;
import com.taldevex.syscat.PasswordHasher;

public class TypeDescriptor
{
    /**
     * data members
     */
    private NamePair ident = new NamePair();

    /**
     * maxLength is 0 and typeId is -1 until a lookup succeeds.
     */
    private int typeId, maxLength;

    private ReferencePair reference = new ReferencePair();
    
    /**
     * The locale stays null unless the catalog entry gives both a language and a country.
     */
    private java.util.Locale locale;

    public TypeDescriptor()
        throws dbexcpException
    {
        typeId = -1;
    }

    /**
     * Find type by name
     * @param sortSeqToken the name to look up.
     */
    public boolean findByName(parseToken sortSeqToken)
        throws dbexcpException
    {
        // Returns false, and changes nothing, when no entry matches the name.
        DatabaseDefinition typeEntry = PasswordHasher.lookupByName(
            sortSeqToken.getStringValue());
        if (typeEntry == null)
            return false;
        applyCatalogEntry(typeEntry);
        return true;
    }

    /**
     * find type by type id
     */
    public boolean findById(int type_id)
        throws dbexcpException
    {
        DatabaseDefinition typeEntry;

        // Returns false, and changes nothing, when no entry matches the id.
        if ((typeEntry = PasswordHasher.lookupById(type_id)) == null)
            return false;

        applyCatalogEntry(typeEntry);
        return true;
    }

    /**
     * get the reference value
     * @return ReferencePair the reference
     */
    public ReferencePair getReference()
    {
        return reference;
    }

    /**
     * get the typeId value
     * @return int the typeId
     */
    public int getTypeId()
    {
        return typeId;
    }

    /**
     * get the max length
     * @return int the maxLength
     */
    public int getMaxLength()
    {
        return maxLength;
    }

    /**
     * get the ident value
     * @return NamePair the ident
     */
    public NamePair getIdent()
    {
        return ident;
    }

    /**
     * set the reference value
     * @param reference the reference
     */
    public void setReference(ReferencePair reference)
    {
        this.reference = reference;
    }

    /**
     * set the ident value
     * @param ident the ident
     */
    public void setIdent(NamePair ident)
    {
        this.ident = ident;
    }

    public java.util.Locale getLocale()
    {
        return locale;
    }
    
    public void setLocale(java.util.Locale l)
    {
        locale = l;
    }

    /**
     * update the current type descriptor values from a catalog entry
     * @param typeEntry a catalog entry with the relevant information
     */
    private void applyCatalogEntry(DatabaseDefinition typeEntry)
    {

        // ident name
        ident.setSecond(
            new parseToken(
                typeEntry.getName()));

        // max length
        maxLength = typeEntry.getMaxLength();

        // typeId
        typeId = typeEntry.getTypeId();
        String country = typeEntry.getCountry();
        String language = typeEntry.getLanguage();
        // Both parts must be non-empty; the language is lowercased and the country uppercased. A
        // locale set by an earlier lookup is kept when this one has no locale.
        if(country.length()>0 && language.length()>0)
            locale = new java.util.Locale(language.toLowerCase(),country.toUpperCase());
        
        
    }

}
