package com.dalrevo.pathfinding;

import com.dalrevo.geospatial.Location;

/**
 * This interface represents a source of terrain data.
 *
 * @param <T> The type of locations for which this terrain service is used to
 *            compute elevations. It must implement the <code>Location</code>
 *            interface.
 */
public interface TerrainService<T extends Location<T>>
{
    /**
     * Returns the elevation at the specified location. If there have been any
     * problems calculating the elevation, the method shall throw a
     * <code>PathfindingException</code>.
     *
     * @param location The location at which the elevation shall be retrieved.
     * @return the elevation.
     * @throws PathfindingException if the elevation has not been available.
     */
    double getElevation(T location) throws PathfindingException;
}
