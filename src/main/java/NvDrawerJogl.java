/*
 * Renders a node chart in 3D with JOGL on an AWT canvas and lets the user pick nodes with the
 * mouse. initDrawer puts the canvas in the frame and registers this object for key, mouse and GL
 * callbacks; JOGL then calls init once, reshape on resizes and display on repaints, which draws a
 * ground grid, each node as a textured quad and each node's links as lines. Slider callbacks set
 * the shared view fields, which drawView and pick apply in the same order. A mouse press replays
 * node drawing in GL selection mode with the picking flag set, so drawNode emits numbered quads
 * instead of textures.
 */
import com.sun.opengl.util.texture.Texture;
import com.sun.opengl.util.texture.TextureCoords;
import com.sun.opengl.util.texture.TextureIO;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.IntBuffer;
import java.util.Iterator;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLContext;
import javax.media.opengl.GLEventListener;
import javax.media.opengl.glu.GLU;

public class NvDrawerJogl extends NvDrawer implements GLEventListener {
	private GLCanvas canvas;
	private GLContext glcontext;
    private GLU glu = new GLU();
    /**
     * View state set by the slider callbacks: a translation and two rotations in degrees; transZ
     * starts at -20 so the scene begins well beyond the near clipping plane at 0.1.
     */
    private float transX = 0, transY = 0, transZ = -20;
    private float rotX = 0, rotZ = 0;
    /**
     * When true, drawNode skips shadows and textures and tags each node quad with a selection
     * name; only pick sets it.
     */
    private boolean picking = false;
    private IntBuffer selectBuffer;
    /**
     * Last selection name handed out; pick resets it to 0 and drawNode pre-increments it, so nodes
     * get 1, 2, 3, ... and 0 means no hit.
     */
    private int name = 0;

    public NvDrawerJogl(final NvChart c, int xgrid, int ygrid) {
    	super(c, xgrid, ygrid);
    }
    
	@Override
	public void update() {
		// The canvas exists only after initDrawer, so updates arriving earlier are ignored.
		if(canvas != null)
			canvas.repaint();
	}
    
	@Override
	public void initDrawer() throws Exception {
		canvas = new GLCanvas();
		canvas.setBounds(0, 0, 600, 600);
		frame.getContentPane().add(canvas, BorderLayout.CENTER);
		frame.getContentPane().doLayout();
		canvas.setVisible(true);
		canvas.addKeyListener(this);
		canvas.addMouseListener(this);
        canvas.addGLEventListener(this);
        // Focus is requested so typed keys reach keyTyped.
        canvas.requestFocus();
	}
	
    public void init(GLAutoDrawable drawable) {
    	glcontext = drawable.getContext();
        GL gl = drawable.getGL();
        gl.glShadeModel(GL.GL_SMOOTH);        
        gl.glBlendFunc(GL.GL_SRC_ALPHA, GL.GL_ONE_MINUS_SRC_ALPHA);
        // The blend function is set once here, but blending stays off except while drawLink draws
        // its line.
        gl.glDisable(GL.GL_BLEND);
        
    	float RGB[] = new float[3];
        backColor.getColorComponents(RGB);
        gl.glClearColor(RGB[0], RGB[1], RGB[2], 0.0f);
    
        gl.glClearDepth(1.0f);      
        gl.glEnable(GL.GL_DEPTH_TEST);
        gl.glDepthFunc(GL.GL_LEQUAL); 
        gl.glHint(GL.GL_PERSPECTIVE_CORRECTION_HINT, GL.GL_NICEST);
        // The selection buffer must be a direct buffer in native byte order for glSelectBuffer;
        // its 100 ints hold the hit records of one pick.
        ByteBuffer temp = ByteBuffer.allocateDirect(100*4);
        temp.order(ByteOrder.nativeOrder());
        this.selectBuffer = temp.asIntBuffer();
    }
    
    public void display(GLAutoDrawable drawable) {
    	GL gl = drawable.getGL();
        drawView(gl);
    }
    
    public void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged) {
    }
    
	public void reshape(GLAutoDrawable drawable, int x, int y, int w, int h) {
    	GL gl = drawable.getGL();
        // A zero height would make the aspect ratio in setPerspective divide by zero, so it is
        // clamped to 1.
        if (h <= 0)
            h = 1;
        
        gl.glMatrixMode(GL.GL_PROJECTION);
        gl.glLoadIdentity();
        setPerspective(w, h);
        gl.glMatrixMode(GL.GL_MODELVIEW);
        
        canvas.repaint();
    }
    
    public void setPerspective(int w, int h) {
    	double aspect = (double)w / h;
        
        // A 50 degree vertical field of view with near plane 0.1 and far plane 200; the caller
        // must have the projection matrix selected, and pick multiplies this onto its pick matrix.
        glu.gluPerspective(50.0, aspect, 0.1, 200.0);
    }

    public void drawView(GL gl) {
    	gl.glClear(GL.GL_COLOR_BUFFER_BIT);
    	gl.glClear(GL.GL_DEPTH_BUFFER_BIT);
        gl.glLoadIdentity();

        // The same translate-then-rotate sequence is repeated in pick, so picked positions match
        // what is on screen.
        gl.glTranslatef(transX, transY, transZ);
        gl.glRotatef(rotX, 1, 0, 0);
        gl.glRotatef(rotZ, 0, 0, 1);

        float[] RGBA = new float[4];

        // grid
	    gridColor.getColorComponents(RGBA);
        gl.glColor4fv(RGBA, 0);
        gl.glLineWidth(1.0f);
    	// x runs from -50 to 50, giving 101 vertical lines at x*2 spanning -100 to 100 and 101
    	// horizontal lines at y = x, so grid cells are 2 wide and 1 tall.
    	for(int x = -50; x <= 50; x++) {
    		gl.glBegin(GL.GL_LINES);    	
	    	gl.glVertex3f(x * 2, -50, 0);
	    	gl.glVertex3f(x * 2, 50, 0);
    		gl.glVertex3f(-100, x, 0);
	    	gl.glVertex3f(100, x, 0);
    		gl.glEnd();    		
    	}

        // Links are drawn right after their source node, taken from that node's getLinks.
        Iterator<NvNode> iter = chart.getNodes().iterator();
    	while(iter.hasNext()) {
    		NvNode p = iter.next();
            drawNode(gl, p);
            Iterator<NvLink> i2 = p.getLinks().iterator();
            while(i2.hasNext()) {
        		NvLink lk = i2.next();
                drawLink(gl, lk);
            }
        }
    }

    protected void drawNode(GL gl, NvNode p) {
    	gl.glPushMatrix();
    	// Nodes sit on the grid with x scaled by xgrid / ygrid, the same factor used for the quad
    	// width; a node at x = 3 with a factor of 2 starts at world x 6.
    	gl.glTranslatef(p.x * (xgrid / ygrid), p.y, 0.0f);
    	if(!picking) {
    		// draw node shadow
    		float RGBA[] = new float[4];
    		shadowColor.getColorComponents(RGBA);
    		gl.glColor4fv(RGBA, 0);
    		gl.glBegin(GL.GL_QUADS);
    		// The shadow is drawn before translating by p.z, so it stays on the ground plane under
    		// the lifted node.
    		gl.glVertex3f(0.0f, 0.0f, 0.02F);
    		gl.glVertex3f(xgrid / ygrid, 0.0f, 0.02F);
    		gl.glVertex3f(xgrid / ygrid, 1.0f, 0.02F);
    		gl.glVertex3f(0.0f, 1.0f, 0.02F);
    		gl.glEnd();    		
    	}
    	gl.glTranslatef(0.0F, 0.0F, p.z);

		if(picking) {
			// draw node polygon for picking
			p.pickingId = ++name;
    		gl.glLoadName(name);
    		// Rotating by -rotX undoes the scene tilt about the X axis so the quad faces the
    		// viewer; the textured quad below does the same.
    		gl.glRotatef(rotX, -1, 0, 0);
    		gl.glBegin(GL.GL_QUADS);
    		gl.glVertex3f(0.0f, 0.0f, 0.02F);
    		gl.glVertex3f(xgrid / ygrid, 0.0f, 0.02F);
    		gl.glVertex3f(xgrid / ygrid, 1.0f, 0.02F);
    		gl.glVertex3f(0.0f, 1.0f, 0.02F);
    		gl.glEnd();    		
		}
		else {
	    	// draw node title
			float[] RGB = new float[3];
	    	nodeColor.getColorComponents(RGB);
	        gl.glColor3fv(RGB, 0);
	        
	    	Texture texture;
	    	// Textures are cached on the node and rebuilt only when it is marked changed or has no
	    	// cache yet.
	    	if(p.changed || p.renderingCache == null) {
			    if(p.renderingMode == 1) {	// thumbnail
			    	// The thumbnail is rendered at twice the grid cell size, for example 80 by 40
			    	// pixels when xgrid is 40 and ygrid 20.
			    	BufferedImage im = new BufferedImage(xgrid * 2, ygrid * 2, BufferedImage.TYPE_4BYTE_ABGR);
			    	Graphics2D g2 = (Graphics2D)im.getGraphics();
			    	// drawImage returns false while the thumbnail is not fully available; the
			    	// previous texture is then reused and changed stays true, so a later frame
			    	// tries again.
			    	if(!g2.drawImage(p.thumbnail, 0, 0, im.getWidth(), im.getHeight(), imageObserver))
			    		texture = (Texture)p.renderingCache;
			    	else {
		    			g2.setColor(labelColor);
			    		g2.drawRoundRect(0, 0, im.getWidth() - 1, im.getHeight() - 1, 8, 8);	    			
		    			// The old texture is disposed before being replaced so its GL texture
		    			// object is freed.
		    			if(p.renderingCache != null) ((Texture)p.renderingCache).dispose();
		    			p.renderingCache = texture = TextureIO.newTexture(im, false);
			    		p.thumbnail.flush();
				    	p.changed = false;
			    	}
				    g2.dispose();
			    }
			    else {
					// The last argument flags nodes whose lastScan is non-negative.
					BufferedImage im = makeLabelImage(p.getLabel(0), xgrid, ygrid, p.lastScan >= 0);
					if(p.renderingCache != null) ((Texture)p.renderingCache).dispose();
					p.renderingCache = texture = TextureIO.newTexture(im, false);
				    p.renderingMode = 0;	// label
				    p.changed = false;
			    }
	    	}
	    	else {
	    		texture = (Texture)p.renderingCache;
	    	}

	    	texture.enable();
	    	texture.bind();
	    	TextureCoords tc = texture.getImageTexCoords();
	    	gl.glRotatef(rotX, -1, 0, 0);
	    	gl.glBegin(GL.GL_QUADS);
	    	gl.glTexCoord2f(tc.left(), tc.bottom());
	    	gl.glVertex3f(0.0f, 0.0f, 0.02F);
	    	gl.glTexCoord2f(tc.right(), tc.bottom());
	    	gl.glVertex3f(xgrid / ygrid, 0.0f, 0.02F);
	    	gl.glTexCoord2f(tc.right(), tc.top());
	    	gl.glVertex3f(xgrid / ygrid, 1.0f, 0.02F);
	    	gl.glTexCoord2f(tc.left(), tc.top());
	    	gl.glVertex3f(0.0f, 1.0f, 0.02F);
	    	gl.glEnd();    		
	    	texture.disable();
		}

		gl.glPopMatrix();
	}
	   
	protected void drawLink(GL gl, NvLink lk) {
    	NvNode p = lk.getSource();
    	NvNode q = lk.getDest();
    	float[] RGBA = new float[4];
    	// Links leaving the chart's focus node use linkColor2; both branches keep a line width of
    	// 1.
    	if(chart.focus == p) {
    		linkColor2.getComponents(RGBA);
	        gl.glLineWidth(1.0f);
    	}
    	else {
    		linkColor.getComponents(RGBA);
	        gl.glLineWidth(1.0f);
    	}
        gl.glColor4fv(RGBA, 0);
        // Blending is enabled just for the line so the alpha of the link color takes effect, and
        // turned off again before returning.
        gl.glEnable(GL.GL_BLEND);
		gl.glBegin(GL.GL_LINES);    			
    	// Endpoints are cell centres (+0.5 in grid units) raised 0.01 above each node's z.
    	gl.glVertex3f((p.x + 0.5f) * (xgrid / ygrid), p.y + 0.5f, p.z + 0.01F);
    	gl.glVertex3f((q.x + 0.5f) * (xgrid / ygrid), q.y + 0.5f, q.z + 0.01F);
		gl.glEnd();
		gl.glDisable(GL.GL_BLEND);
    }
    
	public int pick(int xmouse, int ymouse) {	    	
    	// pick runs from a mouse event rather than a display callback, so it makes the context
    	// current itself and releases it before returning.
    	glcontext.makeCurrent();
    	GL gl = glcontext.getGL();

		gl.glSelectBuffer(selectBuffer.capacity(), selectBuffer);
		gl.glRenderMode(GL.GL_SELECT);
		gl.glInitNames();

		{ // Construct a picking matrix...
			gl.glMatrixMode(GL.GL_PROJECTION);
			gl.glPushMatrix();
			gl.glLoadIdentity();
			IntBuffer vp = IntBuffer.allocate(4);
			gl.glGetIntegerv(GL.GL_VIEWPORT, vp);
			// AWT y grows downward while GL window y grows upward, so the mouse y is flipped
			// against the viewport height; only a 5 by 5 pixel region around the cursor is
			// rendered.
			glu.gluPickMatrix(xmouse, vp.get(3) - ymouse, 5.0, 5.0, vp);
			setPerspective(vp.get(2), vp.get(3));
			gl.glMatrixMode(GL.GL_MODELVIEW);
			gl.glLoadIdentity();
			
			gl.glTranslatef(transX, transY, transZ);
			gl.glRotatef(rotX, 1, 0, 0);
			gl.glRotatef(rotZ, 0, 0, 1);
		      
			// Only nodes are drawn in selection mode, so the grid and links produce no hits.
			picking = true;
			name = 0;
			// An initial name is pushed so that each glLoadName in drawNode has a top of stack to
			// replace.
			gl.glPushName(name);
        	Iterator<NvNode> iter = chart.getNodes().iterator();
        	while(iter.hasNext()) {
        		NvNode p = iter.next();
                drawNode(gl, p);
            }
			picking = false;
			 
			{ // Restore the original projection matrix
				gl.glMatrixMode(GL.GL_PROJECTION);
				gl.glPopMatrix();
				gl.glMatrixMode(GL.GL_MODELVIEW);
				gl.glFlush();
			}
		}

		// Return to normal rendering mode, and process the hits
		int hits = gl.glRenderMode(GL.GL_RENDER);
		glcontext.release();
		return processHits(hits, selectBuffer);
	}

	/**
	 * Each hit record is a name count, the minimum and maximum depth, then the names; this returns
	 * the last name of the record with the smallest minimum depth, later records winning ties, or
	 * 0 when there are no hits. With depths 0.4 then 0.2, zmin drops to 0.2 on the second record
	 * and its name is returned.
	 */
	protected int processHits(int hits, IntBuffer buffer) {
		int offset = 0;
		float zmin = 10000;
		int zname = 0;
		for(int i = 0; i < hits; i++) {
			int names = buffer.get(offset++);	// # of names for this hit
			// depths are unsigned ints; the maximum depth is skipped
			float z2 = (buffer.get(offset++) & 0xffffffffL) / (float)0xffffffffL;
			buffer.get(offset++);
			if(z2 < zmin)
				zmin = z2;
			for(int j = 0; j < names; j++) { 	// for each name
				int name = buffer.get(offset++);
				if(j == names - 1 && z2 == zmin) // name on top of stack
					zname=name;
			}
		}
		return(zname);
	}

	public void keyTyped(KeyEvent e) {
		switch(e.getKeyChar()) {
		// Escape ends the program; 'x' calls liftDownAll on the chart; any key then repaints.
		case KeyEvent.VK_ESCAPE:
			System.exit(0);
	    case 'x' :
	        chart.liftDownAll();
	        break;
	    }
		e.consume();
		
		canvas.repaint();
    }
	    
    @Override
    public void sliderChangedXT(int v) {
    	// Slider values map straight onto the view fields; only the X translation is negated.
    	transX = -v;
    }
    @Override
    public void sliderChangedXR(int v) {
    	rotZ = v;    	
    }
    @Override
    public void sliderChangedYT(int v) {
    	transY = v;
    }
    @Override
    public void sliderChangedYR(int v) {
    	rotX = v;
    }
    @Override
    public void sliderChangedZ(int v) {
    	transZ = v;
    }
    @Override
    public void sliderChangedLift(int v) {
    	// The slider is inverted, so slider value 2 gives level 3 and values above 5 give a
    	// negative level that is ignored; the focus node is lifted up or down only when its doi
    	// differs from that level.
    	v = 5 - v;
    	if(v < 0)
    		return;
    	NvNode p = chart.getFocus();
    	if(p.doi < v)
	    	chart.liftUp(p, v);
    	else if(p.doi > v)
	    	chart.liftDown(p, v);
    }

	public void mousePressed(MouseEvent e) {
        // pick returns 0 when nothing is hit; since names start at 1, no node matches and nothing
        // changes.
        int nn = pick(e.getX(), e.getY());
        Iterator<NvNode> iter = chart.getNodes().iterator();
        NvNode found = null;
    	while(iter.hasNext()) {
    		NvNode p = iter.next();
    		if(p.pickingId == null) continue;
    		int n = (Integer)p.pickingId;
    		if(n == nn) {
    			found = p;
    			break;
    		}
    	}        	
        if(found != null) {
    		chart.setFocus(found);
    		// Link scanning starts for the newly focused node only when its lastScan is negative.
    		if(found.lastScan < 0)
	    		chart.startScanningLinks(found);
        }
		e.consume();
	}
}
