package com.zaltatro.sourcemix.preview.player;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 用于投影和视点控制 一个栈用于模型矩阵
 *
 */
public class MatrixHelper {
	private float[] modelMatrix;
    private float[][] matrixStack; 
    private int stackTop; 
    private float[] projectionMatrix = new float[16];   
    private float[] viewMatrix = new float[16];
    public float[] position={0.0f,0.0f,0.0f}; 
	public MatrixHelper() {
		super();
		// The stack holds at most 10 saved matrices; pushing an 11th overflows the array.
		matrixStack = new float[10][16];
		stackTop = -1;
	}
	public void loadIdentity()//将当前矩阵置为单位矩阵（初始化）
	{ 
		modelMatrix = new float[16];
		// A zero-degree rotation makes the identity matrix.
		Matrix.setRotateM(modelMatrix, 0, 0, 1, 0, 0);
	}
	public void pushMatrix()//保护现场
	{ 
		stackTop++; 
		for(int i=0;i<16;i++){ 
			matrixStack[stackTop][i]=modelMatrix[i];
		} 
	}
	
	public void popMatrix()//恢复现场
	{ 
		for(int i=0;i<16;i++){
			modelMatrix[i]=matrixStack[stackTop][i];
		} 
		stackTop--; 
		// Popping on an empty stack keeps the top at 0 rather than going negative.
		if(stackTop<0){ 
			stackTop=0; 
		} 
	}  
	/**
	 * 以下方法在模型矩阵上进行变换
	 * @param x
	 * @param y
	 * @param z
	 */
	public void translate(float x,float y,float z) {
		Matrix.translateM(modelMatrix, 0, x, y, z);
	} 

	public void rotate(float angle, float x, float y, float z) {
		Matrix.rotateM(modelMatrix, 0, angle, x, y, z);
	}
	
	public void scale(float x, float y, float z) {
		Matrix.scaleM(modelMatrix, 0, x, y, z);
	}
	/**
	 * 从当前设定的位置看向一个参考点时的视图矩阵
	 * @param 相机x,y,z坐标
	 * @param 视点x,y,z坐标
	 * @param 观察目标方向向量的x,y,z分量值
	 */
	public void setCamera
		(
				float cx,	//相机x坐标
				float cy,	//相机y坐标
				float cz,	//相机z坐标
				float tx,	//观察目标点x坐标
				float ty,	//观察目标点y坐标
				float tz,	//观察目标点z坐标
				float upX,	//相机up的x分量
				float upY,	//相机up的y分量
				float upZ	//相机up的z分量
 			){
		Matrix.setLookAtM(viewMatrix, 0, cx, cy, cz, tx, ty, tz, upX, upY, upZ);
		eyePosition[0]=cx;
		eyePosition[1]=cy;
		eyePosition[2]=cz;
		
		eyeBuffer.clear();
		eyeBuffer.order(ByteOrder.nativeOrder());//设置字节顺序    
		// The static eye buffer is shared by every instance, so the last setCamera call sets it
		// for all.
		eyeFloatBuffer=eyeBuffer.asFloatBuffer();
		eyeFloatBuffer.put(eyePosition);
		eyeFloatBuffer.position(0);
	} 
	//眼睛位置调试
	static float[] eyePosition=new float[3];
	static ByteBuffer eyeBuffer=ByteBuffer.allocateDirect(4*3);
	public FloatBuffer eyeFloatBuffer;	
	static ByteBuffer scratchBuffer=ByteBuffer.allocateDirect
			(4*3);//A float has 4 bytes   * vPosition component number
	
	/**
	 * 设置沿x轴，y轴正方向观察的投影矩阵
	 * @param left 近平面left
	 * @param right 近平面right
	 * @param bottom 近平面bottom
	 * @param top 近平面top
	 * @param near 近平面平面到原点的距离
	 * @param far 远平面到原点的距离
	 */
	public void setOrthographic(float left,float right,float bottom
								,float top,float near,float far) {
    	Matrix.orthoM(projectionMatrix, 0, left, right
    			, bottom, top, near, far);
  } 
	float[] mvpMatrix = new float[16];
	private float[] mvMatrix = new float[16];

	/**
	 * @return 模-视-投影矩阵
	 */
  public float[] getMvpMatrix() {
    // The order of operations is projection × view × model. The result is reused in place, so
    // callers must copy it if they keep it.
    Matrix.multiplyMM (mvMatrix, 0, viewMatrix, 0, modelMatrix, 0); //MV
    Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, mvMatrix, 0); //MVP
    return mvpMatrix;
  }
}
