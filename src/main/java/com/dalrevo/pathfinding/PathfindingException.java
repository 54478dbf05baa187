/*
 * Reports a failure during path planning, passing the message, its format arguments and any cause
 * to LocalizedException, and optionally records the Location where the problem arose so callers
 * can read it back with getLocation().
 */
package com.dalrevo.pathfinding;

import com.dalrevo.common.i18n.LocalizedException;
import com.dalrevo.geospatial.Location;

/**
 * This class represents an exception that may occur during path planning.
 */
public class PathfindingException extends LocalizedException
{
    /**
     * Null when one of the first two constructors was used.
     */
    private final Location<?> location;

    public PathfindingException(String message, Object... arguments)
    {
        // The cast picks the constructor taking a cause, since a bare null would also match other
        // overloads.
        this((Throwable)null, message, arguments);
    }

    public PathfindingException(Throwable cause, String message, Object... arguments)
    {
        super(message, arguments, cause);
        this.location = null;
    }

    public PathfindingException(Location<?> location, String message, Object... arguments)
    {
        this((Throwable)null, location, message, arguments);
    }

    public PathfindingException(Throwable cause, Location<?> location, String message, Object... arguments)
    {
        super(message, arguments, cause);
        this.location = location;
    }

    /**
     * Only this constructor passes no message and arguments, just the cause.
     */
    public PathfindingException(Throwable cause, Location<?> location)
    {
        super(cause);
        this.location = location;
    }

    public Location<?> getLocation()
    {
        return location;
    }
}
