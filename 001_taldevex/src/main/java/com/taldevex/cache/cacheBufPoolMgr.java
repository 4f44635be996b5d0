/*
 * Pools reusable page buffers by size in kilobytes, and counts every total in kilobytes. getBuffer
 * reuses a buffer from the matching BufferFreeList or allocates a new one. returnBuffer pushes
 * buffers back until a list holds maxBuffersPerSize, and when the pooled total reaches
 * maxPoolBytes, trimPool drops buffers round-robin over sizeKeys down to lowWaterBytes.
 */
package com.taldevex.cache;

import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.databaseManager;

public class cacheBufPoolMgr
{
	private static collxnIntToObjHashtable buffersBySize;

	private static collxnVector sizeKeys;

	private static int rotationIndex = 0;

	private static int maxBuffersPerSize;

	private static int maxPoolBytes;

	private static int lowWaterBytes;

	private static int currentPoolBytes;

	private static int defaultPageSizeInK;

	static
	{
		initialize();
	}

	static synchronized byte[] getBuffer(int size)
	{
		Object localObject = null;

		byte[] buffer = null;

		// The byte size shifted down by 10 is the key, so a 4096-byte request looks up the 4K
		// list.
		int sizeInK = size >> 10;

		BufferFreeList freeList;

		freeList = (BufferFreeList)buffersBySize.get(sizeInK);

		if (freeList != null)
			buffer = freeList.pop();

		if (buffer == null)
			buffer = new byte[size];
		else
			currentPoolBytes -= sizeInK;

		return buffer;
	}

	static synchronized void returnBuffer(byte[] buffer)
	{
		int size = buffer.length >> 10;

		if (size == 32)
			return;

		Object localObject = null;

		if (buffersBySize.size() == 0)
		{
			// The first return into an empty pool fixes the limits from database 0's default page
			// size and the current maxBuffersPerSize; with 100 buffers and 4K pages the cap is
			// 800K and the low-water mark 600K.
			defaultPageSizeInK = databaseManager
				.getDatabaseManager()
				.getDatabase(0)
				.getDefaultPageSizeInK();

			maxPoolBytes = 2 * maxBuffersPerSize * defaultPageSizeInK;

			lowWaterBytes = (int) (maxPoolBytes * 0.75);
		}

		BufferFreeList freeList;

		freeList = (BufferFreeList)buffersBySize.get(size);

		if (freeList == null)
		{
			freeList = new BufferFreeList(size);

			buffersBySize.put(size, freeList);

			sizeKeys.addElement(new Integer(size));
		}

		if ((freeList != null) && (freeList.count() < maxBuffersPerSize))
		{
			freeList.push(buffer);

			currentPoolBytes += size;

			if (currentPoolBytes >= maxPoolBytes)
				trimPool();
		}
	}

	static synchronized void initialize()
	{
		buffersBySize = new collxnIntToObjHashtable();

		sizeKeys = new collxnVector();

		rotationIndex = 0;

		currentPoolBytes = 0;
	}

	static void setMaxBuffersPerSize(int maxBuffers)
	{
		maxBuffersPerSize = maxBuffers;
	}

	private static void trimPool()
	{
		while (currentPoolBytes > lowWaterBytes)
		{
			int sizeKey = nextSizeKey();

			// Buffers of the default page size are never trimmed.
			if (sizeKey == defaultPageSizeInK)
				continue;

			BufferFreeList freeList;

			freeList = (BufferFreeList)buffersBySize.get(sizeKey);

			if (freeList == null)
				continue;

			int count = freeList.count();

			// Removes just enough buffers of this size to get below the low-water mark: at 650K
			// against 600K with 8K buffers, 50/8+1 gives 7, freeing 56K and leaving 594K.
			int toTrim = (currentPoolBytes - lowWaterBytes) / sizeKey + 1;

			if (toTrim > count)
				toTrim = count;

			freeList.truncate(count - toTrim);

			currentPoolBytes -= toTrim * sizeKey;
		}
	}

	private static int nextSizeKey()
	{
		int sizeKey = ((Integer) sizeKeys.elementAt(rotationIndex++)).intValue();

		if (rotationIndex >= sizeKeys.size())
			rotationIndex = 0;

		return sizeKey;
	}
}
