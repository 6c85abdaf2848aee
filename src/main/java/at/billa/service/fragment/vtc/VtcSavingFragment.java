/*
 * Shows the user's savings for the current year in euros, with a CMS image, to logged-in users
 * only. Savings are read from VtcDataEntityManager when the view is built, and again when the
 * IMPORT_SAVINGS_DONE event arrives while the fragment is registered. The stored value is in
 * cents; it is divided by 100 and formatted with at least two decimals. On resume a logged-out
 * user is sent to the overview; otherwise the footer shows the last savings update time.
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
import at.billa.service.importer.vtc.VtcDataEntityManager;
import at.billa.service.importer.vtc.model.Savings;
import at.billa.service.utils.CmsImageLoader;

import bg.billa.app.R;

import com.squareup.picasso.RequestCreator;

import java.text.NumberFormat;
import java.util.Calendar;

import org.droidparts.Injector;
import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.annotation.inject.InjectView;
import org.droidparts.bus.EventBus;

public class VtcSavingFragment extends VtcFragment {

    @InjectView(id = R.id.fragment_vtc_saving_img)
    private ImageView savingImg;

    @InjectDependency
    private CmsImageLoader cmsImageLoader;

    @InjectView(id = R.id.fragment_vtc_saving_valueSaved)
    private TextView savingValue;

    @InjectView(id = R.id.fragment_vtc_saving_text)
    private TextView savingsLabel;

    private NumberFormat numberFormat;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_vtc_saving, container, false);
        Injector.inject(view, this);
        // The image is loaded only inside a NavigationContainer and only with a configured URL; a
        // failed load shows the bundled savings drawable.
        if (getActivity() instanceof NavigationContainer) {
            Config config = new Config(getActivity());
            String imageUrl = config.getBackgroundSavings();
            if (!TextUtils.isEmpty(imageUrl)) {
                RequestCreator request = cmsImageLoader.getRequest(imageUrl);
                request.error(R.drawable.savings);
                request.into(savingImg);
            }
        }

        final Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);

        // The current year from the device calendar is inserted into the label as text.
        savingsLabel.setText(getString(R.string.vtc_savings_label2, String.valueOf(year)));
        // The first load happens directly here; the event handler later refreshes the same view.
        loadSavings();
        return view;
    }


    /**
     * Created lazily and uses the default locale's grouping and decimal marks, with two decimals.
     */
    public NumberFormat getNumberFormat() {
        if (numberFormat == null) {
            numberFormat = NumberFormat.getInstance();
            numberFormat.setMinimumFractionDigits(2);
        }
        return numberFormat;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A logged-out user is sent to the overview and the rest of the method is skipped.
        if (!LoginHelper.getInstance(getActivity()).isLogIn()) {
            ((NavigationContainer) getActivity()).replaceContent(new VtcOverviewFragment());
            return;
        }

        EventBus.registerAnnotatedReceiver(this);
        setUpdateFooterDate(UpdateTimes.getInstance(getActivity()).getLastupdateSavingsReadable());
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.unregisterAnnotatedReceiver(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    protected String getTitle() {
        return getString(R.string.vtc_savings_label);
    }

    @ReceiveEvents(name = "IMPORT_SAVINGS_DONE")
    private void loadSavings() {
        VtcDataEntityManager vtcDataEntityManager = new VtcDataEntityManager(getContext());
        Savings savings = vtcDataEntityManager.getSavingsData();
        if (savings != null && savings.getSavings() != null && !savings.getSavings().trim().isEmpty()) {
            // The euro sign is prefixed here because the number format adds no currency symbol.
            savingValue.setText("\u20ac " + getSavings(savings));
        }
    }

    public String getSavings(Savings savings) {
        // Parsing throws for a non-numeric value; loadSavings passes only non-blank values. For
        // example, "1234" becomes 12.34 and is shown with at least two decimals, using the default
        // locale's marks.
        double vtcSavings = Double.parseDouble(savings.getSavings());
        vtcSavings /= 100; // cents to euros
        return getNumberFormat().format(vtcSavings);
    }

}
