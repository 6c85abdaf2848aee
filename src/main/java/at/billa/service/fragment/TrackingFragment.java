/*
 * Fires the onTrackPageView hook on every attach, after the context is set; subclasses override
 * the empty default.
 */
package at.billa.service.fragment;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

public class TrackingFragment extends Fragment {
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        onTrackPageView();
    }

    protected void onTrackPageView() {
    }
}
