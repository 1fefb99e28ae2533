/*
 * Runs MixiChart against one MixiServer, started for the class from stubs/mixi-members.txt on the
 * http.proxyPort port and closed after all tests; each test gets its own chart and J2D drawer,
 * whose frame is disposed after it.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.MediaTracker;
import java.util.Arrays;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Sign-in, scans and photos against the Mixi stand-in, which the JVM reaches as its HTTP proxy. */
class MixiChartTest {
	static MixiServer server;

	MixiChart chart = new MixiChart(new NvLayoutHilbertCurve(), "taro@example.jp", "secret");
	NvDrawer drawer = new NvDrawerJ2D(chart, 64, 32);

	@BeforeAll
	static void start() throws Exception {
		// Integer.getInteger gives null when http.proxyPort is not set, and unboxing that for the
		// int parameter throws NullPointerException, so these tests need the property.
		server = new MixiServer("stubs/mixi-members.txt", Integer.getInteger("http.proxyPort"));
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@AfterEach
	void close() {
		drawer.frame.dispose();
	}

	@Test
	void signInKeepsTheSessionCookiesOnlyForTheRightPassword() {
		assertTrue(chart.login());
		assertTrue(chart.BF_SESSION.startsWith("BF_SESSION="));
		assertTrue(chart.BF_STAMP.startsWith("BF_STAMP="));

		MixiChart wrong = new MixiChart(new NvLayoutHilbertCurve(), "taro@example.jp", "wrong");
		assertFalse(wrong.login());
		assertNull(wrong.BF_SESSION);
		assertNull(wrong.BF_STAMP);
	}

	@Test
	void scanAddsEachFriendOnceOverBothPagesAndLinksItFromTheMember() throws Exception {
		chart.drawer = drawer;
		MixiNode taro = (MixiNode) chart.addNode(1001, "1001");
		// Calling run directly does the scan on the test thread, so every page has been read
		// before the checks below.
		chart.new LinkScanner(taro).run();

		// 60 friends: a full page of 50, then 10
		assertEquals(60, taro.linkNumbers());
		// 61 is the member plus its 60 friends, so no friend that the pages list was added twice.
		assertEquals(61, chart.nodeNumbers());
		for (NvLink link : taro.getLinks()) {
			assertEquals(1, link.getDest().revLinkNumbers());
			assertSame(link, link.getDest().getRevLinks().iterator().next());
		}
		MixiNode hanako = (MixiNode) chart.findNode(1002);
		assertEquals("花子", hanako.getLabel(0));
		assertEquals("http://img.mixi.jp/photo/member/1002.png", hanako.faceUrl.toString());
		assertNull(((MixiNode) chart.findNode(1003)).faceUrl, "a friend without a photo");

		// focusing a friend with a photo loads it
		chart.setFocus(hanako);
		// The photo arrives on another thread, so this polls for up to about 10 seconds until the
		// node is switched to its thumbnail rendering.
		assertTrue(DrawerEvents.waitFor(() -> hanako.renderingMode == 1));
		MediaTracker tracker = new MediaTracker(drawer.frame);
		tracker.addImage(hanako.thumbnail, 0);
		tracker.waitForAll(10000);
		assertEquals(MediaTracker.COMPLETE, tracker.statusAll(false));
		assertEquals(76, hanako.thumbnail.getWidth(null));
	}

	@Test
	void startOpensTheChartOfTheMemberWithItsSliders() throws Exception {
		MixiChartMain.main(new String[] { "taro@example.jp", "secret", "1001", "j2d", "hilbert" });
		Frame frame = Arrays.stream(Frame.getFrames()).filter(f -> f.isShowing() && f.getTitle().equals("nvj - 1001"))
				.findFirst().get();
		// the sliders were added after the frame was shown, and show once it is laid out again
		Container west = (Container) ((BorderLayout) ((JFrame) frame).getContentPane().getLayout())
				.getLayoutComponent(BorderLayout.WEST);
		// A height above zero shows the slider was laid out, not merely added.
		assertTrue(west.getComponent(0).isShowing() && west.getComponent(0).getHeight() > 0);
		frame.dispose();
	}
}
