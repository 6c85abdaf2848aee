/*
 * Holds one name and value pair read from CMS content, linked to its paragraph by a foreign key
 * column that stores only the paragraph's id.
 */
package at.billa.service.cms.getcmscontent.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * A name and value of a CMS paragraph, e.g. a visibility date or a pool id.
 */
@DatabaseTable(tableName = "cmscontentmetainfos")
public class GetCmsContentMetaInfos {

    /**
     * Generated on insert, unlike the image's alt-text key, so two entries with the same name can
     * both be stored.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @DatabaseField(canBeNull = true)
    private String name;

    @DatabaseField(canBeNull = true)
    private String value;

    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private GetCmsContentParagraph parent;

    public GetCmsContentMetaInfos() {
    }

    public GetCmsContentMetaInfos(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setParent(GetCmsContentParagraph parent) {
        this.parent = parent;
    }
}
