/*
 * Retrofit interface: a GET to panchangam-widgets-new, with date, language and city as query
 * parameters, returns a Call for a PanchangamResponse.
 */
package com.dortetix.vaidikavignanam;

import retrofit2.http.GET;
import retrofit2.http.Query;

import retrofit2.Call;

public interface PanchangamApiService {
    @GET("panchangam-widgets-new")
    Call<PanchangamResponse> getPanchangamData(
            @Query("date") String date,
            @Query("language") String language,
            @Query("city") String city
    );
}
