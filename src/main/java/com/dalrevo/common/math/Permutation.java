package com.dalrevo.common.math;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Permutations of defined cardinality.
 * This class supports parity, cycles, inversions and
 * permutations as well as operation on permutable
 * objects (lists and arrays).
 */
public class Permutation {
	/**
	 * Index 0 is not used.
	 * By default permutation is identity permutation.
	 */
	protected int permuted[];

	/**
	 * Creates identity permutation of the specified cardinality.
	 */
	public Permutation(int cardinality) throws IllegalArgumentException {
		if (cardinality < 0)
			throw new IllegalArgumentException("Cardinality of permutation must be non-negative");
		// Slot 0 stays unused so that number i maps through permuted[i] with no offset.
		permuted = new int[cardinality + 1];
		for (int i = 1; i <= cardinality; i++)
			permuted[i] = i;
	}

	/**
	* Constructs Permutation object from the array of permuted numbers.
	* Array should contain exactly one entry of every numbers from
	* 1 to its length however numbers might be in any order.<br>
	* E.g. for permutation of cardinality 3: [2, 3, 1].
	*/
	public Permutation(int... permuted) {
		if (permuted == null)
			throw new IllegalArgumentException("Null array is not a valid permuted array.");

		// One exception instance is built once and reused by both checks below.
		IllegalArgumentException e = new IllegalArgumentException(
				"There must be exactly one occurence of each number from 1 through n in the permutation."
		);
		this.permuted = new int[permuted.length + 1];

		for (int i = 1; i <= permuted.length; i++)
			this.permuted[i] = permuted[i - 1];
		//check for correctness
		for (int i = 1; i <= permuted.length; i++) {
			int counter = 0;
			for (int j = 0; j < permuted.length; j++)
				if (permuted[j] == i) {
					if (counter == 1)
						throw e;
					counter = 1;
				}
			if (counter == 0)
				throw e;
		}
	}

	public int getCardinality() {
		return permuted.length - 1;
	}

	/**
	 * Returns the number the given number is mapped to. If the number
	 * is not from 1 through cardinality then
	 * <code>IndexOutOfBoundsException</code> is thrown.
	 */
	public int map(int number) throws IndexOutOfBoundsException {
		if (number < 1 || number >= permuted.length)
			throw new IndexOutOfBoundsException("Only numbers from 1 through cardinality of the permutation may be mapped.");
		return permuted[number];
	}

	/**
	 * Returns array of the images of numbers 1 through cardinality.
	 * In other words for identity permutation [1, 2, 3] returns [1, 2, 3].
	 */
	public int[] toArray() {
		return Arrays.copyOfRange(permuted, 1, permuted.length);
	}

	/**
	 * Creates permutation that swaps two given numbers in the
	 * identity permutation.
	 */
	public static Permutation inversion(int cardinality, int a, int b)
			throws IllegalArgumentException {
			Permutation result = new Permutation(cardinality);
			// The cardinality is checked only after the identity has been built, so a negative
			// cardinality fails in the constructor first. When a equals b the identity is
			// returned.
			if (a < 1 || b < 1 || a > cardinality || b > cardinality)
				throw new IllegalArgumentException("");
			result.permuted[a] = b;
			result.permuted[b] = a;
			return result;
	}

	/**
	 * Extends this permutation to the given cardinality; the added
	 * numbers are mapped to themselves.
	 * So extending permutation [2, 3, 1] to permutation of
	 * cardinality 4 returns permutation [2, 3, 1, 4].
	 */
	public Permutation extend(int cardinality)
			throws IllegalArgumentException {
		if (cardinality < permuted.length - 1)
			throw new IllegalArgumentException("New cardinality must be greater or equal to the current one.");
		Permutation result;
		int currentCardinality = permuted.length - 1;
		// Uses the no-argument constructor; the permuted field is replaced on the next line.
		result = new Permutation();
		// copyOf pads with zeros, and the loop below fills those zeros with identity values.
		result.permuted = Arrays.copyOf(permuted, cardinality + 1);
		for (int i = currentCardinality + 1; i <= cardinality; i++)
			result.permuted[i] = i;
		return result;
	}

	/**
	 * Constructs Permutation object from the permutation matrix.
	 * Only square matrices are considered and passed matrix
	 * should have corresponding property.<br>
	 * The first "1" in every row is taken as the image of that row.
	 */
	public static Permutation fromMatrix(Matrix p) throws IllegalArgumentException {
		if (p == null || !p.isSquare())
			throw new IllegalArgumentException("Matrix of permutations must be square.");

		// Rows without a 1.0 leave a 0 entry, which the constructor then rejects. An exact
		// comparison is used, so values like 0.9999 do not count.
		int permuted[] = new int[p.columns];
		for (int i = 0; i < p.rows; i++)
			for (int j = 0; j < p.columns; j++)
				if (p.elements[i][j] == 1.0) {
					permuted[i] = j + 1;
					break;
				}
		return new Permutation(permuted);
	}

	/**
	 * Returns a new list where the element at position <i>i</i> of the
	 * passed list is placed at position <code>map(i)</code>.<br>
	 * List size must be exactly the cardinality of this permutation.
	 */
	public <T> List<T> permuteList(List<T> list)
			throws IllegalArgumentException {
				if (list == null || list.size() != permuted.length - 1)
					throw new IllegalArgumentException(
							"List to permute must be not null and must have exactly the same size as the cardinality of the permutation to apply."
							);
		List<Object> result = new
				ArrayList<>(permuted.length - 1);
		for (int i = 0; i < permuted.length - 1; i++)
			result.add(null);
		for (int i = 1; i < permuted.length; i++)
		    result.set(permuted[i] - 1, list.get(i - 1));
		return (List<T>) result;
	}

	/**
	 * Generates permuted array of objects with the same rules
	 * as <code>permuteList()</code> method.<br>
	 * Array size must be exactly the cardinality of this permutation.
	 */
	public Object[] permuteArray(Object[] array)
		throws IllegalArgumentException {
		if (array == null || array.length != permuted.length - 1)
			throw new IllegalArgumentException(
					"Array to permute must be not null and must have exactly the same length as the cardinality of the permutation to apply."
			);
		Object result[] = new Object[permuted.length - 1];
		for (int i = 1; i < permuted.length; i++)
			result[permuted[i] - 1] = array[i - 1];
		return result;
	}

	// composition: this after p
	public Permutation multiply(Permutation p)
		throws IllegalArgumentException {
		if (permuted.length != p.permuted.length)
			throw new IllegalArgumentException("Permutation must have the same cardinalities in order to be multiplied.");

		Permutation result = new Permutation(permuted.length - 1);
		for (int i = 1; i < permuted.length; i++)
			result.permuted[i] = permuted[p.permuted[i]];
		return result;
	}

	// inversion
	public Permutation inverse() {
		Permutation result = new Permutation(permuted.length - 1);
        for (int i = 1; i < permuted.length; i++)
            result.permuted[permuted[i]] = i;
        return result;
	}

	/**
	 * Converts a permutation to list of transpositions, each given as
	 * a pair of numbers.<br>
	 * Every permutation can be represented as a number of transpositions
	 * with the parity of the permutation.
	 */
	public List<int[]> toTranspositions() {
		List<int[]> result = new ArrayList<>(1);
		for (List<Integer> i : toCycles())
			for (int j = i.size() - 1; j > 0; j--)
				result.add(new int[] {i.get(0), i.get(j)});
		return result;
	}

	/**
	 * Converts a permutation to list of cycles.
	 * Fixed points are returned as cycles of length one.<br>
	 * Each cycle begins with its smallest number.
	 */
	public List<List<Integer>> toCycles() {
		List<List<Integer>> result = new ArrayList<>(1);
		boolean done[] = new boolean[permuted.length - 1];
		//array of booleans shows that the element is already in a cycle
		int count = 0; //number of cycles
		for (int i = 1; i < permuted.length; i++)
			if (!done[i - 1]) {
				result.add(new ArrayList<Integer>(1));
				count++;
				// Follows i -> permuted[i] until it returns to i. Because i is the smallest number
				// not yet visited, each cycle starts at its minimum.
				for (int j = i;;) {
					result.get(count - 1).add(j);
					done[j - 1] = true;
					j = permuted[j];
					if (j == i)
						break;
				}
			}
		return result;
	}

	/**
	 * Returns cardinality minus the number of cycles.
	 */
	public int decrement() {
		return permuted.length - 1 - toCycles().size();
	}

	/**
	 * Returns sign (i.e. parity) of the permutation:
	 * (-1) ^ <code>decrement()</code>.
	 */
	public int sign() {
		// Each cycle of length L has parity L-1, so the total is n - cycles. For example, [2, 3,
		// 1] has one cycle, so decrement is 2 and the sign is +1.
		return decrement() % 2 == 0 ? 1 : -1;
	}

	/**
	 * Returns <code>argument!</code>. Calling to this method with
	 * argument constrained from <b>0</b> to <b>20</b> presupposes
	 * that result will be representable with the <code>long</code>
	 * type.<br>
	 * If argument is greater than <b>20</b>
	 * <code>IllegalArgumentException</code> is thrown.<br>
	 * If argument is negative <code>IllegalArgumentException</code>
	 * is thrown.
	 */
	public static long factorial(int argument)
		throws IllegalArgumentException {
		if (argument < 0)
			throw new IllegalArgumentException("Factorial is undefined for negative integers. Consider using gamma function.");
		// 20! is the largest factorial that fits in a long; 21! would overflow.
		if (argument > 20)
			throw new IllegalArgumentException(
					"Argument is to large. In order to calculate n! for n > 20 consider using BigInteger."
			);
		long result = 1L;
		for (int i = 2; i <= argument; i++)
			result *= i;
		return result;
	}

	/**
	 * String look like: (2, 3, 1)
	 */
	@Override
	public String toString() {
		StringBuilder result = new StringBuilder("(");
		for (int i = 1; i < permuted.length; i++)
			result.append(Integer.toString(permuted[i]) +
				", "
			);
		int len = result.length();
		// Removes the trailing ", "; an empty permutation prints "()".
		if (len >= 2)
		    result.delete(result.length() - 2, result.length());
		result.append(")");
        return result.toString();
	}
}
