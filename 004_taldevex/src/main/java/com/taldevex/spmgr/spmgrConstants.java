package com.taldevex.spmgr;

/**
* The spmgrConstants class contains constants applicable to the space
* manager.
*
*/
public class spmgrConstants
{
    /**
    * Identifies the next page pointer.
    */
    public static final byte NEXT_PAGE_FIELD = 1;
    /**
    * Identifies the previous page pointer.
    */
    public static final byte PREVIOUS_PAGE_FIELD = 2;

}
