/*
 * Checks SpriteVector and TickableVector as ordered, growable arrays. Insert and remove shift
 * elements while keeping their order, and growth either doubles the capacity or adds a fixed step.
 * setSize either extends the size or truncates it. Contents are read back through copyInto into an
 * array sized from size().
 */
package com.torneza.gameui.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.torneza.gameui.Sprite;
import com.torneza.gameui.Tickable;

import org.junit.Test;

public class SpriteVectorTest {
	private static Sprite[] contents(SpriteVector v) {
		Sprite[] result = new Sprite[v.size()];
		v.copyInto(result);
		return result;
	}

	@Test
	public void insertAndRemoveKeepTheOrder() {
		Sprite a = new Sprite(), b = new Sprite(), c = new Sprite(), d = new Sprite();
		SpriteVector v = new SpriteVector(2);
		v.addElement(b);
		v.addElement(d);
		v.insertElementAt(c, 1);
		v.insertElementAt(a, 0);
		assertArrayEquals(new Sprite[] {a, b, c, d}, contents(v));
		// Capacity 2 is full after two adds, so the first insert doubles it to 4, which the fourth
		// element then fills.
		assertEquals(4, v.capacity());

		v.removeElementAt(1);
		// Index 1 held b, so b is already gone and removeElement returns false.
		assertFalse(v.removeElement(b));
		v.removeElement(d);
		assertArrayEquals(new Sprite[] {a, c}, contents(v));
		// Index 2 lies past the size of 2 and reads as null here.
		assertNull(v.elementAt(2));
		assertEquals(1, v.lastIndexOf(c));
	}

	@Test
	public void growsPastTheCapacity() {
		SpriteVector doubling = new SpriteVector(2);
		SpriteVector stepping = new SpriteVector(2, 3);
		Sprite[] sprites = {new Sprite(), new Sprite(), new Sprite()};
		for (Sprite s : sprites) {
			doubling.addElement(s);
			stepping.addElement(s);
		}
		assertEquals(4, doubling.capacity());
		// Doubling turns capacity 2 into 4, while the step of 3 turns 2 into 5.
		assertEquals(5, stepping.capacity());
		assertArrayEquals(sprites, contents(doubling));
		assertArrayEquals(sprites, contents(stepping));
	}

	@Test
	public void setSizeGrowsOrTruncates() {
		SpriteVector v = new SpriteVector();
		v.setSize(10);
		assertEquals(10, v.size());
		v.setSize(12);
		assertEquals(12, v.size());

		Sprite a = new Sprite();
		v = new SpriteVector();
		v.addElement(a);
		v.addElement(new Sprite());
		v.setSize(1);
		assertArrayEquals(new Sprite[] {a}, contents(v));
		v.setSize(0);
		// After truncating to 0, the next add lands at index 0, so no stale slot shows up in the
		// contents.
		v.addElement(a);
		assertArrayEquals(new Sprite[] {a}, contents(v));
	}

	@Test
	public void tickableVectorKeepsTheOrderAndSetsItsSize() {
		// Empty anonymous Tickables keep Object equality, so indexOf and assertEquals compare them
		// by identity.
		Tickable a = new Tickable() {}, b = new Tickable() {}, c = new Tickable() {};
		TickableVector v = new TickableVector(2);
		v.addElement(a);
		v.addElement(c);
		v.insertElementAt(b, 1);
		assertEquals(1, v.indexOf(b));
		assertEquals(2, v.indexOf(c));
		v.removeElementAt(0);
		assertEquals(b, v.firstElement());

		v = new TickableVector();
		v.setSize(10);
		assertEquals(10, v.size());
		v.setSize(0);
		v.insertElementAt(a, 0);
		assertEquals(a, v.lastElement());
	}
}
