/*
 * Maps one paragraph of CMS content, both as a Gson target and as an OrmLite row in
 * cmscontentparagraphs. Its images and meta infos are eager foreign collections of child rows that
 * point back to this paragraph. The link to the owning content is kept in parent. It is not read
 * from JSON and is set with setParent before storing. The Builder creates instances in code
 * without an id or a parent.
 */
package at.billa.service.cms.getcmscontent.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Part of model data (deserialized CMS data)
 */
@SuppressWarnings("FieldCanBeLocal")
@DatabaseTable(tableName = "cmscontentparagraphs")
public class GetCmsContentParagraph {

    /**
     * Generated by the database. It stays 0 until the row is created.
     */
    @DatabaseField(generatedId = true)
    private int id;

    @Expose
    @SerializedName("Name")
    @DatabaseField(canBeNull = true)
    private String name;

    @Expose
    @SerializedName("Headline")
    @DatabaseField(canBeNull = true)
    private String headline;

    @Expose
    @SerializedName("Text")
    @DatabaseField(canBeNull = true)
    private String longtext;

    /**
     * Eager, so these rows are loaded together with the paragraph by matching their parent column
     * to this id.
     */
    @Expose
    @SerializedName("MetaInfos")
    @ForeignCollectionField(eager = true)
    private Collection<GetCmsContentMetaInfos> metaInfos;

    @Expose
    @SerializedName("Sort")
    @DatabaseField
    private int sort;

    @Expose
    @SerializedName("Images")
    @ForeignCollectionField(eager = true)
    private Collection<GetCmsContentImage> images;

    /**
     * It has no JSON mapping. foreignAutoRefresh loads the full parent object whenever a paragraph
     * is read.
     */
    @DatabaseField(foreign = true, foreignAutoRefresh = true)
    private GetCmsContent parent;

    public GetCmsContentParagraph() {
    }

    public void setParent(GetCmsContent parent) {
        this.parent = parent;
    }

    public int getSort() {
        return sort;
    }

    public Collection<GetCmsContentMetaInfos> getMetaInfos() {
        return metaInfos;
    }

    public Collection<GetCmsContentImage> getImages() {
        return images;
    }

    /**
     * Returns a new list copy. It expects images to be non-null, since null makes the ArrayList
     * constructor throw.
     */
    public List<GetCmsContentImage> getImagesAsList() {
        return new ArrayList<>(images);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public String getLongtext() {
        return longtext;
    }

    public void setLongtext(String longtext) {
        this.longtext = longtext;
    }

    public static Builder builder() {
        return Builder.builder();
    }

    /**
     * Leaves id and parent unset. Those come from the database and from setParent when the
     * paragraph is saved.
     */
    public static final class Builder {
        private String name;
        private String headline;
        private String longtext;
        private Collection<GetCmsContentMetaInfos> metaInfos;
        private int sort;
        private Collection<GetCmsContentImage> images;

        private Builder() {
        }

        public static Builder builder() {
            return new Builder();
        }

        public Builder withName(String name) {
            this.name = name;
            return this;
        }

        public Builder withHeadline(String headline) {
            this.headline = headline;
            return this;
        }

        public Builder withLongtext(String longtext) {
            this.longtext = longtext;
            return this;
        }

        public Builder withImages(Collection<GetCmsContentImage> images) {
            this.images = images;
            return this;
        }

        public Builder withMetaInfos(Collection<GetCmsContentMetaInfos> metaInfos) {
            this.metaInfos = metaInfos;
            return this;
        }

        public Builder withSort(int sort) {
            this.sort = sort;
            return this;
        }

        /**
         * metaInfos, sort and images have no setters, so build assigns them directly. The
         * collections are shared with the builder, not copied.
         */
        public GetCmsContentParagraph build() {
            GetCmsContentParagraph getCmsContentParagraph = new GetCmsContentParagraph();
            getCmsContentParagraph.setName(name);
            getCmsContentParagraph.setHeadline(headline);
            getCmsContentParagraph.setLongtext(longtext);
            getCmsContentParagraph.metaInfos = this.metaInfos;
            getCmsContentParagraph.sort = this.sort;
            getCmsContentParagraph.images = this.images;
            return getCmsContentParagraph;
        }
    }

}
