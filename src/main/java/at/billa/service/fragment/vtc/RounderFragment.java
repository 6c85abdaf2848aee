/*
 * Shows the user's round-up status over optional CMS background images: a switch that turns
 * permanent rounding on or off on the server, the amount the user has given so far, and the totals
 * shared by all participants. Flipping the switch sends the new state through VtcImportTask. Only
 * on success is the local user flag stored and a success toast shown; a failure shows an error
 * toast and moves the switch back to the stored flag. The shared totals come from the first row of
 * the local rounder table, read on a background thread and drawn on the UI thread.
 */
package at.billa.service.fragment.vtc;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import at.billa.service.activity.NavigationContainer;
import at.billa.service.config.Config;
import at.billa.service.database.OrmLiteDatabaseHelper;
import at.billa.service.importer.login.LoginHelper;
import at.billa.service.importer.vtc.UpdateTimes;
import at.billa.service.importer.vtc.model.RounderCommonData;
import at.billa.service.importer.vtc.task.VtcImportTask;
import at.billa.service.utils.CmsImageLoader;
import at.billa.service.utils.UIUtils;

import bg.billa.app.R;

import bolts.Continuation;
import bolts.Task;

import com.squareup.picasso.RequestCreator;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.droidparts.Injector;
import org.droidparts.annotation.bus.ReceiveEvents;
import org.droidparts.annotation.inject.InjectDependency;
import org.droidparts.annotation.inject.InjectView;

public class RounderFragment extends VtcFragment {

    @InjectDependency
    private LoginHelper loginHelper;

    @InjectView(id = R.id.rounder_round_info)
    private TextView rounderRoundInfo;

    @InjectView(id = R.id.rounder_year_message)
    private TextView rounderYearMessage;

    @InjectView(id = R.id.rounder_action_value)
    private TextView rounderActionValue;

    @InjectView(id = R.id.rounder_action_message)
    private TextView rounderActionMessage;

    @InjectView(id = R.id.top_background)
    private ImageView topImageView;

    @InjectView(id = R.id.bottom_background)
    private ImageView bottomImageView;

    @InjectView(id = R.id.rounder_toggle_button)
    private SwitchCompat rounderToggleButton;

    /**
     * Kept in a field so the failure path can detach it while resetting the switch and then attach
     * the same instance again.
     */
    private CompoundButton.OnCheckedChangeListener listener = null;
    /**
     * Default-locale formatter for the shared sum and participant count, used by updateUi.
     */
    private NumberFormat formatter;
    private VtcImportTask vtcImportTask;

    @InjectDependency
    private OrmLiteDatabaseHelper helper;

    @InjectDependency
    private CmsImageLoader cmsImageLoader;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.fragment_rounder, container, false);
        Injector.inject(layout, this);

        final Calendar calendar = Calendar.getInstance();
        final int year = calendar.get(Calendar.YEAR);

        Config config = new Config(getActivity());
        // The switch is set before its listener is attached further down, so this initial state
        // does not send anything to the server.
        rounderToggleButton.setChecked(loginHelper.getUser().isUsePermanentRound());
        vtcImportTask = new VtcImportTask(getActivity());

        // A background image is loaded only when the config has a URL for it. If loading fails the
        // bundled drawable is shown, and with no URL the layout's own image stays.
        if (!TextUtils.isEmpty(config.getBackgroundRounderTop())) {
            RequestCreator request = cmsImageLoader.getRequest(config.getBackgroundRounderTop());
            request.error(R.drawable.rounder_top);
            request.into(topImageView);
        }

        if (!TextUtils.isEmpty(config.getBackgroundRounderBottom())) {
            RequestCreator request = cmsImageLoader.getRequest(config.getBackgroundRounderBottom());
            request.error(R.drawable.rounder_bottom);
            request.into(bottomImageView);
        }

        rounderYearMessage.setText(getResources().getString(R.string.rounder_year_message, year));
        listener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // The toast and the local flag update run on the UI thread, only when the state
                // change succeeds. A failure goes straight to the continuation below.
                vtcImportTask.changePermanentRounderState(isChecked).onSuccessTask(new Continuation<Boolean, Task<Boolean>>() {
                    @Override
                    public Task<Boolean> then(final Task<Boolean> task) throws Exception {
                        // Reached only when the server call succeeded; isChecked is the state the
                        // user chose.
                        if (isChecked) {
                            showToastMessage(getString(R.string.fragment_rounder_permanent_round_login_successful));
                        } else {
                            showToastMessage(getString(R.string.fragment_rounder_permanent_round_logout_successful));
                        }
                        // Stores the confirmed flag locally, so later resets in handleError and
                        // the next onCreateView start from it.
                        loginHelper.updateUsePermanentRound(isChecked);
                        return task;
                    }
                }, Task.UI_THREAD_EXECUTOR).continueWithTask(new Continuation<Boolean, Task<Boolean>>() {
                    @Override
                    public Task<Boolean> then(final Task<Boolean> task) throws Exception {
                        // Runs after success and failure alike; only an error needs handling, and
                        // returning null ends the chain.
                        if (task.getError() != null) {
                            // reset the switch without triggering this listener again
                            rounderToggleButton.setOnCheckedChangeListener(null);
                            // handleError calls setChecked, which with the listener attached would
                            // send a reverse request to the server.
                            handleError(isChecked);
                            rounderToggleButton.setOnCheckedChangeListener(listener);
                        }
                        return null;
                    }
                }, Task.UI_THREAD_EXECUTOR);
            }
        };
        rounderToggleButton.setOnCheckedChangeListener(listener);
        setRounderCommonDataToUi();
        formatter = NumberFormat.getInstance();
        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();
        // super.onResume has already registered the event receiver and set the toolbar title
        // before this check.
        if (!LoginHelper.getInstance(getActivity()).isLogIn()) {
            ((NavigationContainer) getActivity()).replaceContent(new VtcOverviewFragment());
            return;
        }
        setUpdateFooterDate(UpdateTimes.getInstance(getActivity()).getLastupdateRoundercommonReadable());
    }


    /**
     * Shows the failure toast for the attempted direction, then sets the switch back to the stored
     * flag, which was not updated on failure. For example, a failed switch-on leaves the flag
     * false and turns the switch off again.
     */
    private void handleError(boolean isChecked) {
        if (isChecked) {
            showToastMessage(getString(R.string.fragment_rounder_permanent_round_login_unsuccessful));
        } else {
            showToastMessage(getString(R.string.fragment_rounder_permanent_round_logout_unsuccessful));
        }
        rounderToggleButton.setChecked(loginHelper.getUser().isUsePermanentRound());
    }

    private void showToastMessage(String message) {
        UIUtils.showToastCenter(getActivity(), message);
    }

    @Override
    protected String getTitle() {
        return getString(R.string.rounder_label);
    }

    /**
     * The event bus calls this when the rounder import finishes, but only between onResume and
     * onPause while the base class has the fragment registered; onCreateView also calls it
     * directly.
     */
    @ReceiveEvents(name = "IMPORT_ROUNDERCOMMON_DONE")
    private void setRounderCommonDataToUi() {
        Task.callInBackground(new Callable<RounderCommonData>() {
            @Override
            public RounderCommonData call() throws Exception {
                // Takes only the first row; an empty table yields null, which updateUi handles.
                return helper.getRounderCommonDatasDao().queryBuilder().queryForFirst();
            }
        }).onSuccess(new Continuation<RounderCommonData, Void>() {
            @Override
            public Void then(final Task<RounderCommonData> task) throws Exception {
                // onSuccess skips this step if the query threw, so the views keep their previous
                // text.
                updateUi(task.getResult());
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    private void updateUi(RounderCommonData data) {
        // The user's own amount is shown even when no shared data exists yet.
        rounderRoundInfo.setText(getString(R.string.rounder_round_info, getUserSavedAsString()));
        if (data == null) {
            return;
        }
        // The sum is stored as text and is parsed here before formatting.
        String sumText = formatter.format(Double.parseDouble(data.getSum()));
        rounderActionValue.setText(getString(R.string.rounder_round_info, sumText));
        String countText = formatter.format(data.getUserCount());
        // The message string is parsed as HTML, so markup in it is rendered.
        rounderActionMessage.setText(Html.fromHtml(getString(R.string.rounder_action_message, countText)));
    }

    private String getUserSavedAsString() {
        // The stored value is in cents: 1250 becomes 12.5F, then the string "12.5", which
        // getCurrencyString parses and formats as an amount.
        return getCurrencyString(String.valueOf(loginHelper.getUser().getRounderInfo() / 100.0F));
    }

    private String getCurrencyString(String priceStr) {
        // Any parse or format failure shows "-" instead of an amount.
        try {
            double value = Double.parseDouble(priceStr);
            return getCurrencyFormater().format(value);
        } catch (Exception e) {
            return "-";
        }
    }

    private NumberFormat getCurrencyFormater() {
        // Currency formatting supplies grouping and decimals. The currency symbol is set to empty,
        // so only the number is shown.
        NumberFormat result = NumberFormat.getCurrencyInstance(new Locale("de", "de_AT"));
        // Only a DecimalFormat exposes its symbols; any other formatter is returned with its
        // symbol unchanged.
        if (result instanceof DecimalFormat) {
            DecimalFormat decimalFormat = (DecimalFormat) result;
            DecimalFormatSymbols symbols = decimalFormat.getDecimalFormatSymbols();
            symbols.setCurrencySymbol("");
            decimalFormat.setDecimalFormatSymbols(symbols);
        }

        return result;
    }
}
