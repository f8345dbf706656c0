/*
 * Holds a typed value for one shader uniform or vertex attribute and sends it to OpenGL ES 2.0
 * when run. Instances come from the static factories. lookupLocation resolves the handle in a
 * linked program and setValue stores data. run, called while that program is in use, passes
 * location and value to the subclass's apply, which picks the GLES20 call. Copies share the
 * location array, so one lookup serves all of them.
 */
package com.zaltatro.imagefilter.effect;

import android.opengl.GLES20;

import java.lang.reflect.Constructor;
import java.nio.Buffer;
import java.util.Arrays;

public abstract class ShaderVariable<T>
    implements Runnable
{

  private T value;
  private boolean dirty;
  /**
   * A one-element array so that copies made by the copy constructor share it; -1 means not yet
   * resolved.
   */
  private int[] location = new int[]{-1};

  private final int type;

  private ShaderVariable(int type) {
    this.type = type;
  }

  private ShaderVariable(ShaderVariable<T> other) {
    this.type = other.type;
    this.location = other.location;
    this.value = other.value;
    this.dirty = other.dirty;
  }

  /**
   * Queries GL only while the location is negative, so after one successful lookup later calls
   * keep that handle even for another program. A name the program lacks yields -1 and is queried
   * again on the next call.
   */
  final void lookupLocation(int programId, String name) {
    if (location[0] < 0) {
      if (type == GL_ATTRIBUTE_HANDLE) {
        location[0] = GLES20.glGetAttribLocation(programId, name);
        GlUtils.checkGlError("glGetAttribLocation");
      } else if (type == GL_UNIFORM_HANDLE) {
        location[0] = GLES20.glGetUniformLocation(programId, name);
        GlUtils.checkGlError("glGetUniformLocation");
      }
    }
  }

  @Override
  public final void run() {
    // Reads value once into a local so the null check and apply use the same array; nothing is
    // sent until both a location and a value exist.
    int loc = location[0];
    final T current = value;
    if (loc >= 0 && current != null) {
      apply(loc, current, dirty);
    }
  }

  /**
   * The uniform types store a private copy of the array, whereas FloatAttribute stores the
   * caller's array itself.
   */
  public final void setValue(T value) {
    this.value = copyValue(value);
    dirty = true;
  }

  abstract T copyValue(T value);

  /**
   * Reflectively invokes the subclass's private constructor taking a ShaderVariable, which all
   * four subclasses declare. The result shares location and takes over value and dirty. Any
   * reflection failure prints the stack trace and returns null.
   */
  public <M extends ShaderVariable> M copy() {
    ShaderVariable c = null;
    try {
      Constructor<? extends ShaderVariable> cc = getClass().getDeclaredConstructor(ShaderVariable.class);
      cc.setAccessible(true);
      c = cc.newInstance(ShaderVariable.this);
      return (M) c;
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  abstract void apply(int location, T value, boolean dirty);

  private static final int GL_ATTRIBUTE_HANDLE = 2;
  private static final int GL_UNIFORM_HANDLE = 1;

  public static IntUniform intUniform() {
    return new IntUniform();
  }

  public static FloatUniform floatUniform() {
    return new FloatUniform();
  }

  public static MatrixUniform matrixUniform() {
    return new MatrixUniform();
  }

  public static FloatAttribute floatAttribute(int componentCount) {
    return new FloatAttribute(componentCount);
  }

  public static final class MatrixUniform extends ShaderVariable<float[]> {

    private MatrixUniform() {
      super(GL_UNIFORM_HANDLE);
    }

    private MatrixUniform(ShaderVariable other) {
      super(other);
    }

    float[] copyArray(float... src) {
      return Arrays.copyOf(src, src.length);
    }

    @Override
    float[] copyValue(float[] value) {
      return copyArray(value);
    }

    @Override
    void apply(int location, float[] value, boolean dirty) {
      // The array length selects the 2x2, 3x3 or 4x4 matrix upload.
      switch (value.length) {
        // Uploads one matrix untransposed; a length other than 4, 9 or 16 matches no case and
        // sends nothing.
        case 4:
          GLES20.glUniformMatrix2fv(location, 1, false, value, 0);
          break;
        case 9:
          GLES20.glUniformMatrix3fv(location, 1, false, value, 0);
          break;
        case 16:
          GLES20.glUniformMatrix4fv(location, 1, false, value, 0);
          break;
      }
    }
  }

  public static final class FloatUniform extends ShaderVariable<float[]> {

    private FloatUniform() {
      super(GL_UNIFORM_HANDLE);
    }

    private FloatUniform(ShaderVariable other) {
      super(other);
    }

    float[] copyArray(float[] src) {
      return Arrays.copyOf(src, src.length);
    }

    @Override
    float[] copyValue(float[] value) {
      return copyArray(value);
    }

    @Override
    void apply(int location, float[] value, boolean dirty) {
      // The length must match the shader's float, vec2, vec3 or vec4; any other length, including
      // zero, matches no case and sends nothing.
      switch (value.length) {
        case 1:
          GLES20.glUniform1f(location, value[0]);
          break;
        case 2:
          GLES20.glUniform2f(location, value[0], value[1]);
          break;
        case 3:
          GLES20.glUniform3f(location, value[0], value[1], value[2]);
          break;
        case 4:
          GLES20.glUniform4f(location, value[0], value[1], value[2], value[3]);
          break;
      }
    }
  }

  public static final class IntUniform extends ShaderVariable<int[]>
  {
    private IntUniform() {
      super(GL_UNIFORM_HANDLE);
    }

    private IntUniform(ShaderVariable other) {
      super(other);
    }

    int[] copyArray(int[] src)
    {
      return Arrays.copyOf(src, src.length);
    }

    @Override
    int[] copyValue(int[] value)
    {
      return copyArray(value);
    }

    @Override
    void apply(int location, int[] value, boolean dirty)
    {
      // Same length dispatch as FloatUniform, using the integer uniform calls.
      switch (value.length)
      {
        case 1:
          GLES20.glUniform1i(location, value[0]);
          break;
        case 2:
          GLES20.glUniform2i(location, value[0], value[1]);
          break;
        case 3:
          GLES20.glUniform3i(location, value[0], value[1], value[2]);
          break;
        case 4:
          GLES20.glUniform4i(location, value[0], value[1], value[2], value[3]);
          break;
      }
    }
  }

  public final static class FloatAttribute extends ShaderVariable<float[]> {

    private final int componentCount;
    private Buffer buffer;

    private FloatAttribute(int componentCount) {
      super(GL_ATTRIBUTE_HANDLE);
      this.componentCount = componentCount;
    }

    private FloatAttribute(ShaderVariable other) {
      super(other);
      this.componentCount = ((FloatAttribute) other).componentCount;
    }

    @Override
    float[] copyValue(float[] value) {
      return wrap(value);
    }

    float[] wrap(float... src) {
      return src;
    }

    @Override
    void apply(int location, float[] value, boolean dirty) {
      // Rebuilds the buffer when dirty is set or none exists yet. Because copyValue keeps the
      // caller's array, edits made to it without setValue reach GL only at a rebuild.
      if (dirty || buffer == null) {
        buffer = GlUtils.createFloatBuffer(value);
      }
      Buffer buffer = this.buffer;
      if (buffer != null) {
        // The stride is bytes per vertex: 32-bit floats take 4 bytes, so 2 components give 2 * 32
        // / 8 = 8.
        GLES20.glVertexAttribPointer(location, componentCount, GLES20.GL_FLOAT, false, componentCount * 32 / 8, buffer);
        GLES20.glEnableVertexAttribArray(location);
      }
    }

  }

}
