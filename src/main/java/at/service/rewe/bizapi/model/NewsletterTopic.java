/*
 * Gson model of one newsletter topic, a numeric id with its name; each field stays null when its
 * key is absent.
 */
package at.service.rewe.bizapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * NewsletterTopic
 */
public class NewsletterTopic implements Serializable {

    @SerializedName("topicId")
    public Integer topicId = null;

    @SerializedName("name")
    public String name = null;

}
