/*
 * On every start of the activity, finds its toolbar, adds a clickable badge view the first time
 * and refreshes the count shown.
 */
package v9

import android.view.Gravity
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import app.ui.shared.ScreenEvents
import at.billa.service.activity.VtcActivity
import at.billa.service.utils.RouterConfig
import at.billa.service.utils.Tracker
import bg.billa.app.R
import com.readystatesoftware.viewbadger.BadgeView
import gg.BadgeProvider

/**
 * Shows the badge provider's count on the screen's toolbar each time the screen starts, hidden at
 * zero. A tap opens the club's vouchers, tracked for the screen of the given events.
 */
object BadgeBinder {

    fun bind(activity: AppCompatActivity, badgeProvider: BadgeProvider, screenEvents: ScreenEvents?) {
        activity.lifecycle.addObserver(object : DefaultLifecycleObserver {
            // The badge is held by this observer, so each bind makes its own view, and later
            // starts reuse it instead of adding another.
            private var badge: BadgeView? = null

            override fun onStart(owner: LifecycleOwner) {
                // Falls back to the action bar's view, and with neither present the badge is
                // skipped for this start.
                val toolbar = activity.findViewById<Toolbar>(R.id.toolbar)
                    ?: activity.findViewById(androidx.appcompat.R.id.action_bar) ?: return
                val view = badge ?: BadgeView(activity).also {
                    toolbar.addView(it, Toolbar.LayoutParams(Gravity.END or Gravity.CENTER_VERTICAL))
                    it.setOnClickListener {
                        // Tracking is skipped when no screen events are given, but the route still
                        // opens.
                        screenEvents?.let { events ->
                            Tracker.getInstance(activity).trackScreen("${events.tab}:${events.codename}:badge", events.tab)
                        }
                        RouterConfig.getInstance().open(activity, VtcActivity.VTC_VOUCHER_ROUTE + "/false")
                    }
                    badge = it
                }
                // The count is read again on each start: 0 hides the badge, and 3 shows it with
                // the text 3.
                val count = badgeProvider.count()
                view.text = count.toString()
                if (count > 0) view.show() else view.hide()
            }
        })
    }
}
