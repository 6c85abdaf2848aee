/*
 * Runs the account screen, a ViewFlipper whose pages are switched by index: 0 is the menu, 1 to 3
 * are the user data, password and communication forms, 4 and 5 are the card-ordering pages, and 6
 * is an error page. onViewCreated builds the form helpers and turns the imported consent items
 * into checkbox rows. onResume loads the customer and the plastic card status through the shared
 * customerTask and keeps the status task in the status field, which the order-card tap reads
 * later. Every button routes to onClick, which starts a customerTask call and handles its result
 * on the UI thread. The top-level helpers read consent flags back from the checkbox row tags,
 * falling back to stored defaults.
 */
package at.billa.service.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewFlipper

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.constraintlayout.widget.ConstraintLayout

import at.billa.service.activity.LoginActivity
import at.billa.service.config.Config
import at.billa.service.fragment.vtc.VtcFragment
import at.billa.service.importer.communicationSettings.importConsent
import at.billa.service.importer.communicationSettings.model.CommunicationSettings
import at.billa.service.importer.login.CustomerTask
import at.billa.service.importer.login.LoginHelper
import at.billa.service.model.CardRequest
import at.billa.service.view.InfoBottomDialogFragment
import at.billa.service.webservices.KeyUtils
import at.service.rewe.bizapi.model.CardOrderingStatusResponse
import at.service.rewe.bizapi.model.Customer

import bg.billa.app.R

import bolts.Continuation
import bolts.Task

import java.util.Calendar
import java.util.Locale

import org.droidparts.util.L
import org.droidparts.util.ui.ViewUtils

class AccountFragment : VtcFragment(), View.OnClickListener {

    /**
     * Internal rather than private so that ResumeCustomerCommunicationContinuation can push loaded
     * settings into it through the fragment.
     */
    internal lateinit var userCommunicationUi: ChangeCommunication

    private lateinit var userDataUI: ChangeUserData

    private lateinit var changeAddressUi: ChangeAddressData

    private lateinit var userPwUi: ChangePassword

    /**
     * One CustomerTask instance serves every load and save request made by this fragment.
     */
    val customerTask = CustomerTask()

    /**
     * Assigned in onResume's card-status continuation whether that call succeeds or fails, and
     * read by the order-card tap and by updateCannotRequestTexts; before the first status arrives
     * the field is uninitialized.
     */
    private lateinit var status: Task<CardOrderingStatusResponse>

    override fun getTitle(): String {
        return getString(R.string.vtc_account_title)
    }

    /**
     * Any page other than 0 is reset to the menu, so a back press never leaves the user deeper
     * than one level.
     */
    fun onBackPressed(): Boolean {
        var handled = false
        if (requireView().findViewById<ViewFlipper>(R.id.fragment_account_viewflipper).displayedChild != 0) {
            when (requireView().findViewById<ViewFlipper>(R.id.fragment_account_viewflipper).displayedChild) {
                // Page 6, the card-status error page, also goes back to the menu but leaves
                // handled false, so the press is reported as unhandled.
                6 -> {
                    requireView().findViewById<ViewFlipper>(R.id.fragment_account_viewflipper).displayedChild = 0
                }
                else -> {
                    handled = true
                    requireView().findViewById<ViewFlipper>(R.id.fragment_account_viewflipper).displayedChild = 0
                }
            }
        }
        return handled
    }
    /**
     * Each consent becomes one checkbox row, and its tag holds a Pair of consent keys and one flag
     * per key, all starting false; isConsentEnabled later reads this same Pair shape from the
     * row's second child.
     */
    private fun createCommunicationSettingsForm(consents: List<CommunicationSettings>) {
        consents.forEach {
            // A null consentsString throws here. For "profiling;personalSms" the keys become
            // [profiling, personalSms], minus any entries found in ConsentFilter.
            val oldStrings: ArrayList<String> = ArrayList(it.consentsString!!.split(";"))
            oldStrings.removeAll(ConsentFilter)
            // One flag per remaining key, so the two lists stay index-aligned for the lookup in
            // isConsentEnabled.
            val boolList = ArrayList<Boolean>(oldStrings.map { false })
            val view = layoutInflater.inflate(R.layout.layout_communication_checkbox, null)
            val checkBox = view.findViewById<CheckBox>(R.id.consentCheckBox)
            val infoButton = view.findViewById<ImageButton>(R.id.infoButton)
            checkBox.tag = Pair(oldStrings, boolList)
            infoButton.tag = it
            // Only an empty text hides the info button, while a null text leaves it visible; the
            // click handler below ignores both null and empty text.
            infoButton.visibility = if (it.text?.isEmpty() == true) View.GONE else View.VISIBLE
            checkBox.text = it.name

            checkBox.setOnCheckedChangeListener(ConsentCheckedListener(checkBox))

            infoButton.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    if (!(view.tag as CommunicationSettings).text.isNullOrEmpty()) {
                        showDialogInfoScreen((view.tag as CommunicationSettings).text!!)
                    }
                }
            })

            val listContainer = requireView().findViewById<LinearLayout>(R.id.communication_settings_container)
            // Each row is inserted at index 0, so the rows appear in the reverse order of the
            // consents list.
            listContainer?.addView(view, 0)
        }
    }

    private fun showDialogInfoScreen(html:String){
        InfoBottomDialogFragment.newInstance(html)?.show(requireActivity().supportFragmentManager,null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_account, container, false)
    }

    /**
     * Replaces the cannot-request text set by updateTexts with the config's isOrdered text, but
     * only once the stored status reads "isordered".
     */
    private fun updateCannotRequestTexts() {
        var config: Config = Config(context)
        if (this.status != null) {
            if (this.status.result != null) {
                if (this.status.result.status != null) {
                    // The comparison ignores case, so a status of "IsOrdered" lowercases to
                    // "isordered" and matches.
                    var status: String = this.status.result.status.lowercase(Locale.ENGLISH)
                    if (status == "isordered") {
                        var cardRequestText: CardRequest? = config.cardRequestTexts
                        if (cardRequestText != null) {
                            val message: String? = cardRequestText.isOrdered
                            if (message != null) {
                                requireView().findViewById<TextView>(R.id.cannot_request_tv).text = message
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Fills the card request texts, the country layouts and the country spinners from the config
     */
    private fun updateTexts() {
        val config = Config(context)

        var cardRequestTexts: CardRequest? = config.cardRequestTexts
        if (cardRequestTexts != null) {
            var str: String? = cardRequestTexts.canRequest
            if (str != null) {
                requireView().findViewById<TextView>(R.id.canRequest_TV).text = str
            }
        }

        // Reads config.cardRequestTexts a second time; each text is written only when it is
        // non-null, so otherwise the layout's own text stays.
        cardRequestTexts = config.cardRequestTexts
        if (cardRequestTexts != null) {
            var str = cardRequestTexts.cannotRequest
            if (str != null) {
                requireView().findViewById<TextView>(R.id.cannot_request_tv).text = str
            }
        }

        // When this config value is null, both country layouts keep whatever visibility the layout
        // file gives them.
        val canChangeAddressCountry = config.canChangeAddressCountry
        if (canChangeAddressCountry != null) {
            val visible = canChangeAddressCountry
            requireView().findViewById<LinearLayout>(R.id.changeCountryLayout).visibility =
                if (visible) {
                    View.VISIBLE
                } else {
                    View.GONE
                }

            requireView().findViewById<LinearLayout>(R.id.order_changeCountryLayout).visibility =
                if (visible) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
        }

        // load available countries and fill spinners with them:
        val availableCountries = config.countries
        // A single adapter is shared by both spinners, and its rows follow the order of the
        // countries list.
        val adapter = ArrayAdapter<String>(context, android.R.layout.simple_spinner_item,
            availableCountries.map { it.countryName})
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)


        // Because the adapter's rows match the countries list index for index, a spinner's
        // selected position can be mapped back to a country through the list stored in its tag
        // below.
        requireView().findViewById<AppCompatSpinner>(R.id.account_edit_country).adapter = adapter
        requireView().findViewById<AppCompatSpinner>(R.id.order_edit_country).adapter = adapter
        // keep the countries in the spinners' tags
        requireView().findViewById<AppCompatSpinner>(R.id.account_edit_country).tag = availableCountries
        requireView().findViewById<AppCompatSpinner>(R.id.order_edit_country).tag = availableCountries
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order-card button and its divider are always made visible, whatever the layout file
        // sets.
        run {
            requireView().findViewById<Button>(R.id.settings_btn_orderCard).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.settings_line_ordercard).visibility = View.VISIBLE
        }
        // These helpers are built from the fragment's root view and must exist before onResume
        // uses them and before onClick collects data from them.
        userDataUI = ChangeUserData(view)

        changeAddressUi = ChangeAddressData(view)

        userPwUi = ChangePassword(view)

        userCommunicationUi = ChangeCommunication(view)

        val config = Config(context)
        val contact = config.getContactData()

        // The phone button gets its number and a dial action only when contact data exists.
        if (contact != null) {
            val btn = requireView().findViewById<Button>(R.id.contact_btn_phone)
            btn.text = contact.phoneNumber

            requireView().findViewById<Button>(R.id.contact_btn_phone).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    openURI("tel:" + contact.phoneNumber)
                }
            })
        }

        updateTexts()

        // This throws if the fragment is no longer attached to a context.
        val contentContext = context!!
        val fetchConsentsTask = importConsent(contentContext)

        // continueWith runs after the consent import finishes, whether it succeeded or failed, and
        // then reads the items from Config. If importConsent returns null, no rows are built and
        // the buttons keep their layout visibility.
        fetchConsentsTask?.continueWith {
            L.d("Fetching importing communication settings ")
            val consents: List<CommunicationSettings> =
                config.communicationSettingsItems
            L.d("communication settings size = ${consents.size}")
            // With no consent items, the communication menu button and its divider are hidden.
            requireView().findViewById<Button>(R.id.settings_btn_communication).visibility =
                if (consents.size == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            requireView().findViewById<View>(R.id.communication_settings_divider).visibility =
                if (consents.size == 0) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            createCommunicationSettingsForm(consents)
        }

    }

    /**
     * A "tel:" URI opened with ACTION_VIEW brings up the phone dialer with the number filled in.
     */
    private fun openURI(uri: String) {
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(uri)))
    }

    override fun onResume() {
        super.onResume()
        var orderCardStatus = ""
        // onSuccess runs only when the customer load succeeded, and it fills both forms on the UI
        // thread. The continuation that follows then receives the outcome, including any error
        // passed down from the load.
        customerTask.updateAndGetCustomer(context).
        onSuccess(Continuation<Customer, Unit> { task ->
            userDataUI.showUserData(task.result)

            changeAddressUi.showUserData(task.result)
        }, Task.UI_THREAD_EXECUTOR)
            .continueWith(ResumeCustomerContinuation(this))

        // The task is stored before anything else, so even a failed status lookup replaces the one
        // from an earlier resume.
        customerTask.getCustomersPlasticCardStatus(context).continueWith(Continuation<CardOrderingStatusResponse, Unit> { task ->
            status = task
            if (task.error != null) {
                // Errors whose message mentions "refreshToken" leave the current page as it is;
                // every other error switches to page 6.
                if (task.error.message?.contains("refreshToken") != true) {
                    Log.e("Rowan:", task.error.message.toString())
                    Log.e("Rowan:", task.error.stackTrace.toString())
                    requireView().findViewById<ViewFlipper>(R.id.fragment_account_viewflipper).displayedChild =
                        6
                }
            } else {
                // A null result or status turns into the string "null" here, which falls through
                // to the enabled branch below.
                orderCardStatus =
                    task.result?.status?.lowercase(Locale.ENGLISH).toString()
                if (orderCardStatus == "isordered") {
                    requireView().findViewById<TextView>(R.id.accountButtonDisabledInfo).text =
                        Config(context).cardRequestTexts?.cannotChangeData
                            ?: resources.getString(R.string.card_ordering_card_is_already_sent)

                    requireView().findViewById<TextView>(R.id.accountButtonDisabledInfo).visibility =
                        View.VISIBLE
                    // While a card is ordered, saving user data is disabled, the button is greyed
                    // out, and the info text comes from config or falls back to the built-in
                    // string.
                    requireView().findViewById<Button>(R.id.account_edit_save).isEnabled = false
                    requireView().findViewById<Button>(R.id.account_edit_save)
                        .setBackgroundColor(Color.parseColor("#777777"))

                } else {
                    requireView().findViewById<TextView>(R.id.accountButtonDisabledInfo).visibility = View.GONE
                    requireView().findViewById<Button>(R.id.account_edit_save).isEnabled = true
                    requireView().findViewById<Button>(R.id.account_edit_save)
                        .background = resources.getDrawable(R.drawable.btn_red_selector)
                }
                // This runs after the checks above so that the ordered text replaces the generic
                // cannot-request text.
                updateCannotRequestTexts()
            }
        }, Task.UI_THREAD_EXECUTOR)

        loadUserDataInTopView()


        // The listeners are set again on every resume, and all of them go to onClick, which tells
        // the buttons apart by view.
        requireView().findViewById<Button>(R.id.settings_btn_link_userdata).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.settings_btn_change_pw).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.settings_btn_communication).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.settings_btn_logout).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.order_edit_save).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.settings_btn_orderCard).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.account_edit_save).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.account_edit_save_pw).setOnClickListener(this)



        requireView().findViewById<Button>(R.id.account_edit_save_communication).setOnClickListener(this)
    }

    /**
     * Fills the header from the LoginHelper user, and each field is taken only from the shown
     * properties. For a user on Main St with plz 1010 in Wien, the address reads "Main St\n1010
     * Wien".
     */
    @SuppressLint("SetTextI18n")
    private fun loadUserDataInTopView() {
        val mHelper = LoginHelper.getInstance(context)

        val user = mHelper.user

        if (user != null) {
            updateAccountButtonsVisibility(true)

            requireView().findViewById<Button>(R.id.settings_btn_logout).text = context?.getString(R.string.bbc_logout)
            val fullname = user.firstName + " " + user.lastName
            requireView().findViewById<TextView>(R.id.settings_tv_username).text = fullname
            requireView().findViewById<TextView>(R.id.settings_tv_usernumber).text = user.userNumber

            requireView().findViewById<TextView>(R.id.settings_tv_address).visibility = View.VISIBLE
            val address = user.street + "\n" +
                    user.plz + " " + user.city
            requireView().findViewById<TextView>(R.id.settings_tv_address).text = address
            for (s in arrayOf<Any>(user.street, user.plz, user.city)) {
            }



            requireView().findViewById<TextView>(R.id.card_tv_points).visibility = View.GONE
        } else {
            updateAccountButtonsVisibility(false)
            requireView().findViewById<Button>(R.id.settings_btn_logout).text = context?.getString(R.string.bbc_login)
            requireView().findViewById<TextView>(R.id.settings_tv_username).text =
                context?.getString(R.string.account_not_logged_in_label)
            requireView().findViewById<TextView>(R.id.settings_tv_usernumber).text =
                context?.getString(R.string.account_not_logged_in_message)
            // When logged out, the address field is made INVISIBLE rather than GONE, so it still
            // takes up its space in the layout.
            requireView().findViewById<TextView>(R.id.settings_tv_address).visibility = View.INVISIBLE
        }
    }

    /**
     * Shows or hides the menu entries that only make sense for a logged-in user.
     */
    private fun updateAccountButtonsVisibility(visible: Boolean) {
        val visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // These views are looked up through the activity rather than the fragment view, and
        // activity!! throws when the fragment is detached.
        ViewUtils.findViewById<View>(activity!!, R.id.settings_layout_change_pw)
            .visibility = visibility
        ViewUtils.findViewById<View>(activity!!, R.id.settings_layout_link_userdata)
            .visibility = visibility
        ViewUtils.findViewById<View>(activity!!, R.id.settings_layout_communication)
            .visibility = visibility
        ViewUtils.findViewById<View>(activity!!, R.id.settings_layout_orderCard)
            .visibility = visibility

        ViewUtils.findViewById<View>(activity!!, R.id.settings_layout_orderCard)
            .visibility = visibility
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the password helper together with the view it was built on.
        userPwUi.dispose()
    }

    /**
     * The when block compares the clicked view with each button looked up again from the root
     * view, and the first equal branch runs.
     */
    override fun onClick(view: View) {
        when (view) {
            requireView().findViewById<Button>(R.id.settings_btn_link_userdata) -> {
                requireView().findViewById<ViewFlipper>(R.id.fragment_account_viewflipper).displayedChild = 1
            }
            requireView().findViewById<Button>(R.id.settings_btn_change_pw) -> {
                requireView().findViewById<ViewFlipper>(R.id.fragment_account_viewflipper).displayedChild = 2
            }
            requireView().findViewById<Button>(R.id.settings_btn_communication) -> {
                requireView().findViewById<ViewFlipper>(R.id.fragment_account_viewflipper).displayedChild = 3
            }
            requireView().findViewById<Button>(R.id.settings_btn_orderCard) -> {
                // The status is read synchronously, so the loading indicator is shown and hidden
                // within the same call.
                requireView().findViewById<FrameLayout>(R.id.loading_indicator).visibility = View.VISIBLE
                // Reads the task last stored in onResume. A null result, or any status other than
                // "canbeordered", shows page 5. Before the first status arrives the tap does nothing.
                if (!::status.isInitialized) {
                } else if (status.isFaulted) {
                    activity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show()
                        }
                    })
                    L.e(status.error)
                } else {
                    // update layout depending on order status
                    val orderCardStatus = status.result?.status?.lowercase(Locale.getDefault())
                    if (orderCardStatus == "canbeordered") {
                        requireView().findViewById<ViewFlipper>(R.id.fragment_account_viewflipper).displayedChild = 4
                    } else {
                        requireView().findViewById<ViewFlipper>(R.id.fragment_account_viewflipper).displayedChild = 5
                    }
                }
                requireView().findViewById<FrameLayout>(R.id.loading_indicator).visibility = View.GONE
            }
            // A single button toggles between logging out, which resets the header and hides the
            // account entries without reloading, and opening LoginActivity.
            requireView().findViewById<Button>(R.id.settings_btn_logout) -> {
                val mHelper = LoginHelper.getInstance(context)
                if (mHelper.isLogIn) {
                    LoginHelper.getInstance(context).logout()
                    requireView().findViewById<TextView>(R.id.settings_tv_username).text =
                        context?.getString(R.string.account_not_logged_in_label)
                    requireView().findViewById<TextView>(R.id.settings_tv_usernumber).text =
                        context?.getString(R.string.account_not_logged_in_message)
                    requireView().findViewById<TextView>(R.id.settings_tv_address).visibility = View.INVISIBLE

                    requireView().findViewById<Button>(R.id.settings_btn_logout).text =
                        context?.getString(R.string.bbc_login)
                    requireView().findViewById<TextView>(R.id.card_tv_points).visibility = View.GONE
                    updateAccountButtonsVisibility(false)
                } else {
                    context?.let {
                        context?.startActivity(Intent(context, LoginActivity::class.java))
                    }
                }
            }
            requireView().findViewById<Button>(R.id.order_edit_save) -> {
                requireView().findViewById<FrameLayout>(R.id.loading_indicator).visibility = View.VISIBLE

                // Saves the delivery address from changeAddressUi, then shows the result page on
                // the UI thread.
                customerTask.changeCustomerData(changeAddressUi.collectUserData(), context)
                    .continueWith(Continuation<Boolean, Unit> { task ->
                        when {
                            // A failure and a false result both go to page 5; only a true result
                            // returns to the menu and goes on to request the card.
                            task.isFaulted -> {
                                L.e(task.error)
                                requireView().findViewById<ViewFlipper>(R.id.fragment_account_viewflipper).displayedChild =
                                    5
                            }
                            task.result -> {
                                L.e(task.result.toString())
                                requireView().findViewById<ViewFlipper>(R.id.fragment_account_viewflipper).displayedChild =
                                    0
                                handleDeliveryAddressSuccessResponse()
                            }
                            else -> {
                                requireView().findViewById<ViewFlipper>(R.id.fragment_account_viewflipper).displayedChild =
                                    5
                            }
                        }
                    requireView().findViewById<FrameLayout>(R.id.loading_indicator).visibility = View.GONE
                    }, Task.UI_THREAD_EXECUTOR)
            }
            requireView().findViewById<Button>(R.id.account_edit_save) -> {
                requireView().findViewById<FrameLayout>(R.id.loading_indicator).visibility = View.VISIBLE
                // Saves the personal data form. A true result only hides the loading indicator,
                // while a false or null result shows the invalid-entries toast.
                customerTask.changeCustomerData(userDataUI.collectUserData(), context)
                    .continueWith(object : Continuation<Boolean, Unit> {
                        override fun then(task: Task<Boolean>) {
                            requireView().findViewById<FrameLayout>(R.id.loading_indicator).visibility = View.GONE
                            if (task.isFaulted) {
                                L.e(task.error)
                                activity?.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG)
                                            .show()
                                    }
                                })
                            } else if (task.result == true) {
                            } else {
                                activity?.runOnUiThread(object : Runnable {
                                    override fun run() {
                                        Toast.makeText(context,
                                            getString(R.string.general_invalid_entries),
                                            Toast.LENGTH_LONG).show()
                                    }
                                })
                                L.e(task.result.toString())
                            }
                        }
                    }, Task.UI_THREAD_EXECUTOR)
            }
            requireView().findViewById<Button>(R.id.account_edit_save_pw) -> {
                // The request is sent only when the password helper accepts the input; otherwise
                // the tap does nothing.
                if (userPwUi.pwValid()) {
                    requireView().findViewById<FrameLayout>(R.id.loading_indicator).visibility = View.VISIBLE
                    customerTask.changePassword(context, userPwUi.collectPassword())
                        .continueWith(object : Continuation<Boolean, Unit> {
                            override fun then(task: Task<Boolean>) {
                                if (task.isFaulted) {
                                    activity?.runOnUiThread(object : Runnable {
                                        override fun run() {
                                            Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG)
                                                .show()
                                        }
                                    })
                                } else {
                                    val ok = task.result
                                    if (ok) {
                                        Toast.makeText(context, getString(R.string.general_ok), Toast.LENGTH_LONG)
                                            .show()

                                    } else {
                                        Toast.makeText(context,
                                            getString(R.string.general_invalid_entries),
                                            Toast.LENGTH_LONG).show()
                                    }
                                }
                                requireView().findViewById<FrameLayout>(R.id.loading_indicator).visibility = View.GONE
                            }
                        }, Task.UI_THREAD_EXECUTOR)
                }
            }


            requireView().findViewById<Button>(R.id.account_edit_save_communication) -> {
                requireView().findViewById<FrameLayout>(R.id.loading_indicator).visibility = View.VISIBLE
                // Only failures are reported here; a successful save gives no feedback besides
                // hiding the indicator.
                customerTask.changeCommunication(context, userCommunicationUi.collectSettings())
                    .continueWith(object : Continuation<Boolean, Unit> {
                        override fun then(task: Task<Boolean>) {
                            if (task.isFaulted) {
                                L.e(task.error)
                                Toast.makeText(context, context?.getString(R.string.network_error), Toast.LENGTH_SHORT)
                                    .show()
                            }
                            requireView().findViewById<FrameLayout>(R.id.loading_indicator).visibility = View.GONE
                        }
                    }, Task.UI_THREAD_EXECUTOR)
            }
        }
    }

    /**
     * Runs after a successful address save: it reloads the customer into both forms, refreshes the
     * header, and then asks for the plastic card.
     */
    private fun handleDeliveryAddressSuccessResponse() {

        customerTask.updateAndGetCustomer(context).
        onSuccess(Continuation<Customer, Unit> {
            userDataUI.showUserData(it.result)

            changeAddressUi.showUserData(it.result)
        }, Task.UI_THREAD_EXECUTOR)
            .continueWith(DeliveryAddressCustomerHandler)

        loadUserDataInTopView()

        // This continuation is given no executor. An "isordered" status picks
        // DeliveryOrderedRunnable and any other status picks DeliveryNotOrderedRunnable, and both
        // are posted to the UI thread.
        customerTask.requestCustomersPlasticCard(activity).
        continueWith(object : Continuation<CardOrderingStatusResponse?, Unit?> {
            override fun then(task: Task<CardOrderingStatusResponse?>): Unit? {
                if (task.isFaulted) {
                    L.e(task.error)
                    Toast.makeText(context, getString(R.string.network_error), Toast.LENGTH_LONG).show()
                } else {
                    val orderCardStatus = task.result?.status?.lowercase(Locale.getDefault())
                    return if (orderCardStatus == "isordered") {
                        activity?.runOnUiThread(DeliveryOrderedRunnable(this@AccountFragment))
                    } else {
                        activity?.runOnUiThread(DeliveryNotOrderedRunnable(this@AccountFragment))
                    }
                }
                return Unit
            }
        })
    }


    /**
     * Builds and shows the card-ordered dialog and returns it to the caller; activity!! throws
     * when the fragment is detached.
     */
    internal fun showSuccessDialog(): AlertDialog {
        return AlertDialog.Builder(activity!!)
            .setTitle(getString(R.string.card_ordering_success_dialog_title))
            .setMessage(getString(R.string.card_ordering_your_card_will_be_sent))
            .setPositiveButton(getString(R.string.general_ok), ShowSuccessDialogListener
            )
            .show()

    }

}

fun TextView.asString() = this.text.toString()
fun Calendar.year() = this.get(Calendar.YEAR)
/**
 * Calendar.MONTH counts from zero, so January returns 0 and December returns 11.
 */
fun Calendar.month() = this.get(Calendar.MONTH)
fun Calendar.day() = this.get(Calendar.DAY_OF_MONTH)

/**
 * Returns the flag of the first row whose key list contains the consent, and the default only when
 * no row contains it.
 */
internal fun isConsentEnabled(parent: LinearLayout, consent: String): Boolean {
    // Every child of parent is a consent row. Without rows the stored default is used.
    for (i in 0 until parent.childCount) {
        // Every child is cast to ConstraintLayout, and its second child is expected to be the
        // checkbox that carries the tag.
        val item = parent.getChildAt(i) as ConstraintLayout
        val cb = item.getChildAt(1)
        val (keys, values) = cb.tag as Pair<ArrayList<String>, ArrayList<Boolean>>
        val index = keys.indexOf(consent)
        if (index != -1) {
            return values[index]
        }
    }
    return getCommunicationDefault(KeyUtils.defaultCommunicationSettings, consent)
}

/**
 * Maps a consent key to the matching stored flag. An unknown key gives false, and a null settings
 * object throws for any known key, such as "profiling".
 */
fun getCommunicationDefault(settings: at.service.rewe.consent.model.CommunicationSettings?, consentString: String): Boolean = when (consentString) {
    "personalEmail" -> settings!!.personalEmailAllowed
    "personalMail" -> settings!!.personalMailAllowed
    "personalSms" -> settings!!.personalSmsAllowed
    "nonPersonalEmail" -> settings!!.nonPersonalEmailAllowed
    "nonPersonalMail" -> settings!!.nonPersonalMailAllowed
    "nonPersonalSms" -> settings!!.nonPersonalSmsAllowed
    "profiling" -> settings!!.profilingAllowed
    else -> false
}
