/*
 * Exercises small utility classes: a character splitter, millisecond time ranges and a tree with
 * node deletion. It also covers a map of locks striped by key and reflection helpers for fields,
 * string conversion, class listing and array rank. Sample gives the reflection test one field with
 * a getter that alters the value and one field without a getter.
 */
package com.dalrevo.common.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Set;

import org.junit.jupiter.api.Test;

import com.dalrevo.common.util.concurrent.StripedLockMap;

class UtilTest {

	static class Sample {
		private String name = "first";
		private int count;

		public int getCount() {
			// The getter adds 100, so reading 100 by name shows the getter was used instead of the
			// raw field.
			return count + 100;
		}
	}

	@Test
	void splitsText() {
		// Consecutive separators give an empty value unless empty values are skipped; any listed
		// character separates.
		assertArrayEquals(new String[] {"a", "", "b"}, Splitter.on(',').split("a,,b"));
		assertArrayEquals(new String[] {"a", "b", "c"}, Splitter.on(new char[] {',', ';'}).skipEmptyValues().split(";a,,b;c;"));
		// A limit of 2 keeps only the first two values and drops the rest.
		assertArrayEquals(new String[] {"a", "b"}, Splitter.on(';').split("a;b;c", 2));
	}

	@Test
	void timeRangesContainIntersectAndUnite() {
		TimeRange morning = new TimeRange(8, 12);
		TimeRange evening = new TimeRange(18, 22);

		// The end is inclusive: 12 is inside and 13 is not, and ranges sharing only 12 intersect.
		assertTrue(morning.contains(new Date(12)));
		assertFalse(morning.contains(new Date(13)));
		assertTrue(morning.intersects(new TimeRange(12, 14)));
		assertFalse(morning.intersects(evening));
		assertTrue(TimeRange.eternity().intersects(evening));
		// The union of disjoint ranges spans from the earliest start to the latest end, gap
		// included.
		TimeRange day = morning.union(evening);
		assertEquals(new Date(8), day.from());
		assertEquals(new Date(22), day.to());
		// Uniting with eternity leaves the start open, shown as null.
		assertNull(morning.union(TimeRange.eternity()).from());
	}

	@Test
	void treeNodesAddAndDelete() {
		TreeNode<String> root = new TreeNode<>("root");
		TreeNode<String> branch = root.addChild("branch");
		TreeNode<String> leaf = branch.addChild("leaf1");
		leaf.addChild("bud");
		branch.addChild("leaf2");

		// Deleting a node returns its value and moves its children up. Root then holds leaf1 and
		// leaf2, leaf keeps bud, and branch is detached.
		assertEquals("branch", branch.deleteNode());
		assertEquals(2, root.getChildrenCount());
		assertNull(branch.getParent());
		assertSame(root, root.getAllChildren().next().getParent());
		assertSame(root, leaf.getParent());
		assertEquals(1, leaf.getChildrenCount());

		root.deleteSubTree();
		assertFalse(root.hasChildren());
	}

	@Test
	void stripedLocksAreSharedPerKey() {
		StripedLockMap locks = new StripedLockMap(8);

		// Equal keys that are different objects share one lock. tryLock succeeds because nothing
		// holds it, and the lock is released right after.
		assertSame(locks.get("key"), locks.get(new String("key")));
		assertTrue(locks.get("key").tryLock());
		locks.get("key").unlock();
	}

	@Test
	void reflectsOnFieldsValuesAndClasses() throws Exception {
		Sample sample = new Sample();

		assertEquals("first", Reflections.getFieldValue("name", sample));
		Reflections.setFieldValue("name", sample, "second");
		assertEquals("second", sample.name);
		assertEquals(100, Reflections.getFieldValue("count", sample));

		assertEquals(42, Reflections.castStringToType("42", Integer.class));
		assertEquals(7, Reflections.castStringToType("7", int.class));
		assertNull(Reflections.getActualType(Sample.class.getDeclaredField("name")));
		// Booleans parse regardless of case, and a non-number for Integer throws
		// IllegalArgumentException.
		assertEquals(true, Reflections.castStringToType("TRUE", Boolean.class));
		assertEquals(new BigDecimal("1.5"), Reflections.castStringToType("1.5", BigDecimal.class));
		assertThrows(IllegalArgumentException.class, () -> Reflections.castStringToType("x", Integer.class));

		Set<Class<?>> classes = Reflections.listClasses("com.dalrevo.common.util.concurrent");
		assertTrue(classes.contains(StripedLockMap.class));
		// The rank is the number of array dimensions: double[2][3] has 2.
		assertEquals(2, Reflections.arrayRank(new double[2][3]));
	}
}
