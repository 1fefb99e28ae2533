package javax.media.opengl.glu;

import java.nio.IntBuffer;

/**
 * Stand-in for JOGL 1's GLU: hands on to JOGL 2's GLU, which works on the current context.
 */
public class GLU {
	private final com.jogamp.opengl.glu.GLU glu = new com.jogamp.opengl.glu.GLU();

	public void gluPerspective(double fovy, double aspect, double zNear, double zFar) {
		glu.gluPerspective(fovy, aspect, zNear, zFar);
	}

	public void gluPickMatrix(double x, double y, double width, double height, IntBuffer viewport) {
		glu.gluPickMatrix(x, y, width, height, viewport);
	}
}
