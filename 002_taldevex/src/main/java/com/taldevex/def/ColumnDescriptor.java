/*
 * Holds one column's link to a table: column id, position, hidden flag, nullable flag text and
 * default text, plus a modified marker. It is either filled from a ColumnLinkEntry by the
 * two-argument constructor or built empty and set field by field; only the setter changes the
 * modified marker.
 */
package com.taldevex.def;

import com.taldevex.syscat.ColumnLinkEntry;

public class ColumnDescriptor {

    private int columnId;
    private TableReference table;
    private int position;
    private boolean hidden = false;
    /**
     * These starting values hold only for the no-argument constructor; the entry constructor
     * overwrites both.
     */
    private String nullableFlag = "N";
    private String defaultValue;
    private boolean modified = false;

    public ColumnDescriptor() {
    }

    public ColumnDescriptor(ColumnLinkEntry entry, TableReference table) {
        columnId = entry.getColumnId();
        this.table = table;
        position = entry.getPosition();
        // Any hidden flag value other than 1 counts as not hidden.
        hidden = entry.getHiddenFlag() == 1;
        nullableFlag = entry.getNullableFlag();
        defaultValue = entry.getDefaultValue();
    }

    public final int getColumnId() {
        return columnId;
    }

    public final TableReference getTable() {
        return table;
    }

    public final int getPosition() {
        return position;
    }

    public final boolean isHidden() {
        return hidden;
    }

    public final String getNullableFlag() {
        return nullableFlag;
    }

    public final String getDefaultValue() {
        return defaultValue;
    }

    public final boolean isModified() {
        return modified;
    }

    public void setColumnId(int columnId) {
        this.columnId = columnId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setTable(TableReference table) {
        this.table = table;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setNullableFlag(String nullableFlag) {
        this.nullableFlag = nullableFlag;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

}
