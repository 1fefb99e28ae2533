package com.sun.opengl.util.texture;

import java.awt.image.BufferedImage;

import com.jogamp.opengl.GLContext;
import com.jogamp.opengl.util.texture.awt.AWTTextureIO;

/**
 * Stand-in for JOGL 1's TextureIO: makes a JOGL 2 texture on the current context.
 */
public class TextureIO {
	public static Texture newTexture(BufferedImage image, boolean mipmap) {
		return new Texture(AWTTextureIO.newTexture(GLContext.getCurrentGL().getGLProfile(), image, mipmap));
	}
}
