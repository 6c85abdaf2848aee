package at.service.rewe.bizapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pool: one value the club keeps for a customer, found by its id or by its tags.
 */
public class Pool implements Serializable {

    @SerializedName("poolId")
    public Long poolId = null;

    @SerializedName("value")
    public Long value = null;

    @SerializedName("tags")
    public List<String> tags = new ArrayList<String>();

}
