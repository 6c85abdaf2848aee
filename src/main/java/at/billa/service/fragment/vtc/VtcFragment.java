/*
 * Base class for the VTC screens; each subclass supplies a title. On every resume the fragment is
 * registered for its @ReceiveEvents methods, the title is written into a toolbar view and the
 * info-icon hook runs; on pause the fragment is unregistered. It also offers helpers that raise
 * the window brightness to full and restore it, and that fill a footer with the last update time.
 */
package at.billa.service.fragment.vtc;

import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import at.billa.service.activity.NavigationContainer;
import at.billa.service.fragment.TrackingFragment;

import bg.billa.app.R;

import org.droidparts.bus.EventBus;
import org.droidparts.util.ui.ViewUtils;

public abstract class VtcFragment extends TrackingFragment {

    protected abstract String getTitle();

    private float screenBrightness;

    /**
     * Empty hook run after the title is set on each resume; subclasses may override it to change
     * the toolbar.
     */
    public void setToolbarInfoIcon() {
    }

    @Override
    public void onResume() {
        super.onResume();

        EventBus.registerAnnotatedReceiver(this);

        FragmentActivity activity = getActivity();
        if (activity instanceof NavigationContainer) {
            NavigationContainer navigationContainer = (NavigationContainer) activity;

            // The title view is reused if the toolbar already holds it. Otherwise toolbar_vtc is
            // inflated and attached to the custom content area, and the view is looked up in the
            // returned parent.
            TextView textView = ViewUtils.findViewById(navigationContainer.getToolbar(), R.id.toolbar_vtc_tv_title);
            if (textView == null) {
                textView = ViewUtils.findViewById(LayoutInflater.from(activity)
                        .inflate(R.layout.toolbar_vtc, navigationContainer.getToolbarCustomContent(), true),
                        R.id.toolbar_vtc_tv_title);
            }
            textView.setText(getTitle());
            setToolbarInfoIcon();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        EventBus.unregisterAnnotatedReceiver(this);
    }

    /**
     * Saves the current brightness before setting full. restoreScreenBrightness writes back
     * whatever was saved here, so this must be called first.
     */
    protected void maxScreenBrightness() {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        screenBrightness = layoutParams.screenBrightness;
        layoutParams.screenBrightness = 1.0f;
        getActivity().getWindow().setAttributes(layoutParams);
    }

    protected void restoreScreenBrightness() {
        WindowManager.LayoutParams layoutParams = getActivity().getWindow().getAttributes();
        layoutParams.screenBrightness = screenBrightness;
        getActivity().getWindow().setAttributes(layoutParams);
    }

    protected void setUpdateFooterDate(String lastUpdate) {
        // Looked up in the activity, not in this fragment's view; if no such view exists, nothing
        // happens.
        final TextView updateView = getActivity().findViewById(R.id.update_time_tv);
        if (updateView != null) {
            updateView.setText(getString(R.string.updated_view_text, lastUpdate));
        }
    }

}
