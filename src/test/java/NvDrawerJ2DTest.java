import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;

import org.junit.jupiter.api.Test;

class NvDrawerJ2DTest {
	@Test
	void clickFocusesTheNodeInTheCellAndZoomComesBack() throws Exception {
		MixiChart chart = new MixiChart(new NvLayoutHilbertCurve(), null, null);
		NvDrawerJ2D drawer = new NvDrawerJ2D(chart, 64, 32);
		DrawerEvents.open(chart, drawer);
		NvNode a = chart.addNode(1, "one");
		NvNode b = chart.addNode(2, "two");
		b.x = b.xTarget = 2;
		b.y = b.yTarget = 1;
		Component canvas = DrawerEvents.canvas(drawer);
		// the grid starts centred on a dimension of 1: its origin is at (32, 16)
		int xbase = chart.gridDimension() * 64 / 2, ybase = chart.gridDimension() * 32 / 2;

		DrawerEvents.press(canvas, xbase + 2 * 64 + 32, ybase + 32 + 16);
		assertSame(b, chart.getFocus());
		assertEquals("nvj - two", drawer.frame.getTitle());
		assertTrue(DrawerEvents.waitFor(() -> b.lastScan >= 0), "the click asks for a scan");

		DrawerEvents.type(canvas, 'z');
		assertEquals(32, drawer.xgrid);
		assertEquals(16, drawer.ygrid);
		DrawerEvents.type(canvas, 'Z');
		assertEquals(64, drawer.xgrid);
		assertEquals(32, drawer.ygrid);
		// the origin is back where it was: a's cell at the origin is hit again
		DrawerEvents.press(canvas, xbase + 10, ybase + 10);
		assertSame(a, chart.getFocus());

		// the zoom slider keeps the full grid from its start value up, and halves it further down
		drawer.sb_z.setValue(-10);
		assertEquals(64, drawer.xgrid);
		drawer.sb_z.setValue(-50);
		assertEquals(32, drawer.xgrid);
		assertEquals(16, drawer.ygrid);

		// zooming out stops at a grid one pixel high, and zooming in brings the grid back
		for (int i = 0; i < 6; i++)
			DrawerEvents.type(canvas, 'z');
		assertEquals(2, drawer.xgrid);
		assertEquals(1, drawer.ygrid);
		for (int i = 0; i < 4; i++)
			DrawerEvents.type(canvas, 'Z');
		assertEquals(32, drawer.xgrid);
		assertEquals(16, drawer.ygrid);
		drawer.frame.dispose();
	}
}
