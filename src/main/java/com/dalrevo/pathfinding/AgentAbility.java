package com.dalrevo.pathfinding;

/**
 *
 * General agent properties.
 *
 */
public enum AgentAbility {
	/** Can move on the plane.  */
	CAN_MOVE_2D,
	/** Can move in the space.  */
	CAN_MOVE_3D,
	/** Can hover in the air.  */
	CAN_HANG,
	/** Can move directly between any two points in the space.  */
	CAN_MOVE_DIRECTLY,
	/** Can move only stepping to adjacent points between which it can move directly.  */
	CAN_MOVE_STEPWISE
}
