/*
 * Draws a textured rectangle centred on the origin, using a shader program loaded from bundled
 * sources. Setup builds the vertex and texture coordinate buffers, compiles the program and caches
 * its attribute and uniform locations. Each update first advances the inherited animation, then
 * binds the program, uploads the current MVP matrix and shader alpha, binds the texture to unit 0
 * and draws two triangles. Callers place the quad by changing the shared MatrixHelper before
 * update.
 */
package com.zaltatro.sourcemix.preview.sprite;

import android.opengl.GLES20;

import com.zaltatro.sourcemix.config.SdkEnvironment;
import com.zaltatro.sourcemix.preview.player.MatrixHelper;
import com.zaltatro.sourcemix.preview.player.ShaderLoader;
import com.zaltatro.sourcemix.preview.scene.GLBaseScene;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class TexturedQuad extends AnimatedSprite {
	MatrixHelper matrix = null;
	private FloatBuffer vertexBuffer;
	FloatBuffer texCoordBuffer;
	String vertexShader;
	String fragmentShader;
	int positionLocation;
	int mvpLocation;
	int texCoordLocation;
	int alphaLocation;

	int program;

	float width;
	float height;
	float texWidth;
	float texHeight;
	int vertexCount;

	float shaderAlpha = 1.0f;

	public TexturedQuad(float w, float h, float tw, float th, MatrixHelper matrix) {
		super(null);
		setup(w, h, tw, th, matrix);
	}

	public TexturedQuad(GLBaseScene s, float w, float h, float tw, float th, MatrixHelper matrix) {
		super(s);
		setup(w, h, tw, th, matrix);
	}

	/**
	 * Needs a current GL context, because loadProgram creates the program and queries locations.
	 */
	private void setup(float w, float h, float tw, float th, MatrixHelper matrix) {
		this.width = w;
		this.height = h;
		this.texWidth = tw;
		this.texHeight = th;
		this.matrix = matrix;
		createBuffers();
		loadProgram();
	}

	public void createBuffers() {
		this.vertexCount = 6;
		// Two triangles, six vertices of x,y,z: top-left, bottom-left, top-right, then
		// bottom-left, bottom-right, top-right. With w 2 and h 1, the quad spans -1..1 in x and
		// -0.5..0.5 in y.
		float vertices[] = { -this.width / 2, this.height / 2, 0,
				-this.width / 2, -this.height / 2, 0, this.width / 2,
				this.height / 2, 0, -this.width / 2, -this.height / 2, 0,
				this.width / 2, -this.height / 2, 0, this.width / 2,
				this.height / 2, 0 };

		// Each float takes 4 bytes. GL reads from a direct buffer in native byte order, and
		// position(0) makes it start at the first vertex.
		ByteBuffer vbb = ByteBuffer.allocateDirect(vertices.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		this.vertexBuffer = vbb.asFloatBuffer();
		this.vertexBuffer.put(vertices);
		this.vertexBuffer.position(0);

		// Texture coordinates follow the vertex order, with v 0 on the top edge. tw and th choose
		// how much of the texture is sampled: tw 0.5 uses its left half.
		float texCoor[] = { 0.0f, 0.0f, //
				0.0f, this.texHeight, //
				this.texWidth, 0.0f, //
				0.0f, this.texHeight, //
				this.texWidth, this.texHeight, //
				this.texWidth, 0.0f //
		};

		vbb = ByteBuffer.allocateDirect(texCoor.length * 4);
		vbb.order(ByteOrder.nativeOrder());
		this.texCoordBuffer = vbb.asFloatBuffer();
		this.texCoordBuffer.put(texCoor);
		this.texCoordBuffer.position(0);
	}

	private void loadProgram() {
		this.vertexShader = ShaderLoader.loadSource("photo/vertex_tex.sh",
				SdkEnvironment.getResources());

		this.fragmentShader = ShaderLoader.loadSource("photo/frag_tex.sh",
				SdkEnvironment.getResources());

		this.program = ShaderLoader.createProgram(this.vertexShader,
				this.fragmentShader);
		this.positionLocation = GLES20.glGetAttribLocation(this.program,
				"aPosition");
		this.mvpLocation = GLES20
				.glGetUniformLocation(this.program, "uMVPMatrix");
		this.texCoordLocation = GLES20.glGetAttribLocation(this.program,
				"aTexCoor");

		this.alphaLocation = GLES20.glGetUniformLocation(this.program, "_alpha");
	}

	/**
	 * The value stays until it is changed again and is uploaded on every draw.
	 */
	public void setShaderAlpha(float alpha) {
		this.shaderAlpha = alpha;
	}

	@Override
	public void update(int texId, long time) {
		// The inherited update advances the tween and may request another redraw before this quad
		// is drawn.
		super.update(texId, time);

		// using program
		GLES20.glUseProgram(this.program);

		// set up attributes
		GLES20.glUniformMatrix4fv(this.mvpLocation, 1, false,
				matrix.getMvpMatrix(), 0);
		// Stride 8 is two floats of 4 bytes each.
		GLES20.glVertexAttribPointer(this.texCoordLocation, 2,
				GLES20.GL_FLOAT, false, 8, this.texCoordBuffer);

		GLES20.glEnableVertexAttribArray(this.positionLocation);
		GLES20.glEnableVertexAttribArray(this.texCoordLocation);

		// set up textures
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
		// shaderAlpha is uploaded on every draw, so whatever value the caller set just before this draw
		// is the one used.
		GLES20.glUniform1f(this.alphaLocation, this.shaderAlpha);

		// stride is 3 floats * 4 bytes = 12 bytes
		GLES20.glVertexAttribPointer(this.positionLocation, 3, GLES20.GL_FLOAT,
				false, 12, this.vertexBuffer);
		// Draws vertexCount vertices, six in all, as two triangles.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.vertexCount);

	}
}
