/*
 * Plays a list of image files as an OpenGL slideshow, where each image becomes a texture drawn by
 * its own PageRenderer through an optional filter pipeline. drawFrame does nothing until
 * setImagePaths is called; its first real call builds the projection, loads every texture and
 * shows page 0. setSize creates both filter pipelines, which setFilter needs. With a scene, pages
 * advance by themselves: each 400 ms slide is followed by a 2000 ms delayed nextPageTask, and the
 * last page wraps through onFinish. Without a scene, nextPage steps by hand. pause and resume
 * freeze this and track paused time for getElapsedTime.
 */
package com.zaltatro.sourcemix.preview.player;

import android.opengl.GLES20;
import android.os.Build;

import com.zaltatro.imagefilter.effect.EffectPipeline;
import com.zaltatro.sourcemix.entity.FilterInfo;
import com.zaltatro.sourcemix.preview.GLPhotoScene;
import com.zaltatro.sourcemix.preview.sprite.PageRenderer;
import com.zaltatro.sourcemix.preview.sprite.AnimatedSprite.TransitionListener;

import java.util.List;

/**
 * GL幻灯片播放器类：用于单图管理及幻灯片播放
 */
public class SlidePlayer {
 

  /**
   * Null with the no-argument constructor; then nothing advances on its own and page 0 is drawn
   * static.
   */
  private GLPhotoScene scene;

  private MatrixHelper matrices;

  /**
   * Parallel to textureIds and imagePaths: index i holds the renderer for image i's texture.
   */
  private PageRenderer[] renderers;


  private int[] textureIds;

  private List<String> imagePaths;


  public boolean paused;

  // 滤镜处理
  private EffectPipeline primaryFilter;
  /**
   * Filters the outgoing page, so its cached result stays apart from the incoming page's.
   */
  private EffectPipeline secondaryFilter;

  // 实时渲染持续时间 ms
  private long startTime;
  /**
   * Sum of all paused spans in ms, subtracted in getElapsedTime.
   */
  private long pausedDuration;
  private long pauseStartTime;
  /**
   * Set by pause; while true, drawFrame shows only the current page via drawVisible.
   */
  private boolean dragging; // 暂停绘制中
  private boolean started;
  /**
   * 当前处理和进入的方向 : 0->1 1->0
   */
  private int direction = 1;
  /**
   * 循环播放开始--用于是否滤镜切换时不在执行动效渲染方法中
   */
  private boolean firstFrame = true;
  /**
   * 绘制画面尺寸
   */
  private int width;
  private int height;
  private float aspectRatio;
  /**
   * 当前幻灯播放的index
   */
  private int currentIndex = 0;
  /**
   * Page that is fading out; equal to currentIndex when no change is under way.
   */
  private int previousIndex = 0;
  /**
   * 延迟播放下页
   */
  public boolean ready = true;
  /**
   * 当前使用的滤镜编码
   */
  private String currentFilterCode ="原图" , previousFilterCode = "原图";

  public void drawFrame(long currentTime) {
    if (imagePaths == null) {
      return;
    }
    if (!started) {
      setupProjection();
      loadTextures();
      startTime = System.currentTimeMillis();
      pausedDuration = 0;
      started = true;
      showCurrentPage();

      if (listener != null)
        listener.onFinish();
    }
    if (dragging) {
      renderers[currentIndex].drawVisible(applyPrimaryFilter(textureIds[currentIndex]), currentTime, aspectRatio);
    }  else {
      if (currentIndex < textureIds.length) {
        // Without a scene, page 0 with no previous page is drawn fully visible, with 1 passed in
        // place of the time.
        if (scene == null && currentIndex == 0 && previousIndex == 0) {
          renderers[currentIndex].drawVisible(applyPrimaryFilter(textureIds[currentIndex]), 1, aspectRatio);
        } else {
          // During a change both pages are drawn, the old one first, each through its own filter.
          if (currentIndex != previousIndex)
            renderers[previousIndex].drawScaled(applySecondaryFilter(textureIds[previousIndex]), currentTime, aspectRatio); 
          renderers[currentIndex].drawScaled(applyPrimaryFilter(textureIds[currentIndex]), currentTime, aspectRatio);
        }
      }
    }
  }

  private void setupProjection() {
    GLES20.glDisable(GLES20.GL_DEPTH_TEST); // 关闭深度测试
    matrices = new MatrixHelper();
    matrices.loadIdentity(); //初始化为单位矩阵
    // The ortho box spans ±ratio horizontally and ±1 vertically; with the eye at z=8, near 4 and
    // far 100 keep world z from 4 down to -92.
    float ratio = (float) width / height;
    matrices.setOrthographic(-ratio, ratio, -1f, 1f, 4f, 100f);  //投影矩阵
    matrices.setCamera(0, 0, 8,
                0, 0, 0,
                0, 1, 0); //视点矩阵
  }

  private void loadTextures() {
    if (imagePaths != null) {
      textureIds = new int[imagePaths.size()];
      renderers = new PageRenderer[imagePaths.size()];  
    }
    for (int i = 0; i < imagePaths.size(); i++) {
      //加载图片并且创建纹理
      int[] textureSize = new int[2];
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
       textureIds[i] = TextureLoader.loadTexture(imagePaths.get(i), textureSize); //得到纹理id
      }
      int textureWidth = textureSize[0];
      int textureHeight = textureSize[1];

      // Height scaled to a width of 2 units: a 720×1280 image gives 1280·2/720 ≈ 3.56. With no
      // decoded bitmap the width is 0, and 2 is used.
      float aspectRatio = textureWidth != 0 ? textureHeight * 2f / textureWidth : 2f;
      if (scene != null) {
        renderers[i] = new PageRenderer(scene, 2f, aspectRatio, 1, 1, matrices); //页面渲染器
      } else {
        renderers[i] = new PageRenderer(2f, aspectRatio, 1, 1, matrices);
      }
    }
  }

  /**
   *  应用
   * @param texture
   */
  public int applyPrimaryFilter(int texture) {
    if (primaryFilter != null) {
       // Re-renders only when the input texture or the filter code changed since the last render;
       // otherwise the pipeline's cached result is reused.
       if(primaryFilter.getOutputTexture() != texture|| !primaryFilter.getFilterInfo().mCode.equals(currentFilterCode)){
        currentFilterCode = primaryFilter.getFilterInfo().mCode;
        GLES20.glViewport(0, 0, width, height);
        primaryFilter.setOutputTexture(texture);
        primaryFilter.runPending();
        primaryFilter.render();
      }
      texture = primaryFilter.getResultTexture();
    }
    return texture;
  }

  public int applySecondaryFilter(int texture) {
    if (secondaryFilter != null) {
      // Same caching as applyPrimaryFilter, keyed on previousFilterCode.
      if(secondaryFilter.getOutputTexture() != texture||!secondaryFilter.getFilterInfo().mCode.equals(previousFilterCode)){
        previousFilterCode = secondaryFilter.getFilterInfo().mCode;
        GLES20.glViewport(0, 0, width, height);
        secondaryFilter.setOutputTexture(texture);
        secondaryFilter.runPending();
        secondaryFilter.render();
      }
      texture = secondaryFilter.getResultTexture();
    }
    return texture;
  }
  
  /**
   * 设置大小
   * @param w
   * @param h
   */
  public void setSize(int w, int h) {
    // Both pipelines are rebuilt on every call.
    initFilters();
    width = w;
    height = h;
    aspectRatio = (float) width / (height*1.0f);
    primaryFilter.setViewport(0, 0, w, h);
    secondaryFilter.setViewport(0, 0, w, h);
  }
   
  /**
   * 初始化滤镜
   */
  private void initFilters() {
    primaryFilter = new EffectPipeline();
    primaryFilter.initialize();
    secondaryFilter = new EffectPipeline();
    secondaryFilter.initialize();
  }

  /**
   * 跳至某页
   */
  private void showCurrentPage() {
    if (scene != null) {
      // On the first run with a scene, page 0 shows at once, and the first advance is scheduled
      // 2000 ms later without a slide.
      if (firstFrame) {
        renderers[currentIndex].drawVisible(applyPrimaryFilter(textureIds[currentIndex]), 1, aspectRatio);
         // 循环播放开启
        if (scene != null) {
          scene.onPlayStart();
          scene.postDelayed(nextPageTask, 2000); 
        }
        firstFrame = false;
        return;
      } 
    } else {
      // Without a scene, page 0 at the start needs no animation.
      if (currentIndex == 0 && previousIndex == 0) {
        return; 
      }
    }
    // 前一页溶解
    if (currentIndex != previousIndex)
      fadeOut(renderers[previousIndex], null);
    // 当前页动画
    slideTransition(renderers[currentIndex], new TransitionListener() {
      @Override
      public void onProgress(float progress) { }

      @Override
      public void onStart() {
        renderers[currentIndex].drawVisible(applyPrimaryFilter(textureIds[currentIndex]), 1, aspectRatio); 
      }

      @Override
      public void onEnd() {
        // With a scene the next advance waits 2000 ms, so each page takes 2400 ms including the
        // slide; without one, only the ready flag is raised.
        if (scene != null) {
          scene.postDelayed(nextPageTask, 2000);
        } else {
          ready = true;
        }
      }});
  }

  private PlaybackListener listener;
/**
 * 播放状态
 */
  public interface PlaybackListener {
    public void onStart();
    public void onFinish();
  }
  /**
   * 开始绘制
   */
  public void onStart() {
    startTime = System.currentTimeMillis();
    pausedDuration = 0;
    onFinish();
    
    if (listener != null)
      listener.onStart();
  }
   
  /**
   * 重置播放
   */
  public void onFinish() {
    // Restarts the cycle clock when less than one page's 2400 ms remains. With 3 pages the cycle
    // is 14000 ms, so a call after 11600 ms of wall time resets startTime and notifies onStart.
    if (System.currentTimeMillis() - startTime + 2400L >= getCycleDuration()) {
      startTime = System.currentTimeMillis();
      pausedDuration = 0;
      if (listener != null) { // 循环调用
        listener.onStart();
      }
    }
    
    if (scene != null)
      scene.removeCallbacks(nextPageTask);
    currentIndex = 0;
    // Reads renderers and textureIds, which exist only after the first drawFrame has loaded them.
    if (renderers.length > 0 && textureIds.length > 0 && renderers[currentIndex] != null) {
      showCurrentPage();
    }
  }
   
  /**
   * 设置图片地址
   * @param imagePaths
   */
  public void setImagePaths(List<String> imagePaths) {
    this.imagePaths = imagePaths;
  }
  
  /**
   * 切换播放方向
   */
  public void toggleDirection() {
    if (direction == 0) {
      direction = 1;
    } else {
      direction = 0;
    }
    // The current page becomes the outgoing one, and onFinish slides page 0 in from the new side.
    previousIndex = currentIndex;
    onFinish();
  }
  
  /**
   * 下一页
   */
  public void nextPage() {
    if (paused)
      return;
    if (scene != null)
      scene.removeCallbacks(nextPageTask);
    previousIndex = currentIndex;  
    currentIndex++;
    // Manual stepping wraps to 0 here, while nextPageTask goes through onFinish instead.
    if (currentIndex == textureIds.length) {
      currentIndex = 0;
    }
    showCurrentPage();
  }
  
  /**
   * 循环播放任务
   */
  private Runnable nextPageTask = new Runnable() {
    @Override
    public void run() {
      previousIndex = currentIndex;  
      currentIndex++;
      if (currentIndex == textureIds.length) {
        onFinish(); // 重置
      } else {
        showCurrentPage();
      }
    }
  };

  public int getDirection() {
    return direction;
  }

  public void setDirection(int direction) {
    this.direction = direction;
  }

  public List<String> getImagePaths() {
    return imagePaths;
  }
  
  /**
   * 页面淡出
   * @param renderer
   * @param listener
   */ 
  public void fadeOut(PageRenderer renderer, TransitionListener listener) {
    // 渐出
    if (renderer != null)
      renderer.animateTo(1f, 0f, 400, listener);
  }
  
  /**
   * 页面转场
   * @param renderer
   * @param listener
   */
  public void slideTransition(PageRenderer renderer, TransitionListener listener) {
    if (renderer != null) {
      // Direction 0 passes 1 and direction 1 passes -1 to the renderer; the slide runs 400 ms.
      float directionX = direction == 0 ? 1f : -1f;
      renderer.animateRange(direction, directionX, 0f, 0.4f, 1f, 400, listener); 
    }
  }
  
  /**
   * 设定滤镜样式
   * @param filter
   */
  public void setFilter(FilterInfo filter) {
    // Stores the old code in both fields before swapping, so the next apply calls see a different
    // code and re-render even when the texture is unchanged.
    if (primaryFilter.getFilterInfo() != null) {
      currentFilterCode = primaryFilter.getFilterInfo().mCode;
      previousFilterCode =primaryFilter.getFilterInfo().mCode;
    }
      primaryFilter.setFilterInfo(filter);
      secondaryFilter.setFilterInfo(filter);
  }
  
  public FilterInfo getFilter() {
     return primaryFilter != null ? primaryFilter.getFilterInfo() : new FilterInfo();
  }
   
  /**
   * 返回当前循环播放一次时间
   * @return
   */
  public int getCycleDuration() {
    int pages = getImagePaths().size();
    // Each page counts 2400 ms with a floor of 6 pages, less 400 ms: 3 pages give 14000 ms, 10
    // give 23600 ms.
    return (pages > 6 ? pages : 6) * 2400 - 400;
  }
  
  public long getElapsedTime() {
    // Paused spans are left out: starting at 0, pausing from 5000 to 8000 and reading at 10000
    // gives 7000.
    return System.currentTimeMillis() - startTime - pausedDuration;
  }
   
  /**
   * 暂停绘制
   */
  public void pause() {
    if (scene != null)
      scene.removeCallbacks(nextPageTask);
    pauseStartTime = System.currentTimeMillis();
    dragging = true;
  }
   
  /**
   * 取消暂停
   */
  public void resume() {
    if (dragging) {
      if (pauseStartTime != 0) {
        pausedDuration += System.currentTimeMillis() - pauseStartTime;
      }
      dragging = false;
      // Resumes the sequence only once textures exist; before that the scene is just asked to
      // redraw.
      if (started && renderers.length > 0) {
        showCurrentPage();
      } else {
        if (scene != null)
          scene.invalidate();
      }
    }
  }

  public SlidePlayer() {
    super();
  }

  public SlidePlayer(GLPhotoScene scene) {
    super();
    this.scene = scene;
  }

  public void setPlaybackListener(PlaybackListener listener) {
    this.listener = listener;
  }
}
