package at.billa.service.cms.getcmscontent.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * An image of a CMS paragraph. The alt text is its key, so GetCmsContentTask gives every image
 * without one a unique alt text before saving.
 */
@DatabaseTable(tableName = "cmscontentimages")
public class GetCmsContentImage {

    @DatabaseField(id = true)
    private String altText;

    @DatabaseField(canBeNull = true)
    private String url;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private GetCmsContentParagraph parent;

    public GetCmsContentImage() {
    }

    public GetCmsContentImage(String url, String altText) {
        this.url = url;
        this.altText = altText;
    }

    public String getAltText() {
        return altText;
    }

    public void setAltText(String altText) {
        this.altText = altText;
    }

    public String getUrl() {
        return url;
    }

    public void setParent(GetCmsContentParagraph parent) {
        this.parent = parent;
    }
}
