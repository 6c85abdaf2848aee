/*
 * Builds the order screen's view binding from an inflated root view. Each required child is looked
 * up by id, and the four included field layouts are wrapped in their own bindings. The collected
 * views are then passed to the binding's constructor. Lookup is all or nothing: the first missing
 * id throws through missingId before anything is constructed.
 */
package melterio

import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings
import bg.billa.app.R
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import databinding.FragmentOrderPlasticCardBinding
import databinding.IncludedFieldBinding
import digital.riag.appsolution.common.view.StatusView

/**
 * As a Function1 from View to binding, this single stateless object can be passed wherever a
 * binding factory function is expected.
 */
object MelteRioBindingFunction : Function1<View, FragmentOrderPlasticCardBinding> {
    /**
     * Expects the inflated fragment root. ViewBindings.findChildViewById searches below the root,
     * not the root itself, and returns null when the id is absent, which the elvis turns into an
     * exception.
     */
    override fun invoke(view: View): FragmentOrderPlasticCardBinding {
        val callCustomerSupport: TextView = ViewBindings.findChildViewById(view, R.id.callCustomerSupport)
            ?: missingId(view, R.id.callCustomerSupport)

        val callCustomerSupportImage: ImageView = ViewBindings.findChildViewById(view, R.id.callCustomerSupportImage)
            ?: missingId(view, R.id.callCustomerSupportImage)

        val callCustomerSupportLayout: ConstraintLayout = ViewBindings.findChildViewById(view, R.id.callCustomerSupportLayout)
            ?: missingId(view, R.id.callCustomerSupportLayout)

        val callCustomerSupportNumber: TextView = ViewBindings.findChildViewById(view, R.id.callCustomerSupportNumber)
            ?: missingId(view, R.id.callCustomerSupportNumber)

        val cityEditText: TextInputEditText = ViewBindings.findChildViewById(view, R.id.cityEditText)
            ?: missingId(view, R.id.cityEditText)

        val cityTextInputLayout: TextInputLayout = ViewBindings.findChildViewById(view, R.id.cityTextInputLayout)
            ?: missingId(view, R.id.cityTextInputLayout)

        // Included layouts are fetched as a plain View and then wrapped by
        // IncludedFieldBinding.bind; country, street and zip repeat this pattern.
        val cityViewRaw: View = ViewBindings.findChildViewById(view, R.id.cityView)
            ?: missingId(view, R.id.cityView)
        val cityView: IncludedFieldBinding = IncludedFieldBinding.bind(cityViewRaw)

        val countryEditText: TextInputEditText = ViewBindings.findChildViewById(view, R.id.countryEditText)
            ?: missingId(view, R.id.countryEditText)

        val countryTextInputLayout: TextInputLayout = ViewBindings.findChildViewById(view, R.id.countryTextInputLayout)
            ?: missingId(view, R.id.countryTextInputLayout)

        val countryViewRaw: View = ViewBindings.findChildViewById(view, R.id.countryView)
            ?: missingId(view, R.id.countryView)
        val countryView: IncludedFieldBinding = IncludedFieldBinding.bind(countryViewRaw)

        // R.id constants must be spelled as in the layout, so these snake_case ids differ from the
        // camelCase Kotlin names.
        val infoBottom: TextView = ViewBindings.findChildViewById(view, R.id.info_bottom)
            ?: missingId(view, R.id.info_bottom)

        val infoTop: TextView = ViewBindings.findChildViewById(view, R.id.info_top)
            ?: missingId(view, R.id.info_top)

        val isOrderedView: ScrollView = ViewBindings.findChildViewById(view, R.id.isOrderedView)
            ?: missingId(view, R.id.isOrderedView)

        val loading: ProgressBar = ViewBindings.findChildViewById(view, R.id.loading)
            ?: missingId(view, R.id.loading)

        val orderView: ScrollView = ViewBindings.findChildViewById(view, R.id.order_view)
            ?: missingId(view, R.id.order_view)

        val pbSubmit: ProgressBar = ViewBindings.findChildViewById(view, R.id.pbSubmit)
            ?: missingId(view, R.id.pbSubmit)

        // The generic type comes from the declared val type, so a view of another class under this
        // id fails with a ClassCastException rather than through missingId.
        val statusView: StatusView = ViewBindings.findChildViewById(view, R.id.statusView)
            ?: missingId(view, R.id.statusView)

        val streetEditText: TextInputEditText = ViewBindings.findChildViewById(view, R.id.streetEditText)
            ?: missingId(view, R.id.streetEditText)

        val streetTextInputLayout: TextInputLayout = ViewBindings.findChildViewById(view, R.id.streetTextInputLayout)
            ?: missingId(view, R.id.streetTextInputLayout)

        val streetViewRaw: View = ViewBindings.findChildViewById(view, R.id.streetView)
            ?: missingId(view, R.id.streetView)
        val streetView: IncludedFieldBinding = IncludedFieldBinding.bind(streetViewRaw)

        val submitBtn: Button = ViewBindings.findChildViewById(view, R.id.submitBtn)
            ?: missingId(view, R.id.submitBtn)

        val submitErrorTextView: TextView = ViewBindings.findChildViewById(view, R.id.submitErrorTextView)
            ?: missingId(view, R.id.submitErrorTextView)

        val zipCodeEditText: TextInputEditText = ViewBindings.findChildViewById(view, R.id.zipCodeEditText)
            ?: missingId(view, R.id.zipCodeEditText)

        val zipCodeTextInputLayout: TextInputLayout = ViewBindings.findChildViewById(view, R.id.zipCodeTextInputLayout)
            ?: missingId(view, R.id.zipCodeTextInputLayout)

        val zipViewRaw: View = ViewBindings.findChildViewById(view, R.id.zipView)
            ?: missingId(view, R.id.zipView)
        val zipView: IncludedFieldBinding = IncludedFieldBinding.bind(zipViewRaw)

        // The root view must be a FrameLayout
        view as FrameLayout

        // Arguments are positional, so their order must match the constructor's parameters
        // exactly. Swapping two of the same type, such as two TextInputEditText fields, would
        // still compile but bind the wrong views.
        return FragmentOrderPlasticCardBinding(
            callCustomerSupportLayout,
            cityEditText,
            cityTextInputLayout,
            cityView,
            countryEditText,
            countryTextInputLayout,
            countryView,
            infoBottom,
            infoTop,
            isOrderedView,
            loading,
            orderView,
            pbSubmit,
            statusView,
            streetEditText,
            streetTextInputLayout,
            streetView,
            submitBtn,
            submitErrorTextView,
            zipCodeEditText,
            zipCodeTextInputLayout,
            zipView
        )
    }

    /**
     * The Nothing return type lets each call sit after ?: and keeps every val non-null.
     * getResourceName gives the full package:type/entry name for the message, and throws
     * Resources.NotFoundException if the id is not a resource.
     */
    private fun missingId(view: View, id: Int): Nothing {
        val name = view.resources.getResourceName(id)
        // Callers get an exception here, never a null or partial binding.
        throw NullPointerException("Missing required view with ID: $name")
    }
}
