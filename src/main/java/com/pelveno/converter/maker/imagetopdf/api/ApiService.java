/*
 * A Retrofit service interface whose gson and apiService constants are built when the interface is
 * first initialized; callAds fetches a JSON list of AdsModel. Interface fields are static and
 * initialized in the order written, so gson exists before createApiService reads it.
 */
package com.pelveno.converter.maker.imagetopdf.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.List;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

public interface ApiService {
    Gson gson = createGson();
    // Gson with the date format used by the server
    static Gson createGson(){
        GsonBuilder gsonBuilder =new GsonBuilder();
        // Dates in the JSON are parsed and written with this pattern, which uses a 24-hour clock.
        gsonBuilder.setDateFormat("yyyy-MM-dd HH:mm:ss");
        return gsonBuilder.create();
    }
    ApiService apiService = createApiService();
    // Retrofit ApiService for the server
    static ApiService createApiService() {
        Retrofit.Builder builder = new Retrofit.Builder()
                .baseUrl("http://server.example/api/")  // url server /api
                .addConverterFactory(GsonConverterFactory.create(gson));

        Retrofit retrofit = builder.build();
        // Retrofit generates the implementation of this interface at runtime.
        return retrofit.create(ApiService.class);
    }
    /**
     * Returns a Call that has not run yet; the caller must execute or enqueue it.
     */
    @GET("getid/ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX")
    Call<List<AdsModel>> callAds();
}
