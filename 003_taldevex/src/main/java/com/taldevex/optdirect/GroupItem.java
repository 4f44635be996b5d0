package com.taldevex.optdirect;

import com.taldevex.parse.parseToken;
import com.taldevex.ref.RowHandle;

/** Group entries */
public class GroupItem extends OptionItem {

    /** tokenized table reference */
    private parseToken token;

    /** normalized reference */
    private RowHandle ref;

    /** ordinal */
    private int ordinal;

    /**
     * Default constructor.
     *
     * @param   token               tokenized table reference
     */
    public GroupItem(parseToken token) {
        // OptionParser always gives group entries ordinal 0. Unlike order entries, resolveGroups
        // never reads or range-checks the ordinal.
        this.token = token;
    }

    /**
     * Return tokenized reference.
     *
     * @return  tokenized reference
     */
    public parseToken getToken() {
        return token;
    }

    /**
     * Return ordinal.
     *
     * @return  ordinal
     */
    public int getOrdinal() {
        return ordinal;
    }

    /**
     * Return normalized reference.
     *
     * @return  normalized reference
     */
    public RowHandle getRef() {
        return ref;
    }

    /** sets tokenized reference */
    public void setToken(parseToken token) {
        this.token = token;
    }

    /** sets normalized reference */
    public void setRef(RowHandle ref) {
        // Set only for entries kept by resolveGroups or retargeted by mergeFrom.
        this.ref = ref;
    }

    /** sets ordinal */
    public void setOrdinal(int ordinal) {
        this.ordinal = ordinal;
    }

}
