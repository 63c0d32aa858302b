/*
 * Keeps a set of Sprite objects in a chained hash table: each sprite's hashCode picks a bucket,
 * and a match needs the same hash and the same object by ==. store, contains and remove all
 * compute the bucket index the same way. store grows the table through rehash once count reaches
 * threshold and then retries. Entries unlinked by remove or clear go onto a free list, which store
 * pops before it allocates, so entry objects are reused. main runs a console self-test of these
 * operations.
 */
package com.torneza.gameui.util;

import com.torneza.gameui.Sprite;

import java.util.Enumeration;
import java.util.NoSuchElementException;

public class SpriteChecker {
	/**
	 * Each slot heads a singly linked chain of entries; rehash replaces the array with one of
	 * length 2n+1 and nothing shrinks it.
	 */
	protected HashtableEntry table[];
	// entries released by remove/clear, reused by store
	protected HashSimpleVector freeEntries;
	protected int count;
	/**
	 * Derived as (int)(capacity * loadFactor), so the default 101 buckets give 75.
	 */
	protected int threshold;
	protected float loadFactor;

	public SpriteChecker(int initialCapacity, float loadFactor) {
		// A zero capacity would make every later modulo divide by zero.
		if ((initialCapacity <= 0) || (loadFactor <= 0.0)) throw new IllegalArgumentException();
		this.loadFactor = loadFactor;
		table = new HashtableEntry[initialCapacity];
		// An increment of 0 makes the free list double its array whenever it fills.
		freeEntries = new HashSimpleVector(initialCapacity, 0);
		threshold = (int)(initialCapacity * loadFactor);
	}

	public SpriteChecker(int initialCapacity) {
		this(initialCapacity, 0.75f);
	}

	public SpriteChecker() {
		this(101, 0.75f);
	}

	public int size() {
		return count;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	/**
	 * The enumerator holds the table array as it is at this call and walks buckets from the last
	 * index down to 0.
	 */
	public Enumeration sprites() {
		return new SpriteCheckerEnumerator(table);
	}

	public boolean contains(Sprite sprite) {
		HashtableEntry tab[] = table;
		int hash = sprite.hashCode();
		// Clearing the sign bit keeps the index non-negative; with 101 buckets a hash of 205 lands
		// in bucket 205 % 101 = 4. A null sprite throws from hashCode.
		int index = (hash & 0x7FFFFFFF) % tab.length;
		for (HashtableEntry e = tab[index]; e != null; e = e.next) {
			// The cached hash is checked first as a cheap filter; two distinct sprites with equal
			// hashCode are both kept, since only == decides a match.
			if ((e.hash==hash) && (e.sprite==sprite)) {
				return true;
			}
		}
		return false;
	}

	protected void rehash() {
		int oldCapacity = table.length;
		HashtableEntry oldTable[] = table;

		// For example 101 buckets become 203, and the threshold becomes (int)(203 * 0.75) = 152.
		int newCapacity = oldCapacity * 2 + 1;
		HashtableEntry newTable[] = new HashtableEntry[newCapacity];

		threshold = (int)(newCapacity * loadFactor);
		table = newTable;

		// Entries are relinked at the head of their new bucket using the cached hash, so hashCode
		// is not called again and chain order may reverse.
		for (int i = oldCapacity ; i-- > 0 ;) {
			for (HashtableEntry old = oldTable[i] ; old != null ; ) {
				HashtableEntry e = old;
				old = old.next;

				int index = (e.hash & 0x7FFFFFFF) % newCapacity;
				e.next = newTable[index];
				newTable[index] = e;
			}
		}
	}

	/**
	 * Returns true when the sprite was already present and nothing changed, and false when it has
	 * just been added.
	 */
	public boolean store(Sprite sprite) {
		if (sprite == null) {
			throw new NullPointerException();
		}

		HashtableEntry tab[] = table;
		int hash = sprite.hashCode();
		int index = (hash & 0x7FFFFFFF) % tab.length;

		for (HashtableEntry e = tab[index] ; e != null ; e = e.next) {
			if ((e.hash==hash) && (e.sprite==sprite)) {
				return true;
			}
		}
		// The growth check runs only on a miss, so storing a sprite that is already present never
		// rehashes; the recursive call is needed because tab and index refer to the old table.
		if (count >= threshold) {
			rehash();
			return store(sprite);
		}
		// Reuses an entry released by remove or clear; null means the free list is empty.
		HashtableEntry e = freeEntries.removeLastElement();
		if (e==null) {
			e = new HashtableEntry();
		}
		// All three fields are overwritten, so a recycled entry carries no old sprite or chain
		// link into its new bucket.
		e.hash = hash;
		e.sprite = sprite;
		e.next = tab[index];
		tab[index] = e;
		count++;
		return false;
	}

	public boolean remove(Sprite sprite) {
		HashtableEntry tab[] = table;
		int hash = sprite.hashCode();
		int index = (hash & 0x7FFFFFFF) % tab.length;
		// prev tracks the predecessor so that a match at the head updates the bucket slot and a
		// match further in updates prev.next.
		for (HashtableEntry e = tab[index], prev = null; e != null; prev = e, e = e.next) {
			if ((e.hash==hash) && (e.sprite==sprite)) {
				freeEntries.addElement(e);
				if (prev != null) {
					prev.next = e.next;
				} else {
					tab[index] = e.next;
				}
				count--;
				return true;
			}
		}
		return false;
	}

	public void clear() {
		HashtableEntry tab[] = table;
		// Reading e.next after addElement works because adding to the free list leaves the entry's
		// link untouched.
		for (int index = tab.length; --index >= 0; ) {
			for (HashtableEntry e=tab[index]; e!=null; e=e.next) {
				freeEntries.addElement(e);
			}
			tab[index] = null;
		}
		count = 0;
	}

	class SpriteCheckerEnumerator implements Enumeration {
		SpriteCheckerEnumerator(HashtableEntry[] table) {
			this.table = table;
			index = table.length;
		}
		public boolean hasMoreElements() {
			// entry holds the next element to hand out, so repeated calls here do not skip
			// anything.
			if (entry != null) {
				return true;
			}
			while (index-- > 0) {
				if ((entry = table[index]) != null) {
					return true;
				}
			}
			return false;
		}

		public Object nextElement() {
			// Performs the same bucket scan when hasMoreElements was not called first.
			if (entry == null) {
				while ((index-- > 0) && ((entry = table[index]) == null));
			}
			if (entry != null) {
				HashtableEntry e = entry;
				entry = e.next;
				return e.sprite;
			}
			throw new NoSuchElementException("SpriteCheckerEnumerator");
		}
		int index;
		HashtableEntry[] table;
		HashtableEntry entry;
	}

	/**
	 * 1000 sprites take the default 101-bucket table through several rehashes before the contains,
	 * remove and clear checks.
	 */
	public static void main(String args[]) {
		final int TAILLE = 1000;

		SpriteChecker sc = new SpriteChecker();
		SpriteVector list = new SpriteVector();

		//addElement, test de creation
		System.out.print("Creation: ");
		while (sc.size() < TAILLE) {
			Sprite sp = new Sprite();
			sc.store(sp);
			list.addElement(sp);
		}
		if (sc.size() == TAILLE) {
			System.out.println("OK");
		} else {
			System.out.println("Failed");
		}

		//conatins, test...
		boolean all = true;
		System.out.print("contains methods: ");
		for (int i=0; i<TAILLE && all; i++) {
			all &= sc.contains(list.elementAt(i));
		}
		if (all) {
			System.out.println("OK");
		} else {
			System.out.println("Failed");
		}

		//remove, test...
		System.out.print("remove method: ");
		for (int i=0; i<TAILLE; i++) {
			sc.remove(list.firstElement());
			list.removeElementAt(0);
		}
		if (sc.size() == 0) {
			System.out.println("OK");
		} else {
			System.out.println("Failed");
		}

		//removeAllElements, test de creation
		System.out.print("removeAllElements: ");
		while (sc.size() < TAILLE) {
			Sprite sp = new Sprite();
			sc.store(sp);
			list.addElement(sp);
		}
		sc.clear();
		if (sc.size() == 0) {
			System.out.println("OK");
		} else {
			System.out.println("Failed");
		}
	}

	/**
	 * Chain node; hash keeps the sprite's hashCode so lookups and rehash can compare and relocate
	 * without calling it again.
	 */
	class HashtableEntry {
		int hash;
		Sprite sprite;
		HashtableEntry next;
	}

	/**
	 * Used as a last-in, first-out stack of spare entries: remove and clear push, store pops.
	 */
	public class HashSimpleVector {
		private HashtableEntry[] elementData = null;
		private int elementCount;
		private int capacityIncrement;

		public HashSimpleVector(int initialCapacity, int capacityIncrement) {
			super();
			if ((initialCapacity <= 0) || (capacityIncrement < 0)) throw new IllegalArgumentException();
			this.capacityIncrement = capacityIncrement;
			this.elementCount = 0;
			this.elementData = new HashtableEntry[initialCapacity];
		}

		private final void copyInto(HashtableEntry[] anArray) {
			int i = Math.min(elementCount, anArray.length);
			for (int j=0; j<i; j++) {
				anArray[j] = elementData[j];
			}
		}

		final void ensureCapacity(int minCapacity) {
			if (elementData.length < minCapacity) {
				HashtableEntry newData[] = new HashtableEntry[minCapacity];
				copyInto(newData);
				elementData = newData;
			}
		}

		/**
		 * Growing pads with null slots that count as elements; shrinking reallocates to newSize
		 * (at least one slot) and drops the rest.
		 */
		final void setSize(int newSize) {
			if (newSize >= elementData.length) {
				ensureCapacity(newSize);
				while (elementCount < newSize) {
					elementData[elementCount++] = null;
				}
			} else if (newSize < elementData.length) {
				// One slot is kept at least, so that doubling on growth still makes room.
				HashtableEntry newData[] = new HashtableEntry[Math.max(newSize, 1)];
				copyInto(newData);
				elementData = newData;
				elementCount = newSize;
			}
		}

		final int capacity() {
			return elementData.length;
		}

		final int size() {
			return elementCount;
		}

		final boolean isEmpty() {
			return elementCount == 0;
		}

		/**
		 * Returns null instead of throwing on an empty stack, which store answers by allocating a
		 * new entry.
		 */
		final HashtableEntry removeLastElement() {
			if (elementCount > 0) {
				return elementData[--elementCount];
			} else {
				return null;
			}
		}

		/**
		 * Grows by capacityIncrement, or doubles when it is 0, only when the array is completely
		 * full.
		 */
		final void addElement(HashtableEntry obj) {
			if (elementData.length < elementCount+1) {
				if (capacityIncrement != 0) {
					ensureCapacity(elementData.length + capacityIncrement);
				} else {
					ensureCapacity(elementData.length * 2);
				}
			}
			elementData[elementCount++] = obj;
		}

		final void removeAllElements() {
			for (int i=0; i<elementCount; i++) {
				elementData[i] = null;
			}
			elementCount = 0;
		}
	}
}
