package okhttp3;

/**
 * Entry point for the app's OkHttp clients: every client starts from one shared base client, so
 * they share its connection pool and dispatcher.
 */
public class KGOKHttpClientExt {
    private static final OkHttpClient BASE_CLIENT = new OkHttpClient();

    public static OkHttpClient.Builder onlyCallByKGHttpClient() {
        return BASE_CLIENT.newBuilder();
    }
}
