/*
 * Gson model of a personal voucher within LoyaltyInfo, holding its texts, its trigger article and
 * its validity range.
 */
package at.service.rewe.bizapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Promotion: a personal voucher of a customer.
 */
public class Promotion implements Serializable {

    @SerializedName("promotionId")
    public Long promotionId = null;

    @SerializedName("text")
    public String text = null;

    @SerializedName("appText")
    public String appText = null;

    @SerializedName("triggerArticle")
    public String triggerArticle = null;

    /**
     * The validity bounds are java.util.Date, so the Gson that reads them needs a matching date
     * pattern, like the one BizApiProvider sets for its clients.
     */
    @SerializedName("promotionValidityFrom")
    public Date promotionValidityFrom = null;

    @SerializedName("promotionValidityTo")
    public Date promotionValidityTo = null;

}
