package com.taldevex.collxn;

// collxnLRUObjHashtable is used to keep the LRU Object contain each entry
// so that the least recently used can be easily found.
// In any place the entry addition is used, place the putLink().
// In any place the entry removal is used, place the removeLink().
// In any place where the entry's object existence is checked, use putLink().
// (Anything that should fit the description of being least recently used.)
public class collxnLRUObjHashtable extends collxnHashtable
{

  //	-------------------------------------------------------------------------------------------
  //	Class Members
  //	-------------------------------------------------------------------------------------------

  private collxnLRUObjHashEntry head, tail;

  //	-------------------------------------------------------------------------------------------
  //	Methods
  //	-------------------------------------------------------------------------------------------

  public collxnLRUObjHashtable(int initialCapacity)
  {
    // Relies on the superclass to hold the entries. This class only maintains the head..tail
    // recency list, where head is the least recently used entry.
    super(initialCapacity);
    head = null;
  }

  public void clear(){
    super.clear();
    tail = null;
    head = null;
  }
  
  public synchronized Object remove(Object key){
    // A probe entry built from the key is used for the removal, and the value of the removed entry
    // is returned.
    HashtableEntry retVal = removeEntry(new collxnLRUObjHashEntry(key,null));
    if (retVal != null)
      return retVal.getValue();
    else 
      return null;
  }

  public collxnLRUObjHashEntry removeEntry(collxnLRUObjHashEntry entry){
    // Unlinks the stored entry that super.removeEntry finds.
    collxnLRUObjHashEntry retVal = (collxnLRUObjHashEntry)super.removeEntry(entry);
    removeLink(retVal); 
    return retVal;
  }

  public synchronized collxnLRUObjHashEntry removeLink(collxnLRUObjHashEntry entry){
    if (entry != null){
      unlink(entry);
      return entry;
    }
    else 
      return null;
  }

  public synchronized Object put(Object key, Object value){
    return putEntry(new collxnLRUObjHashEntry(key, value));
  }
  
  public collxnLRUObjHashEntry putEntry(collxnLRUObjHashEntry entry)
  {
    // Synchronization is done in the calling methods.
    linkLast(entry); 
	collxnLRUObjHashEntry retVal = (collxnLRUObjHashEntry)super.putEntry(entry);	
    // The entry returned by the super implementation is taken out of the
    // linked list.
    unlink(retVal);
    return retVal;
  }  

  public synchronized void putLink(collxnLRUObjHashEntry Entry)
  {
    unlink(Entry);
    linkLast(Entry); 
  }
  
  public synchronized Object get(Object key)
  {
  	return getEntry(new collxnLRUObjHashEntry(key, null));  	
  }	
  
  public collxnLRUObjHashEntry getEntry(collxnLRUObjHashEntry entry){
    collxnLRUObjHashEntry retVal = (collxnLRUObjHashEntry)super.getEntry(entry);
    // Move the found entry to the most recently used end of the list.
    unlink(retVal);
    // get() returns the entry, not its value.
    linkLast(retVal); 
    return retVal;
  }

  public collxnLRUObjHashEntry getLeastRecentlyUsed()
  {
    return head;
  }

  private final void linkLast(collxnLRUObjHashEntry entry){
    // Synchronization is done in the calling methods.
    if (entry != null) {
      // Appends at the tail, making the entry the most recently used. An empty list gets the entry
      // as its head as well.
      if (tail != null)
        tail.setNext(entry);
      else
        head = entry;

      entry.setPrev(tail);
      entry.setNext(null);
      tail = entry;
    }
  }
  
  private final void unlink(collxnLRUObjHashEntry entry) {
    if (entry != null) {
      // Only head and tail are adjusted here. Fixing the neighbours' links is left to
      // entry.remove().
      if (entry == head) {
        head = entry.getNext();
        if (head == null)
          tail = null;
      }
      else if (entry == tail) {
        tail = entry.getPrev();
        if (tail == null)
          head = null;
      }
      entry.remove();
    }
  }  
}
