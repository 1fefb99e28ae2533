import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.EventQueue;

import org.junit.jupiter.api.Test;

/** The 3D drawers: a click at the screen position of a node focuses it and asks for its scan. */
class NvDrawer3DTest {
	MixiChart chart = new MixiChart(new NvLayoutHilbertCurve(), null, null);

	/** a, the first node and so the focus, lies off screen; b covers the centre of the view */
	NvNode clickCentre(NvDrawer drawer) throws Exception {
		DrawerEvents.open(chart, drawer);
		NvNode a = chart.addNode(1, "one");
		NvNode b = chart.addNode(2, "two");
		a.x = a.xTarget = 5;
		a.y = a.yTarget = 5;
		b.x = b.xTarget = -0.5f;
		b.y = b.yTarget = -0.5f;
		drawer.update();
		Component canvas = DrawerEvents.canvas(drawer);
		assertTrue(DrawerEvents.waitFor(canvas::isShowing));
		assertSame(a, chart.getFocus());
		return b;
	}

	void assertFocusedAndScanned(NvDrawer drawer, NvNode b) throws Exception {
		assertSame(b, chart.getFocus());
		assertEquals("nvj - two", drawer.frame.getTitle());
		assertTrue(DrawerEvents.waitFor(() -> b.lastScan >= 0), "the click asks for a scan");
		drawer.frame.dispose();
	}

	@Test
	void java3DPicksTheNodeAlongTheRay() throws Exception {
		NvDrawerJ3D drawer = new NvDrawerJ3D(chart, 64, 32);
		NvNode b = clickCentre(drawer);
		Component canvas = DrawerEvents.canvas(drawer);
		// the view is live once its first frames are drawn; a click before that finds nothing
		assertTrue(DrawerEvents.waitFor(() -> {
			try {
				DrawerEvents.press(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			return chart.getFocus() == b;
		}));
		assertFocusedAndScanned(drawer, b);
	}

	@Test
	void joglPicksTheNodeByGLSelection() throws Exception {
		NvDrawerJogl drawer = new NvDrawerJogl(chart, 64, 32);
		NvNode b = clickCentre(drawer);
		com.jogamp.opengl.awt.GLCanvas canvas = (com.jogamp.opengl.awt.GLCanvas) DrawerEvents.canvas(drawer);
		EventQueue.invokeAndWait(canvas::display);
		DrawerEvents.press(canvas, canvas.getWidth() / 2, canvas.getHeight() / 2);
		// the pick gives the GL context back, or AWT takes no more events
		boolean[] current = new boolean[1];
		EventQueue.invokeAndWait(() -> current[0] = canvas.getContext().isCurrent());
		assertFalse(current[0]);
		assertFocusedAndScanned(drawer, b);
	}
}
