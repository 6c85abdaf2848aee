/*
 * Gson model of one CMS content item; children holds items of the same type, so a page forms a
 * tree of any depth.
 */
package at.service.rewe.cms.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Child: one content item of a CMS page; items nest.
 */
public class Child implements Serializable {

    @SerializedName("cmsId")
    public Integer cmsId = null;

    @SerializedName("name")
    public String name = null;

    @SerializedName("headline")
    public String headline = null;

    @SerializedName("text")
    public String text = null;

    /**
     * The sort value is kept as sent and may be null; this class does not order the children by
     * it.
     */
    @SerializedName("sort")
    public Integer sort = null;

    /**
     * The lists start empty, so when the images, metaInfos or children key is absent the item has
     * an empty list rather than null.
     */
    @SerializedName("images")
    public List<Binary> images = new ArrayList<Binary>();

    @SerializedName("metaInfos")
    public List<MetaInfo> metaInfos = new ArrayList<MetaInfo>();

    @SerializedName("children")
    public List<Child> children = new ArrayList<Child>();

}
