/*
 * Store detail panel built from a layout. The first init block inflates the layout into this view
 * and collects its child views into a StoreDetailBinding, failing at once if any of them is
 * absent. The second init block takes the temporary-closure use case from the store component,
 * sets padding from dimension resources and attaches a vertical list backed by the opening-times
 * adapter. Property initializers and init blocks run in declaration order, so the adapter field
 * must keep its place between the two blocks. Callers register a close action through the single
 * public method.
 */
package digital.riag.appsolution.storefinder.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.ui.platform.ComposeView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import bg.billa.app.R
import com.google.android.material.button.MaterialButton
import ic.ViewBindings
import mi.StoreComponent
import mi.StoreComponentHolder
import oi.StoreDetailBinding
import si.TemporaryClosedStoreUseCase
import ui.OpeningTimesAdapter

class StoreDetailView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ConstraintLayout(context, attrs, 0) {

    /**
     * Assigned once in the first init block. It is non-null after construction because every
     * lookup below either returns a view or throws.
     */
    private val binding: StoreDetailBinding

    init {
        val inflater = LayoutInflater.from(this.context)
        // Inflates with this view as the root and attaches the children to it, so the lookups
        // below search this view's own hierarchy.
        inflater.inflate(R.layout.view_store_detail, this)

        // Fails on the first required child view that the layout does not contain
        fun missingView(id: Int): Nothing {
            // Returns Nothing, so each elvis below leaves its lookup typed as non-null. The
            // message carries the full resource name of the id rather than the raw integer.
            val resourceName = resources.getResourceName(id)
            throw NullPointerException("Missing required view with ID: $resourceName")
        }

        val composeView = ViewBindings.findChildViewById<ComposeView>(this, R.id.compose_view)
            ?: missingView(R.id.compose_view)
        val renovationBtn = ViewBindings.findChildViewById<Button>(this, R.id.renovationBtn)
            ?: missingView(R.id.renovationBtn)
        val storeCity = ViewBindings.findChildViewById<TextView>(this, R.id.storeCity)
            ?: missingView(R.id.storeCity)
        val storeDetailCloseButton = ViewBindings.findChildViewById<ImageButton>(this, R.id.storeDetailCloseButton)
            ?: missingView(R.id.storeDetailCloseButton)
        val storeDetailLogo = ViewBindings.findChildViewById<ImageView>(this, R.id.storeDetailLogo)
            ?: missingView(R.id.storeDetailLogo)
        val storeDistance = ViewBindings.findChildViewById<TextView>(this, R.id.storeDistance)
            ?: missingView(R.id.storeDistance)
        val storeNavigateButton = ViewBindings.findChildViewById<MaterialButton>(this, R.id.storeNavigateButton)
            ?: missingView(R.id.storeNavigateButton)
        val storeOpen = ViewBindings.findChildViewById<TextView>(this, R.id.storeOpen)
            ?: missingView(R.id.storeOpen)
        val storeOpeningTimes = ViewBindings.findChildViewById<RecyclerView>(this, R.id.storeOpeningTimes)
            ?: missingView(R.id.storeOpeningTimes)
        val storeOpeningTimesTitle = ViewBindings.findChildViewById<TextView>(this, R.id.storeOpeningTimesTitle)
            ?: missingView(R.id.storeOpeningTimesTitle)
        val storePhone = ViewBindings.findChildViewById<TextView>(this, R.id.storePhone)
            ?: missingView(R.id.storePhone)
        val storeStreet = ViewBindings.findChildViewById<TextView>(this, R.id.storeStreet)
            ?: missingView(R.id.storeStreet)
        val storeTemporaryClosed = ViewBindings.findChildViewById<TextView>(this, R.id.storeTemporaryClosed)
            ?: missingView(R.id.storeTemporaryClosed)

        binding = StoreDetailBinding(
            composeView,
            renovationBtn,
            storeCity,
            storeDetailCloseButton,
            storeDetailLogo,
            storeDistance,
            storeNavigateButton,
            storeOpen,
            storeOpeningTimes,
            storeOpeningTimesTitle,
            storePhone,
            storeStreet,
            storeTemporaryClosed
        )
    }

    /**
     * Must stay declared before the second init block that reads it, since initializers run in
     * textual order.
     */
    private val openingTimesAdapter = OpeningTimesAdapter()

    /**
     * Declared lateinit but set in the second init block, so it is initialized once construction
     * completes. It remains publicly writable.
     */
    lateinit var temporaryClosedStoreUseCase: TemporaryClosedStoreUseCase

    init {
        // The holder's result is cast to StoreComponent; if the holder yields another type,
        // construction fails with ClassCastException.
        temporaryClosedStoreUseCase = (StoreComponentHolder.from(context) as StoreComponent)
            .temporaryClosedStoreUseCaseProvider.get()
        val gap = resources.getDimensionPixelSize(R.dimen.android_default_gap)
        val halfGap = resources.getDimensionPixelSize(R.dimen.android_default_gap_half)
        // Horizontal padding is the full default gap and vertical padding is half of it. For
        // example, a 16px gap gives 16px left and right and 8px top and bottom.
        setPadding(gap, halfGap, gap, halfGap)

        binding.storeOpeningTimes.apply {
            // Vertical and not reversed, so opening-time rows stack top to bottom in adapter
            // order.
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            adapter = openingTimesAdapter
        }
    }

    fun setOnCloseButtonClickListener(listener: () -> Unit) {
        // Replaces any earlier listener. The clicked View argument is dropped because the callback
        // takes no parameters.
        binding.storeDetailCloseButton.setOnClickListener { listener.invoke() }
    }
}
