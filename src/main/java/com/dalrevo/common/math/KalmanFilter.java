package com.dalrevo.common.math;

/**
 * Linear Kalman filter. h and r are not set by the constructor and must be assigned before update
 * is called.
 */
public class KalmanFilter {
	public Matrix a;       //transition matrix
	public Matrix h;       //measurement matrix
	public Matrix q;       //process noise (positive definite symmetric order N)
	public Matrix r;       //measurement noise (positive definite symmetric order M)
	public Matrix p;       //estimate error (positive definite symmetric order N)

	public Matrix state;       //state

	public final int stateOrder;

	public KalmanFilter(int stateOrder) {
		this.stateOrder = stateOrder;
		a = new Matrix(stateOrder);
		q = new Matrix(stateOrder);
		p = new Matrix(stateOrder);
		state = new Matrix(stateOrder, 1);
	}

	/**
	 * The measurement must be a column vector whose row count matches h's rows; only the column
	 * count is checked here.
	 */
	public void update(Matrix measurement) {
		if (measurement.columnsCount() != 1)
			throw new IllegalArgumentException("Wrong measurement vector size.");

		//prediction step
		Matrix statePred = a.multiply(state);
		Matrix pPred = a.multiply(p).multiply(a.transpose()).add(q);
		Matrix y = measurement.subtract(h.multiply(statePred));

		//update step
		Matrix s = h.multiply(pPred).multiply(h.transpose()).add(r);
		// Inverting s fails or gives unstable gains when s is singular, for example when r is zero
		// and h*pPred*h' is degenerate.
		Matrix k = pPred.multiply(h.transpose()).multiply(s.invert());

		state = statePred.add(k.multiply(y));
		// Plain (I - K*H)*P form of the covariance update.
		p = Matrix.unity(stateOrder).subtract(k.multiply(h)).multiply(pPred);
	}
}
