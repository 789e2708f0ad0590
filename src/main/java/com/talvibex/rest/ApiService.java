/*
 * Declares the Retrofit endpoints the client calls, each a POST relative to the base URL of the
 * Retrofit instance that builds this interface. Form-encoded methods send their keys and values as
 * application/x-www-form-urlencoded fields. Multipart methods send file parts together with text
 * parts. Each method returns an unexecuted Call whose body is converted into the named response
 * type.
 */
package com.talvibex.rest;

import com.talvibex.model.AddServiceResponse;
import com.talvibex.model.BaseResponse;
import com.talvibex.model.BookListResponse;
import com.talvibex.model.BookingStatusResponse;
import com.talvibex.model.ExpertAvailabilityResponse;
import com.talvibex.model.ExpertListResponse;
import com.talvibex.model.ExpertResponse;
import com.talvibex.model.LoginResponse;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

public interface ApiService {

    @FormUrlEncoded
    @POST("login")
    Call<LoginResponse> login(@Field("pin") String pin);

    @FormUrlEncoded
    @POST("updatedevice")
    Call<BaseResponse> updateToken(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("expert/all")
    Call<ExpertListResponse> getExpertsList(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("service/allByExpert")
    Call<ExpertResponse> getExpertDetails(@FieldMap Map<String, String> parameters);

    /**
     * The photo parts and the text parts of the map go out in one multipart body, and Retrofit
     * writes the parts in parameter order.
     */
    @Multipart
    @POST("service/add")
    Call<AddServiceResponse> addService(@Part MultipartBody.Part[] photo,
                                        @PartMap Map<String, RequestBody> map);

    @Multipart
    @POST("service/edit")
    Call<AddServiceResponse> editService(@Part MultipartBody.Part[] otherImages,
                                         @PartMap Map<String, RequestBody> map,
                                         @Part MultipartBody.Part[] profilePhoto);

    @FormUrlEncoded
    @POST("service/delete")
    Call<BaseResponse> serviceDelete(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("expert/delete")
    Call<BaseResponse> expertDelete(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("appointment/list")
    Call<BookListResponse> getBookingHistory(@FieldMap Map<String, String> parameter);

    /**
     * Booking and confirming both decode into BookingStatusResponse, whose data is one booked
     * item.
     */
    @FormUrlEncoded
    @POST("appointment/add")
    Call<BookingStatusResponse> bookAppointment(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("appointment/availability")
    Call<ExpertAvailabilityResponse> expertAvailability(@FieldMap Map<String, String> parameter);

    @FormUrlEncoded
    @POST("appointment/confirmAppointment")
    Call<BookingStatusResponse> confirmAppointment(@FieldMap Map<String, String> parameter);

    @Multipart
    @POST("expert/add")
    Call<ExpertResponse> addExperts(@Part MultipartBody.Part[] photo,
                                    @PartMap Map<String, RequestBody> map);

    @Multipart
    @POST("expert/edit")
    Call<ExpertResponse> editExperts(@Part MultipartBody.Part[] photo,
                                     @PartMap Map<String, RequestBody> map);

}
