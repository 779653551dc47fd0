/*
 * Retrofit client for the app server's config endpoint, built once and shared, with Gson decoding
 * and callbacks delivered on the main thread.
 */
package net.taldano.altitudepro.api;

import android.os.Handler;
import android.os.Looper;

import net.taldano.altitudepro.model.ConfigResp;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface ApiService {

    // 服务器地址：系统属性 altitudepro.server，默认本机
    String BASE_URL = System.getProperty("altitudepro.server", "http://127.0.0.1:8089/");

    /**
     * Sends GET {BASE_URL}config with three query parameters, for example uid=phone-<number>,
     * version=1.0 and channel=official, as AccountTest records.
     */
    @GET("config")
    Call<ConfigResp> getConfig(@Query("uid") String uid, @Query("version") String version, @Query("channel") String channel);

    static ApiService getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Initialised on the first getInstance call, so the client is built lazily and only once; the
     * server property counts only if it is set before ApiService is first used.
     */
    class Holder {
        static final ApiService INSTANCE = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                // 回调在主线程执行，与 Retrofit 在 Android 上的默认一致
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(ApiService.class);
    }
}
