package com.app.ahlan.WebService;

import com.app.ahlan.Models.deep_linking.DeepLinkingResponse;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;

public interface APIService {

    /**
     * One vendor's details, for a shared vendor link.
     */
    @GET("deep_linking")
    Call<DeepLinkingResponse> getDeepLinkingData(@Query("lang") String languageCode, @Query("vendor_code") String vendorCode);
}
