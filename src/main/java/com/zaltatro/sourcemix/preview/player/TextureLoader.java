/*
 * Creates a GLES 2D texture, decodes an image file into it and returns the texture id, writing the
 * bitmap's width and height into size[0] and size[1]. It must run where a GL context is current,
 * and it leaves the new texture bound. If the file cannot be decoded, the id is still returned
 * with no image uploaded and size left untouched.
 */
package com.zaltatro.sourcemix.preview.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.os.Build;
import android.support.annotation.RequiresApi;

public class TextureLoader {

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public static int loadTexture(String path, int[] size) {
        //第一步：创建一个纹理对象
        int[] texturesId = new int[1]; //存放纹理id的数组
        GLES20.glGenTextures(1, texturesId, 0); //让OpenGLES创建一个纹理，并将纹理id存放在texturesId[0]中
        int textureId = texturesId[0];
        //第二步：绑定纹理。（使用之前要进行绑定）
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId); //绑定纹理对象, 绑定之后，后面的操作都是针对一个已经绑定的纹理
        //第三步：设置过滤类型
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_NEAREST); //缩小使用最邻近过滤
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR); //放大使用线性过滤
        //第四步：设置纹理填充的规则
        // 纹理帧的左右以及纹理帧的下方统统按照边缘像素的颜色进行截图
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);

        //第五步：加载纹理到OpenGL ES中

        try {
            Bitmap bitmap;
            // The full-size image is decoded with no sampling.
            bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null) {
                size[0] = bitmap.getWidth();
                size[1] = bitmap.getHeight();
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);  //加载bitmap到纹理中（固定格式，将位图加载到OpenGL中）
            }
            //加载到内存之后，需要将其回收
            if (bitmap != null) {
                // Once uploaded, the pixels live in the GL texture, so the Java bitmap can be
                // freed.
                bitmap.recycle();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return textureId;
    }

}
