package com.zaltatro.android.ringtone.kgplayback.manager;

import static org.junit.Assert.assertEquals;

import com.zaltatro.android.ringtone.kgplayback.IConvertListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The cutter converts a song in the playback service and waits for the converter's result on its
 * IConvertListener: an error must arrive as an error and a completion as the finish.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaConverterManagerTest {

    @Test
    public void converterErrorAndCompletionReachTheirCallbacks() {
        final List<String> events = new ArrayList<String>();
        MediaConverterManager manager = new MediaConverterManager();
        manager.setCallback(new IConvertListener.ConvertListenerStub() {
            @Override
            public void onConvertStart() {
                events.add("start");
            }

            @Override
            public void onConvertProgress(int progress) {
                events.add("progress " + progress);
            }

            @Override
            public void onConvertFinish() {
                events.add("finish");
            }

            @Override
            public void onConvertError(int what, int extra) {
                events.add("error " + what + " " + extra);
            }
        });

        manager.onError(null, 3, 9);
        manager.onCompletion(null);

        assertEquals(Arrays.asList("error 3 9", "finish"), events);
    }
}
