/*
 * Restyles each App Inbox list row whenever the RecyclerView attaches it to the window. It applies
 * the optional item style, tints the read flag with the primary color, pads the container and
 * gives the image a 60dp fit-centered square. Because this runs on every attach, recycled rows are
 * restyled each time they return; detaching does nothing.
 */
package app.push

import android.content.Context
import android.view.View
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import bg.billa.app.R
import com.exponea.sdk.util.MessageItemViewHolder
import com.exponea.style.AppInboxListItemStyle
import util.ViewUtils

class AppInboxItemAttachListener(val itemStyle: AppInboxListItemStyle?, val context: Context) : RecyclerView.OnChildAttachStateChangeListener
{
  override fun onChildViewAttachedToWindow(view: View)
  {
    // Each line wraps the view in a new MessageItemViewHolder only to reach its child views. The
    // style is applied first, so the settings below win over anything it sets on the same
    // properties.
    itemStyle?.applyTo(MessageItemViewHolder(view))
    MessageItemViewHolder(view).readFlag.setColorFilter(context.getColor(R.color.primary))
    MessageItemViewHolder(view).itemContainer.setPadding(ViewUtils.dpToPx(8), ViewUtils.dpToPx(8), ViewUtils.dpToPx(8), ViewUtils.dpToPx(8))
    MessageItemViewHolder(view).image.layoutParams.height = ViewUtils.dpToPx(60)
    MessageItemViewHolder(view).image.layoutParams.width = ViewUtils.dpToPx(60)
    MessageItemViewHolder(view).image.scaleType = ImageView.ScaleType.FIT_CENTER
  }

  override fun onChildViewDetachedFromWindow(view: View)
  {
  }
}
