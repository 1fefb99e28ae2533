package javax.media.opengl;

import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLCapabilities;
import com.jogamp.opengl.GLProfile;

/**
 * Stand-in for JOGL 1's GLCanvas: a JOGL 2 canvas with a fixed-function (GL2) profile that hands
 * its events on to JOGL 1 style listeners.
 */
public class GLCanvas extends com.jogamp.opengl.awt.GLCanvas {
	private static final long serialVersionUID = 0L;

	public GLCanvas() {
		super(new GLCapabilities(GLProfile.get(GLProfile.GL2)));
	}

	public void addGLEventListener(final GLEventListener listener) {
		addGLEventListener(new com.jogamp.opengl.GLEventListener() {
			public void init(com.jogamp.opengl.GLAutoDrawable d) {
				listener.init(new GLAutoDrawable(d));
			}

			public void display(com.jogamp.opengl.GLAutoDrawable d) {
				listener.display(new GLAutoDrawable(d));
			}

			public void reshape(com.jogamp.opengl.GLAutoDrawable d, int x, int y, int w, int h) {
				listener.reshape(new GLAutoDrawable(d), x, y, w, h);
			}

			public void dispose(com.jogamp.opengl.GLAutoDrawable d) {
			}
		});
	}
}
