package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 * Holds one parse token. The no-arg constructor leaves it null, and ParamBinding.bindHolder reads
 * whatever it holds at that moment.
 */
public class TokenHolder2 {

    private parseToken token;

    /**
     * Constructor
     *
     */

    public TokenHolder2() {

        token = null;

    }

    /**
     * Constructor
     *
     */

    public TokenHolder2(parseToken token) {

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
