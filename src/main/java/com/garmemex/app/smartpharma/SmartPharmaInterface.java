/*
 * Retrofit API with a single GET to the base URL itself, sending uuid as a query parameter.
 */
package com.garmemex.app.smartpharma;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface SmartPharmaInterface {
    @GET(".")
    Call<BannerInfo> getBannerInfo(@Query("uuid") String uuid);
}
