/*
 * Builds the customer and misc parts of the back end as Retrofit interfaces whose methods return
 * results directly instead of Call objects. Both factory methods go through create, which sets the
 * base URL, a Gson date pattern and a call adapter that executes each call on the spot. The two
 * differ only in the OkHttp client, which carries either the customer's or the app's
 * authentication. Each call to a factory method builds a new Retrofit instance.
 */
package at.billa.service.webservices.biz;

import android.content.Context;

import at.billa.service.webservices.BillaProperties;
import at.billa.service.webservices.general.OkHttpClientFactory;
import at.service.rewe.bizapi.model.Address;
import at.service.rewe.bizapi.model.CardOrderingStatusResponse;
import at.service.rewe.bizapi.model.ChangePasswordIn;
import at.service.rewe.bizapi.model.CommunicationSettingsModel;
import at.service.rewe.bizapi.model.Country;
import at.service.rewe.bizapi.model.Customer;
import at.service.rewe.bizapi.model.LoyaltyCardBinaryInfo;

import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

/**
 * The customer API. Its calls run synchronously on the calling thread: a method returning
 * Response gives the whole answer, any other gives the body, which is null when the server
 * answered with an error.
 */
public class BizApiProvider {

    /**
     * Methods declared with Response let callers read the status code; the other methods lose it
     * and return null for any error answer.
     */
    public interface ICustomersApi {
        @GET("biz/customers/me")
        Response<Customer> customersGet() throws IOException;

        @PUT("biz/customers/me")
        Customer updateCustomer(@Body Customer customer) throws IOException;

        @PUT("biz/customers/me/address")
        Address updateAddress(@Body Address address) throws IOException;

        @PUT("biz/customers/me/password")
        Boolean changePassword(@Body ChangePasswordIn changePasswordIn) throws IOException;

        @GET("biz/customers/me/communication-settings")
        CommunicationSettingsModel getCommunicationSettings() throws IOException;

        @GET("biz/customers/me/plastic-card")
        Response<CardOrderingStatusResponse> getCustomersPlasticCardStatus() throws IOException;

        @POST("biz/customers/me/plastic-card")
        Response<CardOrderingStatusResponse> requestCustomersPlasticCard() throws IOException;

        @GET("biz/customers/me/loyalty-cards")
        Response<List<LoyaltyCardBinaryInfo>> getLoyaltyCardBinaryInfos() throws IOException;

        /**
         * The flag goes out as the query parameter active; with Void, the caller can only check
         * the Response's status.
         */
        @PUT("biz/customers/me/permanent-rounding")
        Response<Void> customersSetDauerhaftAufrunden(@Query("active") Boolean active) throws IOException;
    }

    public interface IMiscApi {
        @GET("biz/misc/countries")
        List<Country> getCountryList() throws IOException;
    }

    /**
     * Calls as the signed-in customer.
     */
    public static ICustomersApi getCustomerApi(Context context) {
        return create(OkHttpClientFactory.getInstance().getOkClientWithCustomerAuth(context), ICustomersApi.class);
    }

    /**
     * Calls as the app itself (client token).
     */
    public static IMiscApi getMiscApi(Context context) {
        return create(OkHttpClientFactory.getInstance().getOkClientWithClientAuth(context), IMiscApi.class);
    }

    private static <S> S create(OkHttpClient client, Class<S> service) {
        // Retrofit asks added adapter factories before its own, and this factory's get never
        // returns null, so it serves every method of these interfaces. Dates are read with a
        // pattern that has no time zone.
        return new Retrofit.Builder()
                .baseUrl(BillaProperties.getInstance().getBaseUrl())
                .addCallAdapterFactory(new SynchronousCallAdapterFactory())
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create()))
                .client(client)
                .build()
                .create(service);
    }

    /**
     * Runs each call at once and hands back its Response or its body.
     */
    private static final class SynchronousCallAdapterFactory extends CallAdapter.Factory {
        @Override
        public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
            // Example: for Response<Customer>, whole is true and Gson reads the body as Customer;
            // for Customer itself, whole is false and the type is used as it is.
            final boolean whole = getRawType(returnType) == Response.class;
            final Type bodyType = whole ? getParameterUpperBound(0, (ParameterizedType) returnType) : returnType;
            return new CallAdapter<Object, Object>() {
                @Override
                public Type responseType() {
                    return bodyType;
                }

                @Override
                public Object adapt(Call<Object> call) {
                    try {
                        // The request is sent inside adapt, so it happens when the proxy method is
                        // called, on the caller's thread. For a return type other than Response,
                        // an error answer yields null, because Retrofit gives no body then.
                        Response<Object> response = call.execute();
                        return whole ? response : response.body();
                    } catch (IOException e) {
                        // The service methods declare IOException, so the proxy passes it on as is.
                        return SynchronousCallAdapterFactory.<RuntimeException>rethrow(e);
                    }
                }
            };
        }

        /**
         * The cast to the type variable is unchecked, so the IOException leaves the method
         * although only RuntimeException is declared.
         */
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> Object rethrow(Throwable e) throws E {
            throw (E) e;
        }
    }
}
