package at.service.rewe.consent.api;

import at.service.rewe.consent.model.ConfirmInput;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.PUT;

public interface ConsentAPI {
    /**
     * Confirms the customer's consents again
     *
     * @param confirmInput the consents and when they were given
     * @param authorization Basic credentials of the consent service
     */
    @PUT("/consent/confirmations")
    Call<ResponseBody> recheckPutConfirmation(@Body ConfirmInput confirmInput, @Header("Authorization") String authorization);
}
