package com.taldevex.hash;

// A entry in HashTable
public class HashEntry {

	int hash;
	Object key;
	HashEntry next;

	/**
	 * hash is set separately by the table; it is the key's hashCode cached so rehashing and lookup
	 * avoid recomputing it.
	 */
	HashEntry() {
		hash = 0;
		key = null;
		next = null;
	}

	HashEntry(Object key) {
		this.hash = 0;
		this.key = null;
		this.next = null;

		this.key = key;
	}

	// Get the hashcode of this entry
	int getHash() {
		return this.hash;
	}

	// Get the key in this entry
	Object getKey() {
		return this.key;
	}

	// Get the next entry in the list
	HashEntry getNext() {
		return this.next;
	}

	// Set the hash code
	void setHash(int hash) {
		this.hash = hash;
	}

	// Set the key of this entry
	void setKey(Object key) {
		this.key = key;
	}

	// Set the next entry in the list
	void setNext(HashEntry next) {
		this.next = next;
	}

}
