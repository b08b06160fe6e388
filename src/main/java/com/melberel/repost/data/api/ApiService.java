package com.melberel.repost.data.api;

import com.melberel.repost.data.gfycat.Gfycat;
import com.melberel.repost.data.imgur.Album;
import com.melberel.repost.data.reddit.Reddit;

import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

import rx.Observable;

/**
 * Builds the Retrofit services for reddit, Imgur and Gfycat. Each base URL is the real host unless
 * the system property repost.reddit.url, repost.imgur.url or repost.gfycat.url names another one.
 */
public class ApiService {

    private static final String IMGUR_CLIENT_ID = "YOUR_CLIENT_ID"; //Imgur application Client Id

    /**
     * A sort extension such as "top&t=week" is a ready query part; the client sends its '&' and '='
     * as written (OkHttp escapes them), so the server reads sort=top and t=week.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
        HttpUrl url = chain.request().url();
        // A request without a query passes through untouched, since encodedQuery() is null then.
        if (url.encodedQuery() == null) return chain.proceed(chain.request());
        // E.g. sort=top%26t%3Dweek becomes sort=top&t=week. Only these two escapes are undone,
        // anywhere in the query; others stay.
        String query = url.encodedQuery().replace("%26", "&").replace("%3D", "=");
        return chain.proceed(chain.request().newBuilder().url(url.newBuilder().encodedQuery(query).build()).build());
    }).build();

    public static Retrofit getRedditApiService() {
        // A property without a trailing slash still works, since build adds it.
        return build(System.getProperty("repost.reddit.url", "https://www.reddit.com/"));
    }

    public static Retrofit getImgurApiService() {
        return build(System.getProperty("repost.imgur.url", "https://api.imgur.com/"));
    }

    public static Retrofit getGfycatApiService() {
        return build(System.getProperty("repost.gfycat.url", "https://api.gfycat.com/"));
    }

    private static Retrofit build(String baseUrl) {
        return new Retrofit.Builder()
                .baseUrl(baseUrl.endsWith("/") ? baseUrl : baseUrl + "/")
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /**
     * Listing pages of PAGE_LOAD_COUNT posts; a null count or after is left out of the request.
     */
    public interface RedditApiInterface {
        /**
         * limit=18 fixes the page size; count and after say where the next page starts.
         */
        @GET("r/{sub}/.json?limit=18")
        Observable<Reddit> getPosts(@Path("sub") String sub, @Query("count") Integer count, @Query("after") String after);

        @GET("r/{sub}/{sort}/.json?limit=18")
        Observable<Reddit> getSortedPosts(@Path("sub") String sub, @Path("sort") String sort, @Query("count") Integer count,
                                          @Query("after") String after, @Query(value = "sort", encoded = true) String sortExt);
    }

    public interface ImgurApiInterface {
        /**
         * The client id goes with every album request as a header.
         */
        @Headers("Authorization: Client-ID " + IMGUR_CLIENT_ID)
        @GET("3/album/{hash}")
        Observable<Album> getImgurAlbum(@Path("hash") String hash);
    }

    public interface GfycatApiInterface {
        @GET("v1/gfycats/{id}")
        Call<Gfycat> getGfycatInfo(@Path("id") String id);
    }
}
