/*
 * Runs customer-account calls against the business and consent APIs as Bolts background tasks, and
 * keeps the locally stored user in step with the server's customer record. Refreshing goes through
 * getCustomer, which returns the response body. saveCustomer then converts it with
 * CustomerConverter, hands the User to LoginHelper and posts MESSAGE_LOGIN_STATE_CHANGED on the
 * EventBus. updateCustomer and saveCustomer log the user out through LoginHelper when they catch
 * an error, so a failed refresh clears local login state. Consent changes are sent as one
 * '#'-separated confirmation string built from the settings, the date and the stored user's email.
 */
package at.billa.service.importer.login;

import android.content.Context;

import androidx.core.util.Pair;

import at.billa.service.importer.login.model.User;
import at.billa.service.importer.vtc.model.CardData;
import at.billa.service.webservices.biz.BizApiProvider;
import at.billa.service.webservices.consent.ConsentApiProvider;
import at.billa.service.webservices.general.AccountManagerWrapper;
import at.billa.service.webservices.general.InputCallable;
import at.service.rewe.authapi.model.CustomerToken;
import at.service.rewe.bizapi.model.Address;
import at.service.rewe.bizapi.model.CardOrderingStatusResponse;
import at.service.rewe.bizapi.model.ChangePasswordIn;
import at.service.rewe.bizapi.model.CommunicationSettingsModel;
import at.service.rewe.bizapi.model.Country;
import at.service.rewe.bizapi.model.Customer;
import at.service.rewe.bizapi.model.LoyaltyCardBinaryInfo;
import at.service.rewe.consent.model.ConfirmInput;

import bolts.Continuation;
import bolts.Task;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.droidparts.bus.EventBus;
import org.droidparts.util.L;

import retrofit2.Response;

import timber.log.Timber;

public class CustomerTask {
    /**
     * The task's result is the API's boolean answer; an exception thrown in the callable faults
     * the returned task instead of reaching the caller.
     */
    public Task<Boolean> changePassword( final Context context, final ChangePasswordIn changePasswordIn ) {
        return Task.callInBackground( new Callable<Boolean>( ) {
            @Override
            public Boolean call( ) throws Exception {
                return BizApiProvider.getCustomerApi( context ).changePassword( changePasswordIn );
            }
        } );
    }

    /**
     * Returns the stored customer's access token, or null after logging an error when
     * AccountManagerWrapper has no token.
     */
    private String getAuthString( Context context ) throws IOException {
        // Fetch customer token from Account Manager
        AccountManagerWrapper wrapper = new AccountManagerWrapper( context );
        CustomerToken customerToken = wrapper.peekAuthToken( );

        if( customerToken == null ) {
            L.e( "client or customer token null" );
            Timber.e( new Exception( customerToken == null ? "customerToken was null" : "customerToken is ok" ) );
            return null;
        }

        return customerToken.accessToken;
    }

    /**
     * The confirmation input is built on the calling thread, and only the consent API call runs in
     * the background. A user must be stored in LoginHelper, because its email goes into the
     * confirmation string.
     */
    public Task<Boolean> changeCommunication( final Context context, final CommunicationSettingsModel communicationSettings ) {
        try {
            getAuthString( context );
        } catch( IOException e ) {
            e.printStackTrace( );
        }
        final ConfirmInput confirmInput = new ConfirmInput( );
        // The same Date instance is sent as the timestamp and also formatted into the confirmation
        // string, so the two always agree.
        confirmInput.confirmationTimestamp = new Date( );
        User user = LoginHelper.getInstance( context ).getUser( );
        user.getUserNumber( );
        confirmInput.confirmation = extractConfirmationString( communicationSettings, user, confirmInput.confirmationTimestamp );
        return Task.callInBackground( new Callable<Boolean>( ) {
            @Override
            public Boolean call( ) throws Exception {

                return ConsentApiProvider.getConsentAPI( context ).updateConsents( confirmInput );
            }
        } );

    }


    /**
     * Writes seven J/N flags in a fixed order, then J#J#, the date as day.month.year, a fixed
     * field and the email. The fields have no keys, so moving a line changes the meaning of a
     * flag. For example, allowing only personal email gives a string that starts
     * J#N#N#N#N#N#N#J#J#.
     */
    private String extractConfirmationString( CommunicationSettingsModel newSetting, User currentUser, Date timestamp ) {
        String str = "";
        str += newSetting.personalEmailAllowed ? "J#" : "N#";
        str += newSetting.personalMailAllowed ? "J#" : "N#";
        str += newSetting.personalSmsAllowed ? "J#" : "N#";
        str += newSetting.nonPersonalEmailAllowed ? "J#" : "N#";
        str += newSetting.nonPersonalMailAllowed ? "J#" : "N#";
        str += newSetting.nonPersonalSmsAllowed ? "J#" : "N#";
        str += newSetting.profilingAllowed ? "J#" : "N#";
        str += "J#J#";
        str += (new SimpleDateFormat( "dd.MM.yyyy", Locale.getDefault( ) ).format( timestamp ));
        str += "#???#";
        str += currentUser.getEmail( );
        return str;
    }

    public Task<CommunicationSettingsModel> getCommunicationSettings( final Context context ) {
        return Task.callInBackground( new Callable<CommunicationSettingsModel>( ) {
            @Override
            public CommunicationSettingsModel call( ) throws Exception {
                return BizApiProvider.getCustomerApi( context ).getCommunicationSettings( );
            }
        } );
    }

    /**
     * The returned task is discarded, so the caller gets no result or error. onSuccess skips
     * saving when the fetch failed.
     */
    public void updateCustomerAsyncWithExistingAuthToken( final Context context ) {
        Task.callInBackground( new Callable<Customer>( ) {
            @Override
            public Customer call( ) throws Exception {
                return getCustomer( context );
            }
        } ).onSuccess( new Continuation<Customer, Object>( ) {
            @Override
            public Object then( Task<Customer> task ) throws Exception {
                saveCustomer( context, task.getResult( ) );
                return null;
            }
        } );
    }

    /**
     * Performs the fetch on the calling thread. Any Throwable logs the user out and returns null,
     * so the declared IOException never reaches the caller.
     */
    public User updateCustomer( Context context, String... confirmTokens ) throws IOException {
        try {
            return saveCustomer( context, getCustomer( context ) );
        } catch( Throwable ex ) {
            LoginHelper.getInstance( context ).logout( );
            Timber.e( ex );
            System.out.println( ex.getCause( ) );
            System.out.println( ex.getMessage( ) );
            System.out.println( ex.getStackTrace( ) );
            L.e( ex );
        }

        return null;
    }

    /**
     * A null customer gives a null User and leaves stored data as it is, but still posts the
     * change event if a user is already stored. A failure during conversion or storing logs the
     * user out and returns null.
     */
    private User saveCustomer( Context context, Customer result ) {
        try {
            CustomerConverter customerConverter = new CustomerConverter( context );
            User savedUser = customerConverter.userFromApiCustomer( result );

            if( savedUser != null ) {
                LoginHelper.getInstance( context ).loginSuccessful( savedUser );
                EventBus.postEvent( "MESSAGE_LOGIN_STATE_CHANGED" );
            } else if( LoginHelper.getInstance( context ).getUser( ) != null ) {
                EventBus.postEvent( "MESSAGE_LOGIN_STATE_CHANGED" );
            }

            return savedUser;
        } catch( Throwable exception ) {
            LoginHelper.getInstance( context ).logout( );
            Timber.e( exception );
            L.e( exception );
        }
        return null;
    }

    /**
     * Returns the raw Customer rather than the User. saveCustomer catches its own errors, so only
     * a failed fetch faults the task.
     */
    public Task<Customer> updateAndGetCustomer( Context context ) {
        return Task.callInBackground( new InputCallable<Customer, Context>( context ) {
            @Override
            protected Customer call( Context input ) throws Exception {
                Customer customer = getCustomer( input );
                saveCustomer( input, customer );
                return customer;
            }
        } );
    }

    /**
     * Sends the customer, then its first billing address, as two separate calls, so the customer
     * may be updated even when the address call fails. The customer needs at least one billing
     * address, and the result is true only when both calls return a body.
     */
    public Task<Boolean> changeCustomerData( final Customer customer, Context context ) {
        return Task.callInBackground( new InputCallable<Boolean, Pair<Customer, Context>>( Pair.create( customer, context ) ) {
            @Override
            protected Boolean call( Pair<Customer, Context> customerContextPair ) throws Exception {
                BizApiProvider.ICustomersApi customersApi = BizApiProvider.getCustomerApi( customerContextPair.second );
                Customer updatedCustomer = customersApi.updateCustomer( customerContextPair.first );
                Address updatedAddress = customersApi.updateAddress( customerContextPair.first.billingAddresses.get( 0 ) );
                return updatedCustomer != null && updatedAddress != null;
            }
        } );
    }

    /**
     * body() is null for an unsuccessful HTTP response, which makes saveCustomer return null
     * without changing the stored user.
     */
    private Customer getCustomer( Context context ) throws IOException {
        Response<Customer> customerResult;
        BizApiProvider.ICustomersApi billaApi = BizApiProvider.getCustomerApi( context );
        customerResult = billaApi.customersGet( );

        return customerResult.body( );
    }

    public Task<CardOrderingStatusResponse> getCustomersPlasticCardStatus( final Context context ) {
        return Task.callInBackground( new Callable<CardOrderingStatusResponse>( ) {
            @Override
            public CardOrderingStatusResponse call( ) throws Exception {
                // Only the body is returned, so an unsuccessful HTTP response gives a null result
                // rather than a faulted task.
                return BizApiProvider.getCustomerApi( context ).getCustomersPlasticCardStatus( ).body( );
            }
        } );
    }

    public Task<CardOrderingStatusResponse> requestCustomersPlasticCard( final Context context ) throws IOException {
        return Task.callInBackground( new Callable<CardOrderingStatusResponse>( ) {
            @Override
            public CardOrderingStatusResponse call( ) throws Exception {
                // Same as the status call: an unsuccessful response gives a null result.
                return BizApiProvider.getCustomerApi( context ).requestCustomersPlasticCard( ).body( );

            }
        } );
    }


    public Task<List<CardData>> getBinaryCardData( final Context context ) {
        return Task.callInBackground( new InputCallable<List<CardData>, Context>( context ) {
            @Override
            public List<CardData> call( Context context ) throws Exception {
                Response<List<LoyaltyCardBinaryInfo>> loyaltyCardBinaryInfoResponse = BizApiProvider.getCustomerApi( context ).getLoyaltyCardBinaryInfos( );
                // An unsuccessful response turns the task into a failure carrying the error body's
                // text.
                if( !loyaltyCardBinaryInfoResponse.isSuccessful( ) ) {
                    throw new Exception( loyaltyCardBinaryInfoResponse.errorBody( ).string( ) );
                }
                // A successful response with a null body becomes an empty list through the
                // converter's null check.
                List<LoyaltyCardBinaryInfo> result = loyaltyCardBinaryInfoResponse.body( );
                return new CustomerConverter( context ).cardDataFromApiLoyaltyCardInfo( result );
            }
        } );
    }

    public Task<List<Country>> getCountries( final Context context ) {
        return Task.callInBackground( new InputCallable<List<Country>, Context>( context ) {
            @Override
            protected List<Country> call( Context context ) throws Exception {
                // Countries come from the misc API rather than the customer API.
                return BizApiProvider.getMiscApi( context ).getCountryList( );
            }
        } );
    }

}
