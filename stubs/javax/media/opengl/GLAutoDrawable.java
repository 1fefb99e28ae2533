package javax.media.opengl;

/**
 * Stand-in for JOGL 1's GLAutoDrawable: hands on to a JOGL 2 drawable.
 */
public class GLAutoDrawable {
	private final com.jogamp.opengl.GLAutoDrawable drawable;

	GLAutoDrawable(com.jogamp.opengl.GLAutoDrawable drawable) {
		this.drawable = drawable;
	}

	public GLContext getContext() {
		return new GLContext(drawable.getContext());
	}

	public GL getGL() {
		return new GL(drawable.getGL().getGL2());
	}
}
