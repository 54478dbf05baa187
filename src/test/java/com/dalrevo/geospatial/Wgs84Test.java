/*
 * Tests WGS84 positions: ECEF round trips, azimuth and distance against stepping along an azimuth,
 * and nearest pairs. It also covers text formatting, Mercator projections with plane point
 * rotation, and tracing segments at steps. RIGA is the common fixed point, 56.95° N, 24.1° E at
 * 120 m, given in radians like every angle here.
 */
package com.dalrevo.geospatial;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import com.dalrevo.common.math.geometry.simple.PlanePoint;
import com.dalrevo.common.math.geometry.simple.PlanePointRotator;
import com.dalrevo.common.util.Pair;

class Wgs84Test {

	private static final Wgs84 RIGA = new Wgs84(Math.toRadians(56.95), Math.toRadians(24.1), 120);

	@Test
	void convertsToEcefAndBack() {
		// ECEF and back must return the angles within 1e-9 rad and the altitude within a
		// millimetre.
		Wgs84 back = Wgs84.fromEcEf(RIGA.toEcEf());

		assertEquals(RIGA.getLatitude(), back.getLatitude(), 1e-9);
		assertEquals(RIGA.getLongitude(), back.getLongitude(), 1e-9);
		assertEquals(RIGA.getAltitude(), back.getAltitude(), 1e-3);
	}

	@Test
	void azimuthAndDistanceAgreeWithAppliedAzimuthInEveryQuadrant() {
		// Both hemispheres, with one azimuth in each quadrant. A 1 km step must come back as the
		// same azimuth within 0.2° and as 1000 m within 5 m.
		for (double latitude : new double[] {45, -45}) {
			Wgs84 start = new Wgs84(Math.toRadians(latitude), Math.toRadians(10), 0);
			for (double degrees : new double[] {30, 120, 210, 300}) {
				Wgs84 end = Wgs84.applyAzimuth(start, Math.toRadians(degrees), 1000);
				// applyAzimuth steps on a sphere, which turns the direction by up to 0.1 degrees
				assertEquals(degrees, Math.toDegrees(Wgs84.getAzimuth(start, end)), 0.2, latitude + " " + degrees);
				assertEquals(1000, start.distanceTo(end), 5);
			}
		}

		Wgs84 north45 = new Wgs84(Math.toRadians(45), Math.toRadians(10), 0);
		// Near-east azimuths over long steps, where the sphere error grows, get wider tolerances.
		assertEquals(89.9, Math.toDegrees(Wgs84.getAzimuth(north45, Wgs84.applyAzimuth(north45, Math.toRadians(89.9), 100_000))), 0.5);
		Wgs84 south45 = new Wgs84(Math.toRadians(-45), Math.toRadians(10), 0);
		assertEquals(91, Math.toDegrees(Wgs84.getAzimuth(south45, Wgs84.applyAzimuth(south45, Math.toRadians(91), 300_000))), 1.5);
		// offset moves east by its first argument and north by its second, giving azimuths of 90°
		// and 0°.
		assertEquals(90, Math.toDegrees(Wgs84.getAzimuth(RIGA, RIGA.offset(100, 0, 0))), 0.05);
		// The two longitudes sit 0.001 rad either side of the antimeridian. The short way is east
		// across it, so the azimuth is 90°, not 270°.
		assertEquals(90, Math.toDegrees(Wgs84.getAzimuth(new Wgs84(0.5, Math.PI - 0.001, 0), new Wgs84(0.5, 0.001 - Math.PI, 0))), 0.05);
		assertEquals(0, Math.toDegrees(Wgs84.getAzimuth(RIGA, RIGA.offset(0, 100, 0))), 0.05);
		assertEquals(100, RIGA.distanceTo(RIGA.offset(100, 0, 0)), 0.01);
	}

	@Test
	void movesTowardsAndFindsNearestPair() {
		Wgs84 far = Wgs84.applyAzimuth(RIGA, 0, 10_000);
		Wgs84 near = Wgs84.applyAzimuth(RIGA, Math.PI, 50);
		Wgs84 other = Wgs84.applyAzimuth(RIGA, Math.PI / 2, 5_000);

		// The closest pair across the two lists is near and RIGA, 50 m apart; every other pair is
		// kilometres apart.
		Pair<Wgs84, Wgs84> pair = Wgs84.findNearest(List.of(far, near), List.of(other, RIGA));
		assertSame(near, pair.getFirst());
		assertSame(RIGA, pair.getSecond());
		// An empty second list still yields a pair whose first element is the only candidate.
		assertSame(far, Wgs84.findNearest(List.of(far), List.of()).getFirst());
		assertEquals(50, Wgs84.moveTowards(near, RIGA, 50).distanceTo(RIGA), 0.5);
	}

	@Test
	void formatsCoordinatesAsText() {
		// 0.5 rad is 28.6479°: 0.6479 · 60 = 38.87′, and 0.87 · 60 ≈ 52.4″.
		assertEquals("28°38′52.40″", CoordinatesFormat.toSexagesimal(0.5, Locale.ENGLISH));
		// 59.999″ rounds up to 60 and carries into the minutes and degrees.
		assertEquals("57°00′00″", CoordinatesFormat.toSexagesimal(Math.toRadians(56 + 59 / 60.0 + 59.999 / 3600), Locale.ENGLISH));
		// 56.95° is 56°57′ and 24.1° is 24°06′; a negative latitude and longitude print as S and
		// W.
		assertEquals("56°57′00″N, 24°06′00″E",
				CoordinatesFormat.formatCoordinates(RIGA.getLatitude(), RIGA.getLongitude(), null, Locale.ENGLISH).toString());
		assertEquals("33°30′00″S, 70°15′00″W",
				CoordinatesFormat.formatCoordinates(Math.toRadians(-33.5), Math.toRadians(-70.25), null, Locale.ENGLISH).toString());

		Wgs84LocalizedFormatter formatter = new Wgs84LocalizedFormatter();
		// The altitude is appended after AMSL; a NaN altitude is left out, and null prints as
		// (N/A).
		assertEquals("56°57′00″N, 24°06′00″E, AMSL 120", formatter.format(RIGA, Locale.ENGLISH));
		assertEquals("56°57′00″N, 24°06′00″E", formatter.format(new Wgs84(RIGA.getLatitude(), RIGA.getLongitude(), Double.NaN), Locale.ENGLISH));
		assertEquals("(N/A)", formatter.format(null, Locale.ENGLISH));
		assertEquals("<WGS84>( N56°57′00″, E24°06′00″, 120.00 )", RIGA.toString());
	}

	@Test
	void mercatorProjectionsRoundTripAndMatchKnownValues() {
		for (Projection projection : new Projection[] {SphericalMercator.getInstance(), EllipsoidalMercator.getInstance()}) {
			// Each projection must invert its own image within 1e-9 rad; at 86° latitude it gives
			// null.
			double[] image = projection.project(RIGA.getLatitude(), RIGA.getLongitude());
			assertArrayEquals(new double[] {RIGA.getLatitude(), RIGA.getLongitude()}, projection.inverse(image[0], image[1]), 1e-9);
			assertNull(projection.project(Math.toRadians(86), 0));
		}
		// With R = 6378137 m, x at 180° is π · R = 20037508.34 and y at 45° is R · ln tan(67.5°) =
		// 5621521.49. The ellipsoid gives the smaller 5591295.92.
		assertArrayEquals(new double[] {20037508.34, 5621521.49},
				SphericalMercator.getInstance().project(Math.toRadians(45), Math.PI), 0.01);
		assertEquals(5591295.92, EllipsoidalMercator.getInstance().project(Math.toRadians(45), 0)[1], 0.01);

		PlanePoint point = PlanePoint.fromWgs84Projection(new Wgs84(0, Math.PI / 2, 0));
		// Longitude 90° maps to half the x at 180°.
		assertEquals(20037508.34 / 2, point.x, 0.01);
		// Rotating (1, 0) by π/2 gives (0, 1); with true it turns the other way, to y = −1.
		PlanePoint turned = new PlanePointRotator(Math.PI / 2).rotate(new PlanePoint(1, 0), false);
		assertEquals(0, turned.x, 1e-12);
		assertEquals(1, turned.y, 1e-12);
		assertEquals(-1, new PlanePointRotator(Math.PI / 2).rotate(new PlanePoint(1, 0), true).y, 1e-12);
	}

	@Test
	void segmentsAreTracedAtEqualSteps() {
		Wgs84 end = RIGA.offset(10, 0, 0);
		StringBuilder offsets = new StringBuilder();
		// Steps of 3 m over 10 m give 0, 3, 6, 9 and then the end, the last step shortened to 1 m.
		for (Wgs84 point : new Segment<>(RIGA, end).trace(3))
			offsets.append(Math.round(RIGA.distanceTo(point) * 1000) / 1000.0).append(' ');
		assertEquals("0.0 3.0 6.0 9.0 10.0 ", offsets.toString());

		// A 0.5 m segment with step 1 still yields both ends, while a zero-length one yields
		// nothing.
		assertEqualSteps(new SegmentTracer<>(RIGA, end, 1), 10, 1);
		assertEqualSteps(new SegmentTracer<>(RIGA, RIGA.offset(0.5, 0, 0), 1), 0.5, 1);
		assertEquals(0, new SegmentTracer<>(RIGA, RIGA).size());
	}

	@Test
	void segmentTraceHandsOutItsEndOnce() {
		Wgs84 end = RIGA.offset(10, 0, 0);
		List<Wgs84> points = new ArrayList<>();
		new Segment<>(RIGA, end).trace(1).forEach(points::add);

		// Ten 1 m steps give 11 points, and the last is the end object itself, handed out only
		// once.
		assertEquals(11, points.size());
		assertSame(end, points.get(10));
	}

	private static void assertEqualSteps(SegmentTracer<Wgs84> tracer, double length, double step) {
		List<Wgs84> points = new ArrayList<>();
		tracer.forEach(points::add);

		assertEquals(tracer.size(), points.size());
		assertTrue(points.size() >= 2);
		// Points must be evenly spaced, length / (n − 1) apart, and no gap may exceed the step.
		double gap = length / (points.size() - 1);
		assertTrue(gap <= step);
		for (int i = 0; i < points.size(); i++)
			assertEquals(i * gap, RIGA.distanceTo(points.get(i)), 1e-3);
	}
}
