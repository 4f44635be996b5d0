/*
 * An integer page id with a validity flag that starts true and can be changed later.
 */
package com.taldevex.table;

public class PageRef
{
    /**
     * Construct a page reference.
     */
    public PageRef(int id)
    {
        this.id = id;
    }

    private int id;
    private boolean valid = true;

    public int getId()
    {
        return id;
    }

    public boolean isValid()
    {
        return valid;
    }

    public void setValid (boolean valid)
    {
        this.valid = valid;
    }

}
