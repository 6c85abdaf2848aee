/*
 * Keeps the app's login state, which is a single stored User row in the OrmLite database plus the
 * account held by AccountManagerWrapper. loginSuccessful and logout both go through the
 * synchronized setLoginState. Login replaces the stored user and topics in one transaction; logout
 * clears preferences, the token and the user, topic, card, drive and savings tables. isLogIn
 * reports a login only when both a user row and an account exist, and wipes the user data once the
 * account has gone. Changes are announced with MESSAGE_LOGIN_STATE_CHANGED on the EventBus.
 */
package at.billa.service.importer.login;

import android.content.Context;

import at.billa.service.database.OrmLiteDatabaseHelper;
import at.billa.service.importer.login.model.User;
import at.billa.service.importer.newsletter.Topic;
import at.billa.service.importer.vtc.UpdateTimes;
import at.billa.service.importer.vtc.model.CardData;
import at.billa.service.importer.vtc.model.Drive;
import at.billa.service.importer.vtc.model.Savings;
import at.billa.service.webservices.general.AccountManagerWrapper;
import at.billa.service.webservices.general.PreferenceManager;

import com.crashlytics.android.Crashlytics;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.misc.TransactionManager;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.bus.EventBus;
import org.droidparts.util.L;

import solid.functions.Action1;
import solid.stream.Stream;

import timber.log.Timber;

public class LoginHelper {
    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads see a
     * fully constructed instance.
     */
    private static volatile LoginHelper INSTANCE = null;

    private Context context;
    @InjectDependency
    private OrmLiteDatabaseHelper helper;
    private AccountManagerWrapper wrapper;

    /**
     * Only the first caller's context is used; later contexts are ignored once the instance
     * exists.
     */
    public static LoginHelper getInstance( Context context ) {
        if( INSTANCE == null ) {

            synchronized( LoginHelper.class ) {
                if( INSTANCE == null ) {
                    INSTANCE = new LoginHelper( context );
                }
            }
        }
        return INSTANCE;
    }

    private LoginHelper( Context context ) {
        // The application context is kept, so the singleton holds no activity.
        this.context = context.getApplicationContext( );
        // Fills the injected database helper, which every DAO access below depends on.
        Injector.inject( context, this );
        wrapper = new AccountManagerWrapper( context );
    }

    public final void loginSuccessful( final User loggedInUser ) {
        setLoginState( true, loggedInUser );
    }

    public void logout( ) {
        setLoginState( false, null );
    }

    /**
     * synchronized so a login and a logout cannot interleave their table writes. A login request
     * with a null user returns without doing anything.
     */
    private synchronized void setLoginState( boolean loggedIn, final User loggedInUser ) {
        if( context == null || (loggedInUser == null && loggedIn) ) {
            return;
        }

        try {

            final Dao<User, Integer> userDao = helper.getUserDao( );
            final Dao topicsDao = helper.getTopicsDao( );
            final Dao<CardData, Integer> cardDatasDao = helper.getCardDatasDao( );
            final Dao<Drive, Integer> driveDao = helper.getDrivesDao( );
            final Dao<Savings, Integer> savingsDao = helper.getSavingsDao( );

            // A login while already logged in posts no event; a first login and every logout do.
            // For example, if isLogIn returns true and loggedIn is true, no event is sent.
            boolean notifyStateChange = (loggedIn && isLogIn( )) ? false : true;

            if( loggedIn ) {
                // One transaction: a reader never finds the user deleted and not yet created.
                TransactionManager.callInTransaction( helper.getConnectionSource( ), new Callable<Void>( ) {
                    @Override
                    public Void call( ) throws SQLException {
                        // Delete all topics
                        topicsDao.deleteBuilder( ).delete( );

                        // Delete stored user...
                        userDao.deleteBuilder( ).delete( );

                        // LOGIN : Save the new user!
                        userDao.create( loggedInUser );

                        // A topic that fails to insert is logged and skipped, so the transaction
                        // still commits the user and the other topics.
                        if( loggedInUser.getNewsletterTopics( ) != null ) {
                            Stream.stream( loggedInUser.getNewsletterTopics( ) ).forEach( new Action1<Topic>( ) {
                                @Override
                                public void call( Topic topic ) {
                                    try {
                                        topicsDao.create( topic );
                                    } catch( SQLException e ) {
                                        L.e( e );
                                    }
                                }
                            } );
                        }
                        return null;
                    }
                } );

                // The last-login time is recorded only after the transaction has committed.
                UpdateTimes.getInstance( context ).updateLastLogin( );
            } else {
                Timber.e( new Exception( "Logout happened at" ) );
                // Logout clears every default shared preference, not only login keys; these
                // deletes run outside any transaction.
                PreferenceManager.getDefaultSharedPreferences( context ).edit( ).clear( ).apply( );
                wrapper.removeToken( );
                userDao.deleteBuilder( ).delete( );
                topicsDao.deleteBuilder( ).delete( );
                cardDatasDao.deleteBuilder( ).delete( );
                driveDao.deleteBuilder( ).delete( );
                savingsDao.deleteBuilder( ).delete( );
            }

            if( notifyStateChange ) {
                // Notify application that login state has changed!
                EventBus.postEvent( "MESSAGE_LOGIN_STATE_CHANGED" );
            }

            // Records the requested state for crash reports. Any exception above is logged and
            // swallowed, so callers never see a failure.
            Crashlytics.setBool( "login", loggedIn );
        } catch( Exception ex ) {
            Timber.e( new Exception( "Exception in setLoginState", ex ) );
            L.e( ex );
        }
    }

    public boolean isActivatedMember( ) {
        User user = getUser( );
        return user != null && user.isActiveMember( );
    }

    /**
     * Active members are identified by their loyalty member number and others by their customer
     * id; with no stored user, this returns an empty string.
     */
    public String getKudaNr( ) {

        User user = getUser( );

        if( user == null ) {
            return "";
        }

        if( user.isActiveMember( ) ) {
            return user.getUserNumber( );
        } else {
            return user.getUserId( );
        }
    }

    public final boolean isLogIn( ) {
        boolean response = false;

        try {
            Dao<User, Integer> userDao = helper.getUserDao( );

            // When the account is gone but a user row remains, the row is cleared and the change
            // is announced before the result is computed.
            if( !wrapper.isExistAccount( ) && userDao.countOf( ) > 0 ) {
                clearUserData( userDao );
                EventBus.postEvent( "MESSAGE_LOGIN_STATE_CHANGED" );
            }

            // Both a user row and an account must exist; an SQLException gives false.
            response = userDao.countOf( ) > 0 && wrapper.isExistAccount( );
        } catch( SQLException ignored ) {
        }

        return response;
    }

    /**
     * Unlike logout, this keeps cards, drives, savings and preferences, and it also removes the
     * stored customer id.
     */
    private void clearUserData( Dao<User, Integer> userDao ) throws SQLException {
        userDao.deleteBuilder( ).delete( );
        helper.getTopicsDao( ).deleteBuilder( ).delete( );
        wrapper.removeToken( );
        wrapper.removeCustomerID( );
    }

    /**
     * Returns the first row; login keeps the table to one row by deleting before it creates. SQL
     * errors and an empty table give null.
     */
    public User getUser( ) {
        try {
            final List<User> users = helper.getUserDao( ).queryForAll( );
            if( users != null && !users.isEmpty( ) ) {
                return users.get( 0 );
            }
        } catch( SQLException e ) {
            L.e( e );
        }
        return null;
    }

    /**
     * Requires a stored user, because only SQLException is caught here.
     */
    public void updateUsePermanentRound( boolean usePermanentRound ) {
        try {
            final User user = getUser( );
            user.setUsePermanentRound( usePermanentRound );
            helper.getUserDao( ).update( user );
        } catch( SQLException e ) {
            L.e( e );
        }
    }


}
