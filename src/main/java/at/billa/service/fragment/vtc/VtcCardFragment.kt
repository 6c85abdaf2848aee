/*
 * Shows the customer's VTC card as a decoded image with its code, reading card data from local
 * storage and refreshing it through an import task. Background tasks decode the stored card, and a
 * UI-thread continuation hands the result to updateUI, which switches between the progress, error
 * and card views and fills in the user details. onResume starts the import only until a card has
 * been shown, always renders the local copy, registers for bus events and raises screen
 * brightness, which onPause restores. A badge on the voucher icon shows the count of new vouchers
 * and is refreshed on creation and whenever the import-done event arrives.
 */
package at.billa.service.fragment.vtc

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.TextUtils
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.View.OnClickListener
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

import at.billa.service.activity.NavigationContainer
import at.billa.service.config.Config
import at.billa.service.importer.login.LoginHelper
import at.billa.service.importer.vtc.UpdateTimes
import at.billa.service.importer.vtc.VtcDataEntityManager
import at.billa.service.importer.vtc.model.CardData
import at.billa.service.importer.vtc.task.VtcImportTask

import bg.billa.app.R

import bolts.Continuation
import bolts.Task

import com.readystatesoftware.viewbadger.BadgeView

import java.util.concurrent.Callable

import org.droidparts.Injector
import org.droidparts.annotation.bus.ReceiveEvents
import org.droidparts.annotation.inject.InjectView
import org.droidparts.bus.EventBus
import org.droidparts.util.L

class VtcCardFragment : VtcFragment(), OnClickListener {
    @InjectView(id = R.id.fragment_vtc_card_tv_number)
    private var cardNumber: TextView? = null

    @InjectView(id = R.id.fragment_vtc_card_tv_username)
    private var userName: TextView? = null

    @InjectView(id = R.id.fragment_vtc_card_tv_usernumber)
    private var userNumber: TextView? = null

    @InjectView(id = R.id.fragment_vtc_card_pb_progress)
    private var progress: ProgressBar? = null

    @InjectView(id = R.id.fragment_vtc_card_iv_card)
    private var cardView: ImageView? = null

    @InjectView(id = R.id.fragment_vtc_card_iv_voucher, click = true)
    private var voucher: ImageView? = null

    /**
     * Injected from the same view id as voucher, so it refers to the same ImageView; it is used as
     * the anchor for the badge.
     */
    @InjectView(id = R.id.fragment_vtc_card_iv_voucher)
    private var bonsIcon: ImageView? = null

    @InjectView(id = R.id.fragment_vtc_card_tv_error, click = true)
    private var error: TextView? = null

    private var vtcImportTask: VtcImportTask? = null
    private var voucherBadge: BadgeView? = null
    /**
     * Set once a card with both a code and a bitmap has been shown. After that, onResume skips the
     * import and updateUI no longer shows the error view.
     */
    private var isDataLoaded = false

    /**
     * Hides the error, shows the spinner, then runs updateCardData. The next step ignores that
     * task's result and decodes whatever valid card is in local storage on a background thread, so
     * the UI shows the stored copy after the refresh.
     */
    private fun importCardData() {
        error!!.visibility = View.GONE
        progress!!.visibility = View.VISIBLE
        progress!!.bringToFront()
        vtcImportTask!!.updateCardData().continueWith(Continuation<List<CardData?>?, Pair<String?, Bitmap?>> {
            decodeCardData(cardData)
        }, Task.BACKGROUND_EXECUTOR).continueWith(Continuation<Pair<String?, Bitmap?>, Void> { task ->
            error!!.visibility = View.GONE
            // retry=true lets a failure show the error view, which is clickable and calls this
            // method again.
            updateUI(task, true)
            null
        }, Task.UI_THREAD_EXECUTOR)
    }

    /**
     * Decodes the stored card without any import step and renders it with retry=false, so a
     * missing card leaves the error view hidden.
     */
    private fun showLocalCardData() {
        error!!.visibility = View.GONE
        Task.call<Pair<String?, Bitmap?>>(Callable<Pair<String?, Bitmap?>> {
            decodeCardData(cardData)
        }, Task.BACKGROUND_EXECUTOR).continueWith<Void>(Continuation<Pair<String?, Bitmap?>, Void> { task ->
            error!!.visibility = View.GONE
            // The spinner is shown here and is hidden by updateUI only when a complete card is
            // present.
            progress!!.visibility = View.VISIBLE
            progress!!.bringToFront()
            updateUI(task, false)
            null
        }, Task.UI_THREAD_EXECUTOR)
    }

    private fun updateUI(task: Task<Pair<String?, Bitmap?>>, retry: Boolean) {
        val pair = task.result
        // The error branch needs all three conditions: an incomplete or faulted result, a retrying
        // call, and no card shown yet. Example: the first import yields an empty code, so the
        // error view appears; the same result after a card was shown changes nothing and the old
        // card stays.
        if ((task.isFaulted || TextUtils.isEmpty(pair.first) || pair.second == null) && retry && !isDataLoaded) {
            error!!.visibility = View.VISIBLE
            progress!!.visibility = View.GONE
            error!!.bringToFront()
            L.e(
                "VTCCard could not load - card:" + pair.first + " info" + pair.second
            )
        } else if (!TextUtils.isEmpty(pair.first) && pair.second != null) {
            error!!.visibility = View.GONE
            progress!!.visibility = View.GONE
            cardNumber!!.text = pair.first
            isDataLoaded = true
            cardView!!.setImageBitmap(pair.second)
            cardView!!.bringToFront()
        }
        // A resource flag decides whether the name and customer number are filled in or made
        // invisible.
        if (context!!.resources.getBoolean(R.bool.show_vtc_card_details)) {
            val loginHelper: LoginHelper? = LoginHelper.getInstance(getContext())
            val userInfo = loginHelper!!.getUser()
            userName!!.text = userInfo.getDisplayName()
            val kudaNR = LoginHelper.getInstance(getContext())!!.getKudaNr()
            val vtcPrefixLength = context!!.resources.getInteger(R.integer.vtc_prefix_length)
            // Strips the configured prefix: with vtc_prefix_length 3, "1234567" shows as "4567".
            userNumber!!.text = kudaNR.substring(vtcPrefixLength)
        } else {
            userName!!.visibility = View.INVISIBLE
            userNumber!!.visibility = View.INVISIBLE
        }
        // The footer date is refreshed on every call, whatever the outcome.
        setUpdateFooterDate(UpdateTimes.getInstance(context).getLastupdateCarddataReadable())
    }

    /**
     * Returns (code, bitmap); both are null when no card is stored, and the bitmap is null if the
     * bytes cannot be decoded.
     */
    private fun decodeCardData(cardData: CardData?): Pair<String?, Bitmap?> {
        var bitmap: Bitmap? = null
        var code: String? = null
        if (cardData != null) {
            code = cardData.code
            val data = cardData.binaryCard
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
        }
        return Pair<String?, Bitmap?>(code, bitmap)
    }

    /**
     * A new entity manager is created on each access, so every decode reads the latest stored
     * card.
     */
    private val cardData: CardData?
        private get() {
            val dataEntityManager = VtcDataEntityManager(context)
            return dataEntityManager.validCardData
        }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_vtc_card, container, false)
        // Injection must run before progress is used below, since the views stay null until then.
        Injector.inject(view, this)
        vtcImportTask = VtcImportTask(context)
        // The spinner's drawable is wrapped so it can be tinted, then set back on the progress
        // bar.
        var indeterminateDrawableWrapCompat: Drawable = DrawableCompat.wrap(progress!!.indeterminateDrawable)
        DrawableCompat.setTint(
            indeterminateDrawableWrapCompat,
            ContextCompat.getColor(activity!!, R.color.billa_red_light_90)
        )
        progress!!.indeterminateDrawable = indeterminateDrawableWrapCompat
        updateBadge()
        return view
    }

    /**
     * Runs at creation and, once onResume has registered the receiver, each time
     * IMPORT_CARDDATA_DONE is posted.
     */
    @ReceiveEvents(name = ["IMPORT_CARDDATA_DONE"])
    private fun updateBadge() {
        val vouchersCount = VtcDataEntityManager(context).getNewVoucherCount()
        if (vouchersCount > 0) {
            // The badge is created once and reused; later calls only update its text and
            // visibility.
            if (voucherBadge == null) {
                voucherBadge = BadgeView(activity, bonsIcon)
            }
            voucherBadge!!.setBadgeBackgroundColor(
                ContextCompat.getColor(
                    context!!,
                    R.color.billa_red_light
                )
            )
            voucherBadge!!.setBadgePosition(BadgeView.POSITION_TOP_RIGHT)
            voucherBadge!!.setTextColor(Color.WHITE)
            voucherBadge!!.setBadgeMargin(0)
            voucherBadge!!.setText(vouchersCount.toString())
            voucherBadge!!.show()
        } else {
            if (voucherBadge != null) {
                voucherBadge!!.hide()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The import runs only until a card has been shown; the local copy below is rendered on
        // every resume.
        if (!isDataLoaded) {
            importCardData()
        }
        val loginHelper = LoginHelper.getInstance(activity)!!
        loginHelper.getUser()

        // hide the points label in the vtc card
        view!!.findViewById<TextView>(R.id.card_tv_points).visibility = View.GONE
        showLocalCardData()
        // Registration lets updateBadge receive the import-done event.
        EventBus.registerAnnotatedReceiver(this)
        if (activity is NavigationContainer) {
            val nav = activity as NavigationContainer?
            nav!!.setBackground(Config(activity).getBackgroundVtcCard())
            // When the user is not logged in, the content switches to the overview, and the return
            // skips raising the brightness.
            if (!loginHelper.isLogIn) {
                nav!!.replaceContent(VtcOverviewFragment())
                return
            }
        }
        // Paired with restoreScreenBrightness in onPause.
        maxScreenBrightness()
    }

    override fun getTitle(): String = getString(R.string.vtc_card_label)

    override fun onPause() {
        super.onPause()
        restoreScreenBrightness()
    }

    override fun onClick(view: View) {
        // A tap on the voucher icon opens the voucher list; a tap on the error view retries the
        // import.
        if (view == voucher) {
            val activity = activity
            if (activity is NavigationContainer) {
                val nav = activity as NavigationContainer?
                nav!!.replaceContent(VtcVouchersListFragment.newInstance(), true)
            }
        } else if (view == error) {
            importCardData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
