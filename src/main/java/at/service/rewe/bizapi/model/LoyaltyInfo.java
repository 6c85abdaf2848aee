package at.service.rewe.bizapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * LoyaltyInfo: the club membership of a customer, with its points, pools and promotions.
 */
public class LoyaltyInfo implements Serializable {

    @SerializedName("loyalityMemberId")
    public String loyalityMemberId = null;

    @SerializedName("points")
    public Long points = null;

    @SerializedName("pools")
    public List<Pool> pools = new ArrayList<Pool>();

    @SerializedName("promotions")
    public List<Promotion> promotions = new ArrayList<Promotion>();

}
