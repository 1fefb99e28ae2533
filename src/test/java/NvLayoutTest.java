import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class NvLayoutTest {
	NvDrawer drawer;

	/** a chart whose drawer never draws and whose timer is not started */
	MixiChart chart(NvLayout layout) {
		MixiChart chart = new MixiChart(layout, null, null);
		drawer = new NvDrawerJ2D(chart, 64, 32);
		chart.drawer = drawer;
		return chart;
	}

	@AfterEach
	void close() {
		drawer.frame.dispose();
	}

	@Test
	void hilbertCurvePutsNodesOnDistinctAdjacentCellsInIdOrder() {
		MixiChart chart = chart(new NvLayoutHilbertCurve());
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; i < 256; i++)
			ids.add(i);
		Collections.shuffle(ids);
		for (Integer id : ids)
			chart.addNode(id, id.toString());

		chart.layout();

		Set<String> cells = new HashSet<String>();
		for (int i = 0; i < 256; i++) {
			NvNode node = chart.findNode(i);
			assertTrue(cells.add(node.xTarget + "," + node.yTarget));
			if (i == 0) {
				// the curve starts at the top-left corner of the 16 x 16 grid
				assertEquals(-8, node.xTarget);
				assertEquals(8, node.yTarget);
			} else {
				// 256 nodes fill the grid, so nodes next in id order are next on the curve
				NvNode prev = chart.findNode(i - 1);
				assertEquals(1, Math.abs(node.xTarget - prev.xTarget) + Math.abs(node.yTarget - prev.yTarget));
			}
		}
	}

	/** the distance between the targets of a linked pair placed d apart, after one layout */
	float linkedPairAfterLayout(NvLayout layout, float d) {
		MixiChart chart = chart(layout);
		NvNode a = chart.addNode(1, "a");
		NvNode b = chart.addNode(2, "b");
		chart.addLink(a, b, "b");
		b.x = d;
		layout.layout(chart);
		return b.xTarget - a.xTarget;
	}

	@Test
	void springPullsFarLinkedPairTogetherAndPushesCloseOnesApart() {
		assertTrue(linkedPairAfterLayout(new NvLayoutSpring(), 10) < 10);
		close();
		assertTrue(linkedPairAfterLayout(new NvLayoutSpring(), 0.5f) > 0.5f);
	}

	@Test
	void fruchtermanReingoldPullsFarLinkedPairTogetherAndPushesCloseOnesApart() {
		assertTrue(linkedPairAfterLayout(new NvLayoutSpringFR(), 10) < 10);
		close();
		assertTrue(linkedPairAfterLayout(new NvLayoutSpringFR(), 0.5f) > 0.5f);
	}

	@Test
	void animationEasesTowardTheTargetAndSnapsWhenClose() {
		NvLayout layout = new NvLayoutHilbertCurve();
		MixiChart chart = chart(layout);
		NvNode node = chart.addNode(1, "a");
		node.xTarget = 10;

		// the default dimension 16 covers 16% of the gap per step
		assertTrue(layout.animation(chart));
		assertEquals(1.6f, node.x, 1e-5);
		int steps = 1;
		while (layout.animation(chart))
			steps++;
		assertEquals(10, node.x);
		assertTrue(steps > 10 && steps < 40);
	}
}
