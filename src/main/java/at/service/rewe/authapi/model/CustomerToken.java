/*
 * Gson model of a token answer from the sign-in service, used both for the app's client token and
 * for a customer's tokens.
 */
package at.service.rewe.authapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * CustomerToken: the tokens of a signed-in customer; the lifetimes are in seconds.
 */
public class CustomerToken implements Serializable {

    @SerializedName("accessToken")
    public String accessToken = null;

    @SerializedName("refreshToken")
    public String refreshToken = null;

    /**
     * ClientTokenProvider subtracts 30 from this value and multiplies by 1000 to get its expiry
     * time.
     */
    @SerializedName("accessTokenExpiresIn")
    public Long accessTokenExpiresIn = null;

    @SerializedName("refreshTokenExpiresIn")
    public Long refreshTokenExpiresIn = null;

    @SerializedName("customerId")
    public Integer customerId = null;

}
