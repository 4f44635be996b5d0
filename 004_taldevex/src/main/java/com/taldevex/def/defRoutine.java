/*
 * Holds one parsed routine definition: its schema-qualified name and specific name, its parameter,
 * returns and casts lists, its body statements, and scalar attributes such as language, data
 * access and determinism. The set methods for list members append one element per call, so the
 * order of calls fixes the list order, while scalar setters replace the value. Integer attributes
 * other than parameter style start at -1 until set. The routine name and specific name start as
 * separate empty schema object names, and setting the routine name makes both fields refer to the
 * same object.
 */
package com.taldevex.def;

import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.parse.parseToken;

public class defRoutine
{
    // Private Members ---------------------------------------------------------
    private defSchemaObjectName m_RoutineName;
    private int m_RoutineId;
	private int m_RoutineType;
    private collxnVector m_ParameterList;
	private int	m_Language;
	private defSchemaObjectName m_SpecificName;
	private boolean m_IsDeterministic;
	private int m_DataAccess;
	private parseToken m_ExternalName;
	/**
	 * The constructor does not set this field, so it reads 0 until setParameterStyle is called,
	 * unlike the other integer attributes, which start at -1.
	 */
	private int m_ParameterStyle;
    private collxnVector m_ReturnsList;
    private collxnVector m_CastsList;
    private collxnVector m_RoutineBody;
   
    // Constructors ------------------------------------------------------------
    public defRoutine()
    {
    	m_RoutineName = new defSchemaObjectName();
        m_RoutineId = -1;
        m_RoutineType = -1;
		m_ParameterList = new collxnVector();
		m_Language = -1;
		m_SpecificName = new defSchemaObjectName();
		m_IsDeterministic = false;
		m_DataAccess = -1;
		m_ExternalName = new parseToken();
		m_ReturnsList = new collxnVector();
		m_CastsList = new collxnVector();
		m_RoutineBody = new collxnVector();		
     }
    
    // Public Methods ----------------------------------------------------------
    public collxnIEnumerator getCastsList()
    {
        return m_CastsList.elements();
    }
    public int getDataAccess()
    {
        return m_DataAccess;
    }
    public parseToken getExternalName()
    {
        return m_ExternalName;
    }
    public int getLanguage()
    {
        return m_Language;
    }
    public boolean isDeterministic()
    {
        return m_IsDeterministic;
    }
    /**
     * Returns the live vector, so changes made through it change this routine; getParameterList
     * gives an enumerator over the same elements instead.
     */
    public collxnVector getParameters()
    {
        return m_ParameterList;
    }
    public collxnIEnumerator getParameterList()
    {
        return m_ParameterList.elements();
    }
    public int getParameterCount()
    {
    	return m_ParameterList.size();
    }
    public int getParameterStyle()
    {
        return m_ParameterStyle;
    }
    public collxnIEnumerator getReturnsList()
    {
        return m_ReturnsList.elements();
    }
    public collxnVector getRoutineBody()
    {
    	return m_RoutineBody;
    }
    public int getRoutineId()
    {
        return m_RoutineId;
    }
    /**
     * These name accessors split the stored schema object name into its object part and its schema
     * part.
     */
    public parseToken getRoutineName()
    {
        return m_RoutineName.getObjectName();
    }
    public parseToken getRoutineSchemaName()
    {
        return m_RoutineName.getSchemaName();
    }
    public int getRoutineType()
    {
        return m_RoutineType;
    }	
    public parseToken getSpecificName()
    {
        return m_SpecificName.getObjectName();
    }
    public parseToken getSpecificSchemaName()
    {
        return m_SpecificName.getSchemaName();
    }	

    /**
     * Appends one cast per call rather than replacing the list.
     */
    public void setCastsList(defParameter cast)
    {
        m_CastsList.addElement(cast);
    }
    
    public void setDataAccess(int dataAccess)
    {
        m_DataAccess = dataAccess;
    }
    public void setExternalName(parseToken externalName)
    {
        m_ExternalName = externalName;
    }
    public void setLanguage(int language)
    {
        m_Language = language;
    }
    public void setDeterministic(boolean f)
    {
        m_IsDeterministic = f;
    }
    public void setParameterList(defParameter parameterList)
    {
        m_ParameterList.addElement(parameterList);
    }
    public void setParameterStyle(int parameterStyle)
    {
        m_ParameterStyle = parameterStyle;
    }
    public void setReturnsList(defParameter returnsList)
    {
        m_ReturnsList.addElement(returnsList);
    }
	public void setRoutineBody(defSQLBodyStatement routineBody)
	{
		m_RoutineBody.addElement(routineBody);
	}
    public void setRoutineId(int routineId)
    {
        m_RoutineId = routineId;
    }
    /**
     * Call this before setSpecificRoutineName. It overwrites the specific name with the same
     * object, so a specific name set earlier is lost. Until a separate specific name is set,
     * changes to the shared object show in both names.
     */
    public void setRoutineName(defSchemaObjectName routineName)
    {
        m_RoutineName = routineName;
        // When we set the routine name, set the specific routine name
        // to be the same by default.
        setSpecificRoutineName(routineName);
    }
    public void setRoutineType(int routineType)
    {
        m_RoutineType = routineType;
    }
    public void setSpecificRoutineName(defSchemaObjectName specificRoutineName)
    {
        m_SpecificName = specificRoutineName;
    }
}
