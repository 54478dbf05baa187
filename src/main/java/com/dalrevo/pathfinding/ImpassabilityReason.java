package com.dalrevo.pathfinding;

/**
 * Categories for the reasons a location or passage was rejected.
 */
public enum ImpassabilityReason {

	/** The maximum route altitude is below the safe height. **/
	MAX_ROUTE_ALTITUDE,
	/** The maximum agent altitude is below the safe height. **/
	MAX_AGENT_ALTITUDE,
	/** Failed to obtain elevation value for the specified location. **/
	FAILED_GET_ELEVATION,
	/** The passage is above the operating ceiling **/
	OPERATING_CEILING,
	/** The passage is beyond operational distance **/
	OPERATIONAL_DISTANCE,
	/** The passage is below the minimum safe distance **/
	SAFE_DISTANCE,
	/** The passage through the specified location is prohibited by no-fly zones **/
	HIT_NO_FLY_ZONE,
	/** The location is below the minimum safe height **/
	SAFE_HEIGHT
}
