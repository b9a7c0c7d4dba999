/*
 * Posts a DataMessage as JSON to fcm/send, relative to Common.fcmURL, and reads the reply into
 * FCMResponse through Gson.
 */
package com.brinelin.pasajero.conductor.Remote;

import com.brinelin.pasajero.conductor.Model.DataMessage;
import com.brinelin.pasajero.conductor.Model.FCMResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface IFCMService {
    @POST("fcm/send")
    Call<FCMResponse> sendMessage(@Body DataMessage body);
}
