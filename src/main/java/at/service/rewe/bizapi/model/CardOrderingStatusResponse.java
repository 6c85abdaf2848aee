/*
 * Gson model of the answer to reading or requesting a plastic card, holding only its status text.
 */
package at.service.rewe.bizapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * CardOrderingStatusResponse
 */
public class CardOrderingStatusResponse implements Serializable {

    @SerializedName("status")
    public String status = null;

}
