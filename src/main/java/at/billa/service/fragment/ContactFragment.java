/*
 * Shows the contact screen, with a header image, a message, opening hours, phone, e-mail and
 * address taken from Config; tapping the phone or e-mail row opens the matching app. onCreateView
 * injects the views, sets the toolbar title and up button when the host is a NavigationContainer,
 * tints the two icons and fills in the texts.
 */
package at.billa.service.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import at.billa.service.activity.NavigationContainer;
import at.billa.service.config.Config;
import at.billa.service.model.Contact;
import at.billa.service.utils.CmsImageLoader;
import at.billa.service.utils.Tracker;

import bg.billa.app.R;

import com.squareup.picasso.RequestCreator;

import org.droidparts.Injector;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.util.L;
import org.droidparts.util.ui.ViewUtils;

public class ContactFragment extends TrackingFragment {

    @InjectView(id = R.id.contact_iv_pic)
    private ImageView headerPic;

    @InjectView(id = R.id.contact_message)
    private TextView contactMessage;

    @InjectView(id = R.id.contact_tv_openhours_details)
    private TextView openHours;

    @InjectView(id = R.id.contact_btn_phone)
    private RelativeLayout btnPhone;

    @InjectView(id = R.id.contact_btn_email)
    private RelativeLayout btnEmail;

    @InjectView(id = R.id.contact_tv_phone)
    private TextView phone;

    @InjectView(id = R.id.contact_tv_email)
    private TextView email;

    @InjectView(id = R.id.contact_tv_address)
    private TextView address;

    @InjectView(id = R.id.contact_btn_email_icon)
    private ImageView emailIcon;

    @InjectView(id = R.id.contact_iv_clock)
    private ImageView clockIcon;

    @InjectDependency
    private CmsImageLoader cmsImageLoader;

    public static Fragment newInstance() {
        return new ContactFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView root = (ScrollView) inflater.inflate(R.layout.fragment_contact, container, false);
        // This must run before any injected view or the image loader is used.
        Injector.inject(root, this);
        Config config = new Config(getContext());

        FragmentActivity activity = getActivity();
        if (activity instanceof NavigationContainer) {
            NavigationContainer navigationContainer = (NavigationContainer) activity;
            // An existing title view in the toolbar is reused, so coming back to this screen does
            // not add a second copy of the contact toolbar.
            TextView title = ViewUtils.findViewById(navigationContainer.getToolbar(), R.id.toolbar_contacts_tv_title);
            if (title == null) {
                // With attachToRoot true, inflate adds the layout to the custom content area and
                // returns that area rather than the new layout, and the title is then looked up
                // inside it.
                View toolbar = LayoutInflater.from(activity).inflate(R.layout.toolbar_contact, navigationContainer.getToolbarCustomContent(), true);
                title = ViewUtils.findViewById(toolbar, R.id.toolbar_contacts_tv_title);
            }
            title.setText(R.string.contact_title);

            if (navigationContainer.getSupportActionBar() != null) {
                navigationContainer.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                navigationContainer.getSupportActionBar().setDisplayShowHomeEnabled(true);
            }

            // The header is only loaded for a NavigationContainer host with a configured URL; a
            // failed load shows the contact drawable, and without a URL the layout's image stays.
            String url = config.getBackgroundContactsHeader();
            if (!TextUtils.isEmpty(url)) {
                RequestCreator request = cmsImageLoader.getRequest(url);
                request.error(R.drawable.contact);
                request.into(headerPic);
            }
        }

        setIconFilterColor();

        // Without contact data the texts keep what the layout gives them and neither row gets a
        // click listener, so tapping does nothing.
        Contact contact = config.getContactData();
        if (contact != null) {
            contactMessage.setText(contact.getHeadLine());
            // Working time and address are parsed as HTML, so markup in the configured text is
            // rendered; the other fields are shown as plain text.
            openHours.setText(Html.fromHtml(contact.getWorkingTime()));
            phone.setText(contact.getPhoneNumber());
            email.setText(contact.getEmail());
            address.setText(Html.fromHtml(contact.getAddress()));

            // Each URI is built from the same contact object; a phone number 0123, for example,
            // becomes tel:0123.
            btnEmail.setOnClickListener(v -> openURI("mailto:" + contact.getEmail()));
            btnPhone.setOnClickListener(v -> openURI("tel:" + contact.getPhoneNumber()));
        }
        return root;
    }

    @Override
    public void onTrackPageView() {
        Tracker.getInstance(getContext().getApplicationContext()).trackScreen("Kontakt", "Kontakt");
    }

    private void openURI(String link) {
        Uri uri = Uri.parse(link);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // Without an installed app that handles the mailto or tel scheme (a tablet without a
        // dialer), nothing opens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.e(e);
        }
    }

    /**
     * SRC_ATOP paints the colour only over the drawable's opaque pixels, so the mail icon turns
     * white and the clock grey while their shapes stay. A null drawable is still passed on, which
     * clears the background.
     */
    private void setIconFilterColor() {
        Drawable mailDrawable = ContextCompat.getDrawable(getContext(), R.drawable.mail);
        if (mailDrawable != null) {
            mailDrawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP));
        }
        emailIcon.setBackground(mailDrawable);

        Drawable clockDrawable = ContextCompat.getDrawable(getContext(), R.drawable.clock);
        if (clockDrawable != null) {
            clockDrawable.setColorFilter(new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP));
        }
        clockIcon.setBackground(clockDrawable);
    }
}
