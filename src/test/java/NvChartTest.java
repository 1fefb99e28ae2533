/*
 * Lifts node a of the chain a, b, c three times and checks the degrees of interest 3, 2 and 1 and
 * a's z, then checks that liftDown lowers a and that liftDownAll clears doi and z of every node.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class NvChartTest {
	@Test
	void liftRaisesTheNodeAndItsPeersAndDropsThemAll() {
		MixiChart chart = new MixiChart(new NvLayoutHilbertCurve(), null, null);
		NvDrawer drawer = new NvDrawerJ2D(chart, 64, 32);
		chart.drawer = drawer;
		NvNode a = chart.addNode(1, "a");
		NvNode b = chart.addNode(2, "b");
		NvNode c = chart.addNode(3, "c");
		chart.addLink(a, b, "b");
		chart.addLink(b, c, "c");

		chart.liftUp(a);
		chart.liftUp(a);
		chart.liftUp(a);
		assertEquals(3, a.doi);
		assertEquals(2, b.doi);
		assertEquals(1, c.doi);
		// the Hilbert layout lifts z to doi / 5 of its dimension 16
		assertEquals(3 * 16 / 5f, a.z);

		chart.liftDown(a);
		assertEquals(2, a.doi);
		// b stays at 2, so liftDown lowered only the node it was given.
		assertEquals(2, b.doi);

		chart.liftDownAll();
		for (NvNode node : chart.getNodes()) {
			assertEquals(0, node.doi);
			assertEquals(0, node.z);
		}
		drawer.frame.dispose();
	}
}
