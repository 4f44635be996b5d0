/*
 * Pairs an optional qualifier token with a name token; toString joins their string values with a
 * dot only when a qualifier is set, e.g. s and t give s.t, while a null qualifier gives just t.
 */
package com.taldevex.def;

import com.taldevex.parse.parseToken;

/**
 * qualifier.name
 *
 */
public class QualifiedName {
    private parseToken qualifier;
    private parseToken name;

    public QualifiedName() {
        qualifier = null;
        name = null;
    }

    public QualifiedName(parseToken qualifier, parseToken name) {
        this.qualifier = qualifier;
        this.name = name;
    }

    public QualifiedName(parseToken qualifier, String name) {
        this.qualifier = qualifier;
        this.name = new parseToken(name);
    }

    public void setName(parseToken name) {
        this.name = name;
    }

    public void setQualifier(parseToken qualifier) {
        this.qualifier = qualifier;
    }

    public parseToken getName() {
        return name;
    }

    public parseToken getQualifier() {
        return this.qualifier;
    }

    public String toString() {
        // The name token must be set, since it is dereferenced here.
        return (qualifier != null ? qualifier.getStringValue() + "." : "") + name.getStringValue();
    }
}
