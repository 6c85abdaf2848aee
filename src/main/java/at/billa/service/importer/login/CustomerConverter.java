/*
 * Maps customer and loyalty-card responses from the business API into the app's local models:
 * User, Drive, Savings, Voucher and CardData. Most derived values come from the loyalty pools in
 * the customer's member information. getPools pulls that list out, and getPoolById and
 * getPoolByTag each return the first pool matching an id or a tag. The rounding pool ids and the
 * base URL come from BillaProperties, read once in the constructor, while the round-saving (Drive)
 * logic works only from tag strings. The public converters do not depend on each other and can be
 * called in any order.
 */
package at.billa.service.importer.login;

import android.content.Context;
import android.util.Base64;

import at.billa.service.importer.login.model.User;
import at.billa.service.importer.newsletter.NewsletterTask;
import at.billa.service.importer.newsletter.Topic;
import at.billa.service.importer.vtc.model.CardData;
import at.billa.service.importer.vtc.model.Drive;
import at.billa.service.importer.vtc.model.Savings;
import at.billa.service.importer.vtc.model.Voucher;
import at.billa.service.utils.SolidExtensions;
import at.billa.service.webservices.BillaProperties;
import at.billa.service.webservices.ultis.CollectionUtils;
import at.service.rewe.bizapi.model.Address;
import at.service.rewe.bizapi.model.Customer;
import at.service.rewe.bizapi.model.LoyaltyCardBinaryInfo;
import at.service.rewe.bizapi.model.NewsletterTopic;
import at.service.rewe.bizapi.model.Pool;
import at.service.rewe.bizapi.model.Promotion;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import solid.collectors.ToArrayList;
import solid.optional.Optional;
import solid.stream.Stream;

public class CustomerConverter {

    /**
     * Source of the configured pool ids read in userFromApiCustomer and of the base URL used for
     * voucher images.
     */
    private BillaProperties properties;

    public CustomerConverter( Context context ) {
        // The context argument is not stored; configuration comes from the shared BillaProperties
        // instance.
        this.properties = BillaProperties.getInstance( );
    }

    public List<CardData> cardDataFromApiLoyaltyCardInfo( List<LoyaltyCardBinaryInfo> binaryInfos ) {
        // A null list gives an empty list rather than null, so callers can iterate the result
        // without a check.
        if( binaryInfos == null ) {
            return CollectionUtils.emptyArrayList( );
        }

        return Stream.stream( binaryInfos )
                .map( ( input ) -> {
                    CardData cardData = new CardData( );
                    // Both validity dates must be non-null, because getTime is called on each;
                    // they are kept as epoch milliseconds.
                    cardData.setValidUntil( input.validTo.getTime( ) );
                    cardData.setValidFrom( input.validFrom.getTime( ) );
                    cardData.setFileName( input.fileExtensions );
                    // The binaryCard text is Base64-decoded into raw bytes for the card, while the
                    // same undecoded text is kept as the card's code.
                    cardData.setBinaryCard( Base64.decode( input.binaryCard, Base64.DEFAULT ) );
                    cardData.setCode( input.binaryCard );
                    return cardData;
                } )
                .collect( ToArrayList.toArrayList( ) );
    }

    public User userFromApiCustomer( Customer customer ) {
        // A null customer gives null, which saveCustomer in CustomerTask treats as "nothing to
        // store".
        if( customer == null ) {
            return null;
        }

        User user = new User( );
        user.setUserId( String.valueOf( customer.customerId ) );
        user.setEmail( customer.email );
        user.setFirstName( customer.firstname );
        user.setLastName( customer.surname );
        // Membership is inferred only from whether loyalty member information is present; this
        // flag later decides whether the user number and points are read.
        user.setActiveMember( customer.loyalityMemberInformation != null );

        // The first billing address wins, and the first delivery address is used only when there
        // is no billing address. With neither, city, zip and street stay unset.
        if( customer.billingAddresses != null && !customer.billingAddresses.isEmpty( ) ) {
            Address address = customer.billingAddresses.get( 0 );
            user.setCity( address.city );
            user.setPlz( address.zip );
            user.setStreet( address.street );
        } else if( customer.deliveryAddresses != null && !customer.deliveryAddresses.isEmpty( ) ) {
            Address address = customer.deliveryAddresses.get( 0 );
            user.setCity( address.city );
            user.setPlz( address.zip );
            user.setStreet( address.street );
        }

        // The flag was set from the null check on loyalityMemberInformation above, so the member
        // fields are read only when that object exists.
        if( user.isActiveMember( ) ) {
            user.setUserNumber( customer.loyalityMemberInformation.loyalityMemberId );
            user.setPoints( String.valueOf( customer.loyalityMemberInformation.points ) );
        }

        List<Pool> pools = getPools( customer );
        // The pool id comes from configuration as a string. A pool value of 1 turns permanent
        // rounding on and any other value turns it off. A missing pool leaves the User's own
        // default untouched.
        Optional<Pool> permanentRoundPool = getPoolById( properties.getPermanentRoundPoolId( ), pools );
        if( permanentRoundPool.isPresent( ) ) {
            user.setUsePermanentRound( permanentRoundPool.get( ).value == 1 );
        }

        Optional<Pool> rounderPool = getPoolById( properties.getRounderPoolId( ), pools );
        if( rounderPool.isPresent( ) ) {
            // rounderInfo takes the pool value unchanged, and only when the configured rounder
            // pool is present.
            user.setRounderInfo( rounderPool.get( ).value );
        }

        // Promotion eligibility needs a pool with id 14 and value 1; see
        // customerIsEligibleToPromVoucher.
        user.setPromotionEligable( customerIsEligibleToPromVoucher( customer ) );

        List<NewsletterTopic> topics = customer.newsletterTopics;
        if( CollectionUtils.isNotEmpty( topics ) ) {
            user.setNewsletterTopics( NewsletterTask.newsletterTopicToTopic( topics ) );
            // Each converted topic gets this user as its parent before LoginHelper writes the user
            // and then each topic.
            Stream.stream( user.getNewsletterTopics( ) ).forEach( new SolidExtensions.InputAction1<Topic, User>( user ) {
                @Override
                public void call( Topic topic, User user ) {
                    topic.setParent( user );
                }
            } );
        }

        return user;
    }

    /**
     * Derives the round-saving state from three pools found by tag: last month's value
     * (rs_last_month_value), the current collection value (rs_current_collect_value) and a switch
     * (rs_switch).
     */
    public Drive driveFromApiCustomer( Customer customer ) {
        List<Pool> pools = getPools( customer );
        Optional<Pool> lastMonthPool = getPoolByTag( "rs_last_month_value", pools );
        Optional<Pool> activeCollectPool = getPoolByTag( "rs_current_collect_value", pools );
        Optional<Pool> switchPool = getPoolByTag( "rs_switch", pools );

        boolean isDiscountActive;
        // Without a switch pool, the discount is active only when last month's pool has a positive
        // value and carries rs_10, rs_15 or rs_20. For example, value 500 with tag rs_15 gives
        // true, while value 0 with tag rs_15 gives false.
        if( !switchPool.isPresent( ) ) {
            boolean isDiscountTagged = lastMonthPool.map( ( pool ) -> pool.tags.contains( "rs_10" ) ).or( false )
                                       || lastMonthPool.map( ( pool ) -> pool.tags.contains( "rs_15" ) ).or( false )
                                       || lastMonthPool.map( ( pool ) -> pool.tags.contains( "rs_20" ) ).or( false );

            boolean hasSavingsValue = lastMonthPool.map( ( pool ) -> pool.value > 0 ).or( false );
            isDiscountActive = hasSavingsValue && isDiscountTagged;
        } else {
            // With a switch pool, the percentage tags are not checked: the switch must still be
            // tagged rs_not_used and last month's value must be positive.
            isDiscountActive = switchPool.map( ( pool ) -> pool.tags.contains( "rs_not_used" ) ).or( false )
                               && lastMonthPool.map( ( pool ) -> pool.value > 0 ).or( false );
        }

        Boolean isSwitchUsed = switchPool.map( ( pool ) -> pool.tags.contains( "rs_used" ) ).or( false );
        // A used first switch can still be followed by a second switch. If rs2_switch is tagged
        // rs2_not_used and last month's value is positive, the discount becomes active again. For
        // example, tags rs_used and rs2_not_used with value 500 give true.
        if( !isDiscountActive && isSwitchUsed ) {
            Optional<Pool> secondSwitch = getPoolByTag( "rs2_switch", pools );
            boolean secondSwitchExists = secondSwitch.map( ( pool ) -> pool.tags.contains( "rs2_not_used" ) ).or( false );
            isDiscountActive = secondSwitchExists && lastMonthPool.map( ( pool ) -> pool.value > 0 ).or( false );
        }

        Drive drive = new Drive( );
        drive.setVoucher( isDiscountActive );

        // The discount shown is the percentage tag on the current collection pool, "0" when there
        // is none.
        drive.setDiscount( getDiscountValue( activeCollectPool ) );
        // Revenue is the pool value divided by 100, as text, or null when the current collection
        // pool is missing.
        drive.setRevenue( activeCollectPool.map( ( pool ) -> String.valueOf( pool.value / 100 ) ).orNull( ) );

        // The previous month applies the same discount and revenue rules to last month's pool.
        drive.setDiscountPreMonth( getDiscountValue( lastMonthPool ) );
        drive.setRevenuePrevMonth( lastMonthPool.map( ( pool ) -> String.valueOf( pool.value / 100 ) ).orNull( ) );

        return drive;
    }

    /**
     * A null customer, missing member information or an empty pool list all give false; otherwise
     * the first matching pool returns true.
     */
    private boolean customerIsEligibleToPromVoucher( Customer customer ) {
        if( customer != null && customer.loyalityMemberInformation != null && customer.loyalityMemberInformation.pools != null
                && !customer.loyalityMemberInformation.pools.isEmpty( ) ) {

            for( Pool pool : customer.loyalityMemberInformation.pools ) {
                // The null check on poolId must come first, because comparing a null boxed poolId
                // with 14 would throw when it is unboxed.
                if( pool.poolId != null && pool.poolId == 14 && pool.value == 1 ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The value of the first pool tagged vtc_savings is wrapped as text; when no pool carries that
     * tag, a Savings with null is returned.
     */
    public Savings savingsFromApiCustomer( Customer customer ) {
        return getPoolByTag( "vtc_savings", getPools( customer ) )
                .map( ( pool ) -> new Savings( String.valueOf( pool.value ) ) )
                .or( new Savings( null ) );
    }

    /**
     * Each promotion with a trigger article becomes a voucher of type 1, in the order of the
     * promotion list.
     */
    public List<Voucher> voucherFromApiCustomer( Customer customer ) {
        return Stream.stream( Optional.of( customer.loyalityMemberInformation )
                .map( ( info ) -> info.promotions )
                .or( Collections.<Promotion>emptyList( ) ) )
                .map( ( promotion ) -> {
                    // Returning null here marks the promotion for removal by the filter below, so
                    // the result holds only promotions that have a trigger article.
                    if( promotion.triggerArticle == null ) {
                        // ignore voucher
                        return null;
                    }

                    Voucher voucher = new Voucher( );
                    voucher.setCampaignId( String.valueOf( promotion.promotionId ) );
                    voucher.setCampaignText( promotion.text );
                    voucher.setAppFeatureText( promotion.appText );
                    voucher.setType( 1 );
                    // Both promotion validity dates must be non-null, because getTime is called on
                    // each.
                    voucher.setValidFrom( promotion.promotionValidityFrom.getTime( ) );
                    voucher.setValidUntil( promotion.promotionValidityTo.getTime( ) );
                    // The image path is built from the configured base URL. For example, promotion
                    // id 42 gives the base URL followed by downloads/promotions/42.jpg.
                    voucher.setImagePath( ( properties.getBaseUrl( ) + "downloads/promotions/{{promotionId}}.jpg" )
                            .replace( "{{promotionId}}", String.valueOf( promotion.promotionId ) ) );
                    return voucher;
                } )
                .filter( ( voucher ) -> voucher != null )
                .collect( ToArrayList.toArrayList( ) );
    }

    /**
     * Takes the first percentage tag on the pool and strips the rs_ prefix. For example, tags
     * [rs_current_collect_value, rs_15] give "15". A missing pool or a pool with no percentage tag
     * gives "0".
     */
    private String getDiscountValue( Optional<Pool> activeCollectPool ) {
        if( !activeCollectPool.isPresent( ) ) {
            return "0";
        }

        return Stream.stream( activeCollectPool.map( ( pool ) -> pool.tags ).or( new ArrayList<String>( ) ) )
                .filter( this::isDiscountTag )
                .first( )
                .map( ( tag ) -> tag.replace( "rs_", "" ).trim( ) )
                .or( "0" );
    }

    private boolean isDiscountTag( String tag ) {
        return "rs_10".equals( tag ) || "rs_15".equals( tag ) || "rs_20".equals( tag );
    }

    /**
     * A null or empty configured id falls back to 0. A non-numeric id throws NumberFormatException
     * from Long.valueOf.
     */
    private Optional<Pool> getPoolById( String id, List<Pool> pools ) {
        long poolId = 0;
        if( id != null && !id.isEmpty( ) ) {
            poolId = Long.valueOf( id );
        }
        return getPoolById( poolId, pools );
    }

    private Optional<Pool> getPoolById( final long id, List<Pool> pools ) {
        // Pools with a null id are skipped; when several share the id, list order decides which
        // one is returned.
        return Stream.stream( pools )
                .filter( ( pool ) -> pool.poolId != null && id == pool.poolId )
                .first( );
    }

    private Optional<Pool> getPoolByTag( final String tag, List<Pool> pools ) {
        // Pools with null tags are skipped; when several carry the tag, the earliest in the list
        // is returned.
        return Stream.stream( pools )
                .filter( ( pool ) -> pool.tags != null && pool.tags.contains( tag ) )
                .first( );
    }

    /**
     * Common pool source for every lookup above; the customer must be non-null, because its member
     * information is read directly.
     */
    private List<Pool> getPools( Customer customer ) {
        return Optional.of( customer.loyalityMemberInformation )
                .map( ( info ) -> info.pools )
                .or( Collections.<Pool>emptyList( ) );
    }

}
