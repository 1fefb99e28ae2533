/*
 * Abstract base for the chart's window. It builds a 650 by 650 frame with six scroll bars, one
 * each for xt, xr, yt, yr, z and the doi lift. It also renders wrapped label images and redraws
 * when thumbnails finish loading. Each axis slider passes its value to an overridable hook and
 * then calls update. The lift slider asks the chart to lay out again instead, which ends in a
 * redraw. update and initDrawer are abstract.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;

/**
 * The static colors are shared by every drawer; label images fill with nodeColor or nodeColor2 and
 * draw text and border in labelColor.
 */
public abstract class NvDrawer implements KeyListener, MouseListener {
	/** main window */
	public JFrame frame;

	/** parent chart */
	protected NvChart chart;

	/** slider for xt axis */
	protected JScrollBar sb_xt;

	/** slider for xr axis */
	protected JScrollBar sb_xr;

	/** slider for yt axis */
	protected JScrollBar sb_yt;

	/** slider for yr axis */
	protected JScrollBar sb_yr;

	/** slider for z axis */
	protected JScrollBar sb_z;

	/** slider for doi lift */
	protected JScrollBar sb_lift;

	/** X-axis partition granularity */
	protected int xgrid = 64;

	/** Z-axis partition granularity */
	protected int ygrid = 32;

	/** background color */
	public static Color backColor = new Color(1.0f, 0.95f, 0.95f, 1.0f);

	/** floor color */
	public static Color floorColor = new Color(1.0f, 1.0f, 0.9f, 1.0f);

	/** background grid color */
	public static Color gridColor = new Color(0.9f, 0.8f, 0.8f, 1.0f);

	/** shadow color */
	public static Color shadowColor = new Color(0.9f, 0.8f, 0.8f, 0.5f);

	/** node color */
	public static Color nodeColor = new Color(1.0f, 1.0f, 0.9f, 1.0f);

	/** node overray color */
	public static Color nodeColor2 = new Color(0.8f, 0.8f, 1.0f, 1.0f);

	/** link color */
	public static Color linkColor = new Color(0.8f, 0.8f, 0.8f, 0.5f);

	/** reverse link color */
	public static Color linkColor2 = new Color(0.5f, 0.9f, 0.5f, 0.5f);

	/** label color */
	public static Color labelColor = Color.black;

	/**
	 * xg and yg replace the default grid sizes of 64 and 32; the frame is shown before the sliders
	 * are attached.
	 */
	public NvDrawer(NvChart ch, int xg, int yg) {
		chart = ch;
		xgrid = xg;
		ygrid = yg;

		frame = new JFrame();
		setTitle("nvj");
		frame.setBounds(0,0,650,650);
		frame.setVisible(true);

		// initialize sliders
		sb_xt = new JScrollBar(JScrollBar.HORIZONTAL, 0, 0, -50, 50);
		// xt spans -50 to 50 from 0 with extent 0, so every value in the range is reachable.
		sb_xt.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				sliderChangedXT(e.getValue());
				update();
			}
		});
		// xr spans -90 to 90, starting at 0.
		sb_xr = new JScrollBar(JScrollBar.HORIZONTAL, 0, 0, -90, 90);
		sb_xr.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				sliderChangedXR(e.getValue());
				update();
			}
		});
		// yt spans -50 to 50 vertically.
		sb_yt = new JScrollBar(JScrollBar.VERTICAL, 0, 0, -50, 50);
		sb_yt.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				sliderChangedYT(e.getValue());
				update();
			}
		});
		// yr only spans -90 up to 0.
		sb_yr = new JScrollBar(JScrollBar.VERTICAL, 0, 0, -90, 0);
		sb_yr.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				sliderChangedYR(e.getValue());
				update();
			}
		});
		// z starts at -20 within -100 to 0.
		sb_z = new JScrollBar(JScrollBar.VERTICAL, -20, 0, -100, 0);
		sb_z.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				sliderChangedZ(e.getValue());
				update();
			}
		});
		// lift spans 0 to 5 and starts at 5, which matches doi 0 under setFocus's 5 - doi mapping.
		sb_lift = new JScrollBar(JScrollBar.VERTICAL, 5, 0, 0, 5);
		sb_lift.addAdjustmentListener(new AdjustmentListener() {
			public void adjustmentValueChanged(AdjustmentEvent e) {
				sliderChangedLift(e.getValue());
				// lay out again so that z follows the new doi
				chart.layout();
			}
		});

		// arrange sliders
		JPanel spanel = new JPanel();
		// South holds xt and xr side by side, east stacks yt over yr, and west stacks lift over z.
		frame.getContentPane().add(spanel, BorderLayout.SOUTH);
		spanel.setLayout(new GridLayout(1,2));
		spanel.add(sb_xt);
		spanel.add(sb_xr);

		JPanel epanel = new JPanel();
		frame.getContentPane().add(epanel, BorderLayout.EAST);
		epanel.setLayout(new GridLayout(2,1));
		epanel.add(sb_yt);
		epanel.add(sb_yr);

		JPanel wpanel = new JPanel();
		frame.getContentPane().add(wpanel, BorderLayout.WEST);
		wpanel.setLayout(new GridLayout(2,1));
		wpanel.add(sb_lift);
		wpanel.add(sb_z);
	}

	public abstract void initDrawer() throws Exception;

	/**
	 * Called by slider moves, thumbnail completion, the chart's timer and chart layout, which
	 * scanner and loader threads also reach.
	 */
	public abstract void update();

	class ThumbnailObserver implements ImageObserver {
		public boolean imageUpdate(Image img, int flags, int x, int y, int w, int h) {
			// Returning true keeps updates coming until ALLBITS marks the image complete.
			if ((flags & ImageObserver.ALLBITS) == 0) {
				// image is not yet ready to draw!
				return true;
			}
			// Once the image is complete, this redraws and returns false, so no further updates
			// arrive.
			update();
	        return false;
		}
	}

	ImageObserver imageObserver = new ThumbnailObserver();

	/**
	 * Returns a width by height four-byte ABGR image with a solid fill, the wrapped label and a
	 * rounded border.
	 */
	public BufferedImage makeLabelImage(String label, int width, int height, boolean highlight) {
		BufferedImage bi = new BufferedImage(width,height,BufferedImage.TYPE_4BYTE_ABGR);
		Graphics2D g2 = (Graphics2D)bi.getGraphics();

		if (highlight) {
			g2.setColor(nodeColor2);
		} else {
			g2.setColor(nodeColor);
		}
		g2.fillRect(0, 0, bi.getWidth(), bi.getHeight());

		g2.setColor(labelColor);
		FontRenderContext frc = g2.getFontRenderContext();
		AttributedString astr = new AttributedString(label);
		AttributedCharacterIterator iter = astr.getIterator();
		// The measurer breaks the label at word boundaries, or mid-word when a word does not fit,
		// to the given width.
		LineBreakMeasurer measurer = new LineBreakMeasurer(iter,frc);

		// The one-pixel left margin pairs with a wrap width of width - 2, e.g. 62 for a 64-wide
		// image.
		float x = 1;
		float y = 0;

		while(measurer.getPosition() < label.length()) {
			TextLayout layout = measurer.nextLayout(bi.getWidth()-2);
			y += layout.getAscent();
			// Stops at the first line whose baseline falls below the image, so long labels are cut
			// off.
			if (y > bi.getHeight())
				break;
			layout.draw(g2,x,y);
			// Moves down past descent and leading to the next line.
			y += layout.getDescent() + layout.getLeading();
		}

		// The border uses the label color and 8-pixel arcs; the -1 keeps its right and bottom
		// edges inside the image.
		g2.drawRoundRect(0, 0, bi.getWidth()-1, bi.getHeight()-1, 8, 8);
		g2.dispose();
		return bi;
	}

	/**
	 * The chart also calls this to show the focused node's label.
	 */
	void setTitle(String title) {
		frame.setTitle(title);
	}

	// implements KeyListener
	public void keyPressed(KeyEvent e) {
	}
	/**
	 * The key and mouse handlers are empty here, for subclasses to fill in.
	 */
	public void keyReleased(KeyEvent e) {
	}

	// implements MouseListener
	public void mouseReleased(MouseEvent e) {
	}
	public void mouseClicked(MouseEvent e) {
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseExited(MouseEvent e) {
	}

	// slider listeners
	public void sliderChangedXT(int value) {
	}
	/**
	 * The sliderChanged hooks do nothing here; each receives its slider's new value just before
	 * update runs.
	 */
	public void sliderChangedXR(int value) {
	}
	public void sliderChangedYT(int value) {
	}
	public void sliderChangedYR(int value) {
	}
	public void sliderChangedZ(int value) {
	}
	public void sliderChangedLift(int value) {
	}
	/**
	 * Every setter except setSliderLift does nothing in this class.
	 */
	public void setSliderXT(int value) {
	}
	public void setSliderXR(int value) {
	}
	public void setSliderYT(int value) {
	}
	public void setSliderYR(int value) {
	}
	public void setSliderZ(int value) {
	}
	public void setSliderLift(int value) {
		// setValue fires the lift listener when the value changes, so the chart lays out again.
		sb_lift.setValue(value);
	}
}
