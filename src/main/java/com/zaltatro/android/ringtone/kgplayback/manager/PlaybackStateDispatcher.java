/*
 * Turns a queued state message into the matching listener callback. The base dispatcher calls this
 * once per registered listener on its own handler thread. The message's integer state picks the
 * callback, and arg1, arg2 and text supply its arguments.
 */
package com.zaltatro.android.ringtone.kgplayback.manager;

import android.os.RemoteException;

import com.zaltatro.android.ringtone.kgplayback.IPlayStateListener;

public class PlaybackStateDispatcher extends StateDispatcher<IPlayStateListener> {


    @Override
    protected void dispatch(IPlayStateListener target, StateMessage msg) throws RemoteException {
        // A null message, or a state outside 1 through 12, falls through and notifies nothing.
        if (msg != null) {
            switch (msg.state) {
                case 1:
                    if (target != null)
                        target.onPlayStart();
                    break;
                case 2:
                    if (target != null)
                        target.onPlayPause();
                    break;
                case 3:
                    if (target != null)
                        target.onPlayResume();
                    break;
                case 4:
                    if (target != null)
                        target.onPlayStop();
                    break;

                case 5:
                    if (target != null)
                        target.onProgressChanged(msg.arg1, msg.arg2);
                    break;
                case 6:
                    if (target != null)
                        target.onPlayNext();
                    break;
                case 7:
                    // State 7 has two meanings. A message with text reports a track change using
                    // both numbers and the text. One without text, such as one sent by the
                    // three-int sendEvent, reports a buffering update.
                    if (target != null) {
                        if (msg.text == null) {
                            target.onBufferingUpdate(msg.arg1, msg.arg2);
                        } else {
                            target.onTrackChanged(msg.arg1, msg.arg2, msg.text);
                        }
                    }
                    break;
                case 8:
                    if (target != null)
                        target.onPlayComplete();
                    break;
                case 9:
                    if (target != null)
                        target.onPlayError();
                    break;
                // Only arg2 is forwarded for a mode change; arg1 is ignored here.
                case 10:
                    if (target != null)
                        target.onModeChanged(msg.arg2);
                    break;
                case 11:
                    if (target != null)
                        target.onDurationChanged(msg.arg1, msg.arg2);
                    break;
                case 12:
                    if (target != null)
                        target.onPlayPrepared();
                    break;
            }
        }
    }

}
