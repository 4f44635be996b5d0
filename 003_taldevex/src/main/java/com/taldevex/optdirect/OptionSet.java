package com.taldevex.optdirect;

import com.taldevex.collxn.collxnHashtable;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnVector;
import com.taldevex.compile.ParseContext;
import com.taldevex.dbexcp.dbexcpException;
import com.taldevex.def.IndexDef;
import com.taldevex.def.ResolutionScope;
import com.taldevex.def.TableDef;
import com.taldevex.parse.parseToken;
import com.taldevex.qexp.ConditionSpec;
import com.taldevex.qexp.QueryBlockContext;
import com.taldevex.qexp.QueryBlockSet;
import com.taldevex.qexp.QueryScope;
import com.taldevex.ref.RowHandle;

/** Parsed option list entries and their resolution. */
public class OptionSet {

    /** reference entries */
    private collxnVector refEntries = null;
    
    /** column entries */
    private collxnVector columnEntries = null;

    /** order list */
    private collxnVector orderEntries = null;

    /** group list */
    private collxnVector groupEntries = null;

    /** flag */
    private FlagItem flag = null;

    /** resolution set */
    private collxnHashtable resolved = null;

    /**
     * Return true if there are any entries.
     *
     * @return  true if private entries defined
     */
    public boolean hasEntries() {

        /* return contents */
        if (((refEntries != null) && (refEntries.size() > 0)) || 
             ((columnEntries != null) && (columnEntries.size() > 0)) || 
             (orderEntries != null) || 
             ((groupEntries != null) && (groupEntries.size() > 0)) || 
             (flag != null)) 
             return true;

        /* no table */
        return false;

    }
    /**
     * Find entry based on reference.
     *
     * @param   ref                 reference
     * @return  private entry based on reference
     */
    public NamedRef findRefEntry(RowHandle ref) {

        /* check the list */
        if (refEntries == null)
            return null;
        // Matches by handle identity, not equals. Entries not yet resolved hold a null ref, so
        // passing null returns the first unresolved entry.
        for (int n = 0; n < refEntries.size(); n ++) {
            NamedRef item = (NamedRef)refEntries.elementAt(n);
            if (item.getRef() == ref)
                return item;
        }

        /* no table found */
        return null;

    }

    /**
     * Get reference entries.
     *
     * @return  reference entries
     */
    public collxnVector getRefEntries() {
        // Returns the live vector; mergeFrom adopts it into another set, so changes show in both.
        return refEntries;
    }

    /**
     * Find entry based on reference.
     *
     * @param   ref                 reference
     * @return  private entry based on reference
     */
    public NamedColumn findColumnEntry(RowHandle ref) {

        /* check the list */
        if (columnEntries == null)
            return null;
        for (int n = 0; n < columnEntries.size(); n ++) {
            NamedColumn item = (NamedColumn)columnEntries.elementAt(n);
            if (item.getRef() == ref)
                return item;
        }

        /* no table found */
        return null;

    }

    /**
     * Return column entries.
     *
     * @return  column entries
     */
    public collxnVector getColumnEntries() {
        return columnEntries;
    }

    /**
     * Find entry based on reference.
     *
     * @param   ref                 reference
     * @return  private entry based on reference
     */
    public OrderItem findOrderEntry(RowHandle ref) {

        /* check the list */
        if (orderEntries == null)
            return null;
        for (int n = 0; n < orderEntries.size(); n ++) {
            OrderItem item = (OrderItem)orderEntries.elementAt(n);
            if (item.getRef() == ref)
                return item;
        }

        /* no table found */
        return null;

    }

    /**
     * Return order entries.
     *
     * @return  order entries
     */
    public collxnVector getOrderEntries() {
        return orderEntries;
    }

    /**
     * Returns true if the order list is present but empty.
     *
     * @return  true if the order list is empty
     */
    public boolean hasEmptyOrder() {

        // Present but empty only when the order keyword had no bracketed list. resolveOrders then
        // either discards it or marks the scope read-only.
        if ((orderEntries != null) && (orderEntries.size() == 0))
            return true;
        return false;

    }

    /**
     * Returns true if the order list has entries.
     *
     * @return  true if the order list has entries
     */
    public boolean hasOrder() {

        if ((orderEntries != null) && (orderEntries.size() > 0))
            return true;
        return false;

    }


    /**
     * Find entry based on reference.
     *
     * @param   ref                 reference
     * @return  private entry based on reference
     */
    public GroupItem findGroupEntry(RowHandle ref) {

        /* check the list */
        if (groupEntries == null)
            return null;
        for (int n = 0; n < groupEntries.size(); n ++) {
            GroupItem item = (GroupItem)groupEntries.elementAt(n);
            if (item.getRef() == ref)
                return item;
        }

        /* no table found */
        return null;

    }

    /**
     * Return group entries.
     *
     * @return  group entries
     */
    public collxnVector getGroupEntries() {
        return groupEntries;
    }

    /**
     * Return flag item.
     *
     * @return  flag item.
     */
    public FlagItem getFlag() {
        return flag;
    }

    /**
     * Set flag; a second flag clears it.
     *
     * @param item flag item
     */
    public void setFlag(FlagItem item) {
        // Toggle: enable then disable leaves no flag; enable, disable, enable leaves the last
        // enable.
        if (flag == null)
            flag = item;
        else
            flag = null;
    }

    /**
     * Resolve all entries against the parse context.
     *
     * @param   context             parse context
     */
    public void resolve(ParseContext context) throws dbexcpException {

        /* open resolution set */
        resolved = new collxnHashtable();

        /* translate reference entries */
        QueryScope select = context.getSelectExpr();
        // Order matters. References register first, so a column naming an already referenced table
        // counts as a duplicate. Clearing the resolution set before groups and orders means those
        // lists are checked for duplicates only within themselves.
        ResolutionScope scope = select.getTableDef();
        resolveRefs(scope);
        resolveColumns(scope);
        resolved.clear();
        resolveGroups(scope);
        resolved.clear();
        resolveOrders(select);
        // Runs last and only clears the flag, so it never affects the entry lists.
        resetFlag(context);

    }

    /**
     * Resolve reference entries.
     */
    public void resolveRefs(ResolutionScope scope) throws dbexcpException {

        /* translate reference entries */
        if (refEntries != null) {
            for (int n = 0; n < refEntries.size(); n ++) {

                /* expand reference */
                NamedRef item = (NamedRef)refEntries.elementAt(n);
                parseToken token = item.getToken();
                RowHandle ref = scope.findRef(token);
                // The resolution set is keyed by token and holds tokens registered earlier in this
                // pass. In resolveColumns it also holds those from resolveRefs.
                RowHandle dup = (RowHandle)resolved.get(token);
                // Unknown names and temporary references are dropped. A duplicate drops both the
                // current entry and the earlier entry that holds the same handle.
                if ((ref == null) || ref.isTemporary() || (dup != null)) {

                    /* remove bad entry */
                    refEntries.removeElementAt(n);
                    // Step back so the loop's n++ revisits the element that shifted into slot n.
                    n -= 1;

                    /* if redundant then remove */
                    if (dup != null) {
                        NamedRef entry = findRefEntry(dup);
                        if (entry != null) {
                            int coordinate = refEntries.indexOf(entry);
                            refEntries.removeElementAt(coordinate);
                            // Example: a duplicate at n=3 whose earlier twin is at 1. Removing
                            // slot 3 gives n=2, removing slot 1 gives n=1, and the next pass reads
                            // slot 2, the old slot 4.
                            if (coordinate <= n)
                                n -= 1;
                        }
                        else {
                            NamedColumn column = findColumnEntry(dup);
                            if (column != null) {
                                int coordinate = columnEntries.indexOf(column);
                                columnEntries.removeElementAt(coordinate);
                            }
                        }
                    }
                }
                else {

                    /* register item */
                    resolved.put(token, ref);
                    item.setRef(ref);

                }
            }
        }

    }

    /**
     * Resolve column entries.
     */
    public void resolveColumns(ResolutionScope scope) throws dbexcpException {

        /* translate reference entries */
        IndexDef column = null;
        if (columnEntries != null) {
            for (int n = 0; n < columnEntries.size(); n ++) {

                /* expand reference */
                NamedColumn item = (NamedColumn)columnEntries.elementAt(n);
                parseToken token = item.getToken();
                RowHandle ref = scope.findRef(token);
                RowHandle dup = (RowHandle)resolved.get(token);
                // A dup here may come from a reference entry resolved in resolveRefs. In that case
                // the reference entry is removed at 838.
                if ((ref == null) || ref.isTemporary() || (dup != null)) {

                    /* remove bad entry */
                    columnEntries.removeElementAt(n);
                    n -= 1;

                    /* if redundant then remove */
                    if (dup != null) {
                        NamedColumn entry = findColumnEntry(dup);
                        if (entry != null) {
                            int coordinate = columnEntries.indexOf(entry);
                            columnEntries.removeElementAt(coordinate);
                            if (coordinate <= n)
                                n -= 1;
                        }
                        else {
                            NamedRef spec = findRefEntry(dup);
                            if (spec != null) {
                                int coordinate = refEntries.indexOf(spec);
                                // Removing from the other list does not shift columnEntries, so n
                                // is not adjusted.
                                refEntries.removeElementAt(coordinate);
                            }
                        }
                    }
                }
                else {

                    /* register item */
                    resolved.put(token, ref);
                    item.setRef(ref);
                    String columnName = item.getAlias();

                    /* check column */
                    boolean isResolved = false;
                    TableDef table = ref.getTableDef();
                    // Access paths are searched only when the table has no catalog entry;
                    // otherwise the entry is kept with a null column.
                    if (table.getCatalogEntry() == null) {
                        column = null;
                        collxnIEnumerator enum2 = table.getAccessPaths();
                        for (; (enum2.hasMoreElements()) && 
                               !isResolved;) {
                            // With no alias, the first access path wins and the loop stops. With
                            // an alias, the loop stops at the first path whose index name equals
                            // it.
                            column = (IndexDef)enum2.nextElement();
                            if (columnName == null)
                                isResolved = true;
                            else if (column.getIndexDef().getName().equals(columnName))
                                isResolved = true;
                            else
                                column = null;
                        }
                        // No matching path drops the entry, but its token stays in the resolution
                        // set until it is cleared after this pass.
                        if (column == null) {

                            /* cannot resolve name */
                            columnEntries.removeElementAt(n);
                            n -= 1;

                        }
                        else if (columnName != null)
                            item.setColumn(column);
                    }
                }
            }
        }

    }

    /**
     * Resolve group entries.
     */
    public void resolveGroups(ResolutionScope scope) {

        /* translate reference entries */
        if (groupEntries != null) {
            for (int n = 0; n < groupEntries.size(); n ++) {

                /* expand reference */
                GroupItem item = (GroupItem)groupEntries.elementAt(n);
                parseToken token = item.getToken();
                RowHandle ref = scope.findRef(token);
                RowHandle dup = (RowHandle)resolved.get(token);
                // Unlike references and columns, temporary references are allowed as groups.
                if ((ref == null) || (dup != null)) {

                    /* remove bad entry */
                    groupEntries.removeElementAt(n);
                    n -= 1;

                    /* if redundant then remove */
                    if (dup != null) {
                        GroupItem entry = findGroupEntry(dup);
                        if (entry != null) {
                            int coordinate = groupEntries.indexOf(entry);
                            groupEntries.removeElementAt(coordinate);
                            // Same index correction as in resolveRefs, so no entry is skipped.
                            if (coordinate <= n)
                                n -= 1;
                        }
                    }
                }
                else {

                    /* register item */
                    resolved.put(token, ref);
                    item.setRef(ref);

                }
            }
        }

    }    

    /**
     * Resolve order entries.
     */
    public void resolveOrders(QueryScope scope) throws dbexcpException {

        /* verify table order coordinates */
        if ((orderEntries != null) && (orderEntries.size() > 0)) {
            for (int n = 0; n < orderEntries.size(); n ++) {

                /* expand reference */
                OrderItem item = (OrderItem)orderEntries.elementAt(n);
                int ordinal = item.getOrdinal();
                parseToken token = item.getToken();
                RowHandle ref = scope.getTableDef().findRef(token);
                RowHandle dup = (RowHandle)resolved.get(token);
                // Example: with 3 references in scope, ordinals 1, 2 and 3 are kept, and 0 or 4
                // drops the entry.
                if ((ref == null) || (dup != null) || (ordinal < 1) ||
                    (ordinal > scope.getReferences().size())) {

                    /* remove bad entry */
                    orderEntries.removeElementAt(n);
                    n -= 1;

                    /* if redundant then remove */
                    if (dup != null) {
                        OrderItem entry = findOrderEntry(dup);
                        if (entry != null) {
                            int coordinate = orderEntries.indexOf(entry);
                            orderEntries.removeElementAt(coordinate);
                            if (coordinate <= n)
                                n -= 1;
                        }
                    }
                }
                else {

                    /* register item */
                    resolved.put(token, ref);
                    item.setRef(ref);
                    // The one-based ordinal is handed to the table reference itself.
                    ref.setParentRef(ordinal);

                }
            }
        }

        /* check if table list should exist */
        else if (orderEntries != null) {

            /* check order list */
            boolean scan = true;
            // Empty order list: any descending group condition discards the list (set to null).
            // Otherwise the list stays present but empty and the scope becomes read-only.
            collxnIEnumerator enum2 = scope.groupEnumerator();
            for (; (enum2.hasMoreElements()) && scan;) {
                ConditionSpec item = (ConditionSpec)enum2.nextElement(); 
                if (item.isDescending()) {
                    scan = false;
                    orderEntries = null;
                }
            }
            if (scan) {

                /* set read only */
                scope.setReadOnly(true);

            }

        }

    }
    
    
    
    /**
     * Reset flag if not applicable.
     */
    public void resetFlag(ParseContext context) throws dbexcpException {

        /* check flag */
        boolean resetFlag = false;
        // Only an enabled flag can be cleared; a disabled flag survives every check.
        if ((flag != null) && flag.isEnabled()) {

            /* fetch coordinate and block indexes */
            QueryScope block = context.getSelectExpr();
            QueryBlockSet spec = block.getOwner();
            // Query 0 and the command id are fetched before any check, so they are evaluated even
            // when the command type alone decides.
            QueryBlockContext indexes = spec.getQuery(0).getIndexes();
            int queryType = context.getCommand().getCommandId();

            /* fetch parent reference */
            ResolutionScope parent = block.getTableDef().getParent();

            /* check query */
            if ((queryType == 3) ||
                (queryType == 2) ||
                (queryType == 4)) {
                // Command ids 2, 3 and 4 clear an enabled flag regardless of nesting.
                resetFlag = true;
            }

            /* check parent query */
            else if (parent != null) {
                // A select with a parent scope clears the flag.
                resetFlag = true;
            }

            /* check multi-query block */
            else if ((spec.queryCount() > 1) &&
                     (spec.isDone() ||
                    ((indexes != null) && (indexes.getItems().size() > 0)))) {
                // A block set with more than one query clears the flag when it is done or its
                // first query has index items.
                resetFlag = true;
            }

        }

        /* check if flag has been reset */
        if (resetFlag)
            flag = null;

    }

    /**
     * Merge private data of a source option set.
     *
     * @param   source private data
     * @param   ref primary table reference
     * @param   mode transition mode
     * @param   target target query scope
     * @param   scope source query scope
     */
    public void mergeFrom(OptionSet source, RowHandle ref, int mode,
        QueryScope target, QueryScope scope) throws dbexcpException {

        /* merge reference entries */
        boolean appendSource = true;
        if (refEntries == null) {
            // Adopts the source's vector itself, not a copy.
            if (source != null)
                refEntries = source.getRefEntries();
        }
        else {

            /* merge input specification */
            NamedRef item = findRefEntry(ref);
            if (item != null) {
                // With exactly one reference in the source scope, the entry for the merged handle
                // is retargeted to it and the source entries are not appended. With more than one,
                // the entry is dropped and they are appended.
                if (scope.getReferences().size() > 1)
                    refEntries.removeElement(item);
                else {
                    item.setRef((RowHandle)scope.getReferences().elementAt(0));
                    appendSource = false;
                }
            }
            if (appendSource) {
                if (source != null) {
                    collxnVector list = source.getRefEntries();
                    if (list != null)
                        refEntries.addElements(list);
                }
            }
        }

        /* merge column entries */
        if (appendSource && (columnEntries == null)) {
            // If the reference step retargeted an entry, the source's columns are not adopted even
            // when this set has none.
            if (source != null)
                columnEntries = source.getColumnEntries();
        }
        else {

            /* merge input specification */
            IndexDef column;
            NamedColumn item = findColumnEntry(ref);
            if (item != null) {
                if (scope.getReferences().size() > 1)
                    columnEntries.removeElement(item);
                else {
                    RowHandle mergedRef = (RowHandle)scope.getReferences().elementAt(0);
                    item.setRef(mergedRef);
                    String columnName = item.getAlias();

                    /* check column */
                    boolean isResolved = false;
                    TableDef table = mergedRef.getTableDef();
                    column = null;
                    // Unlike resolveColumns, access paths are searched whether or not the table
                    // has a catalog entry.
                    collxnIEnumerator enum2 = table.getAccessPaths();
                    for (; (enum2.hasMoreElements()) && 
                           !isResolved;) {
                        column = (IndexDef)enum2.nextElement();
                        if (columnName == null)
                            isResolved = true;
                        else if (column.getIndexDef().getName().equals(columnName))
                            isResolved = true;
                        else
                            column = null;
                    }
                    // No match drops the entry, and appendSource keeps the value left by the
                    // reference step.
                    if (column == null) {

                        /* cannot resolve name */
                        columnEntries.removeElement(item);

                    }
                    else {
                        if (columnName != null)
                            item.setColumn(column);
                        // A matched column makes the reference entry for the same handle
                        // redundant, so that entry is removed.
                        appendSource = false;
                        NamedRef refItem = findRefEntry(mergedRef);
                        if (refItem != null)
                            refEntries.removeElement(refItem);
                    }
                }
            }
            if (appendSource) {
                if (source != null) {
                    collxnVector list = source.getColumnEntries();
                    if (list != null)
                        columnEntries.addElements(list);
                }
            }
        }

        /* merge group entries */
        appendSource = true;
        // Reset so that group merging is independent of the reference and column outcome.
        if (groupEntries == null) {
            if (source != null)
                groupEntries = source.getGroupEntries();
        }
        else {

            /* merge input specification */
            GroupItem item = findGroupEntry(ref);
            if (item != null) {
                if (scope.getReferences().size() > 1)
                    groupEntries.removeElement(item);
                else {
                    appendSource = false;
                    item.setRef((RowHandle)scope.getReferences().elementAt(0));
                }
            }
            if (appendSource) {
                if (source != null) {
                    collxnVector list = source.getGroupEntries();
                    if (list != null)
                        groupEntries.addElements(list);
                }
            }
        }

        /* merge order entries */
        if (source != null) {
            collxnVector list = source.getOrderEntries();
            // Orders are adopted only in mode 1 and when this set has none. The target then takes
            // the source scope's read-only state, which resolveOrders sets for an empty order
            // list.
            if ((list != null) && (mode == 1) &&
                    (orderEntries == null)) {
                orderEntries = list;
                target.setReadOnly(scope.isReadOnly());
            }
        }

        /* merge input specification */
        OrderItem item = findOrderEntry(ref);
        // Runs even when source is null; findOrderEntry returns null when this set has no order
        // list.
        if (item != null) {
            if (scope.getReferences().size() > 1)
                orderEntries.removeElement(item);
            else 
                item.setRef((RowHandle)scope.getReferences().elementAt(0));
        }

        /* merge flag */
        if (source != null) {
            FlagItem flag2 = source.getFlag();
            // The flag is adopted under the same conditions; an existing flag here is always kept.
            if ((flag2 != null) && (mode == 1) &&
                (flag == null)) 
                flag = flag2;
        }

    }

    /**
     * Add reference entry.
     *
     * @param   source              reference entry
     */
    void addRefEntry(NamedRef source) {

        /* lazy initialization */
        if (refEntries == null)
            refEntries = new collxnVector();
        refEntries.addElement(source);

    }

    /**
     * Add column entry.
     *
     * @param   source              column specification
     */
    void addColumnEntry(NamedColumn source) {

        /* lazy initialization */
        if (columnEntries == null)
            columnEntries = new collxnVector();
        columnEntries.addElement(source);

    }

    /**
     * Add table order.
     *
     * @param   order               table ordering
     */
    void addOrderEntry(OrderItem order) {

        /* lazy initialization */
        if (orderEntries == null)
            orderEntries = new collxnVector();
        orderEntries.addElement(order);

    }

    /**
     * Set order entries.
     *
     * @param   orders              composite order
     */
    void setOrderEntries(collxnVector orders) {

        // Replaces any earlier list. An empty vector still counts as a present, empty order.
        orderEntries = orders;

    }


    /**
     * Add group entry.
     *
     * @param   item                group entry
     */
    void addGroupEntry(GroupItem item) {

        /* lazy initialization */
        if (groupEntries == null)
            groupEntries = new collxnVector();
        groupEntries.addElement(item);

    }

    /**
     * Set group entries.
     *
     * @param   groups              composite group
     */
    void setGroupEntries(collxnVector groups) {

        // Replaces any earlier list rather than appending to it.
        groupEntries = groups;

    }

}
