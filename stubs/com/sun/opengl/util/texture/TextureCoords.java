package com.sun.opengl.util.texture;

/**
 * Stand-in for JOGL 1's TextureCoords: the corners of an image within its texture.
 */
public class TextureCoords {
	private final float left, right, bottom, top;

	TextureCoords(float left, float right, float bottom, float top) {
		this.left = left;
		this.right = right;
		this.bottom = bottom;
		this.top = top;
	}

	public float left() { return left; }
	public float right() { return right; }
	public float bottom() { return bottom; }
	public float top() { return top; }
}
