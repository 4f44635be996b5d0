package com.taldevex.optdirect;

import com.taldevex.def.IndexDef;
import com.taldevex.parse.parseToken;
import com.taldevex.ref.RowHandle;

/** Named columns */
public class NamedColumn extends OptionItem {

    /** tokenized column */
    private parseToken token;

    /** normalized reference */
    private RowHandle ref;

    /** column alias if specified */
    private String alias;

    /** IndexDef matching the column */
    private IndexDef column;

    /**
     * Default constructor.
     *
     * @param   token               tokenized column specification
     */
    public NamedColumn(parseToken token) {
        // Alias, reference and column all start null. resolveColumns calls setColumn only when an
        // alias was given, so a resolved entry without an alias keeps a null column.
        this.token = token;
    }

    /**
     * Return tokenized column specification.
     *
     * @return  tokenized column specification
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

    /**
     * Return column alias.
     *
     * @return  column alias
     */
    public String getAlias() {
        return alias;
    }

    /**
     * Return column object.
     *
     * @return  column object
     */
    public IndexDef getColumn() {
        return column;
    }

    /** sets tokenized column specification */
    public void setToken(parseToken token) {
        this.token = token;
    }

    /** sets normalized reference */
    public void setRef(RowHandle ref) {
        this.ref = ref;
    }

    /** sets column alias */
    public void setAlias(String alias) {
        // The alias is compared with access path index names using exact, case-sensitive
        // String.equals in resolveColumns and mergeFrom.
        this.alias = alias;
    }

    /** sets column object */
    public void setColumn(IndexDef column) {
        // Set only after an access path whose index name equals the alias was found.
        this.column = column;
    }

}
