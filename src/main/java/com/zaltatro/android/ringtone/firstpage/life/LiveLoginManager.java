/*
 * Runs a chained sign-in: startLogin sends an authorize request, and each reply comes back with
 * the HttpError tag of the request that produced it. onSuccess uses that tag to pick the field to
 * read from the reply's data object and sends the next request: authorize (tag 1) yields a code,
 * token (tag 2) yields the access token, user info (tag 3) yields the open id, and then frontLogin
 * is sent with both. The token and open id live in public static fields shared across the process.
 */
package com.zaltatro.android.ringtone.firstpage.life;

import com.zaltatro.android.ringtone.http.api.RequestFactory;
import com.zaltatro.android.ringtone.http.api.TokenRequest;
import com.zaltatro.android.ringtone.http.framework.HttpError;
import com.zaltatro.android.ringtone.http.framework.HttpRequestHelper;
import com.zaltatro.android.ringtone.util.ErrorHandler;

import org.json.JSONObject;

public class LiveLoginManager implements HttpRequestHelper.ResponseListener<String> {

    /**
     * Created lazily in getInstance with a null test repeated inside a synchronized block.
     */
    private static LiveLoginManager instance;
    private RequestFactory requestHelper;
    private TokenRequest httpService;
    public static String openId;
    /**
     * Stored at step 2 so step 3 can pass it to frontLogin together with the open id.
     */
    public static String accessToken;

    public static LiveLoginManager getInstance() {
        if (instance == null) {
            synchronized ("lock") {
                if (instance == null) {
                    instance = new LiveLoginManager();
                }
            }
        }
        return instance;
    }

    public LiveLoginManager() {
        this.requestHelper = new RequestFactory(this);
        // The factory is given this object as its listener, and request type 5 is cast to
        // TokenRequest for every call in the chain.
        this.httpService = (TokenRequest) requestHelper.createRequest(5);
    }

    public void startLogin() {
        httpService.requestOAuthAuthorize(this, new HttpError(1));
    }

    @Override
    public void onSuccess(String response, HttpError error) {
        try {
            JSONObject result = new JSONObject(response);
            // The step is known only from the tag passed with the request, not from anything in
            // the response body.
            switch (error.code) {
                case 1: {
                    String code = result.getJSONObject("data").optString("code");
                    httpService.requestOAuthToken(code, this, new HttpError(2));
                    break;
                }
                case 2: {
                    accessToken = result.getJSONObject("data").optString("access_token");
                    httpService.requestOAuthUserInfo(accessToken, this, new HttpError(3));
                    break;
                }
                case 3: {
                    // Filled at step 3, so both static fields hold values from the same run before
                    // frontLogin is sent.
                    openId = result.getJSONObject("data").optString("open_id");
                    httpService.frontLogin(accessToken, openId, "1", this, new HttpError());
                    break;
                }
            }
        } catch (Exception e) {
            // Any parse failure, such as a reply with no data object, is only logged here and no
            // further request is sent, so the chain stops at that step.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(int statusCode, String response, HttpError error) {
        try {
            // Tags 1 through 4 all go to ErrorHandler with the status code; other tags are ignored
            // and the chain does not continue.
            switch (error.code) {
                case 1: {
                    ErrorHandler.handleError(statusCode);
                    break;
                }
                case 2: {
                    ErrorHandler.handleError(statusCode);
                    break;
                }
                case 3: {
                    ErrorHandler.handleError(statusCode);
                    break;
                }
                case 4: {
                    ErrorHandler.handleError(statusCode);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
