package com.zaltatro.android.ringtone.model;

/**
 * Has no members; it carries no data.
 */
public class VideoRecommendList {
}
