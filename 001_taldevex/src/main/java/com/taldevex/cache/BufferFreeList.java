/*
 * Keeps spare byte buffers as a last-in-first-out stack in a Vector. Push appends a buffer, pop
 * removes the newest one or returns null when the list is empty, and truncate discards the newest
 * entries.
 */
package com.taldevex.cache;

import java.util.Vector;

/*
 * This is a list of page buffers of a particular size.
 */

class BufferFreeList
{
	private Vector buffers = new Vector();

	private int size;

	BufferFreeList(int size)
	{
		this.size = size;
	}

	byte[] pop()
	{
		byte[] buffer = null;

		int count = buffers.size();

		if (count > 0)
		{
			buffer = (byte[]) buffers.lastElement();

			buffers.removeElementAt(count - 1);
		}

		return buffer;
	}

	void push(byte[] buffer)
	{
		buffers.addElement(buffer);
	}

	void truncate(int size)
	{
		buffers.setSize(size);
	}

	int count()
	{
		return buffers.size();
	}
}
