/*
 * Checks WritingBrush.HandleOneTrack, which turns one stroke's points into segments, each with a
 * radius. The stroke is drawn on the pad grid of 460 x 600 and the page cell of 69 x 90.
 */
package MelnoRen.util;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import MelnoRen.Entity.OneTrackPath;
import MelnoRen.Entity.PenTrack;

/**
 * The brush's segments for one stroke.
 */
@RunWith(RobolectricTestRunner.class)
public class WritingBrushTest {
	/** n points on the 460 x 600 grid, from (50, 300) to the right by step. */
	private static List<PenTrack> line(int n, float step) {
		List<PenTrack> list = new ArrayList<PenTrack>();
		for (int i = 0; i < n; i++) list.add(new PenTrack(50 + i * step, 300));
		return list;
	}

	@Test
	public void fewPointsAndTaps() {
		// Zero or one point yields no segment. Two points, a tap's shape, yield one segment whose
		// radius is at least 1.
		assertTrue(WritingBrush.HandleOneTrack(new ArrayList<PenTrack>(), 460, 600).isEmpty());
		assertTrue(WritingBrush.HandleOneTrack(line(1, 0), 460, 600).isEmpty());
		List<OneTrackPath> tap = WritingBrush.HandleOneTrack(line(2, 20), 460, 600);
		assertEquals(1, tap.size());
		assertTrue(tap.get(0).iRadius >= 1);
	}

	@Test
	public void segmentsJoinAtTheSizeDrawn() {
		List<PenTrack> points = line(8, 15);
		List<OneTrackPath> pad = WritingBrush.HandleOneTrack(points, 460, 600);
		List<OneTrackPath> cell = WritingBrush.HandleOneTrack(points, 69, 90);
		assertEquals(7, cell.size());
		for (int i = 0; i < cell.size(); i++) {
			OneTrackPath p = cell.get(i);
			// Segment i runs from point i to point i+1, each mapped to the cell by backFromBase,
			// so 8 points give 7 segments.
			PenTrack begin = points.get(i).backFromBase(69, 90), end = points.get(i + 1).backFromBase(69, 90);
			assertEquals(begin.iX, p.ponitBegin.iX, 1e-3);
			assertEquals(begin.iY, p.ponitBegin.iY, 1e-3);
			assertEquals(end.iX, p.ponitEnd.iX, 1e-3);
			assertEquals(end.iY, p.ponitEnd.iY, 1e-3);
			// The cell radius is the pad radius times 0.15, floored at 1; a pad radius of 10 gives
			// 1.5, and one of 4 gives 1.
			assertEquals("as bold in a page cell as on the pad", Math.max(1, pad.get(i).iRadius * 0.15f), p.iRadius, 0.01f);
		}
	}

	@Test
	public void slowIsFullerFastIsFinerAndTheEndTapers() {
		// A 4-unit step stands for slow writing and a 40-unit step for fast writing. A second
		// identical stroke must give exactly the same radii, so the width depends on the points
		// alone.
		List<OneTrackPath> slow = WritingBrush.HandleOneTrack(line(60, 4), 460, 600);
		List<OneTrackPath> fast = WritingBrush.HandleOneTrack(line(8, 40), 460, 600);
		assertTrue(slow.get(30).iRadius > fast.get(3).iRadius);
		assertTrue("tapers at the end", slow.get(slow.size() - 1).iRadius < slow.get(30).iRadius);
		List<OneTrackPath> again = WritingBrush.HandleOneTrack(line(60, 4), 460, 600);
		for (int i = 0; i < slow.size(); i++) assertEquals(slow.get(i).iRadius, again.get(i).iRadius, 0f);
	}
}
