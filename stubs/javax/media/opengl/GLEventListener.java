package javax.media.opengl;

/**
 * Stand-in for JOGL 1's GLEventListener; GLCanvas calls it from JOGL 2's listener.
 */
public interface GLEventListener {
	void init(GLAutoDrawable drawable);

	void display(GLAutoDrawable drawable);

	void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged);

	void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);
}
