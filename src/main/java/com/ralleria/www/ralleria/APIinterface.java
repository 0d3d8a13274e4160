/*
 * Declares the single Retrofit endpoint: a GET of apihadees parsed into a Result.
 */
package com.ralleria.www.ralleria;

import retrofit2.Call;
import retrofit2.http.GET;

public interface APIinterface {

    @GET("apihadees")
    Call<Result> gethadees();
}
