/*
 * Holds a CMS page as Gson maps it from JSON: id and name stay null when absent, while children
 * starts as an empty list.
 */
package at.service.rewe.cms.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Page: a CMS page and its content items.
 */
public class Page implements Serializable {

    @SerializedName("cmsId")
    public Integer cmsId = null;

    @SerializedName("name")
    public String name = null;

    @SerializedName("children")
    public List<Child> children = new ArrayList<Child>();

}
