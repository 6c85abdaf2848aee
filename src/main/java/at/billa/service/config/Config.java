/*
 * Reads named CMS content entries and their paragraphs from the local ORM database and turns them
 * into app models: contact data, legal and social link lists, flyer and card-request texts,
 * account texts, a feature flag, background image URLs and home-screen widget lists. The
 * constructor injects the database helper and fetches the DAOs that every query method uses.
 * Contact, Legals and Social fall back to a bundled JSON asset, read through AssestsReader, when
 * their entry or its paragraph collection is missing. Home-screen and club lists are sorted by
 * paragraph sort value and handed to the config factories. Query failures are logged and give
 * null, an empty string or an empty model, depending on the method.
 */
package at.billa.service.config;

import android.content.Context;
import android.text.TextUtils;

import at.billa.service.cms.getcmscontent.model.GetCmsContent;
import at.billa.service.cms.getcmscontent.model.GetCmsContentImage;
import at.billa.service.cms.getcmscontent.model.GetCmsContentMetaInfos;
import at.billa.service.cms.getcmscontent.model.GetCmsContentParagraph;
import at.billa.service.database.OrmLiteDatabaseHelper;
import at.billa.service.importer.communicationSettings.model.CommunicationSettings;
import at.billa.service.importer.vtc.model.Country;
import at.billa.service.model.AccountData;
import at.billa.service.model.CardRequest;
import at.billa.service.model.Contact;
import at.billa.service.model.MoreInfoUrl;
import at.billa.service.utils.assets.AssestsReader;

import bg.billa.app.R;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.util.L;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import solid.stream.Stream;

public class Config {

    /**
     * Used to resolve string and drawable resources for legal and social entries and to read the
     * bundled JSON asset.
     */
    private Context context;

    /**
     * Filled by Injector.inject in the constructor, not by assignment; it is null until that call
     * has run.
     */
    @InjectDependency
    private OrmLiteDatabaseHelper helper;
    private Dao<GetCmsContent, Integer> getCmsContentDao;
    private Dao<GetCmsContentImage, Integer> getCmsImageDao;
    private Dao<GetCmsContentParagraph, Integer> getCmsContentParagraphDao;
    private Dao<CommunicationSettings, Integer> communicationSettingsDao;
    private Dao<Country, Integer> countryDao;

    public Config(Context context) {
        // Injection has to come before the DAO lookups below, because they dereference the
        // injected helper.
        Injector.inject(context, this);
        this.context = context;
        try {
            getCmsContentDao = helper.getGetCmsContentDao();
            getCmsImageDao = helper.getGetCmsImageDao();
            getCmsContentParagraphDao = helper.getGetCmsContentParagraphDao();
            communicationSettingsDao = helper.getCommunicationSettingsDao();
            helper.getGetCmsMetaInfoDao();
            countryDao = helper.getCountryDAO();
        } catch (SQLException e) {
            // If any lookup fails, this DAO and the ones after it stay null.
            L.e("unable to load daos", e);
        }
    }

    /**
     * Deletes the content rows whose name is one of the eleven config names below and returns the
     * row count reported by the DAO, or 0 when the query or delete fails. Entries named Account or
     * FeatureFlags are not in the list, so this leaves them in place.
     */
    public int deleteAll() {
        int rowsUpdated = 0;
        try {
            QueryBuilder<GetCmsContent, Integer> queryBuilder = getCmsContentDao.queryBuilder();
            queryBuilder.where()
                    .eq("name", "StartScreenWidgetConfig")
                    .or()
                    .eq("name", "StartScreenQuickBarConfig")
                    .or()
                    .eq("name", "ClubScreenConfig")
                    .or()
                    .eq("name", "BackgroundImages")
                    .or()
                    .eq("name", "Contact")
                    .or()
                    .eq("name", "InfoLines")
                    .or()
                    .eq("name", "Legals")
                    .or()
                    .eq("name", "Social")
                    .or()
                    .eq("name", "Flyer")
                    .or()
                    .eq("name", "RequestCard")
                    .or()
                    .eq("name", "Support");

            List<GetCmsContent> contents = queryBuilder.query();
            rowsUpdated = getCmsContentDao.delete(contents);
        } catch (SQLException e) {
            L.e(e);
        }

        return rowsUpdated;
    }

    //
    // -- Background images --
    //
    public String getBackgroundRounderTop() {
        return "";
    }

    public String getBackgroundRounderBottom() {
        return "";
    }

    /**
     * Looks the image up by alt text, not by content name; getImage never returns null.
     */
    public String getBackgroundHomeScreen() {
        return getImage("StartScreen");
    }

    public String getBackgroundSavings() {
        return "";
    }

    public String getBackgroundLoyaltypoints() {
        return "";
    }

    public String getBackgroundClub() {
        return getImage("Club");
    }

    public String getBackgroundVtc() {
        return "";
    }

    public String getBackgroundVtcCard() {
        return "";
    }

    public String getBackgroundContactsHeader() {
        return getImage("Contact");
    }

    /**
     * Maps the Contact entry's paragraphs onto a Contact by paragraph name; names other than the
     * five cases are ignored. The asset fallback is used only when the entry or its paragraph
     * collection is missing. An entry whose paragraphs match no case gives an empty Contact, and a
     * query failure gives null.
     */
    public Contact getContactData() {
        GetCmsContent contact;

        try {
            contact = getCmsContentDao.queryBuilder().where().eq("name", "Contact").queryForFirst();

            Contact contactData = new Contact();

            if (contact != null && contact.getParagraphs() != null) {
                for (GetCmsContentParagraph paragraph : contact.getParagraphs()) {

                    switch (paragraph.getName()) {
                        case "headline":
                            contactData.setHeadLine(paragraph.getLongtext());
                            break;
                        case "address":
                            contactData.setAddress(paragraph.getLongtext());
                            break;
                        case "email":
                            contactData.setEmail(paragraph.getLongtext());
                            break;
                        case "phonenumber":
                            contactData.setPhoneNumber(paragraph.getLongtext());
                            break;
                        case "businesshours":
                            contactData.setWorkingTime(paragraph.getLongtext());
                            break;
                    }
                }
            } else {
                contactData = loadContactFromAsset();
            }

            return contactData;
        } catch (SQLException e) {
            L.e("unable to query", e);
        }

        return null;
    }

    //LEGALS BEGIN
    public List<MoreInfoUrl> getLegalUrlData() {
        GetCmsContent legals;
        try {
            legals = getCmsContentDao.queryBuilder().where().eq("name", "Legals").queryForFirst();

            List<MoreInfoUrl> moreInfoList = new ArrayList<>();
            if (legals != null && legals.getParagraphs() != null) {
                for (GetCmsContentParagraph paragraph : legals.getParagraphs()) {

                    // The isEmpty and length checks test the same condition; together with the
                    // null check, they skip any paragraph without text.
                    if (paragraph.getLongtext() == null || paragraph.getLongtext().isEmpty() || paragraph.getLongtext().length() <= 0 ) {
                        continue;
                    }

                    MoreInfoUrl moreInfoUrl = new MoreInfoUrl();
                    moreInfoUrl.setUrl(paragraph.getLongtext());

                    switch (paragraph.getName()) {
                        case "terms":
                            moreInfoUrl.setName(context.getResources().getString(R.string.moreinfo_btn_agb));
                            moreInfoUrl.setIcon(R.drawable.icon_side_navi_agb);
                            break;
                        case "privacy":
                            moreInfoUrl.setName(context.getResources().getString(R.string.moreinfo_btn_privacy));
                            moreInfoUrl.setIcon(R.drawable.icon_side_navi_privacy);
                            break;
                        case "imprint":
                            moreInfoUrl.setName(context.getResources().getString(R.string.moreinfo_btn_imprint));
                            moreInfoUrl.setIcon(R.drawable.icon_side_navi_imprint);
                            break;
                    }
                    moreInfoList.add(moreInfoUrl);
                }
                return moreInfoList;
            } else {
                return loadJSONFromAsset("Legals");
            }

        } catch (SQLException e) {
            L.e("unable to query", e);
        }
        return null;
    }
    //LEGALS END

    public String getFlyerUrl() {
        GetCmsContent flyer;
        try {
            flyer = getCmsContentDao.queryBuilder().where().eq("name", "Flyer").queryForFirst();

            String urlFlyer = null;

            if (flyer != null && flyer.getParagraphs() != null) {
                for (GetCmsContentParagraph paragraph : flyer.getParagraphs()) {
                    if (paragraph.getLongtext() != null && paragraph.getLongtext().length() > 0) {
                        urlFlyer = paragraph.getLongtext();
                        break;
                    }
                }

                return urlFlyer;
            }
        } catch (SQLException e) {
            L.e("unable to query", e);
        }

        return null;
    }

    /**
     * Never returns null: a missing entry or a failed query gives a CardRequest with no texts set.
     * Names are compared after lower-casing, so "CanRequest" and "canrequest" both fill the same
     * field. When two paragraphs share a name, the later one overwrites the earlier one.
     */
    public CardRequest getCardRequestTexts() {

        GetCmsContent cardRequests;
        CardRequest cardRequestTexts = new CardRequest();

        try {
            cardRequests = getCmsContentDao.queryBuilder().where().eq("name", "RequestCard").queryForFirst();

            if (cardRequests != null && cardRequests.getParagraphs() != null) {

                for (GetCmsContentParagraph paragraph : cardRequests.getParagraphs()) {
                    if (paragraph.getLongtext() != null && paragraph.getLongtext().length() > 0) {
                        if (paragraph.getName().toLowerCase().equals("canrequest")) {
                            cardRequestTexts.setCanRequest(paragraph.getLongtext());
                        } else if (paragraph.getName().toLowerCase().equals("cannotrequest")) {
                            cardRequestTexts.setCannotRequest(paragraph.getLongtext());
                        } else if (paragraph.getName().toLowerCase().equals("cannotchangedata")) {
                            cardRequestTexts.setCannotChangeData(paragraph.getLongtext());
                        } else if (paragraph.getName().toLowerCase().equals("isordered")) {
                            cardRequestTexts.setIsOrdered(paragraph.getLongtext());
                        }
                    }
                }

                return cardRequestTexts;
            }
        } catch (SQLException e) {
            L.e("unable to query", e);
        }

        return cardRequestTexts;
    }

    //ACCOUNT
    public AccountData getAccountData() {

        GetCmsContent accounts;
        AccountData accountTexts = new AccountData();

        try {
            accounts = getCmsContentDao.queryBuilder().where().eq("name", "Account").queryForFirst();

            if (accounts != null && accounts.getParagraphs() != null) {

                for (GetCmsContentParagraph paragraph : accounts.getParagraphs()) {
                    if (paragraph.getLongtext() != null && paragraph.getLongtext().length() > 0) {
                        if (paragraph.getName().equals("BirthdateChange")) {
                            accountTexts.setBirthDateText(paragraph.getLongtext());
                        }
                    }
                }
                return accountTexts;
            }
        } catch (SQLException e) {
            L.e("unable to query", e);
        }

        return accountTexts;
    }

    /**
     * Returns three states: true or false from the flag, or null when the FeatureFlags entry, the
     * addresscountrychange paragraph or its billaapp-isenabled meta info is missing, or when the
     * query fails. The first matching meta info decides. Boolean.parseBoolean gives true only for
     * "true" in any letter case, so "TRUE" gives true and "yes" or "1" gives false.
     */
    public Boolean getCanChangeAddressCountry() {

        GetCmsContent addressCountryFeature;

        try {
            addressCountryFeature = getCmsContentDao.queryBuilder().where().eq("name", "FeatureFlags").queryForFirst();

            if (addressCountryFeature != null && addressCountryFeature.getParagraphs() != null) {

                for (GetCmsContentParagraph paragraph : addressCountryFeature.getParagraphs()) {

                    if (paragraph.getName().toLowerCase().equals("addresscountrychange")) {

                        Collection<GetCmsContentMetaInfos> responseMetaInfos = paragraph.getMetaInfos();
                        for (GetCmsContentMetaInfos metaInfos : responseMetaInfos) {

                            if (metaInfos.getName().toLowerCase().equals("billaapp-isenabled")) {
                                return Boolean.parseBoolean(metaInfos.getValue());
                            }

                        }

                    }
                }
            }
        } catch (SQLException e) {
            L.e("unable to query", e);
        }

        return null;
    }

    //SOCIAL NETWORKS BEGIN
    public List<MoreInfoUrl> getSocialUrlData() {
        GetCmsContent social;
        try {
            social = getCmsContentDao.queryBuilder().where().eq("name", "Social").queryForFirst();
            List<MoreInfoUrl> socialNetworkList = new ArrayList<>();

            if (social != null && social.getParagraphs() != null) {
                for (GetCmsContentParagraph paragraph : social.getParagraphs()) {
                    if (paragraph.getLongtext() == null || paragraph.getLongtext().isEmpty() || paragraph.getLongtext().length() <= 0) {
                        continue;
                    }

                    MoreInfoUrl socialNetwork = new MoreInfoUrl();
                    socialNetwork.setUrl(paragraph.getLongtext());

                    switch (paragraph.getName()) {
                        case "facebook":
                            socialNetwork.setName(context.getResources().getString(R.string.moreinfo_social_facebook));
                            socialNetwork.setIcon(R.drawable.icon_side_navi_facebook);
                            break;
                        case "instagram":
                            socialNetwork.setName(context.getResources().getString(R.string.moreinfo_social_instagram));
                            socialNetwork.setIcon(R.drawable.icon_side_navi_instagram);
                            break;
                        case "linkedin":
                            socialNetwork.setName(context.getResources().getString(R.string.moreinfo_social_linkedin));
                            socialNetwork.setIcon(R.drawable.icon_side_navi_linkedin);
                            break;
                        case "youtube":
                            socialNetwork.setName(context.getResources().getString(R.string.moreinfo_social_youtube));
                            socialNetwork.setIcon(R.drawable.icon_side_navi_youtube);
                            break;
                        case "vkontakte":
                            socialNetwork.setName(context.getResources().getString(R.string.moreinfo_social_vkontakte));
                            socialNetwork.setIcon(R.drawable.icon_side_navi_vk);
                            break;
                        case "odnoklassniki":
                            socialNetwork.setName(context.getResources().getString(R.string.moreinfo_social_ok));
                            socialNetwork.setIcon(R.drawable.icon_side_navi_ok);
                            break;
                    }

                    socialNetworkList.add(socialNetwork);
                }
                return socialNetworkList;
            } else {
                return loadJSONFromAsset("Social");
            }

        } catch (SQLException e) {
            L.e("unable to query", e);
        }
        return null;
    }
    //SOCIAL NETWORKS END

    //ASSETS BEGIN
    private ArrayList<MoreInfoUrl> loadJSONFromAsset(String jsonmain) {

        ArrayList<MoreInfoUrl> listUrlInfo = new ArrayList<>();
        JSONArray mainArray = AssestsReader.getConfigFromAsset(context);

        for (int i = 0; i < mainArray.length(); i++) {
            try {
                JSONObject jsonInfo = mainArray.getJSONObject(i);

                // isNull is true both when the key is absent and when it holds JSON null, so such
                // objects are skipped without throwing.
                if (jsonInfo.isNull(jsonmain)) {
                    continue;
                }
                JSONArray arrs = jsonInfo.getJSONArray(jsonmain);
                for (int j= 0; j < arrs.length(); j++) {
                    JSONObject jsonInf = arrs.getJSONObject(j);
                    if (!jsonInf.getString("text").isEmpty()) {
                        MoreInfoUrl urlInfo = new MoreInfoUrl();
                        urlInfo.setName(jsonInf.getString("name"));
                        urlInfo.setUrl(jsonInf.getString("text"));
                        // Resolves the drawable by resource name. getIdentifier returns 0 when no
                        // drawable has that name, and that 0 is stored as the icon.
                        urlInfo.setIcon(context.getResources().getIdentifier(jsonInf.getString("icon"), "drawable", context.getPackageName()));
                        listUrlInfo.add(urlInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return  listUrlInfo;
    }

    /**
     * Every object in the asset array that has a Contact key overwrites all five fields, so the
     * last such object wins. If no object has the key, an empty Contact is returned. A Contact
     * object that lacks any of the five keys makes the result null.
     */
    private Contact loadContactFromAsset() {
        Contact curInstance = new Contact();
        JSONArray mainArray = AssestsReader.getConfigFromAsset(context);

        for (int i = 0; i < mainArray.length(); i++) {
            try {
                JSONObject jsonInfo = mainArray.getJSONObject(i);

                if (jsonInfo.isNull("Contact")) {
                    continue;
                }

                JSONObject contactJson = jsonInfo.getJSONObject("Contact");

                curInstance.setHeadLine(contactJson.getString("headline"));
                curInstance.setAddress(contactJson.getString("address"));
                curInstance.setEmail(contactJson.getString("email"));
                curInstance.setPhoneNumber(contactJson.getString("phonenumber"));
                curInstance.setWorkingTime(contactJson.getString("businesshours"));

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        return  curInstance;
    }

    //ASSETS END

    private String getImage(String altText) {
        GetCmsContentImage image;
        try {
            image = getCmsImageDao.queryBuilder().where().eq("altText", altText).queryForFirst();
            if (image != null) {
                return TextUtils.isEmpty(image.getUrl()) ? "" : image.getUrl();
            }
        } catch (SQLException e) {
            L.e("unable to query", e);
        }
        return "";
    }

    /**
     * The paragraphs passed on are null when the ClubScreenConfig entry is missing, and the
     * factory has to handle that case.
     */
    public List<ISwipeViewConfig> getBbcConfig(Context context) {
        Collection<GetCmsContentParagraph> paragraphes = getHomeScreenParagraphes("ClubScreenConfig");
        return BbcScreenConfigFactory.getInstance().getConfig(context, paragraphes);
    }

    /**
     * Top and bottom lists come from different CMS entries and pass through the same factory,
     * which applies a different item limit to each.
     */
    public List<ISwipeViewConfig> getHomeScreenConfigTop(Context context) {
        Collection<GetCmsContentParagraph> paragraphes = getHomeScreenParagraphes("StartScreenWidgetConfig");

        return HomeScreenConfigFactory.getInstance().getConfigTop(context, paragraphes);
    }

    public List<ISwipeViewConfig> getHomeScreenConfigBottom(Context context) {
        Collection<GetCmsContentParagraph> paragraphes = getHomeScreenParagraphes("StartScreenQuickBarConfig");
        return HomeScreenConfigFactory.getInstance().getConfigBottom(context, paragraphes);
    }

    /**
     * Copies the paragraphs into a new list before sorting, so the entity's own collection is not
     * reordered. Returns null when the entry is missing or the query fails.
     */
    private Collection<GetCmsContentParagraph> getHomeScreenParagraphes(String queryFor) {
        GetCmsContent homeScreenWidgetContent = getHomeScreenContent(queryFor);
        if (homeScreenWidgetContent != null) {
            List<GetCmsContentParagraph> paragraphes = new ArrayList<>(
                    homeScreenWidgetContent.getParagraphs());
            // Sorts ascending by sort value. Collections.sort is stable, so paragraphs with equal
            // values keep their stored order. Example: values 3, 1, 3 become 1, 3, 3, with the two
            // 3s in their original order.
            Collections.sort(paragraphes, new Comparator<GetCmsContentParagraph>() {
                @Override
                public int compare(GetCmsContentParagraph o1, GetCmsContentParagraph o2) {
                    if (o1.getSort() < o2.getSort()) {
                        return -1;
                    } else if (o1.getSort() == o2.getSort()) {
                        return 0;
                    }
                    return 1;
                }
            });
            return paragraphes;
        }
        return null;
    }

    /**
     * Returns the first content row with this name, or null when there is none or the query fails.
     */
    private GetCmsContent getHomeScreenContent(String queryFor) {
        GetCmsContent homeScreenWidgetContent;
        try {
            homeScreenWidgetContent = getCmsContentDao
                    .queryBuilder().where().eq("name", queryFor).queryForFirst();
            return homeScreenWidgetContent;
        } catch (SQLException e) {
            L.e("unable to query", e);
            return null;
        }
    }

    /**
     * Returns the URL of the first image in the iteration order of the Dynamic paragraph's images.
     * That URL is returned unchanged, even when it is null. "" is returned when there is no
     * Dynamic paragraph or it has no image collection.
     */
    public String getDynamicImageUrl(String name) {
        GetCmsContentParagraph paragraph = getDynamicParagraph(name);

        if (paragraph != null && paragraph.getImages() != null) {
            for (GetCmsContentImage image : paragraph.getImages()) {
                return image.getUrl();
            }
        }
        return "";
    }

    /**
     * Returns the Dynamic paragraph's long text unchanged, or "" when the paragraph cannot be
     * found.
     */
    public String getDynamicBadgeUrl(String name) {
        GetCmsContentParagraph paragraph = getDynamicParagraph(name);

        if (paragraph != null) {
            return paragraph.getLongtext();
        }
        return "";
    }

    /**
     * Searches the paragraph table directly, so the first paragraph named passwordreset is used
     * whichever content entry it belongs to. The same holds for the registration and reference
     * URLs below.
     */
    public String getPasswordResetUrl() {
        try {
            GetCmsContentParagraph passwordreset = getCmsContentParagraphDao.queryBuilder().where().eq("name", "passwordreset").queryForFirst();
            if (passwordreset != null) return passwordreset.getLongtext();
        } catch (SQLException e) {
            L.e(e);
        }
        return "";
    }

    public String getRegistrationUrl() {
        try {
            GetCmsContentParagraph registrationUrl = getCmsContentParagraphDao.queryBuilder().where().eq("name", "registration").queryForFirst();
            if (registrationUrl != null) return registrationUrl.getLongtext();
        } catch (SQLException e) {
            L.e(e);
        }

        return "";
    }

    public String getReferenceUrl() {
        try {
            GetCmsContentParagraph referenceUrl = getCmsContentParagraphDao.queryBuilder().where().eq("name", "reference").queryForFirst();
            if (referenceUrl != null) return referenceUrl.getLongtext();
        } catch (SQLException e) {
            L.e(e);
        }

        return "";
    }

    /**
     * Returns the Dynamic paragraph's headline, or "" when the paragraph cannot be found.
     */
    public String getDynamicBadgeName(String name) {
        GetCmsContentParagraph paragraph = getDynamicParagraph(name);

        if (paragraph != null) {
            return paragraph.getHeadline();
        }
        return "";
    }

    /**
     * Finds the first paragraph named "Dynamic", ignoring letter case, inside the content entry
     * with the given name. Returns null when the entry, its paragraphs or such a paragraph is
     * missing, or when the query fails.
     */
    private GetCmsContentParagraph getDynamicParagraph(String name) {
        try {
            GetCmsContent dynamicContent = getCmsContentDao.queryBuilder().where().eq("name", name).queryForFirst();
            if (dynamicContent != null && dynamicContent.getParagraphs() != null) {
                return Stream.stream(dynamicContent.getParagraphs())
                        .filter(obj -> obj.getName().equalsIgnoreCase("Dynamic"))
                        .first()
                        .orNull();
            }
        } catch (SQLException e) {
            L.e("unable to query", e);
        }
        return null;
    }

    /**
     * Returns every stored row, or null when the query fails, so callers must tell null apart from
     * an empty list.
     */
    public List<CommunicationSettings> getCommunicationSettingsItems() {
        try {
            return communicationSettingsDao.queryForAll();
        } catch (SQLException e) {
            L.e(e);
        }
        return null;
    }

    /**
     * Same contract as the communication settings: all country rows, or null on query failure.
     */
    public List<Country> getCountries() {
        try {
            return countryDao.queryForAll();
        } catch (SQLException e) {
            L.e(e);
        }
        return null;
    }

    public String getLoyaltyPointsName() {
        return "";
    }

}
