/*
 * Models a response with a status code, a message and a data part holding a room id.
 */
package com.zaltatro.android.ringtone.model;

import java.io.Serializable;

public class GuideRoomMsgResponse<T> implements Serializable {
    public int status;
    public String msg;
    public RoomData data;

    /**
     * A non-static inner class, so creating a RoomData with new needs an enclosing
     * GuideRoomMsgResponse instance.
     */
    public class RoomData {
        public int room_id;
    }

}
