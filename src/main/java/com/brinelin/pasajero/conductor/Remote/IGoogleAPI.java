/*
 * @Url makes the full URL passed in replace Common.baseURL, and the body arrives as a String.
 */
package com.brinelin.pasajero.conductor.Remote;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

public interface IGoogleAPI {
    @GET
    Call<String> getPath(@Url String url);
}
