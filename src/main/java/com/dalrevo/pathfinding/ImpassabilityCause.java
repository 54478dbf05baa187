/*
 * Holds why a location is impassable: the location, an optional reason and an optional localized
 * message. It turns them into a PathfindingException that carries the location and the message
 * text and arguments.
 */
package com.dalrevo.pathfinding;

import com.dalrevo.common.i18n.LocalizedMessage;
import com.dalrevo.common.util.Preconditions;
import com.dalrevo.common.util.Strings;
import com.dalrevo.geospatial.Location;

public class ImpassabilityCause<T extends Location<T>> {

	private final T location;
	private final LocalizedMessage cause;
	private final ImpassabilityReason reason;

	public ImpassabilityCause(T location) {
		this(location, null, null);
	}

	public ImpassabilityCause(T location, ImpassabilityReason reason, String causeMessage, Object...causeArguments) {
		this(location, reason, Strings.isNullOrEmpty(causeMessage) ? null : new LocalizedMessage(causeMessage, causeArguments));
	}

	public ImpassabilityCause(T location, ImpassabilityReason reason, LocalizedMessage cause) {
		if (null == location) throw new IllegalArgumentException("Location is not specified");
		// A reason is only allowed together with a message; a cause without a reason may still
		// carry a message.
		Preconditions.checkArgument((null == reason) || (null != cause));
		this.location = location;
		this.reason = reason;
		this.cause = cause;
	}

	public T getLocation() {
		return location;
	}

	public LocalizedMessage getCause() {
		return cause;
	}

	public ImpassabilityReason getReason() {
		return reason;
	}

	public PathfindingException toError() {
		// Without a message, the exception gets null text and null arguments.
		return new PathfindingException(location, cause != null ? cause.getMessage() : null, cause != null ? cause.getArguments() : null);
	}
}
