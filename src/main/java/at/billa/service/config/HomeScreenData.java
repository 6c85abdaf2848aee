/*
 * Builds two insertion-ordered maps of home screen tile configurations: a top set whose tiles
 * carry badge actions, and a bottom quick-bar set that sets no badge actions. The constructor
 * fills both maps once, and the getters hand out those same instances. Each entry joins an icon
 * provider (a resource id, or a CMS image loaded with a placeholder), a label provider, a routing
 * string and, for top tiles, a badge action. A badge action returns a bolts Task that shows, hides
 * or fills the BadgeView. The dynamic entries take their image, label and route from Config, keyed
 * by a config type string.
 */
package at.billa.service.config;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import at.billa.service.activity.VtcActivity;
import at.billa.service.googleservice.LocationTask;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.importer.vtc.VtcDataEntityManager;
import at.billa.service.importer.vtc.model.CardData;
import at.billa.service.utils.CmsImageLoader;
import at.billa.service.utils.StringUtils;

import bg.billa.app.R;

import bolts.Continuation;
import bolts.Task;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Instances are only created through newInstance, because the constructor is private.
 */
final class HomeScreenData {

    /**
     * Both fields hold LinkedHashMap instances, so iterating them gives the tiles in the order
     * they were put, even though the declared type is HashMap.
     */
    private final HashMap<String, ISwipeViewConfig> configTop;
    private final HashMap<String, ISwipeViewConfig> configBottom;

    /**
     * Both maps are built eagerly here. Resource and dynamic labels are resolved at this point, so
     * later resource or Config changes do not reach an existing instance.
     */
    private HomeScreenData(Context context) {
        this.configTop = createConfigTop(context);
        this.configBottom = createConfigBottom(context);
    }

    static HomeScreenData newInstance(Context context) {
        return new HomeScreenData(context);
    }

    /**
     * Returns the live map rather than a copy, so a caller's changes alter what every later caller
     * of this instance sees.
     */
    HashMap<String, ISwipeViewConfig> getConfigBottom() {
        return this.configBottom;
    }

    HashMap<String, ISwipeViewConfig> getConfigTop() {
        return this.configTop;
    }

    /**
     * Puts eight entries in this order: dynamic, more, clubcard, bons, offers, shoppinglist,
     * storefinder, contact. Putting a key that already exists would replace the earlier entry but
     * keep its original position.
     */
    private HashMap<String, ISwipeViewConfig> createConfigTop(final Context context) {
        Config config = new Config(context);

        // The initial capacity of 6 is below the eight entries added, so the map simply grows.
        // Insertion order is unaffected.
        HashMap<String, ISwipeViewConfig> result = new LinkedHashMap<>(6);

        // config for dynamic widget
        SwipeViewConfig.SwipeViewConfigBuilder dynamicViewConfigBuilderTop = new SwipeViewConfig.SwipeViewConfigBuilder();
        // The icon path comes from Config for "StartScreenWidgetConfig", and qb_loading is passed
        // along as the placeholder drawable.
        dynamicViewConfigBuilderTop.setIcon(CmsIconProvider.newProvider(config.getDynamicImageUrl("StartScreenWidgetConfig"), R.drawable.qb_loading));
        dynamicViewConfigBuilderTop.setIsLoginOnly(false);
        dynamicViewConfigBuilderTop.setLabelProvider(DynamicLabelProvider.newProvider(context, "StartScreenWidgetConfig"));
        // The route for this tile is whatever Config returns for the same config type, so the
        // target is not fixed in code.
        dynamicViewConfigBuilderTop.setRoutingUrl(config.getDynamicBadgeUrl("StartScreenWidgetConfig"));
        result.put("dynamic", dynamicViewConfigBuilderTop.build());


        // config for more
        SwipeViewConfig.SwipeViewConfigBuilder moreViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        moreViewConfigBuilder.setRoutingUrl("inapp/more");
        moreViewConfigBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.hs_info));
        moreViewConfigBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.homescreen_info));
        // The badge is hidden and an already completed task is returned, so this tile never shows
        // a badge. The same pattern is used for offers, shoppinglist and contact.
        moreViewConfigBuilder.setBadgeAction(new SwipeViewConfig.BadgeAction() {
            public Task<BadgeView> run(BadgeView bv) {
                bv.hide();
                return Task.forResult(bv);
            }
        });
        result.put("more", moreViewConfigBuilder.build());


        // config for vtc card
        SwipeViewConfig.SwipeViewConfigBuilder clubcardViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        // Of all the tiles built here, only the card tile sets a red background and white text.
        clubcardViewConfigBuilder.setBackgroundColor(ISwipeViewConfig.BACKGROUND_COLOR.RED);
        clubcardViewConfigBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.hs_karte));
        clubcardViewConfigBuilder.setTextColor(Color.WHITE);
        clubcardViewConfigBuilder.setIsLoginOnly(true);
        clubcardViewConfigBuilder.setTaskMessage("IMPORT_CARDDATA_DONE");
        clubcardViewConfigBuilder.setLabelProvider(CardLabelProvider.newProvider(context));
        // Concatenating the boolean yields VTC_CARD_ROUTE followed by "/false".
        clubcardViewConfigBuilder.setRoutingUrl(VtcActivity.VTC_CARD_ROUTE + "/" + false);
        clubcardViewConfigBuilder.setBadgeAction(new SwipeViewConfig.BadgeAction() {
            public Task<BadgeView> run(BadgeView bv) {
                // Captures the Context given to createConfigTop, which getVTCardTask uses for the
                // data manager, while the login check uses the badge's own context.
                return getVTCardTask(bv, context);
            }
        });
        result.put("clubcard", clubcardViewConfigBuilder.build());

        // config for voucher
        final ResourceLabelProvider voucherLabelProvider = ResourceLabelProvider.newProvider(context, R.string.homescreen_vtc_voucher);
        SwipeViewConfig.SwipeViewConfigBuilder voucherViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        voucherViewConfigBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.hs_bons));
        voucherViewConfigBuilder.setIsLoginOnly(true);
        voucherViewConfigBuilder.setLabelProvider(voucherLabelProvider);
        voucherViewConfigBuilder.setTaskMessage("IMPORT_VOUCHER_DONE");
        voucherViewConfigBuilder.setRoutingUrl(VtcActivity.VTC_VOUCHER_ROUTE + "/" + false);
        voucherViewConfigBuilder.setBadgeAction(new SwipeViewConfig.BadgeAction() {
            public Task<BadgeView> run(BadgeView bv) {
                // Delegates to getVoucherTask, which works out the badge from the login state and
                // the new voucher count.
                return getVoucherTask(bv);
            }
        });
        result.put("bons", voucherViewConfigBuilder.build());


        // config for offers
        SwipeViewConfig.SwipeViewConfigBuilder offersViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        offersViewConfigBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.hs_flyer));
        offersViewConfigBuilder.setRoutingUrl("inapp/flyer");
        offersViewConfigBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.quickbar_flyer));
        offersViewConfigBuilder.setBadgeAction(new SwipeViewConfig.BadgeAction() {
            public Task<BadgeView> run(BadgeView bv) {
                bv.hide();
                return Task.forResult(bv);
            }
        });
        result.put("offers", offersViewConfigBuilder.build());


        // config for shoppinglist
        SwipeViewConfig.SwipeViewConfigBuilder shoppingListViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        shoppingListViewConfigBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.hs_shoppinglist));
        shoppingListViewConfigBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.homescreen_shoppinglist));
        shoppingListViewConfigBuilder.setRoutingUrl("inapp/shoppingList");
        shoppingListViewConfigBuilder.setBadgeAction(new SwipeViewConfig.BadgeAction() {
            public Task<BadgeView> run(BadgeView bv) {
                bv.hide();
                return Task.forResult(bv);
            }
        });
        result.put("shoppinglist", shoppingListViewConfigBuilder.build());


        // config for storefinder
        SwipeViewConfig.SwipeViewConfigBuilder storefinderViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        storefinderViewConfigBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.hs_filial_finder));
        storefinderViewConfigBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.homescreen_filialfinder));
        storefinderViewConfigBuilder.setRoutingUrl("inapp/stores");
        storefinderViewConfigBuilder.setTaskMessage("STORE_IMPORT_DONE");
        storefinderViewConfigBuilder.setBadgeAction(new SwipeViewConfig.BadgeAction() {
            public Task<BadgeView> run(final BadgeView bv) {
                // Clears the background and hides the badge first, so the old badge is not visible
                // while the distance lookup is pending.
                bv.setBackground(null);
                bv.hide();

                // onSuccess runs the continuation only when the distance task succeeds. On failure
                // or cancellation it is skipped, the badge stays hidden and the returned task
                // carries the error.
                return new LocationTask(bv.getContext())
                        .getDistanceToNextStore()
                        .onSuccess(new Continuation<Integer, BadgeView>() {
                            @Override
                            public BadgeView then(Task<Integer> task) throws Exception {
                                bv.setBackground(null);
                                bv.setBadgeBackgroundColor(ContextCompat.getColor(bv.getContext(), R.color.billa_red_light));
                                bv.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
                                // The integer result is formatted by StringUtils.formatDistance
                                // before being shown as the badge text in the bottom right corner.
                                bv.setText(StringUtils.formatDistance(task.getResult()));
                                bv.show();

                                return bv;
                            }
                        }, Task.UI_THREAD_EXECUTOR);
            }
        });
        result.put("storefinder", storefinderViewConfigBuilder.build());


        // config for contact
        SwipeViewConfig.SwipeViewConfigBuilder contactViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        contactViewConfigBuilder.setRoutingUrl("inapp/contacts");
        contactViewConfigBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.hs_contact));
        contactViewConfigBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.homescreen_contact));
        contactViewConfigBuilder.setBadgeAction(new SwipeViewConfig.BadgeAction() {
            @Override
            public Task<BadgeView> run(BadgeView badge) {
                badge.hide();
                return Task.forResult(badge);
            }
        });
        result.put("contact", contactViewConfigBuilder.build());

        return result;
    }

    /**
     * In bolts, Task.call without an executor runs the callable at once on the calling thread. Any
     * exception it throws becomes a faulted task instead of propagating.
     */
    private Task<BadgeView> getVTCardTask(final BadgeView bv, final Context context) {
        return Task.call(new Callable<BadgeView>() {
            public BadgeView call() throws Exception {
                // A logged-out user sees a lock drawable as the badge. A logged-in user sees a
                // badge only when no card can be found.
                if (LoginHelper.getInstance(bv.getContext()).isLogIn()) {
                    VtcDataEntityManager manager = new VtcDataEntityManager(context);
                    // A valid card is preferred. Otherwise the first stored card is used, and a
                    // null or empty list leaves cardData null. For example, with no valid card and
                    // two stored cards, the first stored card is taken and the badge is hidden.
                    CardData cardData = manager.getValidCardData();

                    // fall back to the first stored card if there is no valid one
                    if (cardData == null) {
                        List<CardData> manualCardData = manager.getCardData();
                        cardData = (manualCardData != null && !manualCardData.isEmpty()) ? manualCardData.get(0) : null;
                    }
                    if (cardData == null) {
                        // The no-data drawable is used as the badge background so the user can see
                        // that no card is stored.
                        bv.setBackgroundResource(R.drawable.badge_nodata);
                        bv.show();
                    } else {
                        // The background is cleared before hiding, so a lock or no-data drawable
                        // from an earlier run is not kept on the view.
                        bv.setBackground(null);
                        bv.hide();
                    }
                } else {
                    bv.setBackgroundResource(R.drawable.icon_lock);
                    bv.show();
                }

                return bv;
            }
        });
    }

    /**
     * Runs immediately on the calling thread, like getVTCardTask. When logged in, a positive count
     * is shown as red text at the bottom right (a count of 3 shows "3"), and a count of 0 hides
     * the badge. When logged out, the lock drawable is shown.
     */
    private Task<BadgeView> getVoucherTask(final BadgeView bv) {
        return Task.call(new Callable<BadgeView>() {
            public BadgeView call() throws Exception {
                if (LoginHelper.getInstance(bv.getContext()).isLogIn()) {
                    long newVoucherCount = new VtcDataEntityManager(bv.getContext()).getNewVoucherCount();

                    // The count is a long, so any value above zero shows the badge and zero or a
                    // negative value hides it.
                    if (newVoucherCount > 0) {
                        bv.setBackground(null);
                        bv.setBadgeBackgroundColor(ContextCompat.getColor(bv.getContext(), R.color.billa_red_light));
                        bv.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
                        bv.setText(String.valueOf(newVoucherCount));
                        bv.show();
                    } else {
                        bv.hide();
                    }
                } else {
                    bv.setBackgroundResource(R.drawable.icon_lock);
                    bv.show();
                }

                return bv;
            }
        });
    }

    /**
     * Puts ten entries in this order: club, clubcard, bons, storefinder, offers, shoppinglist,
     * contact, more, account, dynamic. None of them sets a badge action or a task message.
     */
    private HashMap<String, ISwipeViewConfig> createConfigBottom(Context context) {
        Config config = new Config(context);

        HashMap<String, ISwipeViewConfig> result = new LinkedHashMap<>();


        // vtc config for QB
        SwipeViewConfig.SwipeViewConfigBuilder vtcViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        vtcViewConfigBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.qb_vorteilsclub));
        vtcViewConfigBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.quickbar_vtc));
        vtcViewConfigBuilder.setRoutingUrl("inapp/vtc");
        result.put("club", vtcViewConfigBuilder.build());


        // vtc card config for QB
        SwipeViewConfig.SwipeViewConfigBuilder vtcCardViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        vtcCardViewConfigBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.qb_karte));
        // Only the card and voucher entries in this map set the login-only flag to true, and the
        // dynamic entry sets it to false explicitly.
        vtcCardViewConfigBuilder.setIsLoginOnly(true);
        vtcCardViewConfigBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.quickbar_vtc_card));
        vtcCardViewConfigBuilder.setRoutingUrl(VtcActivity.VTC_CARD_ROUTE + "/" + false);
        result.put("clubcard", vtcCardViewConfigBuilder.build());


        // bons config for QB
        SwipeViewConfig.SwipeViewConfigBuilder vouchersViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        vouchersViewConfigBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.qb_bon));
        vouchersViewConfigBuilder.setIsLoginOnly(true);
        vouchersViewConfigBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.quickbar_vtc_voucher));
        vouchersViewConfigBuilder.setRoutingUrl(VtcActivity.VTC_VOUCHER_ROUTE + "/" + false);
        result.put("bons", vouchersViewConfigBuilder.build());


        // storefinder config for QB
        SwipeViewConfig.SwipeViewConfigBuilder storeFinderViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        storeFinderViewConfigBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.qb_filliale_finder));
        storeFinderViewConfigBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.quickbar_filialfinder));
        storeFinderViewConfigBuilder.setRoutingUrl("inapp/stores");
        result.put("storefinder", storeFinderViewConfigBuilder.build());


        // offers config for QB
        SwipeViewConfig.SwipeViewConfigBuilder offersViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        offersViewConfigBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.qb_flugblatt));
        offersViewConfigBuilder.setRoutingUrl("inapp/flyer");
        offersViewConfigBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.quickbar_flyer));
        result.put("offers", offersViewConfigBuilder.build());


        // shoppinglist config for QB
        SwipeViewConfig.SwipeViewConfigBuilder shoppingListViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        shoppingListViewConfigBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.qb_einkaufsliste));
        shoppingListViewConfigBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.quickbar_ekl));
        shoppingListViewConfigBuilder.setRoutingUrl("inapp/shoppingList");
        result.put("shoppinglist", shoppingListViewConfigBuilder.build());


        // contact config for QB
        SwipeViewConfig.SwipeViewConfigBuilder contactViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        contactViewConfigBuilder.setRoutingUrl("inapp/contacts");
        contactViewConfigBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.qb_contact));
        contactViewConfigBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.homescreen_contact));
        result.put("contact", contactViewConfigBuilder.build());


        // more config for QB
        SwipeViewConfig.SwipeViewConfigBuilder moreViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        moreViewConfigBuilder.setRoutingUrl("inapp/more");
        moreViewConfigBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.qb_more));
        moreViewConfigBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.homescreen_info));
        result.put("more", moreViewConfigBuilder.build());


        // account config for QB
        SwipeViewConfig.SwipeViewConfigBuilder accountViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        accountViewConfigBuilder.setRoutingUrl("inapp/account");
        accountViewConfigBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.qb_user_account));
        accountViewConfigBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.homescreen_account));
        result.put("account", accountViewConfigBuilder.build());


        // dynamic config for QB
        SwipeViewConfig.SwipeViewConfigBuilder dynamicViewConfigBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        // Works like the top dynamic tile but reads the "StartScreenQuickBarConfig" keys, so the
        // quick bar and the top area can show different dynamic content.
        dynamicViewConfigBuilder.setIcon(CmsIconProvider.newProvider(config.getDynamicImageUrl("StartScreenQuickBarConfig"), R.drawable.qb_loading));
        dynamicViewConfigBuilder.setIsLoginOnly(false);
        dynamicViewConfigBuilder.setLabelProvider(DynamicLabelProvider.newProvider(context, "StartScreenQuickBarConfig"));
        dynamicViewConfigBuilder.setRoutingUrl(config.getDynamicBadgeUrl("StartScreenQuickBarConfig"));
        result.put("dynamic", dynamicViewConfigBuilder.build());

        return result;
    }

    /**
     * Subclasses set label in their constructors. getLabel returns that stored value on every call
     * and returns null if a subclass never sets it.
     */
    private static abstract class AbstractLabelProvider implements ISwipeViewConfig.LabelProvider {
        protected CharSequence label;

        @Override
        public CharSequence getLabel() {
            return label;
        }
    }

    private static final class ResourceLabelProvider extends AbstractLabelProvider implements ISwipeViewConfig.LabelProvider {

        static ResourceLabelProvider newProvider(Context context, int resId) {
            return new ResourceLabelProvider(context, resId);
        }

        private ResourceLabelProvider(Context context, int resId) {
            // getText keeps any styling from the string resource, unlike getString.
            this.label = context.getResources().getText(resId);
        }
    }

    private static final class DynamicLabelProvider extends AbstractLabelProvider implements ISwipeViewConfig.LabelProvider {

        private DynamicLabelProvider(Context context, String configType) {
            // A fresh Config is created for each provider. The name is read once, so later Config
            // changes are not picked up.
            this.label = (new Config(context)).getDynamicBadgeName(configType);
        }

        static DynamicLabelProvider newProvider(Context context, String configType) {
            return new DynamicLabelProvider(context, configType);
        }
    }

    /**
     * Unlike the other label providers, this one works out its label on every getLabel call, so
     * the card tile's text follows the current login state.
     */
    private static final class CardLabelProvider implements ISwipeViewConfig.LabelProvider {

        private Context context;

        static CardLabelProvider newProvider(Context context) {
            return new CardLabelProvider(context);
        }

        private CardLabelProvider(Context context) {
            // Only the application context is stored, so the provider does not hold on to the
            // activity or view context passed in.
            this.context = context.getApplicationContext();
        }

        @Override
        public CharSequence getLabel() {
            if (!LoginHelper.getInstance(context).isLogIn()) {
                SpannableString string = new SpannableString(context.getString(R.string.bbc_login));
                // The bold span covers the whole string, from 0 to its length, and uses no span
                // flags.
                string.setSpan(new StyleSpan(Typeface.BOLD), 0, string.length(), 0);

                return string;
            } else {
                return context.getText(R.string.homescreen_vtc_card);
            }
        }
    }

    private static final class ResourceIconProvider implements ISwipeViewConfig.IconProvider {

        private int icon;

        static ResourceIconProvider newProvider(int resId) {
            return new ResourceIconProvider(resId);
        }

        private ResourceIconProvider(int resId) {
            this.icon = resId;
        }

        @Override
        public void setIcon(ImageView imageView) {
            // Every call sets the stored drawable resource on the given ImageView, so one provider
            // can serve more than one view.
            imageView.setImageResource(icon);
        }
    }

    private static final class CmsIconProvider implements ISwipeViewConfig.IconProvider {

        private String icon;
        private int placeholder;

        static CmsIconProvider newProvider(String path, int placeHolder) {
            return new CmsIconProvider(path, placeHolder);
        }

        private CmsIconProvider(String icon, int placeholder) {
            this.icon = icon;
            this.placeholder = placeholder;
        }

        @Override
        public void setIcon(ImageView imageView) {
            // A new CmsImageLoader is created on each call from the ImageView's context. It is
            // given the stored path and the placeholder resource id.
            CmsImageLoader imageLoader = new CmsImageLoader(imageView.getContext());
            imageLoader.loadImage(imageView, icon, placeholder);
        }
    }
}
