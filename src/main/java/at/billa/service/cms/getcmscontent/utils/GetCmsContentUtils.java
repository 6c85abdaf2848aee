/*
 * Turns CMS paragraphs into vouchers and pulls visibility dates out of their meta infos.
 * getVoucher fills a Voucher from a paragraph's name, headline, long text and first image, then
 * calls getDateRange, which scans the meta infos and hands each visibility value to parseDate.
 */
package at.billa.service.cms.getcmscontent.utils;

import android.text.TextUtils;

import at.billa.service.cms.getcmscontent.model.GetCmsContentMetaInfos;
import at.billa.service.cms.getcmscontent.model.GetCmsContentParagraph;
import at.billa.service.importer.vtc.model.Voucher;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.droidparts.util.L;

import timber.log.Timber;

@SuppressWarnings("deprecation")
public class GetCmsContentUtils
{

    /**
     * Tried in this order, and the first pattern that parses wins, so a value that several
     * patterns accept takes the meaning of the earliest one.
     */
    private static List<String> formatStrings = Arrays.asList("M/d/yyyy h:mm:ss a", "dd.MM.yy HH:mm:ss ZZZZZ", "dd.MM.yyyy HH:mm:ss");

    private static Date parseDate(String date)
    {
        Date result = null;

        for (String formatString : formatStrings)
        {
            try
            {
                // A pattern that fails leaves result null and the loop moves on to the next one.
                // If no pattern matches, the method returns null.
                result = new SimpleDateFormat(formatString, Locale.ENGLISH).parse(date);
            }
            catch (ParseException ignored)
            {

            }

            if (result != null)
            {
                L.i(new SimpleDateFormat("dd/MM/yyyy").format(result));
                break;
            }
        }
        return result;
    }

    /**
     * Reads the visibility start and end dates from the meta infos.
     *
     * @param metaInfos
     * @return DateRange
     */
    @SuppressWarnings({"ConstantConditions"})
    public static DateRange getDateRange(Collection<GetCmsContentMetaInfos> metaInfos)
    {
        Date start = null;
        Date end = null;

        if (metaInfos != null)
        {
            for (GetCmsContentMetaInfos info : metaInfos)
            {
                // If a name appears more than once, the last entry wins. A value that no pattern
                // parses gives null for that end of the range.
                if ("BillaAPP-VisibilityStartDate".equals(info.getName()))
                {
                    start = parseDate(info.getValue());
                }
                else if ("BillaAPP-VisibilityEndDate".equals(info.getName()))
                {
                    end = parseDate(info.getValue());
                }
            }
        }

        // With null input, or with no matching names, both dates are null.
        return new DateRange(start, end);
    }

    public static Voucher getVoucher(GetCmsContentParagraph paragraph)
    {
        Voucher voucher = new Voucher();

        voucher.setType(0);

        // The match ignores case, so Promotion or PROMOTION also marks the voucher.
        if (paragraph.getName().toLowerCase().equals("promotion"))
        {
            voucher.setPromotion(true);
        }

        voucher.setCampaignText(paragraph.getHeadline());

        if (!TextUtils.isEmpty(paragraph.getLongtext()))
        {
            voucher.setCampaignId(paragraph.getLongtext());
            voucher.setAppFeatureText(paragraph.getLongtext());
        }
        else
        {
            // Without long text the campaign id is a random UUID, so each call gives a different
            // id.
            voucher.setCampaignId(UUID.randomUUID().toString());
        }

        voucher.setCompany("00");

        voucher.setImagePath(paragraph.getImagesAsList().get(0).getUrl());

        try
        {
            // If either date is missing, getTime throws and the catch only logs it. A present
            // start with a missing end still leaves validFrom set.
            DateRange range = getDateRange(paragraph.getMetaInfos());
            voucher.setValidFrom(range.start.getTime());
            voucher.setValidUntil(range.end.getTime());
        }
        catch (Exception e)
        {
            Timber.e(e);
        }

        return voucher;
    }
}
