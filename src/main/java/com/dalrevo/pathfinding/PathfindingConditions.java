/*
 * Holds read-only limits and flags for a path search, covering the route (speed and altitude caps,
 * terrain following, flying over or sideways) and the agent (spacing gaps, yaw, climb and descent
 * rates, waypoint count, abilities). Instances come only from the nested Builder: newBuilder()
 * starts every field at a default, the nullable setters override fields, and build() passes the
 * builder to the private constructor, which range-checks the values and copies them in. copyFrom
 * seeds a builder from an existing instance so that a variant can be built by changing a few
 * fields. The ability set is copied on the way in and on the way out, so no caller ever shares it
 * with an instance.
 */
package com.dalrevo.pathfinding;

import com.dalrevo.common.util.Preconditions;

import java.util.EnumSet;

public final class PathfindingConditions
{
    /**
     * Default caps shared by the route and agent speed and rate fields; the Builder falls back to
     * them both initially and when a setter gets null or NaN.
     */
    private static final double SPEED_LIMIT = 6_000.0;
    /**
     * Default cap for the route and agent altitude fields and the operational ceiling, used the
     * same way as SPEED_LIMIT.
     */
    private static final double ALTITUDE_LIMIT = 50_000.0;

    private final double timeout;
    private final boolean followTerrain;
    private final boolean flyOver;
    private final boolean flySideways;
    private final double heightOverTerrain;
    private final double altitudeTolerance;
    private final double routeMaxSpeed;
    private final double routeMaxAltitudeAgl;
    private final double routeMaxAltitudeAmsl;
    private final double agentHorizontalGap;
    private final double agentVerticalGap;
    private final double agentWaypointAcceptanceRadius;
    private final double agentMaxOperationalDistance;
    private final double agentMaxOperationalCelling;
    private final double agentMaxOperationalTime;
    private final double agentMaxAltitudeAgl;
    private final double agentMaxAbsYaw;
    private final double agentMaxRateOfClimb;
    private final double agentMaxRateOfDescent;
    private final double agentMaxHorizontalSpeed;
    private final int agentMaxWaypoints;
    private final double agentGlideSlope;
    /**
     * Owned by this instance alone: filled from a copy in the constructor and handed out only as a
     * clone.
     */
    private final EnumSet<AgentAbility> agentAbilities;

    private PathfindingConditions(Builder builder)
    {
        // All checks run before any field is assigned, so a rejected builder never yields a partly
        // filled instance. A NaN value would fail every ">= 0.0" check, but the Builder setters
        // turn NaN into the default before it gets here. For example setTimeout(-1.0) is stored as
        // given and then stopped at build() by the timeout check below.
        Preconditions.checkNotNull(builder);
        Preconditions.checkArgument(builder.timeout >= 0.0);
        Preconditions.checkArgument(builder.routeMaxSpeed >= 0.0);
        Preconditions.checkArgument(builder.routeMaxAltitudeAgl >= 0.0);
        Preconditions.checkArgument(builder.agentHorizontalGap >= 0.0);
        Preconditions.checkArgument(builder.agentVerticalGap >= 0.0);
        Preconditions.checkArgument(builder.agentWaypointAcceptanceRadius >= 0.0);
        Preconditions.checkArgument(builder.agentMaxOperationalDistance >= 0.0);
        Preconditions.checkArgument(builder.agentMaxOperationalTime >= 0.0);
        Preconditions.checkArgument(builder.agentMaxAltitudeAgl >= 0.0);
        Preconditions.checkArgument(builder.agentMaxAbsYaw >= 0.0);
        // Yaw is bounded on both sides, from 0 to Math.PI inclusive, which is also its default.
        Preconditions.checkArgument(builder.agentMaxAbsYaw <= Math.PI);
        Preconditions.checkArgument(builder.agentMaxRateOfClimb >= 0.0);
        Preconditions.checkArgument(builder.agentMaxRateOfDescent >= 0.0);
        Preconditions.checkArgument(builder.agentMaxHorizontalSpeed >= 0.0);
        Preconditions.checkArgument(builder.agentMaxWaypoints >= 0);
        Preconditions.checkArgument(builder.agentGlideSlope >= 0.0);
        // Glide slope must lie from 0 to 100 inclusive; its default of 20 sits inside that range.
        Preconditions.checkArgument(builder.agentGlideSlope <= 100.0);

        this.timeout = builder.timeout;
        this.followTerrain = builder.followTerrain;
        this.flyOver = builder.flyOver;
        this.flySideways = builder.flySideways;
        this.heightOverTerrain = builder.heightOverTerrain;
        this.altitudeTolerance = builder.altitudeTolerance;
        this.routeMaxSpeed = builder.routeMaxSpeed;
        this.routeMaxAltitudeAgl = builder.routeMaxAltitudeAgl;
        this.routeMaxAltitudeAmsl = builder.routeMaxAltitudeAmsl;
        this.agentHorizontalGap = builder.agentHorizontalGap;
        this.agentVerticalGap = builder.agentVerticalGap;
        this.agentWaypointAcceptanceRadius = builder.agentWaypointAcceptanceRadius;
        this.agentMaxOperationalDistance = builder.agentMaxOperationalDistance;
        this.agentMaxOperationalCelling = builder.agentMaxOperationalCelling;
        this.agentMaxOperationalTime = builder.agentMaxOperationalTime;
        this.agentMaxAltitudeAgl = builder.agentMaxAltitudeAgl;
        this.agentMaxAbsYaw = builder.agentMaxAbsYaw;
        this.agentMaxRateOfClimb = builder.agentMaxRateOfClimb;
        this.agentMaxRateOfDescent = builder.agentMaxRateOfDescent;
        this.agentMaxHorizontalSpeed = builder.agentMaxHorizontalSpeed;
        this.agentMaxWaypoints = builder.agentMaxWaypoints;
        // The builder's field is statically an EnumSet, so the EnumSet overload of copyOf is
        // chosen and an empty set copies without error; later addAgentAbility calls on the same
        // builder do not reach this instance.
        this.agentAbilities = EnumSet.copyOf(builder.agentAbilities);
        this.agentGlideSlope = builder.agentGlideSlope;
    }

    /**
     * The only way to obtain a Builder, since its constructor is private.
     */
    public static Builder newBuilder()
    {
        return new Builder();
    }

    public double timeout()
    {
        return timeout;
    }

    public boolean followTerrain()
    {
        return followTerrain;
    }

    public boolean flyOver()
    {
        return flyOver;
    }

    public boolean flySideways()
    {
        return flySideways;
    }

    public double heightOverTerrain()
    {
        return heightOverTerrain;
    }

    public double altitudeTolerance()
    {
        return altitudeTolerance;
    }

    public double routeMaxSpeed()
    {
        return routeMaxSpeed;
    }

    public double routeMaxAltitudeAgl()
    {
        return routeMaxAltitudeAgl;
    }

    public double routeMaxAltitudeAmsl()
    {
        return routeMaxAltitudeAmsl;
    }

    public double agentHorizontalGap()
    {
        return agentHorizontalGap;
    }

    public double agentVerticalGap()
    {
        return agentVerticalGap;
    }

    public double agentWaypointAcceptanceRadius()
    {
        return agentWaypointAcceptanceRadius;
    }

    public double agentMaxOperationalDistance()
    {
        return agentMaxOperationalDistance;
    }

    public double agentMaxOperationalCelling()
    {
        return agentMaxOperationalCelling;
    }

    public double agentMaxOperationalTime()
    {
        return agentMaxOperationalTime;
    }

    public double agentMaxAltitudeAgl()
    {
        return agentMaxAltitudeAgl;
    }

    public double agentMaxAbsYaw()
    {
        return agentMaxAbsYaw;
    }

    public double agentMaxRateOfClimb()
    {
        return agentMaxRateOfClimb;
    }

    public double agentMaxRateOfDescent()
    {
        return agentMaxRateOfDescent;
    }

    public double agentMaxHorizontalSpeed()
    {
        return agentMaxHorizontalSpeed;
    }

    public int agentMaxWaypoints()
    {
        return agentMaxWaypoints;
    }

    /**
     * Returns a clone, so a caller that adds or removes abilities changes only its own copy and
     * never this instance.
     */
    public EnumSet<AgentAbility> agentAbilities()
    {
        return agentAbilities.clone();
    }

    public double agentGlideSlope()
    {
        return agentGlideSlope;
    }

    /**
     * Mutable staging area for one PathfindingConditions; it can be reused, because each build()
     * copies its current values into a new instance. Every field starts at the same value its
     * setter falls back to on null, so leaving a field unset and passing null give the same
     * result.
     */
    public static final class Builder
    {
        /**
         * Double.MAX_VALUE here, and for the operational distance and time below, stands in for no
         * limit while still passing the ">= 0.0" checks.
         */
        private double timeout = Double.MAX_VALUE;
        private boolean followTerrain = false;
        private boolean flyOver = true;
        private boolean flySideways = true;
        private double heightOverTerrain = 30.0;
        private double altitudeTolerance = 3.0;
        private double routeMaxSpeed = SPEED_LIMIT;
        private double routeMaxAltitudeAgl = ALTITUDE_LIMIT;
        private double routeMaxAltitudeAmsl = ALTITUDE_LIMIT;
        private double agentHorizontalGap = 0.0;
        private double agentVerticalGap = 0.0;
        private double agentWaypointAcceptanceRadius = 0.0;
        private double agentMaxOperationalDistance = Double.MAX_VALUE;
        private double agentMaxOperationalCelling = ALTITUDE_LIMIT;
        private double agentMaxOperationalTime = Double.MAX_VALUE;
        private double agentMaxAltitudeAgl = ALTITUDE_LIMIT;
        private double agentMaxAbsYaw = Math.PI;
        private double agentMaxRateOfClimb = SPEED_LIMIT;
        private double agentMaxRateOfDescent = SPEED_LIMIT;
        private double agentMaxHorizontalSpeed = SPEED_LIMIT;
        private int agentMaxWaypoints = Integer.MAX_VALUE;
        private double agentGlideSlope = 20.0;
        private EnumSet<AgentAbility> agentAbilities = EnumSet.noneOf(AgentAbility.class);

        /**
         * Private so that callers must go through newBuilder().
         */
        private Builder()
        {
        }

        /**
         * Treats both null and NaN as unset: getOrDefault(null, 3.0) and getOrDefault(Double.NaN,
         * 3.0) both give 3.0, while getOrDefault(-2.0, 3.0) gives -2.0 unchanged and leaves the
         * range check to build(). The NaN test comes after the null test, so unboxing never sees
         * null.
         */
        private double getOrDefault(Double value, double defaultValue)
        {
            return (value == null || Double.isNaN(value)) ? defaultValue : value;
        }

        /**
         * Null means unset; there is no NaN case for Boolean or Integer.
         */
        private boolean getOrDefault(Boolean value, boolean defaultValue)
        {
            return (value == null) ? defaultValue : value;
        }

        private int getOrDefault(Integer value, int defaultValue)
        {
            return (value == null) ? defaultValue : value;
        }

        /**
         * Each setter returns this for chaining and accepts a boxed value so that null can reset
         * the field to its default.
         */
        public Builder setTimeout(Double timeout)
        {
            this.timeout = getOrDefault(timeout, Double.MAX_VALUE);
            return this;
        }

        public Builder setFollowTerrain(Boolean followTerrain)
        {
            this.followTerrain = getOrDefault(followTerrain, false);
            return this;
        }

        public Builder setFlyOver(Boolean flyOver)
        {
            this.flyOver = getOrDefault(flyOver, true);
            return this;
        }

        public Builder setFlySideways(Boolean flySideways)
        {
            this.flySideways = getOrDefault(flySideways, true);
            return this;
        }

        public Builder setHeightOverTerrain(Double heightOverTerrain)
        {
            this.heightOverTerrain = getOrDefault(heightOverTerrain, 30.0);
            return this;
        }

        public Builder setAltitudeTolerance(Double altitudeTolerance)
        {
            this.altitudeTolerance = getOrDefault(altitudeTolerance, 3.0);
            return this;
        }

        public Builder setRouteMaxSpeed(Double routeMaxSpeed)
        {
            this.routeMaxSpeed = getOrDefault(routeMaxSpeed, SPEED_LIMIT);
            return this;
        }

        public Builder setRouteMaxAltitudeAgl(Double routeMaxAltitudeAgl)
        {
            this.routeMaxAltitudeAgl = getOrDefault(routeMaxAltitudeAgl, ALTITUDE_LIMIT);
            return this;
        }

        public Builder setRouteMaxAltitudeAmsl(Double routeMaxAltitudeAmsl)
        {
            this.routeMaxAltitudeAmsl = getOrDefault(routeMaxAltitudeAmsl, ALTITUDE_LIMIT);
            return this;
        }

        public Builder setAgentHorizontalGap(Double agentHorizontalGap)
        {
            this.agentHorizontalGap = getOrDefault(agentHorizontalGap, 0.0);
            return this;
        }

        public Builder setAgentVerticalGap(Double agentVerticalGap)
        {
            this.agentVerticalGap = getOrDefault(agentVerticalGap, 0.0);
            return this;
        }

        public Builder setAgentWaypointAcceptanceRadius(Double agentWaypointAcceptanceRadius)
        {
            this.agentWaypointAcceptanceRadius = getOrDefault(agentWaypointAcceptanceRadius, 0.0);
            return this;
        }

        public Builder setAgentMaxOperationalDistance(Double agentMaxOperationalDistance)
        {
            this.agentMaxOperationalDistance = getOrDefault(agentMaxOperationalDistance, Double.MAX_VALUE);
            return this;
        }

        public Builder setAgentMaxOperationalCelling(Double agentMaxOperationalCelling)
        {
            this.agentMaxOperationalCelling = getOrDefault(agentMaxOperationalCelling, ALTITUDE_LIMIT);
            return this;
        }

        public Builder setAgentMaxOperationalTime(Double agentMaxOperationalTime)
        {
            this.agentMaxOperationalTime = getOrDefault(agentMaxOperationalTime, Double.MAX_VALUE);
            return this;
        }

        public Builder setAgentMaxAltitudeAgl(Double agentMaxAltitudeAgl)
        {
            this.agentMaxAltitudeAgl = getOrDefault(agentMaxAltitudeAgl, ALTITUDE_LIMIT);
            return this;
        }

        public Builder setAgentMaxAbsYaw(Double agentMaxAbsYaw)
        {
            this.agentMaxAbsYaw = getOrDefault(agentMaxAbsYaw, Math.PI);
            return this;
        }

        public Builder setAgentMaxRateOfClimb(Double agentMaxRateOfClimb)
        {
            this.agentMaxRateOfClimb = getOrDefault(agentMaxRateOfClimb, SPEED_LIMIT);
            return this;
        }

        public Builder setAgentMaxRateOfDescent(Double agentMaxRateOfDescent)
        {
            this.agentMaxRateOfDescent = getOrDefault(agentMaxRateOfDescent, SPEED_LIMIT);
            return this;
        }

        public Builder setAgentMaxHorizontalSpeed(Double agentMaxHorizontalSpeed)
        {
            this.agentMaxHorizontalSpeed = getOrDefault(agentMaxHorizontalSpeed, SPEED_LIMIT);
            return this;
        }

        public Builder setAgentMaxWaypoints(Integer agentMaxWaypoints)
        {
            this.agentMaxWaypoints = getOrDefault(agentMaxWaypoints, Integer.MAX_VALUE);
            return this;
        }

        public Builder setAgentGlideSlope(Double agentGlideSlope)
        {
            this.agentGlideSlope = getOrDefault(agentGlideSlope, 20.0);
            return this;
        }

        /**
         * Copies the argument, so later changes to the caller's set do not reach this builder.
         * Null resets to an empty set rather than leaving a null field that build() could not
         * copy.
         */
        public Builder setAgentAbilities(EnumSet<AgentAbility> agentAbilities)
        {
            this.agentAbilities = (agentAbilities != null)
                ? EnumSet.copyOf(agentAbilities)
                : EnumSet.noneOf(AgentAbility.class);
            return this;
        }

        /**
         * Adds to the builder's own set, which is never the caller's object because
         * setAgentAbilities and copyFrom both copy; adding an ability already present changes
         * nothing.
         */
        public Builder addAgentAbility(AgentAbility agentAbility)
        {
            Preconditions.checkNotNull(agentAbility);
            agentAbilities.add(agentAbility);
            return this;
        }

        /**
         * Reads the source's private fields directly, bypassing getOrDefault, so every value, NaN
         * included, is taken over exactly as the source holds it; these values already passed the
         * source's constructor checks. Any field set earlier on this builder is overwritten. A
         * typical use is newBuilder().copyFrom(existing).setTimeout(5.0).build(), which differs
         * from existing only in its timeout.
         */
        public Builder copyFrom(PathfindingConditions source)
        {
            timeout = source.timeout;
            followTerrain = source.followTerrain;
            flyOver = source.flyOver;
            flySideways = source.flySideways;
            heightOverTerrain = source.heightOverTerrain;
            altitudeTolerance = source.altitudeTolerance;
            routeMaxSpeed = source.routeMaxSpeed;
            routeMaxAltitudeAgl = source.routeMaxAltitudeAgl;
            routeMaxAltitudeAmsl = source.routeMaxAltitudeAmsl;
            agentHorizontalGap = source.agentHorizontalGap;
            agentVerticalGap = source.agentVerticalGap;
            agentWaypointAcceptanceRadius = source.agentWaypointAcceptanceRadius;
            agentMaxOperationalDistance = source.agentMaxOperationalDistance;
            agentMaxOperationalCelling = source.agentMaxOperationalCelling;
            agentMaxOperationalTime = source.agentMaxOperationalTime;
            agentMaxAltitudeAgl = source.agentMaxAltitudeAgl;
            agentMaxAbsYaw = source.agentMaxAbsYaw;
            agentMaxRateOfClimb = source.agentMaxRateOfClimb;
            agentMaxRateOfDescent = source.agentMaxRateOfDescent;
            agentMaxHorizontalSpeed = source.agentMaxHorizontalSpeed;
            agentMaxWaypoints = source.agentMaxWaypoints;
            agentGlideSlope = source.agentGlideSlope;
            // Copied rather than shared, so addAgentAbility on this builder cannot alter the
            // source instance's set.
            agentAbilities = EnumSet.copyOf(source.agentAbilities);
            return this;
        }

        /**
         * Validation happens only here, inside the constructor; setters accept out-of-range
         * values, and the checks then reject them.
         */
        public PathfindingConditions build()
        {
            return new PathfindingConditions(this);
        }
    }
}
