package com.taldevex.cache;

import com.taldevex.collxn.collxnIntToObjHashtable;
import com.taldevex.collxn.collxnVector;
import com.taldevex.database.databaseManager;

/**
 * The BufferPool is a cache of byte buffers.  Each entry in the Hashtable pools 
 * is a stack of byte buffers of a particular size and is a bucket.  A vector called
 * sizes contains the sizes in K of each bucket, in the order that the buckets were 
 * added to the Hashtable.
 */
public class BufferPool 
{
        /**
         * pools maps a size in K to its bucket. sizes keeps those keys in the order they were
         * added, for trim to rotate through. currentBytes counts K, not bytes.
         */
        private static collxnIntToObjHashtable pools;
        private static collxnVector sizes;
        private static int nextIndex = 0;
        private static int maxPerSize;
        private static int highWater;
        private static int lowWater;
        private static int currentBytes;
        private static int defaultPageSizeK;

        static 
        {
                init();
        }

        /**
        * Allocate allocates a buffer of exactly size bytes.
        *
        * @param size The requested buffer length
        * @returns A byte buffer
        */
        static synchronized byte[] allocate(int size) 
        {
                
                byte[]     result = null;
                // Buckets are keyed by whole K, so 4096 bytes maps to bucket 4.
                int          szK = size >> 10;
                Integer      szKI = null;
                BufferBucket ss = (BufferBucket) pools.get(szK);

                if (ss != null) 
                {
                        result = ss.pop();
                }

                /**
                * If we get here either the bucket is empty or no bucket
                * of this size exists.
                */

                if (result == null) 
                {
                        // A new array is created when the bucket is missing or empty. Only a
                        // reused array lowers currentBytes.
                        result = new byte[size];
                } 
                else 
                {
                        currentBytes -= szK;
                }
                return result;
        }

        static synchronized void release(byte[] b1) 
        {
                int len = b1.length >> 10;
                if (len == 32)
                {      
                        return;
                }
        
                Integer     lenI = null;
		
                // Buckets are never removed, so after init this runs only on the first release.
                // Example: with maxPerSize 10 and 4K default pages, highWater is 80 and lowWater
                // is 60 (in K).
                if (pools.size() == 0) 
                {
                    defaultPageSizeK = databaseManager.getDatabaseManager().getDatabase(0).getDefaultPageSizeInK();
                    highWater = 2 * maxPerSize * defaultPageSizeK;
                    lowWater = (int) (highWater * 0.75);
                }
		
                BufferBucket ss = (BufferBucket) pools.get(len);
		
                if (ss == null) 
                {
                    ss = new BufferBucket(len);
                    pools.put(len, ss);
                    sizes.addElement(new Integer(len));
                }
		 
                // When the bucket already holds maxPerSize arrays, the released array is not kept.
                if (ss != null && ss.size() < maxPerSize) 
                {
                    ss.push(b1);
                    currentBytes += len;
					
                    // Reaching highWater trims the pool back down to lowWater.
                    if (currentBytes >= highWater) 
                    {
                        trim();
                    }
                }
        }

        static synchronized void init() 
        {
            pools = new collxnIntToObjHashtable();
            sizes = new collxnVector();
            nextIndex = 0;
            currentBytes = 0;
        }

        static void setMaxPerSize(int buffMaxPerSize) 
        {
                // Must be called before the first release, because the watermarks are derived from
                // it at that point.
                maxPerSize = buffMaxPerSize;
        }

        /**
         * Walk through the pools until currentBytes is less than lowWater.
         */
        private static void trim() 
        {
                int size = 0;
                int limit = 0;
                int counted = 0;

                while (currentBytes > lowWater) 
                {

                        size = nextSize();

                        // Buckets of the default page size are never trimmed.
                        if (size == defaultPageSizeK)
                                continue;

                        BufferBucket ss = (BufferBucket) pools.get(size);
                        if (ss == null) 
                        {
			    continue;
                        }

                        counted = ss.size();
			
                        // This drops enough buffers to cover the excess plus one, capped at the
                        // bucket's count. Example: currentBytes 70, lowWater 60, size 8 gives
                        // 10/8+1 = 2 buffers, freeing 16K.
                        limit = (currentBytes - lowWater) / size + 1;
			
                        if (limit > counted) 
                        {
                            limit = counted;
                        }
			
                        // truncate keeps the first entries, so the most recently pushed buffers
                        // are the ones dropped.
                        ss.truncate(counted - limit);
                        currentBytes -= limit * size;
                }
        }

        /**
         * Retrieve the next size to begin trimming.  The array of sizes is walked 
         * in a wrap-around fashion so we don't always reduce the same bins.
         */
        private static int nextSize() 
        {
                // nextIndex persists between calls, so each trim resumes where the last one
                // stopped.
                int result = ((Integer) sizes.elementAt(nextIndex++)).intValue();

                if (nextIndex >= sizes.size()) 
                {
                    nextIndex = 0;
                }
		
                return result;
        }
}
