package com.zaltatro.android.ringtone.model;

/**
 * What the call video window shows: the contact of an incoming call or the video of an outgoing one (type 257: incoming).
 */
public class CallVideoShowReq {

    public RingtoneContact inCallEntity;
    public OutCallRelationCacheBean outCallEntity;
    public int type;
}
