/*
 * Adds a single parse token slot to TableRefBase. The token is stored and returned without checks
 * and is null until setToken is called.
 */
package com.taldevex.def;

import com.taldevex.parse.parseToken;

public class TokenHolder extends TableRefBase {

    private parseToken token;

    public parseToken getToken() {
        return token;
    }

    public void setToken(parseToken token) {
        this.token = token;
    }

}
