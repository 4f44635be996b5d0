/*
 * Walks a collxnVector in order by reading its elementCount and elementData fields directly,
 * moving a cursor forward on each nextElement call. When hasMoreElements finds the end, it clears
 * the active flag that inUse reports. reset rewinds the cursor and sets the flag again, so one
 * enumerator can be reused.
 */
package com.taldevex.collxn;

import com.taldevex.dbexcp.dbexcpException;

import java.util.NoSuchElementException;

class collxnVectorEnumerator implements collxnIEnumerator
{

        collxnVector vector;
        int index;
        boolean active;

	collxnVectorEnumerator(collxnVector vector)
	{
		this.vector = vector;
		this.index = 0;
		this.active = true;
	}

	public boolean hasMoreElements() throws dbexcpException
	{
		// The bound is read from the vector on every call, so elements appended after the
		// enumerator was created are still visited.
		if (this.index < vector.elementCount)
			return true;
		else
		{
			synchronized(this)
			{
				active = false;
				return false;
			}
		}
	}

	public Object nextElement() throws dbexcpException
	{
		if (this.index < vector.elementCount)
			return vector.elementData[this.index++];
		else
			throw new NoSuchElementException("collxnVectorEnumerator");
	}

        public synchronized boolean inUse()
        {
                return active;
        }

        public void releaseResources() throws dbexcpException
        {
                return;
        }

	public void reset()
	{
		active = true;
		index = 0;
	}
}
