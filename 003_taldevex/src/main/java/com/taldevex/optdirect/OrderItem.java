package com.taldevex.optdirect;

import com.taldevex.parse.parseToken;
import com.taldevex.ref.RowHandle;

/** Order entries */
public class OrderItem extends OptionItem {

    /** tokenized table reference */
    private parseToken token;

    /** normalized reference */
    private RowHandle ref;

    /** one-based coordinate */
    private int ordinal;

    /**
     * Default constructor.
     *
     * @param   token               tokenized table reference
     */
    public OrderItem(parseToken token) {
        // The ordinal stays 0 until setOrdinal is called. resolveOrders drops any entry whose
        // ordinal is below 1 or above the number of references in the query scope.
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
     * @return  one-based coordinate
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
        this.ref = ref;
    }

    /** sets ordinal */
    public void setOrdinal(int ordinal) {
        // No range check here; the 1-to-reference-count range is enforced only during resolution.
        this.ordinal = ordinal;
    }

}
