package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 * Pairs a holder with a token. The no-arg constructor leaves both null, and the setters store
 * references without copying.
 */
public class TokenPair {

    private DatabaseNameHolder   holder;
    private parseToken token;

    /**
     * Constructor
     *
     */

    public TokenPair() {

        holder = null;
        token  = null;

    }

    /**
     * Constructor
     *
     * @param holder is the holder for this object.
     * @param token  is the token for this object.
     */

    public TokenPair(DatabaseNameHolder holder, parseToken token) {

        this.holder = holder;
        this.token  = token;

    }

    /**
     * get the holder
     *
     * @return holder
     */

    public DatabaseNameHolder getHolder() {

        return holder;

    }

    /**
     * get the token
     *
     * @return token
     */

    public parseToken getToken() {

        return token;

    }

    /**
     * Set the holder
     *
     * @param holder is the holder for this object.
     */

    public void setHolder(DatabaseNameHolder holder) {

        this.holder = holder;

    }

    /**
     * Set the token
     *
     * @param token is the token for this object.
     */

    public void setToken(parseToken token) {

        this.token = token;

    }

}    // class
