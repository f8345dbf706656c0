/*
 * Plays a video through FilterRenderer on a GL surface, draws each decoded frame with
 * TextureDrawer, and keeps playback looping inside a start and end range. GL work runs on the
 * renderer thread. The renderer is opened when the surface is created, reopened when the path
 * changes at surface change, or rebuilt by loadVideo through queueEvent. Frames are drawn only
 * after the renderer has loaded one. Range looping happens on the UI thread: positionChecker polls
 * every 200 ms and seeks back to startTime once endTime is reached, and completion also seeks to
 * startTime. setPath has to come before surface creation, because onSurfaceCreated opens whatever
 * path is set.
 */
package com.zaltatro.android.ringtone.video.merge.view;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;

import com.zaltatro.android.ringtone.util.ToolUtils;
import com.zaltatro.sourcemix.core.FilterRenderer;
import com.zaltatro.sourcemix.encoder.TextureDrawer;
import com.zaltatro.sourcemix.entity.FilterInfo;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 视频播放器 + 带Filter效果播放器
 */
@RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class FilterPlayerView extends GLSurfaceView {
    private TextureDrawer videoEncoder;
    private FilterRenderer filterRenderer;
    private String path;

    /**
     * End of the play range in the player's time units; -1 means no range, and then
     * positionChecker never seeks.
     */
    private int endTime = -1;
    private int startTime = 0;

    /**
     * Last surface size, reused when the renderer is rebuilt outside onSurfaceChanged.
     */
    public int viewWidth;
    public int viewHeight;


    public FilterPlayerView(Context context) {
        super(context);
        initRenderer();
    }

    public FilterPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRenderer();
    }

    public void destroyFilter() {
        // Release runs through queueEvent so it happens on the GL thread that owns the renderer's
        // resources.
        if (filterRenderer != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    filterRenderer.release();
                }
            });
        }
    }

    private void initRenderer() {
        // The GLES 2 context version has to be set before setRenderer.
        setEGLContextClientVersion(2);
        setRenderer(new Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                videoEncoder = new TextureDrawer();
                videoEncoder.init();
                if (filterRenderer == null) {
                    filterRenderer = new FilterRenderer();
                    filterRenderer.open(path, completionListener);
                }

                // The initial range is the whole video, capped at DEFAULT_MAX_DURATION;
                // setPlayRange posts the checker to the UI thread even when called here.
                int duration = ToolUtils.getVideoDuration(path);
                if (duration > VideoTimerView.DEFAULT_MAX_DURATION) {
                    setPlayRange(0, VideoTimerView.DEFAULT_MAX_DURATION);
                } else {
                    setPlayRange(0, duration);
                }
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                viewWidth = width;
                viewHeight = height;
                videoEncoder.setSize(width, height);
                // 路径变化时重新加载视频
                if (path != null && !path.equals(filterRenderer.getSourcePath())) {
                    filterRenderer.release();
                    filterRenderer = new FilterRenderer();
                    filterRenderer.open(path, completionListener);
                    int duration = ToolUtils.getVideoDuration(path);
                    if (duration > VideoTimerView.DEFAULT_MAX_DURATION) {
                        setPlayRange(0, VideoTimerView.DEFAULT_MAX_DURATION);
                    } else {
                        setPlayRange(0, duration);
                    }
                }
                filterRenderer.setSize(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                // A missing renderer is created on draw; one still loading is left to finish.
                if (filterRenderer == null) {
                    if (videoEncoder == null) {
                        videoEncoder = new TextureDrawer();
                        videoEncoder.init();
                    }
                    if (filterRenderer != null) {
                        filterRenderer.release();
                        filterRenderer = new FilterRenderer();
                        filterRenderer.open(path, completionListener);
                    } else {
                        filterRenderer = new FilterRenderer();
                        filterRenderer.open(path, completionListener);
                    }
                    filterRenderer.setSize(viewWidth, viewHeight);
                }
                // Nothing is drawn until the renderer reports a loaded frame, which avoids drawing
                // an empty texture.
                if (filterRenderer != null && filterRenderer.loadedFrames > 0) {
                    videoEncoder.drawFrame(filterRenderer.drawFrame(), filterRenderer.textureId);
                }
            }
        });
    }

    /**
     * 使用filter视频进行预览
     *
     * @param filterInfo 滤镜信息，为 null 时忽略
     */
    public void setFilterInfo(final FilterInfo filterInfo) {
        if (filterInfo != null) {
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    // This runs on the GL thread; if no surface has been created yet,
                    // filterRenderer may still be null, and then the filter is not applied.
                    if (filterRenderer != null) {
                        // Applied only when a renderer already exists.
                        filterRenderer.setFilterInfo(filterInfo);
                    }
                }
            });
        }
    }

    public void setPath(String videoPath) {
        this.path = videoPath;
    }

    public void loadVideo(String videoPath, final int videoLength) {
        // The path is stored on the caller's thread and the renderer is rebuilt on the GL thread;
        // a 30000 duration with a videoLength of 15000 gives the range 0 to 15000.
        this.path = videoPath;
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (videoEncoder == null) {
                    videoEncoder = new TextureDrawer();
                    videoEncoder.init();
                }
                if (filterRenderer != null) {
                    filterRenderer.release();
                    filterRenderer = new FilterRenderer();
                    filterRenderer.open(path, completionListener);
                } else {
                    filterRenderer = new FilterRenderer();
                    filterRenderer.open(path, completionListener);
                }
                filterRenderer.setSize(viewWidth, viewHeight);
                int duration = ToolUtils.getVideoDuration(path);
                if (duration > videoLength) {
                    setPlayRange(0, videoLength);
                } else {
                    setPlayRange(0, duration);
                }
            }
        });
    }

    public void releaseFilterInstance() {
        // Unlike destroyFilter, this queues the task even when no renderer exists yet and checks
        // inside it.
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (filterRenderer != null) {
                    filterRenderer.release();
                }
            }
        });
    }

    public IMediaPlayer getPlayer() {
        // Stays null until a renderer has been created on the GL thread.
        if (filterRenderer == null) {
            return null;
        }
        return filterRenderer.getPlayer();
    }

    /**
     * Reposts itself every 200 ms until removed; setPlayRange removes the pending run first so
     * only one polling chain exists.
     */
    Runnable positionChecker = new Runnable() {
        @Override
        public void run() {
            if (getPlayer() != null) {
                if (getPlayer().isPlaying()) {
                    long curIndicatorPos = getPlayer().getCurrentPosition();
                    if (endTime > 0 && curIndicatorPos >= endTime) {
                        getPlayer().seekTo(startTime);
                    }
                }
            }
            postDelayed(this, 200);
        }
    };

    IMediaPlayer.OnCompletionListener completionListener = new IMediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(IMediaPlayer mp) {
            // Reaching the natural end also jumps back to the range start, so playback loops.
            mp.seekTo(startTime);
        }
    };

    /**
     * Restarts polling at once, so the new range is enforced from the next check.
     */
    public void setPlayRange(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
        removeCallbacks(positionChecker);
        post(positionChecker);
    }

    public int getStart() {
        return startTime;
    }

    public int getEnd() {
        return endTime;
    }

    public void restartRangePlayback() {
        // Restarts polling only when a range end has been set.
        if (endTime > 0) {
            removeCallbacks(positionChecker);
            post(positionChecker);
        }
    }

    public void stopRangePlayback() {
        removeCallbacks(positionChecker);
    }

    public int getRotate() {
        if(filterRenderer != null){
            return filterRenderer.getRotation();
        }else{
            return 0;
        }
    }

    public int getDuration() {
        // Returns the range length, for example 12000 - 2000 = 10000; an empty or unset range
        // falls back to the player's full duration, or 0 without a player.
        int duration = endTime - startTime;
        if (duration <= 0) {
            if (filterRenderer != null && filterRenderer.getPlayer() != null) {
                return (int) filterRenderer.getPlayer().getDuration();
            } else {
                return 0;
            }

        }
        return duration;
    }

    public int getCurPosition() {
        // Returns -1 when no player exists yet.
        if (filterRenderer != null && filterRenderer.getPlayer() != null) {
            return (int) filterRenderer.getPlayer().getCurrentPosition();
        }
        return -1;
    }
}
