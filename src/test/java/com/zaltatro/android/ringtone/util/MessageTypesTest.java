package com.zaltatro.android.ringtone.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A message list's title is its type's name, down to the last type (video comments). */
@RunWith(RobolectricTestRunner.class)
public class MessageTypesTest {

    @Test
    public void everyTypeUpToTheLastHasItsTitle() {
        assertEquals("公告通知", MessageTypes.typeName(MessageTypes.MSG_TYPE_NOTICE));
        assertEquals("视频评论", MessageTypes.typeName(MessageTypes.MSG_TYPE_COMMENT_VIDEO));
        assertEquals("", MessageTypes.typeName("13"));
    }
}
