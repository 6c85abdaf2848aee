/*
 * Request body that ICustomersApi.changePassword sends with the current password and the new one.
 */
package at.service.rewe.bizapi.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * ChangePasswordIn
 */
public class ChangePasswordIn implements Serializable {

    @SerializedName("oldPassword")
    public String oldPassword = null;

    @SerializedName("newPassword")
    public String newPassword = null;

}
