package com.taldevex.lock;

import com.taldevex.collxn.collxnDoubleLinkNode;

/** Represents lock modes acquired by a transaction on a resource. */
public class GrantedLock extends collxnDoubleLinkNode {

    public GrantedLock(LockId name, ResourceLock owner) {
        this.lockId = name;
        this.owner = owner;
    }

    /** Add mode */
    public void addMode(int mode) {
        modeCounts[mode]++;
        totalCount++;
    }

    /** Remove mode; -6 removes all modes */
    public boolean removeMode(int mode) {
        if (mode == -6) {
            for (int i = 0; i < modeCounts.length; i++) {
                modeCounts[i] = 0;
            }
            totalCount = 0;
            return true;
        }
        if (modeCounts[mode] > 0) {
            modeCounts[mode]--;
            totalCount--;

            return true;
        }
        return false;
    }

    /** Returns the strongest lock mode */
    public byte getStrongestMode() {
        // Scans from the highest index down, so the highest held mode wins. An empty grant reports
        // 0.
        for (int i = modeCounts.length - 1; i >= 0; i--) {
            if (modeCounts[i] > 0) {
                return (byte) i;
            }
        }
        return 0;
    }

    /** Returns the total count of held modes */
    public int getTotalCount() {
        return totalCount;
    }

    /** Moves one count from one mode to another */
    public boolean convertMode(int from, int to) {
        // No changes
        if (modeCounts[from] <=0 || from == to ) {
            return false;
        }

        // Convert to, update mode counts
        modeCounts[from]--;
        modeCounts[to]++;
        return true;
    }

    public ResourceLock getLock() {
        return owner;
    }

    public LockId getLockId() {
        return lockId;
    }

    private int[] modeCounts = new int[6];
    private int totalCount = 0;
    private LockId lockId = null;
    private ResourceLock owner = null;
}
