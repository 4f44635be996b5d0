package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 * The no-arg constructor creates an empty binding. The two-argument one stores the given binding
 * as is, and bindHolder and bindFrom dereference it, so it must be non-null.
 */
public class ParamBinding {

    private ReferencePair  binding;
    private parseToken token;

    /**
     * Constructor
     *
     */

    public ParamBinding() {

        binding = new ReferencePair();
        token   = null;

    }

    /**
     * Constructor
     *
     * @param binding is the binding for this object.
     * @param token   is the token for this object.
     */

    public ParamBinding(ReferencePair binding, parseToken token) {

        this.binding    = binding;
        this.token = token;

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
     * get the binding
     *
     * @return binding
     */

    public ReferencePair getBinding() {

        return binding;

    }

    /**
     * bind the holder
     *
     * @param holder is the holder whose token becomes the first part of the binding.
     */

    public void bindHolder(DatabaseNameHolder holder) {

        // Copies the holder's token at call time; setting a new token on the holder later does not
        // change the binding.
        binding.setFirst(holder.getToken());

    }

    /**
     * Set the token
     *
     * @param token is the token for this object.
     */

    public void setToken(parseToken token) {

        this.token = token;

    }

    /**
     * Copy the second part of the given binding
     * into this binding.
     *
     * @param binding is the binding holding the second part.
     */

    public void bindFrom(ReferencePair binding) {

        // Only the second part is taken; the first part of this binding is left unchanged.
        this.binding.setSecond(binding.getSecond());

    }

}    // class
