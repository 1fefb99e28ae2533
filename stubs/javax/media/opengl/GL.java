/*
 * Wraps a JOGL 2 GL2 and forwards each call to it. Unlike JOGL 1, where GL is an interface that
 * the drawable's GL object implements, here it is a class built around the GL2 it is given, so it
 * works only where fixed-function GL2 is available.
 */
package javax.media.opengl;

import java.nio.IntBuffer;

import com.jogamp.opengl.GL2;

/**
 * Stand-in for JOGL 1's GL: only the constants and calls that NvDrawerJogl uses, each handed on
 * to JOGL 2's fixed-function GL2.
 */
public class GL {
	public static final int GL_SMOOTH = GL2.GL_SMOOTH;
	public static final int GL_SRC_ALPHA = GL2.GL_SRC_ALPHA;
	public static final int GL_ONE_MINUS_SRC_ALPHA = GL2.GL_ONE_MINUS_SRC_ALPHA;
	public static final int GL_BLEND = GL2.GL_BLEND;
	public static final int GL_DEPTH_TEST = GL2.GL_DEPTH_TEST;
	public static final int GL_LEQUAL = GL2.GL_LEQUAL;
	public static final int GL_PERSPECTIVE_CORRECTION_HINT = GL2.GL_PERSPECTIVE_CORRECTION_HINT;
	public static final int GL_NICEST = GL2.GL_NICEST;
	public static final int GL_PROJECTION = GL2.GL_PROJECTION;
	public static final int GL_MODELVIEW = GL2.GL_MODELVIEW;
	public static final int GL_COLOR_BUFFER_BIT = GL2.GL_COLOR_BUFFER_BIT;
	public static final int GL_DEPTH_BUFFER_BIT = GL2.GL_DEPTH_BUFFER_BIT;
	public static final int GL_LINES = GL2.GL_LINES;
	public static final int GL_QUADS = GL2.GL_QUADS;
	public static final int GL_SELECT = GL2.GL_SELECT;
	public static final int GL_RENDER = GL2.GL_RENDER;
	public static final int GL_VIEWPORT = GL2.GL_VIEWPORT;

	private final GL2 gl;

	GL(GL2 gl) {
		this.gl = gl;
	}

	public void glShadeModel(int mode) { gl.glShadeModel(mode); }
	public void glBlendFunc(int sfactor, int dfactor) { gl.glBlendFunc(sfactor, dfactor); }
	public void glEnable(int cap) { gl.glEnable(cap); }
	public void glDisable(int cap) { gl.glDisable(cap); }
	public void glClearColor(float r, float g, float b, float a) { gl.glClearColor(r, g, b, a); }
	public void glClearDepth(double depth) { gl.glClearDepth(depth); }
	public void glClear(int mask) { gl.glClear(mask); }
	public void glDepthFunc(int func) { gl.glDepthFunc(func); }
	public void glHint(int target, int mode) { gl.glHint(target, mode); }
	public void glMatrixMode(int mode) { gl.glMatrixMode(mode); }
	public void glLoadIdentity() { gl.glLoadIdentity(); }
	public void glPushMatrix() { gl.glPushMatrix(); }
	public void glPopMatrix() { gl.glPopMatrix(); }
	public void glTranslatef(float x, float y, float z) { gl.glTranslatef(x, y, z); }
	public void glRotatef(float angle, float x, float y, float z) { gl.glRotatef(angle, x, y, z); }
	public void glLineWidth(float width) { gl.glLineWidth(width); }
	public void glBegin(int mode) { gl.glBegin(mode); }
	public void glEnd() { gl.glEnd(); }
	public void glVertex3f(float x, float y, float z) { gl.glVertex3f(x, y, z); }
	public void glTexCoord2f(float s, float t) { gl.glTexCoord2f(s, t); }
	public void glFlush() { gl.glFlush(); }
	public void glGetIntegerv(int pname, IntBuffer params) { gl.glGetIntegerv(pname, params); }
	public void glSelectBuffer(int size, IntBuffer buffer) { gl.glSelectBuffer(size, buffer); }
	public int glRenderMode(int mode) { return gl.glRenderMode(mode); }
	public void glInitNames() { gl.glInitNames(); }
	public void glPushName(int name) { gl.glPushName(name); }
	public void glLoadName(int name) { gl.glLoadName(name); }

	public void glColor3fv(float[] v, int offset) { gl.glColor3f(v[offset], v[offset + 1], v[offset + 2]); }
	public void glColor4fv(float[] v, int offset) { gl.glColor4f(v[offset], v[offset + 1], v[offset + 2], v[offset + 3]); }
}
