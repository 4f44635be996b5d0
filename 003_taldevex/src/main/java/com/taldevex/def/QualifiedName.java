package com.taldevex.def;

import com.taldevex.parse.parseToken;

/** 
  * A qualified name can be either name or a qualifier and name. For example,  
  * Personnel is a qualified name, as is employees.Personnel.
  *
  */
public class  QualifiedName  																
{
    /**
     * A null qualifier means the name is unqualified.
     */
    private parseToken qualifier;
    private parseToken name;	
	
    public QualifiedName()	
    {	
        qualifier = null;	
        name = null;	
    }	

    public QualifiedName (parseToken qual, parseToken theName)
    {
        qualifier = qual;
        name = theName;
    }

    public QualifiedName (parseToken qual, String theName)
    {
        qualifier = qual;
        name = new parseToken(theName);
    }

    public void setName(parseToken n)
    {
        name = n;
    }

    public void setQualifier(parseToken schemaSpec)
    {
        qualifier = schemaSpec;
    }

    public parseToken getName()
    {
        return name;
    }
    
    public parseToken getQualifier()
    {
        return qualifier;
    } 

    public String toString()
    {
        // Prints "qualifier.name", or just the name when there is no qualifier; throws if name is
        // null.
        return
            (qualifier != null ? qualifier.getStringValue() + "." : "") +
            name.getStringValue();
    }
}
