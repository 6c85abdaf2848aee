package at.service.rewe.cms.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Binary: an image of the CMS, served by the image host under its cmsId.
 */
public class Binary implements Serializable {

    @SerializedName("cmsId")
    public Integer cmsId = null;

    @SerializedName("altText")
    public String altText = null;

}
