/*
 * Status panel with a title, a message, an image and two buttons. The constructor inflates
 * view_status into itself, binds the five children and applies padding and background. It then
 * seeds texts and image from the StatusView XML attributes. Callers can then set parts one at a
 * time, call showStatus with strings and a remote image, or use the preset error screens.
 */
package digital.riag.appsolution.common.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings

import bg.billa.app.R

import databinding.ViewStatusBinding

import extensions.gone
import extensions.show

import helpers.getColorFromAttribute

import imageloading.loadImage

import status.StatusImage

class StatusView : ConstraintLayout {
    private val binding: ViewStatusBinding

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0,
    ) : super(
        context,
        attrs,
        defStyle,
    ) {
        val inflater = LayoutInflater.from(getContext())
        // Inflating with this as root attaches the layout's children directly to this
        // ConstraintLayout, so the lookups below search this view.
        inflater.inflate(R.layout.view_status, this)

        // Every child of the inflated layout is required.
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: " + resources.getResourceName(id))

        // Each lookup throws a NullPointerException naming the resource when a child ID is absent,
        // so construction fails early instead of at a later setter call.
        val statusButton = ViewBindings.findChildViewById<Button>(this, R.id.statusButton)
            ?: throw missingView(R.id.statusButton)
        val statusImage = ViewBindings.findChildViewById<ImageView>(this, R.id.statusImage)
            ?: throw missingView(R.id.statusImage)
        val statusMessage = ViewBindings.findChildViewById<TextView>(this, R.id.statusMessage)
            ?: throw missingView(R.id.statusMessage)
        val statusSecondaryButton = ViewBindings.findChildViewById<Button>(this, R.id.statusSecondaryButton)
            ?: throw missingView(R.id.statusSecondaryButton)
        val statusTitle = ViewBindings.findChildViewById<TextView>(this, R.id.statusTitle)
            ?: throw missingView(R.id.statusTitle)

        // Argument order has to follow ViewStatusBinding's constructor; two Buttons and two
        // TextViews share types, so a swap would still compile.
        binding =
            ViewStatusBinding(
                statusButton,
                statusImage,
                statusMessage,
                statusSecondaryButton,
                statusTitle,
            )

        val padding = context.resources.getDimensionPixelSize(R.dimen.android_default_gap)
        setPadding(padding, padding, padding, padding)
        setBackgroundColor(
            context.getColorFromAttribute(android.R.attr.colorBackground),
        )

        // Any attribute not set in XML yields null, which leaves the matching text or image empty.
        val attributes = context.theme.obtainStyledAttributes(attrs, R.styleable.StatusView, 0, 0)

        statusTitle.text = attributes.getString(R.styleable.StatusView_statusTitleText)
        statusMessage.text = attributes.getString(R.styleable.StatusView_statusMessageText)
        statusImage.setImageDrawable(attributes.getDrawable(R.styleable.StatusView_statusImageSrc))
        statusButton.text = attributes.getString(R.styleable.StatusView_statusButtonText)
        statusSecondaryButton.text = attributes.getString(R.styleable.StatusView_statusSecondaryButtonText)
        // The TypedArray must be recycled once read and not used afterwards.
        attributes.recycle()
    }

    /**
     * The resource-ID overloads and the CharSequence or Drawable overloads write to the same
     * views, so whichever is called last wins.
     */
    fun setImage(
        @DrawableRes image: Int,
    ) {
        binding.statusImage.setImageResource(image)
    }

    fun setMessage(
        @StringRes msg: Int,
    ) {
        binding.statusMessage.setText(msg)
    }

    fun setTitle(
        @StringRes title: Int,
    ) {
        binding.statusTitle.setText(title)
    }

    fun setImage(image: Drawable) {
        binding.statusImage.setImageDrawable(image)
    }

    fun setMessage(msg: CharSequence) {
        binding.statusMessage.text = msg
    }

    fun setTitle(title: CharSequence) {
        binding.statusTitle.text = title
    }

    /**
     * Loads the image from a URL at a fixed square size taken from status_view_image_size. A null
     * message keeps the previous message text, while a null button title hides that button.
     */
    fun showStatus(
        title: String,
        message: String?,
        image: StatusImage,
        buttonTitle: String?,
        secondaryButtonTitle: String?,
    ) {
        setTitle(title)
        if (message != null) setMessage(message)
        val imageSize = context.resources.getDimensionPixelSize(R.dimen.status_view_image_size)
        binding.statusImage.loadImage(
            image.url,
            crossfade = image.crossfade,
            width = imageSize,
            height = imageSize,
        )
        // The let block yields Unit, never null, so gone() runs only when the title is null.
        buttonTitle?.let {
            binding.statusButton.text = buttonTitle
            binding.statusButton.visibility = VISIBLE
        } ?: binding.statusButton.gone()

        secondaryButtonTitle?.let {
            binding.statusSecondaryButton.text = secondaryButtonTitle
            binding.statusSecondaryButton.visibility = VISIBLE
        } ?: binding.statusSecondaryButton.gone()
    }

    /**
     * Generic-failure preset with a fixed title, subtitle and icon, the primary button shown as
     * retry, and the secondary button hidden.
     */
    fun showGenericError() {
        setTitle(R.string.error_generic_title)
        setMessage(R.string.error_generic_subtitle)
        setImage(R.drawable.ic_generic_error)
        setPrimaryButtonText(R.string.error_retry)
        binding.statusSecondaryButton.gone()
    }

    /**
     * Same arrangement as showGenericError, with the offline texts and icon.
     */
    fun showOfflineError() {
        setTitle(R.string.error_offline_title)
        setMessage(R.string.error_offline_subtitle)
        setImage(R.drawable.ic_offline_error)
        setPrimaryButtonText(R.string.error_retry)
        binding.statusSecondaryButton.gone()
    }

    /**
     * A new listener replaces any earlier one on the same button, and the button's visibility is
     * left unchanged.
     */
    fun setOnButtonClickListener(listener: (View) -> Unit) {
        binding.statusButton.setOnClickListener(listener)
    }

    fun setOnSecondaryButtonClickListener(listener: (View) -> Unit) {
        binding.statusSecondaryButton.setOnClickListener(listener)
    }

    /**
     * Also calls show() on the primary button, the counterpart to the gone() that showStatus
     * applies for a null title.
     */
    fun setPrimaryButtonText(
        @StringRes text: Int,
    ) {
        binding.statusButton.setText(text)
        binding.statusButton.show()
    }
}
