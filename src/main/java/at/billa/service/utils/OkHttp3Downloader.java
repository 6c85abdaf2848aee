/*
 * Lets Picasso fetch images through an OkHttp client whose disk cache lives in a "picasso-cache"
 * folder under the app's cache directory. load turns Picasso's network-policy bit flags into
 * OkHttp cache-control settings, runs the request synchronously, and hands back the body stream.
 * shutdown closes that cache.
 */
package at.billa.service.utils;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Downloader;
import com.squareup.picasso.NetworkPolicy;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

/**
 * Picasso's downloader on OkHttp 3, with a disk cache in the app's cache folder.
 */
public class OkHttp3Downloader implements Downloader {

    /**
     * 20 × 1024 × 1024 = 20,971,520 bytes, the most the disk cache may hold.
     */
    private static final long CACHE_SIZE = 20 * 1024 * 1024;

    private final OkHttpClient client;

    public OkHttp3Downloader(Context context) {
        File dir = new File(context.getApplicationContext().getCacheDir(), "picasso-cache");
        client = new OkHttpClient.Builder().cache(new Cache(dir, CACHE_SIZE)).build();
    }

    @Override
    public Response load(Uri uri, int networkPolicy) throws IOException {
        Request.Builder request = new Request.Builder().url(uri.toString());
        // A policy of 0 sets no flags, so the request follows OkHttp's normal cache rules.
        if (networkPolicy != 0) {
            // Offline-only forces the cached copy. When nothing is cached, OkHttp answers with
            // 504, which then fails in the check below.
            if (NetworkPolicy.isOfflineOnly(networkPolicy)) {
                request.cacheControl(CacheControl.FORCE_CACHE);
            } else {
                CacheControl.Builder cache = new CacheControl.Builder();
                // Each disabled direction maps to its own directive: no reading from the cache
                // gives no-cache, and no writing gives no-store.
                if (!NetworkPolicy.shouldReadFromDiskCache(networkPolicy)) {
                    cache.noCache();
                }
                if (!NetworkPolicy.shouldWriteToDiskCache(networkPolicy)) {
                    cache.noStore();
                }
                request.cacheControl(cache.build());
            }
        }
        okhttp3.Response response = client.newCall(request.build()).execute();
        if (!response.isSuccessful()) {
            // Closing the unsuccessful response releases its connection before the exception
            // carrying the status code is thrown.
            response.close();
            throw new ResponseException(response.code() + " " + response.message(), networkPolicy, response.code());
        }
        ResponseBody body = response.body();
        // The stream stays open for Picasso to read. The second argument marks whether the answer
        // came from the cache, and contentLength is -1 when the server sends no length.
        return new Response(body.byteStream(), response.cacheResponse() != null, body.contentLength());
    }

    @Override
    public void shutdown() {
        Cache cache = client.cache();
        if (cache != null) {
            try {
                cache.close();
            } catch (IOException ignored) {
            }
        }
    }
}
