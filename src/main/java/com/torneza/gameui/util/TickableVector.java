/*
 * Stores Tickable references in a growable array whose first elementCount slots are live. When it
 * is full, growth adds capacityIncrement slots, or doubles the array when the increment is 0,
 * copying the live elements over. Lookups compare by identity. Removing an element moves later
 * ones down and nulls the freed slot.
 */
package com.torneza.gameui.util;

import com.torneza.gameui.Tickable;

public class TickableVector {
	protected Tickable[] elementData = null;
	protected int elementCount;
	protected int capacityIncrement;

	public TickableVector(int initialCapacity, int capacityIncrement) {
		super();
		// Zero capacity is rejected because doubling zero would never make room.
		if ((initialCapacity <= 0) || (capacityIncrement < 0)) throw new IllegalArgumentException();
		this.capacityIncrement = capacityIncrement;
		this.elementCount = 0;
		this.elementData = new Tickable[initialCapacity];
	}

	public TickableVector(int initialCapacity) {
		this(initialCapacity, 0);
	}

	public TickableVector() {
		this(10, 0);
	}

	public final void copyInto(Tickable[] anArray) {
		int i = Math.min(elementCount, anArray.length);
		for (int j=0; j<i; j++) {
			anArray[j] = elementData[j];
		}
	}

	public final void ensureCapacity(int minCapacity) {
		// Only grows, to exactly minCapacity, and copies just the live elements.
		if (elementData.length < minCapacity) {
			Tickable newData[] = new Tickable[minCapacity];
			copyInto(newData);
			elementData = newData;
		}
	}

	public final void setSize(int newSize) {
		// Growing pads with null elements that are counted; any smaller size reallocates to
		// newSize (at least 1 slot), so with 3 elements setSize(1) keeps only the first.
		if (newSize >= elementData.length) {
			ensureCapacity(newSize);
			while (elementCount < newSize) {
				elementData[elementCount++] = null;
			}
		} else if (newSize < elementData.length) {
			// One slot is kept at least, so that doubling on growth still makes room.
			Tickable newData[] = new Tickable[Math.max(newSize, 1)];
			elementCount = newSize;
			copyInto(newData);
			elementData = newData;
		}
	}

	public final int capacity() {
		return elementData.length;
	}

	public final int size() {
		return elementCount;
	}

	public final boolean isEmpty() {
		return elementCount == 0;
	}

	public final boolean contains(Tickable elem) {
		return indexOf(elem, 0) != -1;
	}

	public final int indexOf(Tickable elem) {
		return indexOf(elem, 0);
	}

	public final int indexOf(Tickable elem, int index) {
		int i;
		// Matches by identity; index must be non-negative.
		for (i=index; (i<elementCount) && (elementData[i]!=elem); i++);
		if (i >= elementCount) {
			i = -1;
		}
		return i;
	}

	public final int lastIndexOf(Tickable elem) {
		return lastIndexOf(elem, elementCount-1);
	}

	public final int lastIndexOf(Tickable elem, int index) {
		int i;
		// Falls through to -1 when no slot at or below index matches; index must be under the
		// array length.
		for (i=index; (i>=0) && (elementData[i]!=elem); i--);
		return i;
	}

	/**
	 * Bounded only by the array, so indexes past elementCount yield the null padding.
	 */
	public final Tickable elementAt(int index) {
		return elementData[index];
	}

	public final Tickable firstElement() {
		if (elementCount<=0) {
			return null;
		}
		return elementData[0];
	}

	public final Tickable lastElement() {
		if (elementCount<=0) {
			return null;
		}
		return elementData[elementCount-1];
	}

	public final void setElementAt(Tickable obj, int index) {
		if ((index >= 0) && (index < elementCount)) {
			elementData[index] = obj;
		} else {
			throw new ArrayIndexOutOfBoundsException("Invalid index in this TickableVector");
		}
	}

	public final void removeElementAt(int index) {
		if ((index >= 0) && (index < elementCount)) {
			// Decrementing first lets the loop pull slot i + 1 down through the old last element,
			// which is then nulled.
			elementCount--;
			int i;
			for (i=index; i<elementCount; i++) {
				elementData[i] = elementData[i+1];
			}
			elementData[i] = null;
		} else {
			throw new ArrayIndexOutOfBoundsException("Invalid index in this TickableVector");
		}
	}

	public final void insertElementAt(Tickable obj, int index) {
		// An index equal to elementCount appends at the end.
		if ((index>=0) && (index<=elementCount)) {
			if (elementData.length < elementCount+1) {
				if (capacityIncrement != 0) {
					ensureCapacity(elementData.length + capacityIncrement);
				} else {
					ensureCapacity(elementData.length * 2);
				}
			}
			// Moves everything right starting from the array's last slot, which growth guaranteed
			// is unused.
			for (int i=elementData.length-1; i>index; i--) {
				elementData[i] = elementData[i-1];
			}
			elementData[index] = obj;
			elementCount++;
		} else {
			throw new ArrayIndexOutOfBoundsException("Invalid index in this TickableVector");
		}
	}

	public final void addElement(Tickable obj) {
		// With the default capacity of 10 and no increment, the eleventh add grows the array to
		// 20.
		if (elementData.length < elementCount+1) {
			if (capacityIncrement != 0) {
				ensureCapacity(elementData.length + capacityIncrement);
			} else {
				ensureCapacity(elementData.length * 2);
			}
		}
		elementData[elementCount++] = obj;
	}

	public final boolean removeElement(Tickable obj) {
		int i;
		// Removes only the first identical reference.
		for (i=0; i<elementCount && elementData[i]!=obj; i++);
		if (i < elementCount) {
			removeElementAt(i);
			return true;
		}
		return false;
	}

	public final void removeAllElements() {
		// Nulls the live slots so the objects are no longer referenced; the capacity is unchanged.
		for (int i=0; i<elementCount; i++) {
			elementData[i] = null;
		}
		elementCount = 0;
	}
}
