/*
 * Picks which home screen tiles to show, and in what order, from CMS paragraphs. The public
 * getConfig builds the built-in tile table from BbcScreenData and passes it, with the paragraphs,
 * to the private overload. That overload filters paragraphs by their visibility dates and maps
 * each one to a dynamic or a built-in tile.
 */
package at.billa.service.config;

import android.content.Context;

import at.billa.service.cms.getcmscontent.model.GetCmsContentImage;
import at.billa.service.cms.getcmscontent.model.GetCmsContentParagraph;
import at.billa.service.cms.getcmscontent.utils.DateRange;
import at.billa.service.cms.getcmscontent.utils.GetCmsContentUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

final class BbcScreenConfigFactory
{

    /**
     * Created eagerly as the single instance. The factory keeps no fields, so each call works only
     * on its arguments.
     */
    private static BbcScreenConfigFactory INSTANCE = new BbcScreenConfigFactory();

    public static BbcScreenConfigFactory getInstance()
    {
        return INSTANCE;
    }

    private BbcScreenConfigFactory()
    {
    }

    public List<ISwipeViewConfig> getConfig(Context context, Collection<GetCmsContentParagraph> paragraphs)
    {
        BbcScreenData data = BbcScreenData.newInstance(context);
        return getConfig(paragraphs, data.getBbcConfig());
    }

    private List<ISwipeViewConfig> getConfig(Collection<GetCmsContentParagraph> paragraphs, HashMap<String, ISwipeViewConfig> bbcConfig)
    {
        List<ISwipeViewConfig> result;

        // With no paragraphs, all built-in tiles are returned in the table's insertion order.
        if (paragraphs == null)
        {
            // Default list
            if (bbcConfig == null || bbcConfig.size() == 0)
            {
                result = new ArrayList<>();
            }
            else
            {
                result = new ArrayList<>(bbcConfig.values());
            }
        }
        else
        {
            result = new LinkedList<>();

            for (GetCmsContentParagraph paragraph : paragraphs)
            {

                DateRange dateRange = GetCmsContentUtils.getDateRange(paragraph.getMetaInfos());
                // A paragraph is dropped only when its range is valid and now lies outside it. A
                // range that is not valid keeps the paragraph.
                if (!dateRange.isNowInRange() && dateRange.isValid())
                {
                    continue;
                }

                String name = paragraph.getName().toLowerCase();
                // A name starting with dynamic builds a tile from the first image and the
                // headline, with the long text as the routing URL.
                if (name.toLowerCase().startsWith("dynamic"))
                {
                    GetCmsContentImage image = paragraph.getImages().iterator().next();
                    ISwipeViewConfig config = BbcScreenData.createDynamicConfig(paragraph.getHeadline(), image.getUrl(), paragraph.getLongtext());
                    result.add(config);

                }
                else
                {
                    // Any other name must match a lowercase table key such as clubcard. Unknown
                    // names are left out.
                    ISwipeViewConfig config = bbcConfig.get(name);

                    if (config != null)
                    {
                        result.add(config);
                    }
                }


            }

        }
        return result;
    }
}
