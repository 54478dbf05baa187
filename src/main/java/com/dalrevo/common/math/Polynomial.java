package com.dalrevo.common.math;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Polynomial of one argument with real coefficients. This class
 * enables to create sum, substitutions, multiplications as
 * well as evaluation for these polynomials.<br>
 * While square matrices are assumed to be multiplicative analogue to
 * numbers the following will work:<br>
 * <code>(new Polynomial(7, 8)).A == (new Polynomial(7, 0, 0)).A + (new Polynomial(0, 8, 0)).A</code>
 */
public class Polynomial implements Cloneable {
	/**
	 * Coefficients of the polynomial. This map is <code>Map<Degree, Coefficient></code>
	 * sorted in ascending order of degrees.
	 * Note that degrees begin from <b>0</b>, so <i>4</i> function entry will
	 * correspond to <i>x^4</i>.
	 */
	protected SortedMap<Integer, Double> coefficients;

	public Polynomial() {
		coefficients = new TreeMap<>();
	}

	/**
	 * Creates polynomial with the specified coefficients.
	 * Coefficients map may not contain negative keys;
	 * in this case <code>IllegalArgumentException</code> is thrown.
	 */
	public Polynomial(Map<Integer, Double> coefficientsMap) throws IllegalArgumentException {
		coefficients = new TreeMap<>();
		for (Integer e : coefficientsMap.keySet()) {
			if (e < 0)
				throw new IllegalArgumentException();
			Double val = coefficientsMap.get(e);
			// Zero coefficients are never stored, so an empty map means the zero polynomial. Every
			// other operation relies on this rule. A null value here throws NullPointerException
			// on unboxing.
			if (val != 0)
				coefficients.put(e, val);
		}
	}

	/**
	 * Creates polynomial which coefficient correspond to the passed
	 * array. Note that <code>new Polynomial(new
	 * double[] {12, 15, 0, 7, -3})</code> will correspond to the following
	 * polynomial: <i>12 + 15x + 7x^3 - 3x^4</i>.
	 */
	public Polynomial(double... coefficients) {
		this.coefficients = new TreeMap<>();
		for (int i = 0; i < coefficients.length; i++)
			if (coefficients[i] != 0)
				this.coefficients.put(i, coefficients[i]);
	}

	public static Polynomial zero() {
		return new Polynomial();
	}

	/**
	 * Creates polynomial with the given roots: result polynomial is
	 * product of (x - x[0})...(x - x[arr.length - 1]).
	 */
	public static Polynomial fromRoots(double... roots)
			throws IllegalArgumentException {
		if (roots.length == 0)
			throw new IllegalArgumentException("At least one root has to be specified.");
		Polynomial p = new Polynomial(-roots[0], 1);
		for (int i = 1; i < roots.length; i++)
			p = p.multiply(new Polynomial(-roots[i], 1));
		return p;
	}

	/**
	 * Returns degree of the polynomial (highest non-zero exponent).
	 * Null polynomial's degree is <b>0</b>.
	 */
	public int degree() {
		// The zero polynomial and a constant polynomial both report degree 0.
		return coefficients.isEmpty() ? 0 : coefficients.lastKey();
	}

	/**
	 * Returns coefficient corresponding to the passed degree.
	 * If degree is <b>0</b> it's constant coefficient etc.<br>
	 * If polynomial is <br>
	 * <i>P(x) = 2 + 5</i>x<i>^2 + 7</i>x <i>^ 8</i>,<br>
	 * then
	 * <code><br>getCoefficient(0) = 2, getCoefficient(1) = 0, getCoefficient(10) = 0, getCoefficient(8) = 7, getCoefficient(2) = 5.</code>
	 *
	 * @throws IllegalArgumentException if degree is negative.
	 */
	public double getCoefficient(int n)
			throws IllegalArgumentException {
		if (n < 0)
			throw new IllegalArgumentException("Degree cannot be negative.");
		Double result = coefficients.get(n);
		return result == null ? 0.0 : result;
	}

	/**
	 * Creates simple polynomial <i>x^n</i>, where <i>n</i> is the
	 * degree of polynomial to be returned.
	 * If <i>n = 0</i> then <i>x^0 = 1</i>, <i>x^1 = x</i> etc.
	 */
	public static Polynomial monomial(int n) throws IllegalArgumentException {
		if (n < 0)
			throw new IllegalArgumentException("Degree cannot be negative.");
		if (n == 0)
			return new Polynomial(1.0);
		HashMap<Integer, Double> c = new HashMap<>(1);
		c.put(n, 1.0);
		return new Polynomial(c);
	}

	/**
	 * Returns polynomial value in the given point (substitution).
	 */
	public double apply(double argument) {
		double result = 0;
		if (!coefficients.isEmpty())
			for (int i = coefficients.lastKey(); i >= 0; i--) {
				result *= argument;
				result += getCoefficient(i);
		    }
		return result;
	}

	/**
	 * Evaluates the polynomial on the given matrix.<br>
	 * <code>IllegalArgumentException</code> is thrown
	 * if matrix is null or not square.
	 */
	public Matrix apply(Matrix a)
			throws IllegalArgumentException {
		if (a == null || !a.isSquare())
			throw new IllegalArgumentException(
					"Matrix must be non-null and square for polynomial to be evaluated."
			);
		// Matrix Horner's scheme: a constant c is added as c*E, so the constant term becomes c
		// times the identity matrix.
		Matrix result = Matrix.zero(a.rowsCount());
		Matrix E = Matrix.unity(a.rowsCount());
		if (!coefficients.isEmpty())
			for (int i = coefficients.lastKey(); i >= 0; i--) {
				result = result.multiply(a);
				result = result.add(E.multiply(getCoefficient(i)));
			}
		return result;
	}

	/**
	 * Substitution. Returns P.apply(passedP).
	 */
	public Polynomial apply(Polynomial p) {
		Polynomial result = zero();
		if (!coefficients.isEmpty())
			for (int i = coefficients.lastKey(); i >= 0; i--) {
				result = result.multiply(p);
				result = result.add(getCoefficient(i));
			}
		return result;
	}

	/**
	 * Negates polynomial by changing the sign of every coefficient.
	 */
	public Polynomial negate() {
		Polynomial result = new Polynomial();
		for (Integer i : coefficients.keySet())
			result.coefficients.put(i, - coefficients.get(i));
		return result;
	}

	/**
	 * Adds polynomial to this polynomial.
	 */
	public Polynomial add(Polynomial a) {
		HashMap<Integer, Double> resultMap = new HashMap<>(coefficients);
		for (Integer i : a.coefficients.keySet())
			if (resultMap.containsKey(i)) {
				double val = resultMap.get(i) + a.coefficients.get(i);
				// Sums that cancel exactly are removed to keep the no-zero-entries rule; the
				// constructor drops them too.
				if (val == 0)
					resultMap.remove(i);
				else resultMap.put(i, val);
			} else resultMap.put(i, a.coefficients.get(i));
		return new Polynomial(resultMap);
	}

	/**
	 * Adds a constant (e.g. <i>4</i>).
	 * <code>0</code> does not affect on result.
	 */
	public Polynomial add(double a) {
		HashMap<Integer, Double> resultMap = new HashMap<>(coefficients);
		if (resultMap.containsKey(0)) {
			double val = resultMap.get(0) + a;
			if (val == 0)
				resultMap.remove(0);
			else resultMap.put(0, val);
		} else resultMap.put(0, a);
		return new Polynomial(resultMap);
	}

	/**
	 * Subtracts passed polynomial from this polynomial.
	 */
	public Polynomial subtract(Polynomial a) {
		HashMap<Integer, Double> result = new HashMap<>(coefficients);
		for (Integer i : a.coefficients.keySet())
			if (result.containsKey(i)) {
				double val = result.get(i) - a.coefficients.get(i);
				if (val == 0)
					result.remove(i);
				else result.put(i, val);
			} else result.put(i, -a.coefficients.get(i));
		return new Polynomial(result);
	}

	/**
	 * Subtracts a constant (e.g. <i>-5</i>)
	 * from this polynomial.
	 */
	public Polynomial subtract(double a) {
		HashMap<Integer, Double> result = new HashMap<>(coefficients);
		if (result.containsKey(0)) {
			double val = result.get(0) - a;
			if (val == 0)
				result.remove(0);
			else result.put(0, val);
		} else result.put(0, -a);
		return new Polynomial(result);
	}

	/**
	 * Multiplies this polynomial by another polynomial.
	 */
	public Polynomial multiply(Polynomial a) {
		HashMap<Integer, Double> result = new HashMap<>();
		for (Integer ai : coefficients.keySet())
			for (Integer aj : a.coefficients.keySet()) {
				int pow = ai + aj; //e.g. [x^2] * [x^3] = [x^5]
				double val = coefficients.get(ai) * a.coefficients.get(aj);
				if (result.containsKey(pow)) {
					val += result.get(pow);
					// A partial sum can cancel to zero and then be re-added by a later term of the
					// same power; such a zero is filtered out by the constructor.
					if (val == 0)
						result.remove(pow);
					else result.put(pow, val);
				} else result.put(pow, val);
			}
		return new Polynomial(result);
	}

	/**
	 * Multiplies all coefficients of the polynomial by passed constant.
	 */
	public Polynomial multiply(double c) {
		Polynomial result = new Polynomial();
		// Multiplying by zero returns the zero polynomial instead of storing zero coefficients.
		if (c != 0)
			for (Integer i : coefficients.keySet())
				result.coefficients.put(i, c * coefficients.get(i));
		return result;
	}

	/**
	 * Clears tiny coefficients of the polynomial, so that
	 * all coefficients with absolute value less than <code>epsilon</code>
	 * are replaced by <b>0</b>.
	 */
	public Polynomial clear(double epsilon) {
		// Removes entries from a copy while iterating over the original keys, which avoids a
		// concurrent modification.
		HashMap<Integer, Double> result = new HashMap<>(coefficients);
		for (Integer i : coefficients.keySet())
			if (Math.abs(result.get(i)) < epsilon)
				result.remove(i);
		return new Polynomial(result);
	}

	/**
	 * Returns the copy of the polynomial.
	 */
	@Override
	public Polynomial clone() {
		// The map constructor copies entries into a new TreeMap, so the clone does not share state
		// with this polynomial.
		return new Polynomial(coefficients);
	}

	@Override
	public String toString() {
		String result = "";
		if (coefficients.isEmpty())
			result = Double.toString(0.0);
		else {
			SortedMap<Integer, Double> m = coefficients;
			do {
				int key = m.lastKey();
				double val = m.get(key);
				result += (val < 0 ? " - " : " + ") +
				        (Math.abs(val) == 1.0 && key != 0 ? "" : Double.toString(Math.abs(val)) + " ");
				if (key != 0) {
					result += "x";
					if (key != 1)
						result += "^" + Integer.toString(key);
			    }
				// headMap excludes the key just printed, so the loop goes from the highest degree
				// down to the lowest.
				m = m.headMap(key);
			} while (!m.isEmpty());
		}
		// Drops the leading " + " of the first positive term; a leading negative term keeps its "
		// - ".
		if (result.startsWith(" +"))
			result = result.substring(3);
		return result.trim();
	}
}
