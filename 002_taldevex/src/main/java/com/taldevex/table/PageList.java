/*
 * A growable list of page slots, each holding an IndexEntryPage with a locked flag and a dirty
 * flag that records whether this list holds a pin on it. The lock, pin, unlock and unpin methods
 * call the page only when the flag changes, so repeated calls are harmless. Locking also pins. The
 * bulk methods skip null slots.
 */
package com.taldevex.table;

import com.taldevex.collxn.collxnVector;
import com.taldevex.dbexcp.dbexcpException;

public class PageList extends collxnVector
{
    void setPage(int slot, IndexEntryPage page)
    {
        // A slot past the end grows the list; slot 4 on a size-2 list gives size 5, with null
        // slots 2 and 3.
        if (size() <= slot)
        {
            // Grow to the given length.

            setSize(slot+1);
        }

        // A new PageSlot starts unlocked and unpinned, even if the slot already held a page.
        setElementAt(new PageSlot(page), slot);
    }

    IndexEntryPage getPage(int slot)
    {
        // Null slots left by growth make this cast-and-call throw NullPointerException, so callers
        // must check elementAt first.
        return ((PageSlot)elementAt(slot)).getPage();
    }

    boolean isLocked(int slot)
    {
        return ((PageSlot)elementAt(slot)).isLocked();
    }

    boolean isDirty(int slot)
    {
        return ((PageSlot)elementAt(slot)).isDirty();
    }

    void setLocked (int slot, boolean v)
    {
        ((PageSlot)elementAt(slot)).setLocked(v);
    }

    void setDirty (int slot, boolean v)
    {
        ((PageSlot)elementAt(slot)).setDirty(v);
    }

    void lock(int slot, byte mode)
    {
        if (!isLocked(slot))
        {
            getPage(slot).lock (mode);

            setLocked(slot, true);

            // Pinning right after locking keeps every locked page pinned. Unlocking later does not
            // drop the pin.
            pin(slot);
        }
    }

    void pin(int slot)
    {
        if (!isDirty(slot))
        {
            // The dirty flag stops a second pin on the same slot.
            getPage(slot).pin((byte) 1);

            setDirty(slot, true);
        }
    }

    void unlock(int slot)
    {
        if (isLocked(slot))
        {
            getPage(slot).unlock();

            setLocked(slot, false);
        }
    }

    void unpin(int slot)
    {
        if (isDirty(slot))
        {
            getPage(slot).unpin();

            setDirty(slot, false);
        }
    }

    void lockAll(byte mode)
    {
        // Starting at 1 leaves slot 0 out of bulk locking.
        for (int i = 1; i < size(); ++i)
        {
            if (elementAt(i) == null)
            {
                continue;
            }

            lock(i, mode);
        }
    }

    void unlockAll(boolean all)
    {
        // With all false, slot 0 keeps its lock.
        for (int i = all ? 0 : 1; i < size(); ++i)
        {
            if (elementAt(i) == null)
            {
                continue;
            }

            unlock(i);
        }
    }

    void unpinAll()
    {
        for (int i = 0; i < size(); ++i)
        {
            if (elementAt(i) == null)
            {
                continue;
            }

            unpin(i);
        }
    }

    /**
     * Pages are unlocked and unpinned before they are released, and the slots are emptied last.
     */
    void clearAll() throws dbexcpException
    {
        // Unlock any locked pages.

        flushLocked();

        // Unpin all buffers.

        unpinAll();

        for (int i = 0; i < size(); ++i)
        {
            if (elementAt(i) == null)
            {
                continue;
            }

            // Give back the page.

            getPage(i).release();
        }

        // Set the size to 0.

        setSize(0);
    }

    void flushLocked()
    {
        for (int i = 0; i < size(); ++i)
        {
            if (elementAt(i) == null)
            {
                continue;
            }

            // Unlock the page if locked.

            if (isLocked(i) == true)
            {
                // Only the page is unlocked here. The slot's locked flag stays set.
                getPage(i).unlock();
            }
        }
    }

    private class PageSlot
    {
        PageSlot(IndexEntryPage page)
        {
            this.page = page;
        }

        /// Page fields.

        IndexEntryPage page;

        boolean locked;
        boolean dirty;

        final IndexEntryPage getPage()
        {
            return page;
        }

        final boolean isLocked()
        {
            return locked;
        }

        final void setLocked (boolean locked)
        {
            this.locked = locked;
        }

        final boolean isDirty()
        {
            return dirty;
        }

        final void setDirty (boolean dirty)
        {
            this.dirty = dirty;
        }

    }
}
