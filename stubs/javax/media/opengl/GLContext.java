package javax.media.opengl;

import java.awt.EventQueue;

/**
 * Stand-in for JOGL 1's GLContext: hands on to a JOGL 2 context.
 */
public class GLContext {
	private final com.jogamp.opengl.GLContext context;

	GLContext(com.jogamp.opengl.GLContext context) {
		this.context = context;
	}

	/**
	 * JOGL 1 leaves the context current until its drawable next releases it. JOGL 2 counts each
	 * makeCurrent and holds the AWT lock meanwhile, so the context is released once the caller's
	 * AWT event has been handled.
	 */
	public int makeCurrent() {
		int result = context.makeCurrent();
		EventQueue.invokeLater(context::release);
		return result;
	}

	public GL getGL() {
		return new GL(context.getGL().getGL2());
	}
}
