/*
 * Stores the catalog data of one view: schema id, view id, the updateable flag, the check option
 * and the definition text. The name is the caller's defTableName object, so the view shares it
 * with the table definition that built it.
 */
package com.taldevex.def;

import com.taldevex.syscat.syscatViews;

/**
 * This class provides the View definition.
 */

public class defView {

    // Schema Id of the View Name
    private int             m_SchemaId;

    // View Name
    private defTableName    m_ViewName;

    // View Id
    private int             m_ViewId;

    // Table Type
    private int             m_TableType;

    // Whether the view is updateable
    private boolean         m_IsUpdateable = false;

    // Check option of the view
    private String          m_CheckOption;

    // View definition text
    private String          m_ViewText;

    public defView() {
    }

    /**
     * Copies each field from the catalog row when the view is built; later changes to the row do
     * not reach this object.
     */
    public defView( syscatViews pView, defTableName pViewName) {

        m_SchemaId    = pView.getSchemaId();
        m_ViewName    = pViewName;
        m_ViewId      = pView.getViewId();
        // A catalog value of 1 means updateable, and any other value means not updateable.
        m_IsUpdateable= pView.getIsUpdateable() == 1 ? true:false;
        m_CheckOption = pView.getCheckOption();
        m_ViewText    = pView.getViewDefinition();
    }

    public final int getSchemaId(){
        return m_SchemaId;
    }

    public final defTableName getViewName(){
        return m_ViewName;
    }

    public final int getViewId() {
        return m_ViewId;
    }

    public final boolean getIsUpdateable() {
        return m_IsUpdateable;
    }

    public final String getCheckOption() {
        return m_CheckOption;
    }

    public final String getViewText() {
        return m_ViewText;
    }

    public void setSchemaId(int pSchemaId){
        m_SchemaId = pSchemaId;
    }

    public void setViewId(int pViewId){
        m_ViewId = pViewId;
    }

    public void setViewName(defTableName pViewName){
        m_ViewName = pViewName;
    }

    public void setIsUpdateable(boolean pIsUpdateable){
        m_IsUpdateable = pIsUpdateable;
    }

    public void setCheckOption(String pCheckOption){
        m_CheckOption = pCheckOption;
    }

    public void setViewText(String pViewText){
        m_ViewText = pViewText;
    }
}
