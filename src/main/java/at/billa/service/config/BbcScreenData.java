/*
 * Builds the home screen tile configurations and the helpers they use. Each instance fills an
 * ordered table of four built-in tiles keyed by lowercase name. The badge actions of those tiles
 * check login state and stored card or voucher data to decorate a BadgeView. createDynamicConfig
 * builds tiles for CMS content, and the nested providers supply labels from resources, strings or
 * login state, and icons from resources or CMS URLs.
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
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.importer.vtc.VtcDataEntityManager;
import at.billa.service.importer.vtc.model.CardData;
import at.billa.service.utils.CmsImageLoader;

import bg.billa.app.R;

import bolts.Task;

import com.readystatesoftware.viewbadger.BadgeView;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.Callable;

final class BbcScreenData
{

    /**
     * Built once in the constructor and returned as is by getBbcConfig, so every caller gets this
     * same map.
     */
    private final HashMap<String, ISwipeViewConfig> configTop;

    private BbcScreenData(Context context)
    {
        this.configTop = createConfigTop(context);
    }

    static BbcScreenData newInstance(Context context)
    {
        return new BbcScreenData(context);
    }

    HashMap<String, ISwipeViewConfig> getBbcConfig()
    {
        return configTop;
    }

    private HashMap<String, ISwipeViewConfig> createConfigTop(final Context context)
    {

        // Constructed only for its side effects; the instance is not kept.
        new Config(context);

        // A LinkedHashMap keeps insertion order, which becomes the order of the default tile list
        // when no CMS paragraphs arrive.
        HashMap<String, ISwipeViewConfig> holder = new LinkedHashMap<>(6);

        SwipeViewConfig.SwipeViewConfigBuilder clubCardBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        clubCardBuilder.setBackgroundColor(ISwipeViewConfig.BACKGROUND_COLOR.RED);
        // Club card tile: red with white text, shown only when logged in, not animated, and with a
        // label that changes with login state.
        clubCardBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.vtc_karte));
        clubCardBuilder.setTextColor(Color.WHITE);
        clubCardBuilder.setIsLoginOnly(true);
        clubCardBuilder.setAnimateIn(false);
        clubCardBuilder.setTaskMessage("IMPORT_CARDDATA_DONE");
        clubCardBuilder.setLabelProvider(CardLabelProvider.newProvider(context));
        // Appending a boolean yields the route followed by /false.
        clubCardBuilder.setRoutingUrl(VtcActivity.VTC_CARD_ROUTE + "/" + false);
        // The badge action builds a new task on each run, so the badge reflects login and card
        // data at that moment.
        clubCardBuilder.setBadgeAction(new SwipeViewConfig.BadgeAction() {
            public Task<BadgeView> run(BadgeView bv) {
                return getVTCardTask(bv, context);
            }
        });
        // Keys are lowercase because the factory lowercases paragraph names before the lookup.
        holder.put("clubcard", clubCardBuilder.build());

        SwipeViewConfig.SwipeViewConfigBuilder vouchersBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        vouchersBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.vtc_bons));
        vouchersBuilder.setIsLoginOnly(true);
        vouchersBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.homescreen_vtc_voucher));
        vouchersBuilder.setTaskMessage("IMPORT_VOUCHER_DONE");
        vouchersBuilder.setRoutingUrl(VtcActivity.VTC_VOUCHER_ROUTE + "/" + false);
        // The voucher tile's badge shows the number of new vouchers.
        vouchersBuilder.setBadgeAction(new SwipeViewConfig.BadgeAction() {
            public Task<BadgeView> run(BadgeView bv) {
                return getVoucherTask(bv);
            }
        });
        holder.put("bons", vouchersBuilder.build());

        // A fresh builder for the account tile, so no settings from the voucher tile carry over.
        vouchersBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        vouchersBuilder.setRoutingUrl("inapp/account");
        vouchersBuilder.setIsLoginOnly(false);
        vouchersBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.vtc_user_account));
        vouchersBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.homescreen_account));

        holder.put("account", vouchersBuilder.build());

        // The advantages tile sets no login flag, badge action or task message.
        SwipeViewConfig.SwipeViewConfigBuilder advantagesBuilder = new SwipeViewConfig.SwipeViewConfigBuilder();
        advantagesBuilder.setRoutingUrl(VtcActivity.VTC_ADVANTAGES_ROUTE);
        advantagesBuilder.setIcon(ResourceIconProvider.newProvider(R.drawable.vtc_vorteile));
        advantagesBuilder.setLabelProvider(ResourceLabelProvider.newProvider(context, R.string.vtc_advantages_label));

        holder.put("advantages", advantagesBuilder.build());

        return holder;
        
    }


    /**
     * Unlike the built-in tiles, a dynamic tile is never login only. Its icon comes from the CMS
     * URL, with qb_loading shown until it loads, and url becomes its routing URL.
     */
    public static ISwipeViewConfig createDynamicConfig(String title, String icon, String url)
    {
        SwipeViewConfig.SwipeViewConfigBuilder builder = new SwipeViewConfig.SwipeViewConfigBuilder();
        builder.setIcon(CmsIconProvider.newProvider(icon, R.drawable.qb_loading));
        builder.setIsLoginOnly(false);
        builder.setLabelProvider(StringLabelProvider.newProvider(title));
        builder.setRoutingUrl(url);
        return builder.build();
    }

    private Task<BadgeView> getVTCardTask(BadgeView bv, final Context context)
    {
        // Outcomes: logged out shows the lock icon, logged in without any card data shows the
        // no-data badge, and logged in with a card hides the badge.
        return Task.call(new Callable<BadgeView>() {
            @Override
            public BadgeView call() throws Exception {
                LoginHelper loginHelper = LoginHelper.getInstance(bv.getContext());

                if (loginHelper.isLogIn())
                {
                    VtcDataEntityManager vtcDataEntityManager = new VtcDataEntityManager(context);
                    CardData validCardData = vtcDataEntityManager.getValidCardData();
                    // Falls back to the first stored card when none is valid, so only an empty
                    // store shows the no-data badge.
                    if (validCardData == null)
                    {
                        //We have no valid card data, lets take any card data
                        List<CardData> cardData = vtcDataEntityManager.getCardData();
                        if (cardData != null && !cardData.isEmpty())
                        {
                            validCardData = cardData.get(0);
                        }
                    }

                    // No data show badge
                    if (validCardData == null)
                    {
                        bv.setBackgroundResource(R.drawable.badge_nodata);
                        bv.show();
                    }
                    else
                    {
                        // Clearing the background removes a lock or no-data image that an earlier
                        // run set on the same view.
                        bv.setBackground(null);
                        bv.hide();
                    }
                }
                else
                {
                    bv.setBackgroundResource(R.drawable.icon_lock);
                    bv.show();
                }

                return bv;

            }
        });
    }

    private Task<BadgeView> getVoucherTask(BadgeView bv)
    {
        return Task.call(new Callable<BadgeView>() {
            @Override
            public BadgeView call() throws Exception {
                LoginHelper loginHelper = LoginHelper.getInstance(bv.getContext());

                if (loginHelper.isLogIn())
                {
                    VtcDataEntityManager vtcDataHelper = new VtcDataEntityManager(bv.getContext());
                    // With a count of 3, the badge reads 3 in billa_red_light at the bottom right.
                    // A count of zero hides it.
                    long newVoucherCount = vtcDataHelper.getNewVoucherCount();

                    if (newVoucherCount > 0)
                    {
                        // Clears a lock icon left from a logged-out run, so only the count shows.
                        bv.setBackground(null);
                        bv.setBadgeBackgroundColor(ContextCompat.getColor(bv.getContext(), R.color.billa_red_light));
                        bv.setBadgePosition(BadgeView.POSITION_BOTTOM_RIGHT);
                        bv.setText(String.valueOf(newVoucherCount));
                        bv.show();
                    }
                    else
                    {
                        bv.hide();
                    }
                }
                else
                {
                    bv.setBackgroundResource(R.drawable.icon_lock);
                    bv.show();

                }

                return bv;
            }
        });
    }

    /**
     * Subclasses set label once in their constructors, and getLabel returns it unchanged on every
     * call.
     */
    private static abstract class AbstractLabelProvider implements  ISwipeViewConfig.LabelProvider
    {
        CharSequence label;

        @Override
        public CharSequence getLabel() {
            return label;
        }
    }

    private static final class ResourceLabelProvider extends AbstractLabelProvider implements  ISwipeViewConfig.LabelProvider
    {
        static ResourceLabelProvider newProvider(Context context, int resId) {
            return new ResourceLabelProvider(context, resId);
        }

        private ResourceLabelProvider(Context context, int resId) {
            // The text is resolved once here, not on each getLabel call.
            label = context.getResources().getText(resId);
        }
    }

    private static class StringLabelProvider extends AbstractLabelProvider {

        public static StringLabelProvider newProvider(String title) {
            return new StringLabelProvider(title);
        }

        public StringLabelProvider(String title) {
            label = title;
        }
    }

    private static final class CardLabelProvider implements ISwipeViewConfig.LabelProvider
    {

        private Context context;

        static CardLabelProvider newProvider(Context context) {
            return new CardLabelProvider(context);
        }

        private CardLabelProvider(Context context) {
            // Keeps the application context instead of the context passed in.
            this.context = context.getApplicationContext();
        }

        @Override
        public CharSequence getLabel() {
            // Recomputed on each call. When logged out, it shows the login prompt in bold across
            // its full length; when logged in, it shows the card label.
            if (!LoginHelper.getInstance(context).isLogIn())
            {
                SpannableString login = new SpannableString(context.getString(R.string.bbc_login));
                login.setSpan(new StyleSpan(Typeface.BOLD), 0, login.length(), 0);
                return login;
            }
            else
            {
                return context.getText(R.string.homescreen_vtc_card);
            }

        }
    }

    private static final class ResourceIconProvider implements  ISwipeViewConfig.IconProvider
    {
        private int icon;

        static ResourceIconProvider newProvider(int icon) {
            return new ResourceIconProvider(icon);
        }

        private ResourceIconProvider(int icon) {
            this.icon = icon;
        }

        @Override
        public void setIcon(ImageView iconView) {
            iconView.setImageResource(icon);
        }
    }

    private static final class CmsIconProvider implements  ISwipeViewConfig.IconProvider
    {
        private String icon;
        private int placeholder;

        static CmsIconProvider newProvider(String icon, int placeholder) {
            return new CmsIconProvider(icon, placeholder);
        }

        private CmsIconProvider(String icon, int placeholder) {
            this.icon = icon;
            this.placeholder = placeholder;
        }

        @Override
        public void setIcon(ImageView iconView) {
            // A new loader is made on every call, using the view's own context, to load the CMS
            // URL with the placeholder.
            CmsImageLoader loader = new CmsImageLoader(iconView.getContext());
            loader.loadImage(iconView, icon, placeholder);
        }
    }

}
