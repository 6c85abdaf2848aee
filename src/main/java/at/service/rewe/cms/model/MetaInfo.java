package at.service.rewe.cms.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * MetaInfo: a name and value attached to a CMS item.
 */
public class MetaInfo implements Serializable {

    @SerializedName("name")
    public String name = null;

    @SerializedName("value")
    public String value = null;

}
