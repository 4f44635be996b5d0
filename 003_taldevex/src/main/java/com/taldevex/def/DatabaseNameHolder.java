package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 * Holds one parse token. The no-arg constructor leaves it null, and ParamBinding.bindHolder reads
 * whatever it holds at that moment.
 */
public class DatabaseNameHolder {

    private parseToken token;

    /**
     * Constructor
     *
     */

    public DatabaseNameHolder() {

        token = null;

    }

    /**
     * Constructor
     *
     */

    public DatabaseNameHolder(parseToken token) {

        this.token = token;

    }

    /**
     * set the token
     *
     * @param token the token to hold.
     */

    public void setToken(parseToken token) {

        this.token = token;

    }

    /**
     * get the token
     *
     * @return the token
     */

    public parseToken getToken() {

        return token;

    }

}    // class
