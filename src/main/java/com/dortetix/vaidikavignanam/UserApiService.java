/*
 * Retrofit interface that POSTs a UserDataBody as the JSON-free request body to
 * user/update-widget-data.
 */
package com.dortetix.vaidikavignanam;

import retrofit2.http.Body;
import retrofit2.http.POST;

import retrofit2.Call;

public interface UserApiService {

    @POST("user/update-widget-data")
    Call<UserApiResponse> updateUserData(@Body UserDataBody body);
}
