package com.taldevex.optdirect;

import com.taldevex.parse.parseToken;
import com.taldevex.ref.RowHandle;

/** Named references */
public class NamedRef extends OptionItem {

    /** tokenized FROM table reference */
    private parseToken token;

    /** normalized reference */
    private RowHandle ref;

    /**
     * Default constructor.
     *
     * @param   token               tokenized FROM table reference
     */
    public NamedRef(parseToken token) {
        // The normalized reference stays null until OptionSet.resolveRefs matches the token.
        // Lookups compare handles by identity, so an unresolved entry matches only a null handle.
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
        // Overwrites without checks; mergeFrom retargets entries through this.
        this.ref = ref;
    }

}
