/*
 * Plays a video file through IjkMediaPlayer into an external GL texture and passes each decoded
 * frame through an effect pipeline for display. open decodes into a SurfaceTexture bound to
 * textureId, reads the clip's size and rotation, and builds the GL objects. setSize sizes the OES
 * renderer and the pipeline to the video and caches the renderer's output texture. drawFrame then
 * latches the newest frame, redraws it into that cached texture and returns the pipeline's result,
 * while getTransform supplies the matrix that fits the rotated video into the view. The calls must
 * come in the order open, setSize, drawFrame, and open and drawFrame issue GLES20 calls directly,
 * so they need a current GL context on the calling thread.
 */
package com.zaltatro.sourcemix.core;

import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.Surface;
import android.widget.ImageView;

import com.zaltatro.android.ringtone.ringcommon.helper.Logger;
import com.zaltatro.imagefilter.effect.EffectPipeline;
import com.zaltatro.sourcemix.entity.FilterInfo;
import com.zaltatro.sourcemix.entity.ProgramInfo;
import com.zaltatro.sourcemix.decoder.MediaReader;
import com.zaltatro.sourcemix.utils.GpuUtils;
import com.zaltatro.sourcemix.utils.MatrixUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 视频滤镜 渲染器
 */
@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FilterRenderer {

    private String sourcePath;
    /**
     * Size of the view the result is shown in; only updateTransform uses it, to fit the video into
     * the view.
     */
    private int viewWidth;
    private int viewHeight;
    /**
     * Set by the SurfaceTexture listener once the decoder delivers a frame; drawFrame checks it
     * before calling updateTexImage.
     */
    private boolean frameAvailable;
    /**
     * Decoded frame size read from MediaReader in open; it stays 0 if open fails before reading
     * it, and it sizes the renderer, the pipeline and the viewport.
     */
    private int videoWidth;
    private int videoHeight;
    private IjkMediaPlayer mediaPlayer;
    private SurfaceTexture surfaceTexture;
    private EffectPipeline pipeline;
    /**
     * Rotation stored in the source file; updateTransform adds it to userRotation to get the angle
     * it applies.
     */
    private int videoRotation;
    /**
     * Extra rotation chosen by the user, stepped by rotate through 0, 90, 180 and 270.
     */
    private int userRotation;
    /**
     * Texture returned by the renderer.draw call in setSize; drawFrame hands it to the pipeline on
     * every frame.
     */
    private int resultTexture;
    /**
     * GL texture name that the SurfaceTexture streams decoded frames into; renderer.draw reads
     * from it.
     */
    public int textureId;
    /**
     * Frames the decoder has delivered so far.
     */
    public int loadedFrames;
    private FloatBuffer vertexBuffer, texCoordBuffer;
    private ShortBuffer indexBuffer;
    /**
     * Two triangles, 0-1-2 and 2-1-3, that together cover the quad below.
     */
    private short[] indices = {0, 1, 2, 0 + 2, 0 + 1, 0 + 3};
    /**
     * Full-screen quad in normalized device coordinates, ordered top-left, bottom-left, top-right,
     * bottom-right.
     */
    private float[] vertices = {
            -1.0f, 1.0f, 0.0f,
            -1.0f, -1.0f, 0.0f,
            1.0f, 1.0f, 0.0f,
            1.0f, -1.0f, 0.0f
    };
    /**
     * Texture coordinates for the same four corners; the top vertices get v = 0 and the bottom
     * ones v = 1.
     */
    private float[] texCoords = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f
    };
    /**
     * Scale and rotation matrix built by updateTransform; it is null until setSize or rotate has
     * run.
     */
    private float[] transformMatrix;
    private OesTextureRenderer renderer;

    /**
     * Linked programs keyed by their fragment shader source, so compiling the same fragment source
     * again replaces the cached entry.
     */
    private HashMap<String, ProgramInfo> programs = new HashMap<>();

    /**
     * Must run on the GL thread before setSize, because the pipeline, the OES texture and its
     * SurfaceTexture, the OES renderer, the player and the alpha program are all created here.
     */
    public void open(String sourcePath, IMediaPlayer.OnCompletionListener completionListener) {
        this.sourcePath = sourcePath;

        pipeline = new EffectPipeline();
        pipeline.initialize();

        // createTextures fills the one-element array with a new texture name.
        int[] textures = new int[1];
        GpuUtils.createTextures(textures, true);
        textureId = textures[0];
        surfaceTexture = new SurfaceTexture(textureId);
        // The listener only flags and counts frames; the texture itself is updated in drawFrame
        // through updateTexImage, which has to run on the GL thread.
        surfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                frameAvailable = true;
                loadedFrames++;
            }
        });
        renderer = new OesTextureRenderer();
        renderer.init();

        try {
            IjkMediaPlayer mediaPlayer = new IjkMediaPlayer();
            // Native logging stays silent unless the app Logger is enabled, in which case it runs
            // at info level.
            int logLevel = IjkMediaPlayer.IJK_LOG_SILENT;
            if (Logger.isEnabled()) {
                logLevel = IjkMediaPlayer.IJK_LOG_INFO;
            }

            IjkMediaPlayer.native_setLogLevel(logLevel);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 1);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 0);
            mediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "enable-accurate-seek", 1);
            mediaPlayer.setDataSource(sourcePath);
            mediaPlayer.setOnCompletionListener(completionListener);
            // Restarts playback after every completed seek, so a seek never leaves the player
            // paused.
            mediaPlayer.setOnSeekCompleteListener(new IMediaPlayer.OnSeekCompleteListener() {
                @Override
                public void onSeekComplete(IMediaPlayer iMediaPlayer) {
                    iMediaPlayer.start();
                }
            });
            // Preparation is asynchronous, and start-on-prepared starts playback on its own, so
            // open returns without waiting for it.
            mediaPlayer.prepareAsync();

            Surface surface = new Surface(surfaceTexture);
            mediaPlayer.setSurface(surface);

            this.mediaPlayer = mediaPlayer;

            // Size and rotation come from a separate MediaReader opened on the same path, not from
            // the player.
            MediaReader mediaReader = new MediaReader(sourcePath, 0L);
            videoRotation = mediaReader.getRotation();
            videoHeight = mediaReader.getHeight();
            videoWidth = mediaReader.getWidth();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Builds the alpha program and caches it in programs; after this call the program can only
        // be reached through that map.
        createProgram(ShaderSources.VERTEX_SHADER, ShaderSources.ALPHA_FRAGMENT_SHADER);
    }

    /**
     * Compiles both shaders with GpuUtils, links them and records the attribute and uniform
     * locations. A name the shader does not declare, such as fPercent in the alpha shader, gets
     * location -1 from GL.
     */
    private ProgramInfo createProgram(String vertex, String fragment) {
        int vertexShader = GpuUtils.loadShader(GLES20.GL_VERTEX_SHADER, vertex);
        int fragmentShader = GpuUtils.loadShader(GLES20.GL_FRAGMENT_SHADER, fragment);

        ProgramInfo program = new ProgramInfo();
        int mProgram = GLES20.glCreateProgram();
        program.program = mProgram;
        GLES20.glAttachShader(mProgram, vertexShader);           // 添加配置好的着色器到program中
        GLES20.glAttachShader(mProgram, fragmentShader);
        GLES20.glLinkProgram(mProgram);
        program.positionHandle = GLES20.glGetAttribLocation(mProgram, "vPosition");
        program.textureHandle = GLES20.glGetUniformLocation(mProgram, "vTexture");
        program.matrixHandle = GLES20.glGetUniformLocation(mProgram, "vMatrix");
        program.coordinateHandle = GLES20.glGetAttribLocation(mProgram, "vCoordinate");
        program.alphaHandle = GLES20.glGetUniformLocation(mProgram, "fAlpha");
        program.percentHandle = GLES20.glGetUniformLocation(mProgram, "fPercent");
        program.redFactorHandle = GLES20.glGetUniformLocation(mProgram, "fcr");
        program.greenFactorHandle = GLES20.glGetUniformLocation(mProgram, "fcg");
        program.blueFactorHandle = GLES20.glGetUniformLocation(mProgram, "fcb");
        programs.put(fragment, program);
        return program;
    }

    /**
     * Copies the quad, index and texture arrays into direct buffers in native byte order, as GL
     * vertex pointers need. The 12 floats take 48 bytes, the 6 shorts 12 bytes and the 8 floats 32
     * bytes, and each buffer position is reset to 0 so reads start at the first element.
     */
    public FilterRenderer() {

        ByteBuffer vertices = ByteBuffer.allocateDirect(this.vertices.length * 4);
        vertices.order(ByteOrder.nativeOrder());
        vertexBuffer = vertices.asFloatBuffer();
        vertexBuffer.put(this.vertices);
        vertexBuffer.position(0);

        ByteBuffer indices = ByteBuffer.allocateDirect(this.indices.length * 2);
        indices.order(ByteOrder.nativeOrder());
        indexBuffer = indices.asShortBuffer();
        indexBuffer.put(this.indices);
        indexBuffer.position(0);

        ByteBuffer texCoords = ByteBuffer.allocateDirect(this.texCoords.length * 4);
        texCoords.order(ByteOrder.nativeOrder());
        texCoordBuffer = texCoords.asFloatBuffer();
        texCoordBuffer.put(this.texCoords);
        texCoordBuffer.position(0);
    }

    /**
     * The view size only affects the transform; the renderer and the pipeline are sized to the
     * video, so their textures keep the video's resolution. open must already have run, because
     * the renderer and the pipeline are created there.
     */
    public void setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;

        renderer.setSize(videoWidth, videoHeight);
        pipeline.setViewport(0, 0, videoWidth, videoHeight);
        updateTransform();

        // Draws once to obtain the renderer's output texture; drawFrame reuses this id and ignores
        // the ids returned by its own draws.
        resultTexture = renderer.draw(textureId);
    }

    public int drawFrame() {
        // updateTexImage is skipped until the first frame has arrived.
        if (frameAvailable) {
            surfaceTexture.updateTexImage();
        }

        // The viewport is reset to the video size on every frame so the OES pass matches the size
        // set in setSize, even if the caller's display pass used a different viewport.
        GLES20.glViewport(0, 0, videoWidth, videoHeight);

        renderer.draw(textureId);

        // The pipeline reads the OES pass result from the texture cached in setSize, then runs its
        // queued work before rendering.
        pipeline.setOutputTexture(resultTexture);
        pipeline.runPending();
        pipeline.render();

        return pipeline.getResultTexture();
    }

    public float[] getTransform() {
        return transformMatrix;
    }

    /**
     * Detaches the surface before stopping and releasing the player; exceptions are only printed,
     * and the GL objects are left as they are.
     */
    public void release() {
        try {
            if (mediaPlayer != null) {
                mediaPlayer.setSurface(null);
                mediaPlayer.stop();
                mediaPlayer.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public IjkMediaPlayer getPlayer() {
        return mediaPlayer;
    }

    public void setFilterInfo(FilterInfo filterInfo) {
        pipeline.setFilterInfo(filterInfo);
    }
    public int getRotation() {
        return userRotation;
    }

    public String getSourcePath() {
        return sourcePath;
    }

    /**
     * Adds 90 degrees and wraps, so 270 becomes 360 and then 0, then rebuilds the transform with
     * the current view size.
     */
    public void rotate() {
        userRotation += 90;
        userRotation %= 360;
        updateTransform();
    }

    private void updateTransform() {
        // Starts from a fresh identity each time, so earlier rotations never accumulate.
        transformMatrix = Matrices.createIdentity();

        int tempHeight = videoHeight;
        int tempWidth = videoWidth;
        // The sum can reach 450 or more, so it is reduced modulo 360 before checking whether
        // width and height swap. For example, 270+180=450 becomes 90 and swaps.
        int rotation = (videoRotation + userRotation) % 360;
        if (rotation == 90 || rotation == 270) {
            tempWidth = videoHeight;
            tempHeight = videoWidth;
        }

        // After the swap, portrait or square frames use CENTER_CROP and fill the view, while
        // landscape frames use CENTER_INSIDE and stay whole. For example, 1920x1080 rotated by 90
        // becomes 1080x1920 and is cropped, while unrotated it stays 1920x1080 and is fitted
        // inside.
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_CROP;
        if (tempHeight < tempWidth) {
            scaleType = ImageView.ScaleType.CENTER_INSIDE;
        }

        MatrixUtils.applyScaleType(transformMatrix, scaleType,
                tempWidth, tempHeight,
                viewWidth, viewHeight);

        // rotateM post-multiplies, so vertices are rotated before the scale above is applied; the
        // axis 0,0,-1 turns them clockwise in a y-up view.
        Matrix.rotateM(transformMatrix, 0, rotation, 0, 0, -1);
    }

}
