/*
 * Customizes the Exponea SDK's default App Inbox screens. The detail view gets its image
 * fit-centered, and the list view gets an attach listener that restyles rows as they appear. Both
 * methods build the stock view through the superclass, then cast it to the concrete SDK view type
 * to reach its children.
 */
package app.push

import android.content.Context
import android.view.View
import android.widget.ImageView
import com.exponea.sdk.models.MessageItem
import com.exponea.sdk.services.DefaultAppInboxProvider
import com.exponea.sdk.view.AppInboxDetailView
import com.exponea.sdk.view.AppInboxListView
import com.exponea.style.AppInboxListViewStyle

class BloomreachAppInboxProvider : DefaultAppInboxProvider()
{
  override fun getAppInboxDetailView(context: Context, messageId: String): View
  {
    // The cast throws ClassCastException if the default provider returns any other view type.
    val view = super.getAppInboxDetailView(context, messageId) as AppInboxDetailView

    view.imageView.scaleType = ImageView.ScaleType.FIT_CENTER
    return view
  }

  /**
   * Returns the default list view with an attach listener that restyles each item.
   */
  override fun getAppInboxListView(context: Context, onItemClicked: Function2<MessageItem, Int, Unit>): View
  {
    val view = super.getAppInboxListView(context, onItemClicked) as AppInboxListView
    // A fresh default AppInboxListViewStyle supplies the item style. If its item is null, the
    // listener skips applyTo and only sets its own values.
    val itemStyle = AppInboxListViewStyle().item

    view.listView.addOnChildAttachStateChangeListener(AppInboxItemAttachListener(itemStyle, context))

    return view
  }
}
