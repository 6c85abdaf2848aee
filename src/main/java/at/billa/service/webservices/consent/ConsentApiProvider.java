/*
 * Builds a consent client and sends consent confirmations through it. getConsentAPI returns a new
 * ConsentApiImpl on every call, and each one wraps a generated ConsentAPI service running on the
 * factory's shared client-auth OkHttpClient. updateConsents then makes one blocking call with HTTP
 * basic credentials and reports success as a Boolean.
 */
package at.billa.service.webservices.consent;

import android.content.Context;

import at.billa.service.webservices.general.OkHttpClientFactory;
import at.service.rewe.consent.api.ConsentAPI;
import at.service.rewe.consent.invoker.ApiClient;
import at.service.rewe.consent.model.ConfirmInput;

import java.io.IOException;

import okhttp3.Credentials;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import org.droidparts.util.L;

import retrofit2.Call;
import retrofit2.Response;

public class ConsentApiProvider {

    public static IConsentApi getConsentAPI(Context context) {
        return new ConsentApiImpl(context);
    }

    public interface IConsentApi {
        Boolean updateConsents(ConfirmInput confirmInput) throws IOException;
    }

    private static class ConsentApiImpl implements IConsentApi {

        private ConsentAPI consentAPI;

        public ConsentApiImpl(Context context) {
            consentAPI = createConsentAPI(context);
        }

        @Override
        public Boolean updateConsents(ConfirmInput confirmInput) throws IOException {

            // Credentials.basic builds the Basic authorization header value for this request. It
            // is passed on top of whatever the client's authenticator supplies.
            final Call<ResponseBody> call = consentAPI.recheckPutConfirmation(confirmInput, Credentials.basic("<CONSENT_API_USER>", "<CONSENT_API_PASSWORD>"));
            // execute runs synchronously on the calling thread, so Android callers must stay off
            // the main thread.
            final Response<ResponseBody> response = call.execute();

            // A non-2xx response logs its error body and yields false instead of throwing, so
            // IOException only comes from transport failures.
            if (!response.isSuccessful()) {
                L.e(response.errorBody().string());
            }

            return response.isSuccessful();
        }

        private ConsentAPI createConsentAPI(Context context) {

            ApiClient client = new ApiClient();
            final OkHttpClient okClientWithClientAuth = OkHttpClientFactory.getInstance().getOkClientWithClientAuth(context);
            // Reusing the factory's singleton client gives this service its timeouts, connection
            // pool and ClientAuthenticator.
            client.configureFromOkclient(okClientWithClientAuth);
            return client.createService(ConsentAPI.class);
        }
    }

}
