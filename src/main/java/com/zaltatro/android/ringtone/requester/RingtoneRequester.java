/*
 * Sends a key and content through the UserRequests API and receives the string response itself. A
 * single instance is created lazily. Both callbacks only read the error code, and any exception
 * raised while reading it is printed.
 */
package com.zaltatro.android.ringtone.requester;

import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.UserRequests;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;

public class RingtoneRequester implements HttpRequestHelper.ResponseListener<String> {

    private static RingtoneRequester instance;

    /**
     * Field order matters: the factory is built with this listener first, and api is created from
     * it as request type 1.
     */
    private RequestFactory requestHandler = new RequestFactory(this);
    private UserRequests api = (UserRequests) requestHandler.createRequest(1);

    /**
     * Checks for null again inside the lock before creating the instance, so a caller that waited
     * on the lock does not build a second one.
     */
    public static RingtoneRequester getInstance() {
        if (null == instance) {
            synchronized ("lock") {
                if (null == instance) {
                    instance = new RingtoneRequester();
                }
            }
        }
        return instance;
    }

    public void request(String key, String content) {
        // The same HttpError(2) instance comes back to onSuccess or onError.
        api.requestTransfer(key, content, this, new HttpError(2));
    }

    @Override
    public void onSuccess(String url, HttpError error) {
        // A null error throws NullPointerException here, which is caught and printed.
        try {
            int code = error.code;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int errorCode, String url, HttpError error) {
        try {
            int code = error.code;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
