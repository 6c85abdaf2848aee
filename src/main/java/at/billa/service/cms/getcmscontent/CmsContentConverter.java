package at.billa.service.cms.getcmscontent;

import at.billa.service.cms.getcmscontent.model.GetCmsContent;
import at.billa.service.cms.getcmscontent.model.GetCmsContentImage;
import at.billa.service.cms.getcmscontent.model.GetCmsContentMetaInfos;
import at.billa.service.cms.getcmscontent.model.GetCmsContentParagraph;
import at.service.rewe.cms.model.Binary;
import at.service.rewe.cms.model.Child;
import at.service.rewe.cms.model.MetaInfo;
import at.service.rewe.cms.model.Page;
import at.service.rewe.cms.model.PaginatedPages;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns a CMS folder into stored contents: each child of a folder page is a content (by its name),
 * and that child's children are its paragraphs.
 */
public class CmsContentConverter {

    public static List<GetCmsContent> fromPaginatedPages(PaginatedPages pages) {
        List<GetCmsContent> contents = new ArrayList<>();
        for (Page page : pages.items) {
            for (Child content : page.children) {
                List<GetCmsContentParagraph> paragraphs = new ArrayList<>();
                for (Child paragraph : content.children) {
                    paragraphs.add(toParagraph(paragraph));
                }
                contents.add(new GetCmsContent(content.name, paragraphs));
            }
        }
        return contents;
    }

    private static GetCmsContentParagraph toParagraph(Child child) {
        List<GetCmsContentImage> images = new ArrayList<>();
        for (Binary image : child.images) {
            images.add(mapImages(image));
        }
        List<GetCmsContentMetaInfos> metaInfos = new ArrayList<>();
        for (MetaInfo metaInfo : child.metaInfos) {
            metaInfos.add(new GetCmsContentMetaInfos(metaInfo.name, metaInfo.value));
        }
        return GetCmsContentParagraph.builder()
                .withName(child.name)
                .withHeadline(child.headline)
                .withLongtext(child.text)
                .withSort(child.sort == null ? 0 : child.sort)
                .withImages(images)
                .withMetaInfos(metaInfos)
                .build();
    }

    /**
     * The image's URL is its id on the image host, which the image loaders put after the host's
     * address.
     */
    public static GetCmsContentImage mapImages(Binary image) {
        return new GetCmsContentImage(String.valueOf(image.cmsId), image.altText);
    }
}
