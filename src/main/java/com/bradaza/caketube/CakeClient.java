/*
 * Declares the backend calls as a Retrofit interface. Each method sends one HTTP request and
 * returns nothing; the parsed answer or the error reaches the Callback asynchronously. Login
 * trades an OAuth token and device details for an access token. Logout, subscriber, countries and
 * credentials then take that token. Login, logout and verify send POST form fields; the others
 * send GET query parameters.
 */
package com.bradaza.caketube;

import com.bradaza.caketube.pojo.CredentialsResponse;
import com.bradaza.caketube.pojo.LoginResponse;
import com.bradaza.caketube.pojo.LogoutResponse;
import com.bradaza.caketube.pojo.ServersResponse;
import com.bradaza.caketube.pojo.SubscriberResponse;
import com.bradaza.caketube.pojo.VerifyResponse;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

/**
 * The backend's HTTP API. Null arguments are left out of the request.
 */
public interface CakeClient {

    /**
     * The device fields take InternalHelper's values, with odin sent as device_id. Without a
     * mobile network mnc and mcc are null, so those fields are left out of the form.
     */
    @FormUrlEncoded
    @POST("/user/login")
    void login(@Field("oauth_token") String oauthAccessToken, @Field("auth_method") String authMethod,
               @Field("email") String email, @Field("carrier_id") String carrierId, @Field("device_id") String odin,
               @Field("device_type") String deviceType, @Field("device_name") String deviceName,
               @Field("mnc") String mnc, @Field("mcc") String mcc, Callback<LoginResponse> cb);

    @FormUrlEncoded
    @POST("/user/logout")
    void logout(@Field("access_token") String token, Callback<LogoutResponse> cb);

    @GET("/user/subscriber")
    void subscriber(@Query("access_token") String token, Callback<SubscriberResponse> cb);

    @GET("/user/countries")
    void countries(@Query("access_token") String token, Callback<ServersResponse> cb);

    /**
     * Credentials are asked per country and type, and the answer carries the server, login and
     * certificate that VPNConfig needs for a profile.
     */
    @GET("/user/credentials")
    void credentials(@Query("access_token") String token, @Query("country") String country,
                     @Query("type") String type, Callback<CredentialsResponse> cb);

    /**
     * Verify is the one call here that takes a username and password and no access token.
     */
    @FormUrlEncoded
    @POST("/user/verify")
    void verify(@Field("username") String username, @Field("password") String password, Callback<VerifyResponse> cb);
}
