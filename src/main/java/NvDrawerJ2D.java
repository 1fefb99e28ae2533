/*
 * Draws the chart in 2D into an offscreen image that an AWT canvas copies to the screen, and turns
 * keys, mouse presses and sliders into pan, zoom, lift and focus changes. A node at grid cell (x,
 * y) is drawn at pixel (x * xgrid + xbase, y * ygrid + ybase). xgrid and ygrid set the cell size,
 * and xbase and ybase shift the whole picture. update renders into the buffer and then repaints;
 * it does nothing until initDrawer has made a buffer. Links are painted first, then the other
 * nodes, then the focus node, so the focus ends up on top.
 */
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

public class NvDrawerJ2D
			extends
			NvDrawer {

	// Java 2D stuff
	
	private Canvas	canvas;

	/**
	 * Offscreen frame image; the canvas setBounds override replaces it with a blank image of the
	 * new size.
	 */
	private Image	doubleBuffer;

	/**
	 * Pixel offset of the grid origin. It starts at half the grid's pixel extent, e.g.
	 * gridDimension 10 and xgrid 64 give xbase 320.
	 */
	private int xbase;
	private int ybase;

	
	public NvDrawerJ2D(		NvChart	chart, 
							int xgrid, 
							int ygrid	) {
		super(chart, xgrid, ygrid);
		xbase = chart.gridDimension() * xgrid / 2;
		ybase = chart.gridDimension() * ygrid / 2;
	}
	
	public void update() {
		// AWT createImage gives null for a component that is not yet displayable, so the buffer
		// can still be missing here.
		if(doubleBuffer == null) return;
		Graphics2D g2 = (Graphics2D) doubleBuffer.getGraphics();
		drawView(g2);
		g2.dispose();
		canvas.repaint();
	}

	public void initDrawer() throws Exception {
		//create canvas (by anonymous subclass of Canvas)
		canvas = new Canvas() {
			private static final long serialVersionUID = 0L;

			// Calling paint directly skips AWT's default background clear, so each repaint is a
			// single image copy without flicker.
			public void update(Graphics g) {
				paint(g);
			}

			public void paint(Graphics g) {
				g.drawImage(doubleBuffer, 0, 0, canvas);
			}

			public void setBounds(
				int x,
				int y,
				int w,
				int h) {
				// The new buffer stays blank until the next update draws into it.
				doubleBuffer = createImage(w, h);
				super.setBounds(x, y, w, h);
			}
		};

	//setup canvas (black box for java2D graphic, and it should be double buffered)
		canvas.setBounds(0, 0, 600, 600);
		frame.getContentPane().add(canvas, BorderLayout.CENTER);
		canvas.setVisible(true);

		canvas.addKeyListener(this);
		canvas.addMouseListener(this);
		canvas.requestFocus();

		doubleBuffer = canvas.createImage(canvas.getWidth(), canvas.getHeight());
	}
		
	public void drawView(Graphics2D g2) {
		g2.setColor(backColor);
		g2.fillRect(0, 0, canvas.getWidth(), canvas.getHeight());

		// Everything drawn after this call is offset by the base, so nodes and links can use plain
		// grid * cell-size coordinates.
		g2.translate(xbase, ybase);
		
		for(NvNode node: this.chart.getNodes()) {
			for(NvLink link: node.getLinks()) {
				drawLink(g2, link);
			}
		}

		// draw nodes
		
		for(NvNode node: this.chart.getNodes()) {
			// The focus is skipped here and drawn last, so it covers any overlapping node.
			if(node != this.chart.getFocus()) {
				drawNode(g2, node);
			}
		}

		drawNode(g2, this.chart.getFocus());
	}

	protected void drawNode(
		Graphics2D	g2,
		NvNode	node)
	{
		// Example: node.x 2.5 with xgrid 64 gives 160 before the base translation.
		int x = (int)(node.x * xgrid);
		int y = (int)(node.y * ygrid);
		// cached thumbnail
		if(node.renderingMode == 1) {
			node.renderingCache = node.thumbnail;
			// drawImage returns true only when the thumbnail is fully loaded; otherwise the label
			// below is drawn and the observer is told when the image arrives.
			if(g2.drawImage((Image)node.renderingCache, x, y, xgrid, ygrid, imageObserver)) {
				// draw border
				g2.setColor(labelColor);
				g2.drawRoundRect(x, y, xgrid, ygrid, 8, 8);
				return;
			}
		}
		
		// draw label
		Image image = (Image)node.renderingCache;
		// The label is rebuilt when none is cached or when both sides differ from the cell size,
		// as after a zoom from 64x32 to 32x16; because of the &&, matching one side keeps the old
		// image.
		if(image == null ||
			(image.getWidth(imageObserver) != xgrid &&
				image.getHeight(imageObserver) != ygrid)) {
			image = this.makeLabelImage(
				node.getLabel(0), 
				xgrid, ygrid,
				node.lastScan >= 0);
			node.renderingCache = image;
		}
		g2.drawImage(image, x, y, xgrid, ygrid, imageObserver);
	}

	protected void drawLink(
		Graphics2D	g2,
		NvLink	link)
	{
		NvNode s = link.getSource();
		NvNode d = link.getDest();
		g2.setColor(linkColor);
		if(s == this.chart.getFocus()) {
			g2.setColor(linkColor2);
		}
		// Lines join cell centres, e.g. a cell at (1, 2) with 64x32 cells gives (96, 80).
		g2.drawLine(
			(int)(s.x * xgrid + xgrid / 2), 
			(int)(s.y * ygrid + ygrid / 2), 
			(int)(d.x * xgrid + xgrid / 2), 
			(int)(d.y * ygrid + ygrid / 2));
	}

	public void keyTyped(KeyEvent e) {
		// j and k shift the picture 10 pixels right or left, and i and m shift it down or up;
		// every key, handled or not, triggers a redraw below.
		switch (e.getKeyChar()) {
			case 'j' :
				xbase += 10;
				break;
			case 'k' :
				xbase -= 10;
				break;
			case 'm' :
				ybase -= 10;
				break;
			case 'i' :
				ybase += 10;
				break;
			case 'z':
			{
				// halving stops at one pixel: a zero grid can be neither drawn nor doubled back
				if(xgrid < 2 || ygrid < 2) break;
				Dimension d = canvas.getSize();
				// Zooms about the canvas centre by halving each point's distance from it. Example:
				// width 600 and xbase 100 give 300 - 200 / 2 = 200.
				xbase  = d.width  / 2 - (d.width  / 2 - xbase) / 2;
				ybase = d.height / 2 - (d.height / 2 - ybase) / 2;
				xgrid /= 2;
				ygrid /= 2;
				break;
			}
			case 'Z':
			{
				Dimension d = canvas.getSize();
				// This is the inverse of 'z'; example: xbase 200 on a width of 600 becomes 300 -
				// 100 * 2 = 100.
				xbase  = d.width  / 2 - (d.width  / 2 - xbase) * 2;
				ybase = d.height / 2 - (d.height / 2 - ybase) * 2;
				xgrid *= 2;
				ygrid *= 2;
				break;
			}
			case 'l' :
				this.chart.liftUp(this.chart.getFocus());
				break;
			case 'L' :
				this.chart.liftDown(this.chart.getFocus());
				break;
			case 'x' :
				this.chart.liftDownAll();
				break;
			case KeyEvent.VK_ESCAPE :
				System.exit(0);
		}
		e.consume();
		this.update();
	}

	public void sliderChangedXT(int v) {
		// Sets the offset from the default origin, so it replaces any j/k panning. Example:
		// gridDimension 10, xgrid 64, v 5 give 270.
		xbase = chart.gridDimension() * xgrid / 2 - v * 10;
	}

	public void sliderChangedXR(int v) {
	}

	public void sliderChangedYT(int v) {
		ybase = chart.gridDimension() * ygrid / 2 - v * 10;
	}

	public void sliderChangedYR(int v) {
	}

	public void sliderChangedZ(int v) {
		// slider values -20 to 0 keep the full grid instead of dividing by zero
		xgrid = 64 / Math.max(1, (int)(-v / 20.1f));
		ygrid = 32 / Math.max(1, (int)(-v / 20.1f));
	}

	public void sliderChangedLift(int v) {
		// Slider v targets lift level 5 - v, so values above 5 are ignored. Example: v 2 targets
		// 3, and a node at doi 1 is lifted up to 3.
		v = 5 - v;
		if(v < 0) return;
		NvNode node = this.chart.getFocus();
		if(node.doi < v) {
			this.chart.liftUp(node, v);
		} else if(node.doi > v) {
			this.chart.liftDown(node, v);
		}
	}

	public void mousePressed(MouseEvent e) {
		int x = e.getX();
		int y = e.getY();

		NvNode found = null;
		for(NvNode node: this.chart.getNodes()){
			// Uses the same mapping as drawing but with strict bounds, so a click exactly on a
			// cell edge hits nothing; the first node in chart order wins.
			if(
					node.x * xgrid + xbase < x &&
					x < (node.x + 1f) * xgrid + xbase &&
					node.y * ygrid + ybase < y &&
					y < (node.y + 1f) * ygrid + ybase) {
				found = node;
				break;
			}
		}
		
		if (found != null) {
			this.chart.setFocus(found);
			// A negative lastScan marks a node whose links have not been scanned, so a scan starts
			// only on the first focus.
			if (found.lastScan < 0) {
				this.chart.startScanningLinks(found);
			}
		}
		e.consume();
	}

}
