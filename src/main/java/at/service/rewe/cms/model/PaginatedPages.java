package at.service.rewe.cms.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * PaginatedPages: the pages of a CMS folder.
 */
public class PaginatedPages implements Serializable {

    @SerializedName("items")
    public List<Page> items = new ArrayList<Page>();

}
