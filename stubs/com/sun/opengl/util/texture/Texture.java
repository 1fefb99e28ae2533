/*
 * Wraps a JOGL 2 texture, passing the current thread's GL to each call.
 */
package com.sun.opengl.util.texture;

import com.jogamp.opengl.GLContext;

/**
 * Stand-in for JOGL 1's Texture: hands on to a JOGL 2 texture on the current context.
 */
public class Texture {
	private final com.jogamp.opengl.util.texture.Texture texture;

	Texture(com.jogamp.opengl.util.texture.Texture texture) {
		this.texture = texture;
	}

	public void enable() {
		texture.enable(GLContext.getCurrentGL());
	}

	public void disable() {
		texture.disable(GLContext.getCurrentGL());
	}

	public void bind() {
		texture.bind(GLContext.getCurrentGL());
	}

	public void dispose() {
		texture.destroy(GLContext.getCurrentGL());
	}

	public TextureCoords getImageTexCoords() {
		com.jogamp.opengl.util.texture.TextureCoords tc = texture.getImageTexCoords();
		return new TextureCoords(tc.left(), tc.right(), tc.bottom(), tc.top());
	}
}
