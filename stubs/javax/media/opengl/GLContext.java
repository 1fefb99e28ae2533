package javax.media.opengl;

/**
 * Stand-in for JOGL 1's GLContext: hands on to a JOGL 2 context.
 */
public class GLContext {
	private final com.jogamp.opengl.GLContext context;

	GLContext(com.jogamp.opengl.GLContext context) {
		this.context = context;
	}

	public int makeCurrent() {
		return context.makeCurrent();
	}

	public void release() {
		context.release();
	}

	public GL getGL() {
		return new GL(context.getGL().getGL2());
	}
}
