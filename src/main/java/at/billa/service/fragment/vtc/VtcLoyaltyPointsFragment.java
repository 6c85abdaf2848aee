/*
 * Shows the user's loyalty points with a CMS image and the configurable name for the points, and
 * sends a logged-out user back to the overview. Everything is filled in onResume, so the values
 * are read again from the stored login user each time the screen returns.
 */
package at.billa.service.fragment.vtc;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import at.billa.service.activity.NavigationContainer;
import at.billa.service.config.Config;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.importer.vtc.UpdateTimes;
import at.billa.service.utils.CmsImageLoader;

import bg.billa.app.R;

import com.squareup.picasso.RequestCreator;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.annotation.inject.InjectView;

public class VtcLoyaltyPointsFragment extends VtcFragment {

    @InjectDependency
    private CmsImageLoader cmsImageLoader;

    @InjectView(id = R.id.fragment_vtc_loyalty_img)
    private ImageView loyaltyImg;

    @InjectView(id = R.id.fragment_vtc_loyalty_value)
    private TextView loyaltyValue;

    @InjectView(id = R.id.fragment_vtc_loyalty_text)
    private TextView loyaltyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vtc_loyalty_points, container, false);
        Injector.inject(view, this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The image load and the login check run only inside a NavigationContainer; elsewhere the
        // points are shown without them.
        if (getActivity() instanceof NavigationContainer) {
            Config config = new Config(getActivity());
            String imageUrl = config.getBackgroundLoyaltypoints();
            // With no configured URL the layout's own image stays; a failed load shows the bundled
            // points drawable.
            if (!TextUtils.isEmpty(imageUrl)) {
                RequestCreator request = cmsImageLoader.getRequest(imageUrl);
                request.error(R.drawable.points);
                request.into(loyaltyImg);
            }
            if (!LoginHelper.getInstance(getActivity()).isLogIn()) {
                ((NavigationContainer) getActivity()).replaceContent(new VtcOverviewFragment());
                // Returning here skips filling the views for a logged-out user.
                return;
            }
        }

        String value = LoginHelper.getInstance(getContext()).getUser().getPoints();
        // Missing or empty points show as "0".
        if (value == null || value.isEmpty()) {
            value = "0";
        }
        Config config = new Config(getContext());
        loyaltyValue.setText(value);
        loyaltyText.setText(config.getLoyaltyPointsName());
        // The footer shows the last login update time, because the points come from the login
        // user.
        setUpdateFooterDate(UpdateTimes.getInstance(getActivity()).getLastLoginUpdateReadable());
    }

    @Override
    protected String getTitle() {
        // Uses the same config name as the label text, so the title and the label match.
        return new Config(getContext()).getLoyaltyPointsName();
    }

}
