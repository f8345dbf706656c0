/*
 * Stand-in for ijkplayer (tv.danmaku.ijk.media.player, not served by Maven Central; its native
 * ffmpeg libraries are not here): plays through Android's MediaPlayer; of the options only
 * start-on-prepared is acted on, the others and the native log level are kept but have no engine to
 * act on.
 */
package tv.danmaku.ijk.media.player;

import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer extends AndroidMediaPlayer {
    public static final int IJK_LOG_INFO = 4;
    public static final int IJK_LOG_SILENT = 8;

    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int SDL_FCC_RV32 = 0x32335652;

    private static int logLevel = IJK_LOG_SILENT;
    private final Map<String, Object> options = new HashMap<String, Object>();

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }

    public void setOption(int category, String name, String value) {
        options.put(category + ":" + name, value);
    }

    public void setOption(int category, String name, long value) {
        options.put(category + ":" + name, value);
    }

    private OnPreparedListener preparedListener;

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
        super.setOnPreparedListener(listener);
    }

    /**
     * With the player option start-on-prepared set to 1, playback starts as soon as it is prepared.
     */
    @Override
    public void prepareAsync() {
        if (Long.valueOf(1).equals(options.get(OPT_CATEGORY_PLAYER + ":start-on-prepared"))) {
            final OnPreparedListener listener = preparedListener;
            super.setOnPreparedListener(new OnPreparedListener() {
                @Override
                public void onPrepared(IMediaPlayer mp) {
                    mp.start();
                    if (listener != null) {
                        listener.onPrepared(mp);
                    }
                }
            });
        }
        super.prepareAsync();
    }
}
