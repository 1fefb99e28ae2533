/*
 * Builds a Java 3D scene for the chart: each node is a textured quad under its own transform, and
 * each link is a line shape. Both kinds sit in branch groups, and their shapes are cached on the
 * node or link so they are reused rather than re-added. initDrawer creates the canvas, link
 * appearances, universe and scene; update needs those branches and then walks every node and its
 * links. A node's icon is only moved unless it is marked changed, while link geometry is rebuilt
 * each time. Sliders store the camera's translation and rotation, and changed() composes them into
 * the view platform transform. Mouse presses pick the closest icon along a ray from the eye.
 */
import com.sun.j3d.utils.image.TextureLoader;
import com.sun.j3d.utils.universe.SimpleUniverse;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.media.j3d.AmbientLight;
import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Canvas3D;
import javax.media.j3d.ColoringAttributes;
import javax.media.j3d.GeometryArray;
import javax.media.j3d.LineArray;
import javax.media.j3d.LineAttributes;
import javax.media.j3d.Node;
import javax.media.j3d.PickRay;
import javax.media.j3d.PointLight;
import javax.media.j3d.QuadArray;
import javax.media.j3d.SceneGraphPath;
import javax.media.j3d.Shape3D;
import javax.media.j3d.Texture;
import javax.media.j3d.Transform3D;
import javax.media.j3d.TransformGroup;
import javax.media.j3d.TransparencyAttributes;
import javax.media.j3d.View;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;
import javax.vecmath.TexCoord2f;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

public class NvDrawerJ3D
			extends
			NvDrawer {

	// Java 3D stuff

	private Canvas3D	canvas;

	private SimpleUniverse	universe;

	private View	view;
	
	private BranchGroup root;

	private BranchGroup nodeBranch;
	
	private BranchGroup linkBranch;

	/**
	 * Shared by all links whose source is not the focus.
	 */
	private Appearance linkAppearance = new Appearance();

	/** appearance of the links from the focus */
	private Appearance linkAppearance2 = new Appearance();
	
	/**
	 * Camera state that changed() applies. transZ 20 puts the camera 20 units back from the node
	 * plane, and the rotations are in radians.
	 */
	private float	transX	= 0;

	private float	transY	= 0;

	private float	transZ	= 20;

	private float	rotX	= 0;

	private float	rotZ	= 0;

	public NvDrawerJ3D(NvChart	chart, int xgrid, int ygrid) {
		super(chart, xgrid, ygrid);
	}

	public synchronized void update() {
		// There is nothing to update before initDrawer has built the scene branches. The timer,
		// the scanner threads and the image observer all call this, so it runs one at a time:
		// otherwise two calls may both give a new node an icon, and one is left behind.
		if(nodeBranch == null || linkBranch == null) return;

		// Each link is visited from its source's list, and links are revisited every update so
		// their colour follows the current focus.
		for(NvNode node: this.chart.getNodes()){
			drawNode(node);
			for(NvLink link: node.getLinks()) {
				drawLink(link);
			}
		}
	}

	public void initDrawer() throws Exception {
		// create a canvas
		GraphicsConfiguration config = SimpleUniverse.getPreferredConfiguration();
		canvas = new Canvas3D(config);
		canvas.setDoubleBufferEnable(true);
		canvas.setBounds(
			0,
			0,
			600,
			600);
		frame.getContentPane().add(canvas, BorderLayout.CENTER);
		
		// create a link appearance
		this.linkAppearance.setColoringAttributes(
				new ColoringAttributes(new Color3f(linkColor), ColoringAttributes.SHADE_FLAT));
		// One transparency object and one line-attribute object are shared by both link
		// appearances, so changing either one affects both.
		TransparencyAttributes ta = new TransparencyAttributes();
		ta.setTransparencyMode(TransparencyAttributes.BLENDED);
		ta.setTransparency(.5f);
		this.linkAppearance.setTransparencyAttributes(ta);
		LineAttributes la = new LineAttributes();
		la.setLineWidth(1.0f);
		la.setLinePattern(LineAttributes.PATTERN_SOLID);
		this.linkAppearance.setLineAttributes(la);
		this.linkAppearance2.setColoringAttributes(
				new ColoringAttributes(new Color3f(linkColor2), ColoringAttributes.SHADE_FLAT));
		this.linkAppearance2.setTransparencyAttributes(ta);
		this.linkAppearance2.setLineAttributes(la);
		
		// create a universe
		universe = new SimpleUniverse(canvas);
		view = this.universe.getViewer().getView();
		// A back clip distance of 200 keeps far nodes from being clipped while the camera is moved
		// back with the Z slider.
		view.setBackClipDistance(200.0);
		view.setProjectionPolicy(View.PERSPECTIVE_PROJECTION);

		//setup scene

		// move the camera to the backstage
		TransformGroup tgroup = universe.getViewingPlatform().getViewPlatformTransform();
		Transform3D	trans = new Transform3D();
		// This matches changed() with all slider values at zero, so the first slider move does not
		// make the view jump.
		trans.set(new Vector3f(transX, transY, transZ));
		tgroup.setTransform(trans);

		BranchGroup scene = createSceneBranch();

		universe.addBranchGraph(scene);

		canvas.setVisible(true);
		canvas.addKeyListener(this);
		canvas.addMouseListener(this);
		canvas.requestFocus();
		canvas.repaint();
	}

	protected BranchGroup createSceneBranch() throws Exception {

		root = new BranchGroup();

		BoundingSphere bounds = new BoundingSphere();
		// The sphere is centred at the origin; the background and light take effect only inside
		// this radius.
		bounds.setRadius(1000);
		
		// set a background color
		Background bg = new Background(new Color3f(this.backColor));
		bg.setApplicationBounds(bounds);
		root.addChild(bg);

		// Set up the ambient light
		AmbientLight ambient = new AmbientLight(new Color3f(0.5f, 0.5f, 0.5f));
		ambient.setEnable(true);
		root.addChild(ambient);

		// Set up the headlight
		PointLight light = new PointLight(
				new Color3f(1.0f, 1.0f, 1.0f),
				new Point3f(0.0f, 0.0f, 1.0f),
				new Point3f(1.0f, 0.0f, 0.0f));
		light.setEnable(true);
		light.setInfluencingBounds(bounds);
		root.addChild(light);

		// create nodes branch
		this.nodeBranch = new BranchGroup();
		// Without these capabilities, Java 3D refuses to add children once the scene is live, so
		// update could not attach new icons after addBranchGraph.
		this.nodeBranch.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		this.nodeBranch.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		this.nodeBranch.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		root.addChild(this.nodeBranch);
		
		// create links branch
		this.linkBranch = new BranchGroup();
		this.linkBranch.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
		this.linkBranch.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
		this.linkBranch.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
		root.addChild(this.linkBranch);

		return root;
	}

	protected void drawNode(NvNode node){
		Transform3D move = new Transform3D();
		// xgrid / ygrid is integer division, e.g. 64 / 32 gives 2, so each cell is 2 units wide
		// and 1 unit high.
		move.set(new Vector3f(node.x * (xgrid / ygrid), node.y, node.z));
		// Fast path: an unchanged node keeps its shape, and only the parent transform group
		// created below is moved.
		if(!node.changed && node.renderingCache != null) {
			Shape3D icon = (Shape3D)node.renderingCache;
			TransformGroup tgroup = (TransformGroup)icon.getParent();
			tgroup.setTransform(move);
			return;
		}

		// try to render a thumbnail
		Texture texture;
		if(node.renderingMode == 1) {
			BufferedImage bi = new BufferedImage(
				this.xgrid * 2, this.ygrid * 2,
				BufferedImage.TYPE_4BYTE_ABGR);
			Graphics2D g2 = (Graphics2D)bi.getGraphics();
			// False means the thumbnail is not fully loaded; changed is left as it is, so a node
			// already marked changed is rebuilt again on a later update.
			if(!g2.drawImage(node.thumbnail, 0, 0, 128, 64, imageObserver)) {
				// thumbnail not ready, fall back to a label image
				bi = this.makeLabelImage(
					node.getLabel(0),
					this.xgrid,
					this.ygrid,
					node.lastScan >= 0);
				texture = new TextureLoader(bi).getTexture();
			} else {
				// draw border
				g2.setColor(this.labelColor);
				g2.drawRoundRect(0, 0, bi.getWidth() - 1, bi.getHeight() - 1, 8, 8);
				texture = new TextureLoader(bi).getTexture();
				// The pixels are now held in the texture, so the thumbnail's cached image data is
				// released.
				node.thumbnail.flush();
				node.changed = false;
			}
			g2.dispose();
		} else {
			// create a label image
			BufferedImage bi = this.makeLabelImage(
				node.getLabel(0),
				this.xgrid,
				this.ygrid,
				node.lastScan >= 0);
			texture = new TextureLoader(bi).getTexture();
			node.renderingMode = 0;
			node.changed = false;
		}

		Appearance ap = new Appearance();
		ap.setTexture(texture);
		
		Point3f[] vertex = new Point3f[4];
		// Icons sit at z 0.02, just above the links at 0.01, so icons cover the line ends at node
		// centres.
		vertex[0] = new Point3f(0, 0, 0.02f);
		vertex[1] = new Point3f(this.xgrid / this.ygrid, 0, 0.02f);
		vertex[2] = new Point3f(this.xgrid / this.ygrid, 1, 0.02f);
		vertex[3] = new Point3f(0, 1, 0.02f);
		QuadArray geometry = new QuadArray(vertex.length, GeometryArray.COORDINATES | GeometryArray.TEXTURE_COORDINATE_2);
		geometry.setCoordinates(0, vertex);
		TexCoord2f[] texCoord = new TexCoord2f[4];
		texCoord[0] = new TexCoord2f(0, 0);
		texCoord[1] = new TexCoord2f(1, 0);
		texCoord[2] = new TexCoord2f(1, 1);
		texCoord[3] = new TexCoord2f(0, 1);
		geometry.setTextureCoordinates(0, 0, texCoord);
		
		// An existing icon gets its geometry and appearance swapped in place; this relies on the
		// write capabilities set when it was created.
		if(node.renderingCache != null) {
			Shape3D icon = (Shape3D)node.renderingCache;
			
			icon.setGeometry(geometry);
			icon.setAppearance(ap);
		} else {
			Shape3D icon = new Shape3D(geometry, ap);
			icon.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
			icon.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
			icon.setAppearanceOverrideEnable(true);
			// The node is stored on the shape so that mousePressed can map a picked shape back to
			// its node.
			icon.setUserData(node);
			icon.setPickable(true);
			
			node.renderingCache = icon;
			
			// create a transform group for icon
			TransformGroup tgroup = new TransformGroup(move);
			tgroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
			tgroup.addChild(icon);
	
			// create an icon branch
			BranchGroup bgroup = new BranchGroup();
			// Allows this icon's branch to be detached from the node branch later.
			bgroup.setCapability(BranchGroup.ALLOW_DETACH);
			bgroup.addChild(tgroup);
	
			// add icon branch to node branch
			this.nodeBranch.addChild(bgroup);
		}
	}

	protected void drawLink(NvLink link){
		NvNode s = link.getSource();
		NvNode d = link.getDest();
		Point3f[] points = new Point3f[2];
		// Endpoints are cell centres, scaled like the icons. Example: a source at (1, 2, 0) with
		// 64x32 cells gives (3, 2.5, 0.01).
		points[0] = 
			new Point3f(
				(s.x + .5f) * (this.xgrid / this.ygrid),
				s.y + .5f,
				s.z + 0.01f); // pop up link lines a little bit
		points[1] =
			new Point3f(
				(d.x + .5f) * (this.xgrid / this.ygrid),
				d.y + .5f,
				d.z + 0.01f); // pop up link lines a little bit
		LineArray geom = new LineArray(points.length, LineArray.COORDINATES);
		geom.setCoordinates(0, points);
		// Chosen on every update so that links from a new focus switch to the focus colour.
		Appearance ap = s == this.chart.getFocus() ? this.linkAppearance2 : this.linkAppearance;

		if(link.renderingCache != null) {
			Shape3D shape = (Shape3D)link.renderingCache;
			shape.setGeometry(geom);
			shape.setAppearance(ap);
		} else {
			// create shapes for link on the fly
			Shape3D sline = new Shape3D(geom, ap);
			sline.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
			sline.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
			// Links are not pickable, so a pick ray can only land on node icons.
			sline.setPickable(false);
			sline.setAppearanceOverrideEnable(true);
			
			link.renderingCache = sline;
			
			// create a link branch
			// add a shape to a link branch
			BranchGroup bgroup = new BranchGroup();
			bgroup.setCapability(BranchGroup.ALLOW_DETACH);
			bgroup.addChild(sline);
			
			// add a link branch to links branch group
			this.linkBranch.addChild(bgroup);
		}
	}

	public void keyTyped(KeyEvent e) {
		switch (e.getKeyChar()) {
			case 'x' :
				this.chart.liftDownAll();
				break;
			case KeyEvent.VK_ESCAPE :
				System.exit(0);
		}
		// Reapplies the camera transform after every key.
		this.changed();
		e.consume();
	}

	public void sliderChangedXT(int v) {
		this.transX = -v;
		this.changed();
	}

	public void sliderChangedXR(int v) {
		// Degrees to radians, e.g. v 90 gives -π/2.
		this.rotZ = -v / 180f * (float)Math.PI;
		this.changed();
	}

	public void sliderChangedYT(int v) {
		this.transY = v;
		this.changed();
	}

	public void sliderChangedYR(int v) {
		this.rotX = -v / 180f * (float)Math.PI;
		this.changed();
	}

	public void sliderChangedZ(int v) {
		// v -20 restores the starting distance of 20.
		this.transZ = -v;
		this.changed();
	}

	public void sliderChangedLift(int v) {
		v = 5 - v;
		if(v < 0) return;
		NvNode node = this.chart.getFocus();
		if(node.doi < v) {
			this.chart.liftUp(node, v);
		} else if(node.doi > v) {
			this.chart.liftDown(node, v);
		}
		// This only reapplies the camera; the node's new position appears on the next update.
		this.changed();
	}

	public void changed() {
		// Needs the universe from initDrawer. The product is Rz * Rx * T, so the camera is first
		// placed at the translation and then swung around the world origin by the rotations.
		TransformGroup tgroup = universe.getViewingPlatform().getViewPlatformTransform();
		Transform3D trans = new Transform3D();
		Transform3D t = new Transform3D();
		t.rotZ(this.rotZ);
		trans.mul(t);
		t.rotX(this.rotX);
		trans.mul(t);
		t.set(new Vector3f(this.transX, this.transY, this.transZ));
		trans.mul(t);
		tgroup.setTransform(trans);
	}

	public void mousePressed(MouseEvent e) {
		
		// get mouse x, y
		int x = e.getX();
		int y = e.getY();

		// get eye and mouse positions in image plate coordinates
		Point3d eye_pos   = new Point3d();
		Point3d mouse_pos = new Point3d();
		this.canvas.getCenterEyeInImagePlate(eye_pos);
		// Both points start in image-plate coordinates and are moved into world coordinates below,
		// so the ray follows the current camera.
		this.canvas.getPixelLocationInImagePlate(x, y, mouse_pos);

		// transform both positions into virtual world coordinates
		Transform3D motion = new Transform3D();
		this.canvas.getImagePlateToVworld(motion);
		motion.transform(eye_pos);
		motion.transform(mouse_pos);
		
		// create a ray from the eye through the mouse position
		Vector3d direction = new Vector3d(mouse_pos);
		direction.sub(eye_pos);
		direction.normalize();

		PickRay pickRay = new PickRay(eye_pos, direction);
		SceneGraphPath path = this.root.pickClosest(pickRay);
		// Nothing pickable lies under the cursor.
		if(path == null) return;

		Node icon = path.getObject();
		if(icon instanceof Shape3D) {
			// Only node icons are pickable and carry their node as user data, so this cast relies
			// on that.
			NvNode node = (NvNode)icon.getUserData();
			// change focus
			this.chart.setFocus(node);
			// if links of the node have not been scanned yet
			if (node.lastScan < 0) {
				// start scanning
				this.chart.startScanningLinks(node);
			}
		}
	}
}
