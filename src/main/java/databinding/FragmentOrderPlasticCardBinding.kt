/*
 * Binds the plastic-card order screen's view, which has already been inflated. Bind looks up each
 * view by id and wraps each of the four address fields' included layouts in its own
 * IncludedFieldBinding. The screen has two scroll views, isOrderedView and orderView, as well as
 * two progress bars, loading and pbSubmit, and a status view.
 */
package databinding

import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import bg.billa.app.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import digital.riag.appsolution.common.view.StatusView

/**
 * The views of fragment_order_plastic_card.
 */
class FragmentOrderPlasticCardBinding(
    val root: View,
    val callCustomerSupport: TextView,
    val callCustomerSupportImage: ImageView,
    val callCustomerSupportLayout: ConstraintLayout,
    val callCustomerSupportNumber: TextView,
    val cityEditText: TextInputEditText,
    val cityTextInputLayout: TextInputLayout,
    val cityView: IncludedFieldBinding,
    val countryEditText: TextInputEditText,
    val countryTextInputLayout: TextInputLayout,
    val countryView: IncludedFieldBinding,
    val infoBottom: TextView,
    val infoTop: TextView,
    val isOrderedView: ScrollView,
    val loading: ProgressBar,
    val orderView: ScrollView,
    val pbSubmit: ProgressBar,
    val statusView: StatusView,
    val streetEditText: TextInputEditText,
    val streetTextInputLayout: TextInputLayout,
    val streetView: IncludedFieldBinding,
    val submitBtn: Button,
    val submitErrorTextView: TextView,
    val zipCodeEditText: TextInputEditText,
    val zipCodeTextInputLayout: TextInputLayout,
    val zipView: IncludedFieldBinding,
) {
    companion object {
        /**
         * The arguments are positional and must follow the constructor's parameter order exactly.
         * Many share a type, so a swapped pair still compiles. Some ids are snake_case
         * (info_bottom, info_top, order_view) while the properties are camelCase, so renaming a
         * property leaves its id unchanged.
         */
        fun bind(view: View) = FragmentOrderPlasticCardBinding(
            view, view.findViewById(R.id.callCustomerSupport), view.findViewById(R.id.callCustomerSupportImage),
            view.findViewById(R.id.callCustomerSupportLayout), view.findViewById(R.id.callCustomerSupportNumber),
            view.findViewById(R.id.cityEditText), view.findViewById(R.id.cityTextInputLayout),
            IncludedFieldBinding.bind(view.findViewById(R.id.cityView)), view.findViewById(R.id.countryEditText),
            view.findViewById(R.id.countryTextInputLayout), IncludedFieldBinding.bind(view.findViewById(R.id.countryView)),
            view.findViewById(R.id.info_bottom), view.findViewById(R.id.info_top), view.findViewById(R.id.isOrderedView),
            view.findViewById(R.id.loading), view.findViewById(R.id.order_view), view.findViewById(R.id.pbSubmit),
            view.findViewById(R.id.statusView), view.findViewById(R.id.streetEditText), view.findViewById(R.id.streetTextInputLayout),
            IncludedFieldBinding.bind(view.findViewById(R.id.streetView)), view.findViewById(R.id.submitBtn),
            view.findViewById(R.id.submitErrorTextView), view.findViewById(R.id.zipCodeEditText),
            view.findViewById(R.id.zipCodeTextInputLayout), IncludedFieldBinding.bind(view.findViewById(R.id.zipView)),
        )
    }
}

/**
 * The views of included_field: a label over its value.
 */
class IncludedFieldBinding(val root: View, val label: TextView, val value: TextView) {
    companion object {
        /**
         * Label and value are looked up inside the included view only, so the same ids repeated in
         * the four included fields resolve to that field's own views.
         */
        fun bind(view: View) = IncludedFieldBinding(view, view.findViewById(R.id.label), view.findViewById(R.id.value))
    }
}
