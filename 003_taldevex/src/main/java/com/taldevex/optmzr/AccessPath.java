/*
 * Records one optimizer access path for a table condition. It keeps a set of join levels that sets
 * the row count, flags for removed, outer and pinned states, a cost with a cached flag, and up to
 * two packed table/column slots. Callers fill slots with addSlot, then read them with findColumnOf
 * or the per-index getters. Both addItem and addToRowCount change the row count.
 */
package com.taldevex.optmzr;

import com.taldevex.bexp.ConditionNode;
import com.taldevex.collxn.collxnIEnumerator;
import com.taldevex.collxn.collxnSet;

public class AccessPath implements PlanItem {
    private ConditionNode table;
    private int rowCount;
    private collxnSet items;
    private boolean removed;
    private boolean outer;
    private boolean pinned;
    private int slotCount;
    private int slots[];
    private double cost;
    private boolean cached = false;

    /**
     * The table field is cleared and then assigned, so both constructors leave slots at -1,
     * slotCount at 0 and cost at -1.0 until setCost is called.
     */
    public AccessPath(ConditionNode table) {
        this.table = null;
        this.rowCount = 0;
        this.items = new collxnSet();
        this.removed = false;
        this.outer = false;
        this.pinned = false;
        this.slotCount = 0;
        this.slots = new int[] { -1, -1 };
        this.cost = -1.0;
        this.table = table;
    }

    public AccessPath(ConditionNode table, boolean outer) {
        this.table = null;
        this.rowCount = 0;
        this.items = new collxnSet();
        this.removed = false;
        this.outer = false;
        this.pinned = false;
        this.slotCount = 0;
        this.slots = new int[] { -1, -1 };
        this.cost = -1.0;
        this.table = table;
        this.outer = outer;
    }

    /**
     * True only while the path is not marked removed and no items or row additions have been
     * recorded.
     */
    public boolean isUnused() {
        return !removed && rowCount == 0;  
    }

    public ConditionNode getTable() {
        return table;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public boolean isCached() {
        return cached;
    }

    public void setCached(boolean cached) {
        this.cached = cached;
    }

    // Each slot packs a table and a column index as table * 1000000 + column;
    // only the first two distinct slots are stored, but every one is counted.
    public void addSlot(int tableIndex, int columnIndex) {
        if (columnIndex >= 0) {
            // For example, addSlot(2, 5) stores 2000005. A third distinct slot raises slotCount to
            // 3 but leaves the array unchanged, and a negative column is ignored.
            int slot = tableIndex * 0xf4240 + columnIndex;
            if (slots[0] == slot || slots[1] == slot)
                return;
            if (slotCount < 2)
                slots[slotCount] = slot;
            slotCount++;
        }
    }

    public int[] getSlots() {
        return slots;
    }

    public int getSlotCount() {
        return slotCount;
    }

    // Returns the column stored for the table, -1 if there is none,
    // or -2 if both slots refer to that table.
    public int findColumnOf(int tableIndex) {
        if (slotCount == 0)
            return -1;
        int column = -1;
        if (slots[0] / 0xf4240 == tableIndex)
            column = slots[0] % 0xf4240;
        // The count check matters because an unfilled slot holds -1, and -1 / 1000000 is 0 in
        // Java, so table 0 would otherwise match it. With slots 2000005 and 3000007,
        // findColumnOf(3) returns 7.
        if (slotCount >= 2 && slots[1] / 0xf4240 == tableIndex)
            if (column != -1)
                column = -2;
            else
                column = slots[1] % 0xf4240;
        return column;
    }

    public int getSlotTable(int index) {
        // Index must be 0 or 1. An unfilled slot reads as table 0, and through Java's signed
        // remainder the column getter gives -1.
        return slots[index] / 0xf4240;
    }

    public int getSlotColumn(int index) {
        return slots[index] % 0xf4240;
    }

    public void setTable(ConditionNode table) {
        this.table = table;
    }

    void addItem(JoinLevel level) {
        items.add(level);
        // The row count is reset to the set size, which discards anything added earlier through
        // addToRowCount.
        rowCount = items.size();
    }

    void addToRowCount(int n) {
        rowCount += n;
    }

    collxnSet getItems() {
        return items;
    }

    int getItemCount() {
        return items.size();   
    }

    collxnIEnumerator getItemEnumerator() {
        return items.elements(); 
    }

    boolean isOuter() {
        return outer;
    }

    boolean isPinned() {
        return pinned;
    }

    void setRemoved(boolean removed) {
        this.removed = removed;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }
}
