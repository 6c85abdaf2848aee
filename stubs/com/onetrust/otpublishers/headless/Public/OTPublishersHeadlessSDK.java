// Stand-in for the OneTrust SDK (not served by any registry): starts without its CDN, and shows the banner and the preference center as plain dialogs with accept-all and reject-all.
package com.onetrust.otpublishers.headless.Public;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.onetrust.otpublishers.headless.Public.DataModel.OTSdkParams;
import com.onetrust.otpublishers.headless.Public.OTUIDisplayReason.OTUIDisplayReason;
import com.onetrust.otpublishers.headless.Public.Response.OTResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the consent choice in the OTT_CONSENT preferences, and a saved "choice" key stops the
 * banner from being due. startSDK calls its callback before it returns and checks only that the
 * domain, its id and the language are non-empty, whereas the OneTrust library first downloads the
 * configuration for that domain id.
 */
public class OTPublishersHeadlessSDK {

    private final SharedPreferences choices;
    private final List<OTEventListener> listeners = new ArrayList<>();

    public OTPublishersHeadlessSDK(Context context) {
        choices = context.getSharedPreferences("OTT_CONSENT", Context.MODE_PRIVATE);
    }

    /** Succeeds when the domain, its id and the language are given; fails otherwise. */
    public void startSDK(String domainUrl, String domainId, String language, OTSdkParams params, OTCallback callback) {
        if (TextUtils.isEmpty(domainUrl) || TextUtils.isEmpty(domainId) || TextUtils.isEmpty(language)) {
            callback.onFailure(new OTResponse("error", 1, "domain, domain id and language are required"));
        } else {
            callback.onSuccess(new OTResponse("success", 0, "started for " + domainUrl + " (" + language + ")"));
        }
    }

    public void addEventListener(OTEventListener listener) {
        listeners.add(listener);
    }

    /** The banner is due until a choice was made. */
    public boolean shouldShowBanner() {
        return !choices.contains("choice");
    }

    /** Prepares the consent views; shows the banner while it is due. */
    public void setupUI(FragmentActivity activity, int uiType) {
        if (shouldShowBanner()) {
            showBannerUI(activity);
        }
    }

    public void showBannerUI(FragmentActivity activity) {
        for (OTEventListener listener : listeners) {
            listener.onShowBanner(new OTUIDisplayReason("banner"));
        }
        show(activity, "Cookies and tracking", true);
    }

    public void showPreferenceCenterUI(FragmentActivity activity) {
        for (OTEventListener listener : listeners) {
            listener.onShowPreferenceCenter(new OTUIDisplayReason("preference center"));
        }
        show(activity, "Privacy preferences", false);
    }

    private void show(FragmentActivity activity, String title, boolean banner) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setPositiveButton("Accept all", (dialog, which) -> choose(true, banner))
                .setNegativeButton("Reject all", (dialog, which) -> choose(false, banner))
                .show();
    }

    private void choose(boolean acceptAll, boolean banner) {
        choices.edit().putString("choice", acceptAll ? "accepted" : "rejected").apply();
        for (OTEventListener listener : new ArrayList<>(listeners)) {
            if (banner) {
                if (acceptAll) listener.onBannerClickedAcceptAll(); else listener.onBannerClickedRejectAll();
                listener.onHideBanner();
            } else {
                if (acceptAll) listener.onPreferenceCenterAcceptAll(); else listener.onPreferenceCenterRejectAll();
                listener.onHidePreferenceCenter();
            }
            listener.allSDKViewsDismissed(banner ? "banner" : "preference center");
        }
    }
}
