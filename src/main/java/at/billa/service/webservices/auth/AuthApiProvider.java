/*
 * Describes the sign-in service's token endpoint as a Retrofit interface and builds that interface
 * over the plain OkHttp client. All three calls post form fields to the same auth/token path and
 * differ only in grant type and credentials. The client-credentials grant sends the app's id and
 * secret; the password grant and the refresh grant carry a bearer token in the Authorization
 * header. Each call to forClientToken builds a new Retrofit instance.
 */
package at.billa.service.webservices.auth;

import android.content.Context;

import at.billa.service.webservices.BillaProperties;
import at.billa.service.webservices.general.OkHttpClientFactory;
import at.service.rewe.authapi.model.CustomerToken;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * The sign-in service's token endpoint.
 */
public class AuthApiProvider {

    public interface IAuthApi {
        /**
         * Client-credentials grant; its answer is read into CustomerToken, the same type that
         * holds a customer's tokens.
         */
        @FormUrlEncoded
        @POST("auth/token")
        Call<CustomerToken> authClientToken(@Field("grant_type") String grantType,
                                            @Field("client_id") String clientId,
                                            @Field("client_secret") String clientSecret);

        /**
         * Password grant; the caller passes the header value complete, as AuthApiTask does with
         * "Bearer " and the client token.
         */
        @FormUrlEncoded
        @POST("auth/token")
        Call<CustomerToken> authCustomerToken(@Header("Authorization") String authorization,
                                              @Field("grant_type") String grantType,
                                              @Field("username") String username,
                                              @Field("password") String password);

        /**
         * Refresh grant; besides the bearer header it sends a correlation id header, such as the
         * random UUID from ApiUtils.
         */
        @FormUrlEncoded
        @POST("auth/token")
        Call<CustomerToken> authCustomerTokenRefresh(@Header("Authorization") String authorization,
                                                     @Field("grant_type") String grantType,
                                                     @Header("X-Correlation-Id") String correlationId,
                                                     @Field("refresh_token") String refreshToken);
    }

    /**
     * A client without authenticator: these calls carry their credentials themselves.
     */
    public static IAuthApi forClientToken(Context context) {
        // Gson without a custom date format is enough here, since CustomerToken holds only strings
        // and numbers.
        return new Retrofit.Builder()
                .baseUrl(BillaProperties.getInstance().getBaseUrl())
                .addConverterFactory(GsonConverterFactory.create())
                .client(OkHttpClientFactory.getInstance().getPlainOkHttpClient())
                .build()
                .create(IAuthApi.class);
    }
}
