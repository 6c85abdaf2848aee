/*
 * Turns sorted CMS paragraphs into home-screen swipe configs by looking up each paragraph's
 * lower-cased name in a map supplied by HomeScreenData. The top list is capped at four items and
 * the bottom list is not capped. Paragraphs whose valid date range excludes now are skipped. When
 * no paragraphs are given, the map's own values are used instead. A single shared instance is
 * reached through getInstance.
 */
package at.billa.service.config;

import android.content.Context;

import at.billa.service.cms.getcmscontent.model.GetCmsContentParagraph;
import at.billa.service.cms.getcmscontent.utils.DateRange;
import at.billa.service.cms.getcmscontent.utils.GetCmsContentUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

final class HomeScreenConfigFactory {

    private static HomeScreenConfigFactory INSTANCE = new HomeScreenConfigFactory();

    public static HomeScreenConfigFactory getInstance() {
        return INSTANCE;
    }

    public List<ISwipeViewConfig> getConfigTop(Context context, Collection<GetCmsContentParagraph> paragraphes) {
        HomeScreenData homeScreenData = HomeScreenData.newInstance(context);
        HashMap<String, ISwipeViewConfig> configTop = homeScreenData.getConfigTop();

        return getConfig(paragraphes, configTop, 4);

    }

    public List<ISwipeViewConfig> getConfigBottom(Context context, Collection<GetCmsContentParagraph> paragraphes) {
        HomeScreenData homeScreenData = HomeScreenData.newInstance(context);
        HashMap<String, ISwipeViewConfig> configBottom = homeScreenData.getConfigBottom();

        // -1: no limit on the number of items
        return getConfig(paragraphes, configBottom, -1);
    }

    /**
     * itemsCount caps the result, and a negative value means no cap. With null paragraphs, the
     * first itemsCount map values are returned in HashMap iteration order, which is not a defined
     * order. Example: a six-entry map with cap 4 gives four items, a three-entry map gives all
     * three, and cap -1 gives all entries.
     */
    private List<ISwipeViewConfig> getConfig(Collection<GetCmsContentParagraph> paragraphes, HashMap<String, ISwipeViewConfig> homeScreenData, int itemsCount) {

        if (paragraphes == null) {
            //noinspection ConstantConditions
            if (homeScreenData == null || homeScreenData.size() == 0) {
                return new ArrayList<>();
            } else {
                int configSize = homeScreenData.size();
                return new ArrayList<>(homeScreenData.values()).subList(0, (itemsCount >= 0 && itemsCount <= configSize) ? itemsCount :  configSize);
            }
        }

        List<ISwipeViewConfig> configs = new LinkedList<>();
        for (GetCmsContentParagraph paragraph : paragraphes) {
            DateRange range = GetCmsContentUtils.getDateRange(paragraph.getMetaInfos());
            // A paragraph with no valid date range is always shown; one with a valid range is
            // shown only while now falls inside it.
            if (range.isNowInRange() || !range.isValid()) {
                ISwipeViewConfig item = homeScreenData.get(paragraph.getName().toLowerCase());
                if (item != null) {
                    configs.add(item);
                }
            }
            // The check runs after every paragraph, including skipped ones; with -1 the size never
            // matches, so all paragraphs are processed.
            if (configs.size() == itemsCount) {
                break;
            }
        }
        return configs;
    }

    private HomeScreenConfigFactory() {
        // hide constructor
    }

}
