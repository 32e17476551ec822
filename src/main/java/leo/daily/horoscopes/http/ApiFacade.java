/*
 * Builds the Retrofit ApiService for the app's JSON endpoints on one shared OkHttp client with a
 * disk response cache. getInstance lazily creates the single facade, whose constructor sizes the
 * cache. getApiService builds the client once with two interceptors. The first sets the Accept
 * header and repeats a timed-out call once. The second rewrites each response's Cache-Control
 * using HttpRequestHelper's connectivity check.
 */
package leo.daily.horoscopes.http;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.net.SocketTimeoutException;

import leo.daily.horoscopes.App;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFacade {

    public static final String LOG_TAG = "Net";

    private static ApiFacade instance;

    private static OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
    private static final CachingControlInterceptor interceptor = new CachingControlInterceptor();

    private OkHttpClient client;
    /**
     * Base URL shared with HttpRequestHelper, which appends endpoint names to it; the
     * horoscope.api system property overrides the default, and Retrofit resolves ApiService's
     * relative paths against it.
     */
    static final String HOST = System.getProperty("horoscope.api", "http://www.stars-app.example/api/api/");
    /**
     * 100 * 1024 * 1024 = 104857600 bytes, the most the OkHttp cache keeps on disk.
     */
    int cacheSize = 100 * 1024 * 1024; // 100 MiB
    okhttp3.Cache cache;


    private ApiFacade() {
        // Needs the App singleton to exist already, because the cache lives in its cache
        // directory.
        cache = new okhttp3.Cache(App.getInstance().getCacheDir(), cacheSize);
    }

    public static ApiFacade getInstance() {
        if (instance == null) {
            instance = new ApiFacade();
        }
        return instance;
    }

    public ApiService getApiService() {
        // Interceptors and cache are added only while client is null, so the builder receives them
        // once and later calls reuse the built client.
        if (this.client == null) {

            httpClient.addInterceptor(new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request original = chain.request();

                    // Request customization: add request headers
                    Request.Builder requestBuilder = original.newBuilder()
                        .header("Accept", "application/json")
                        .method(original.method(), original.body());

                    Request request = requestBuilder.build();

                    // A SocketTimeoutException on the first attempt sends the same request once
                    // more; a timeout on that second attempt propagates to the caller.
                    try {
                        return chain.proceed(request);
                    } catch (SocketTimeoutException e) {
                        e.printStackTrace();
                        //retry call
                        return chain.proceed(request);
                    }
                }
            });
            httpClient.cache(cache);
            httpClient.networkInterceptors().add(interceptor);
            client = httpClient.build();
        }

        // A new Retrofit and service proxy is made on every call, all sharing the same client and
        // so the same cache.
        Retrofit retrofit = new Retrofit.Builder()
            .baseUrl(HOST)
            .addConverterFactory(GsonConverterFactory.create(new GsonBuilder().create()))
            .client(client)
            .build();

        return retrofit.create(ApiService.class);
    }


    public static final class CachingControlInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {

            Response originalResponse = chain.proceed(chain.request());
            // As a network interceptor this sees server responses rather than cache hits, and
            // picks the header by connectivity at the moment the response arrives.
            if (HttpRequestHelper.getInstance().checkNetworkAvailable(
                App.getInstance().getApplicationContext())) {
                int maxAge = 60; // read from cache for 1 minute
                return originalResponse.newBuilder()
                    .header("Cache-Control", "public, max-age=" + maxAge)
                    .build();
            } else {
                // 60 * 60 * 24 * 28 = 2419200 seconds, that is 28 days.
                int maxStale = 60 * 60 * 24 * 28; // tolerate 4-weeks stale
                return originalResponse.newBuilder()
                    .header("Cache-Control", "public, only-if-cached, max-stale=" + maxStale)
                    .build();
            }
        }

    }

}
