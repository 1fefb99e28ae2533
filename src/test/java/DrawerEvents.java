/*
 * Opens a drawer, takes the canvas from the centre of its frame's BorderLayout, replays clicks and
 * keys on the event thread and polls for results that other threads set.
 */
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.function.BooleanSupplier;

/** Sends AWT events to a drawer's canvas on the event thread, as a person's input would arrive. */
class DrawerEvents {
	/** opens the drawer as MixiChartMain does */
	static void open(NvChart chart, NvDrawer drawer) throws Exception {
		chart.setDrawer(drawer);
		drawer.initDrawer();
		drawer.frame.validate();
	}

	static Component canvas(NvDrawer drawer) {
		BorderLayout layout = (BorderLayout) drawer.frame.getContentPane().getLayout();
		return layout.getLayoutComponent(BorderLayout.CENTER);
	}

	static void press(Component c, int x, int y) throws Exception {
		// invokeAndWait returns only after the listeners have handled the event, so the caller can
		// check the focus right after.
		EventQueue.invokeAndWait(() -> c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_PRESSED,
				System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1)));
	}

	static void type(Component c, char key) throws Exception {
		EventQueue.invokeAndWait(() -> c.dispatchEvent(new KeyEvent(c, KeyEvent.KEY_TYPED,
				System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, key)));
	}

	static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 100 times, 100 ms apart (about 10 s), and returns the last check, so a
		// timeout gives false instead of throwing.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++)
			Thread.sleep(100);
		return condition.getAsBoolean();
	}
}
