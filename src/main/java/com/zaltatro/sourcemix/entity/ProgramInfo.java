package com.zaltatro.sourcemix.entity;

/**
 * A linked GL program with the locations of its attributes and uniforms.
 */
public class ProgramInfo {
    public int program;
    public int positionHandle;
    public int coordinateHandle;
    public int textureHandle;
    public int matrixHandle;
    public int alphaHandle;
    public int percentHandle;
    public int redFactorHandle;
    public int greenFactorHandle;
    public int blueFactorHandle;
}
