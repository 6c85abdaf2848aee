/*
 * Shows a swipeable image tutorial for the shopping list in one of two variants and records in
 * shared preferences that it was seen. The companion entry points set the shared type, then show a
 * dialog the user cannot dismiss without choosing, unless that variant's flag is already set.
 * Declining sets the flag right away; accepting launches this activity with the variant as an
 * intent extra. onCreate reads the extra back into type and builds the pager from it. finish
 * stores the flag that preferenceString picks from type at that moment.
 */
package at.billa.service.activity

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.util.Pair
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import at.billa.service.utils.Tracker
import at.billa.service.view.ViewPagerNavigatorView
import at.billa.service.webservices.general.PreferenceManager
import bg.billa.app.R

class ShoppinglistTutorialActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.LoginActivityTheme)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_shoppinglist_tutorial)
        // A missing extra reads as 0, which is TYPE_EKL, so the main shopping list tutorial is the
        // default.
        type = intent.getIntExtra(INTENT_EXTRA_WHICH, 0)

        val tutorialViewPagerAdapter = TutorialViewPagerAdapter(this, type)
        val tutorialViewPager = findViewById<ViewPager>(R.id.viewpagerTutorial)
        tutorialViewPager.adapter = tutorialViewPagerAdapter

        val viewPagerNavigatorView = findViewById<ViewPagerNavigatorView>(R.id.viewPagerNavigatorView)
        // The navigator is given the adapter's own page count, so it tracks whichever image list
        // the type selected.
        viewPagerNavigatorView.setViewPager(tutorialViewPager, tutorialViewPagerAdapter.count, 0)

        // Tapping the navigator closes the tutorial, and the finish override then marks the
        // variant as shown.
        viewPagerNavigatorView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                finish()
            }
        })
    }

    /**
     * The flag is written after super.finish, so every exit that goes through finish records the
     * variant as seen.
     */
    override fun finish() {
        super.finish()
        setWasShown(this, preferenceString)
    }


    /**
     * Serves one ImageView per page and chooses between the two image lists by the type passed at
     * construction.
     */
    private class TutorialViewPagerAdapter
    constructor(private val context: Context, private val type: Int) : PagerAdapter() {

        override fun getCount(): Int {
            // Any type other than TYPE_EKL counts as the detail variant: type 1 gives 5 pages,
            // type 0 gives 4.
            return if (type != TYPE_EKL) SHOPPINGLIST_DETAIL_TUTORIAL_IMAGE_IDS.size else SHOPPINGLIST_TUTORIAL_IMAGE_IDS.size
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {

            // Each pair holds a drawable id first and a content description string id second.
            val tutorialImage = getItem(position)
            val imageView = ImageView(context)
            imageView.setImageResource(tutorialImage.first!!)
            imageView.contentDescription = context.getString(tutorialImage.second!!)

            container.addView(imageView)
            return imageView
        }

        private fun getItem(position: Int): Pair<Int, Int> {
            return if (type != TYPE_EKL) SHOPPINGLIST_DETAIL_TUTORIAL_IMAGE_IDS[position] else SHOPPINGLIST_TUTORIAL_IMAGE_IDS[position]
        }

        // instantiateItem returns the ImageView itself as the page key, so an identity comparison
        // is enough here.
        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            // The cast holds because instantiateItem only ever returns ImageViews.
            container.removeView(`object` as ImageView)
        }

        companion object {

            /**
             * Four pages for the main list tutorial, in display order.
             */
            private val SHOPPINGLIST_TUTORIAL_IMAGE_IDS = arrayListOf(
                    Pair.create(R.drawable.ekl_tut_step_one, R.string.shoppinglist_tutorial_stop_one),
                    Pair.create(R.drawable.ekl_tut_step_two, R.string.shoppinglist_tutorial_stop_two),
                    Pair.create(R.drawable.ekl_tut_step_three, R.string.shoppinglist_tutorial_stop_three),
                    Pair.create(R.drawable.ekl_tut_step_four, R.string.shoppinglist_tutorial_stop_four))


            /**
             * Five pages for the detail tutorial, in display order.
             */
            private val SHOPPINGLIST_DETAIL_TUTORIAL_IMAGE_IDS = arrayListOf(
                    Pair.create(R.drawable.ekl_detail_step_two, R.string.shoppinglist_detail_tutorial_stop_two),
                    Pair.create(R.drawable.ekl_detail_step_three, R.string.shoppinglist_detail_tutorial_stop_three),
                    Pair.create(R.drawable.ekl_detail_step_four, R.string.shoppinglist_detail_tutorial_stop_four),
                    Pair.create(R.drawable.ekl_detail_step_seven, R.string.shoppinglist_detail_tutorial_stop_seven),
                    Pair.create(R.drawable.ekl_detail_step_eight, R.string.shoppinglist_detail_tutorial_stop_eight))
        }
    }


    companion object {
        private const val INTENT_EXTRA_WHICH = "INTENT_EXTRA_WHICH"
        private const val TYPE_EKL = 0
        private const val TYPE_EKL_DETAIL = 1
        private const val PREFERENCE_EKL_SHOWN = "PREFERENCE_EKL_SHOWN"
        private const val PREFERENCE_EKL_DETAIL_SHOWN = "PREFERENCE_EKL_DETAIL_SHOWN"

        /**
         * Shared by every instance and by the static entry points. The most recent writer, either
         * a show call or onCreate, decides which flag finish stores.
         */
        private var type = 0

        fun showEklTutorial(c: Context) {
            type = TYPE_EKL
            // Accepting does not set the flag here. The flag is set only when the launched
            // tutorial finishes, so if it never finishes, the dialog returns next time.
            if (!wasEklShown(c)) {
                AlertDialog.Builder(c)
                        .setNegativeButton(R.string.ekl_tutorial_no_thank_you, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, which: Int) {
                                setWasShown(c, PREFERENCE_EKL_SHOWN)
                                di.dismiss()
                            }
                        })
                        .setPositiveButton(R.string.ekl_tutorial_yes_please, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, which: Int) {
                                // Both variants report the same screen name and category to the
                                // tracker.
                                Tracker.getInstance(c).trackScreen("EinkaufslistenTutorial", "Einkaufsliste")
                                c.startActivity(Intent(c, ShoppinglistTutorialActivity::class.java).putExtra(INTENT_EXTRA_WHICH, TYPE_EKL))
                                di.dismiss()
                            }
                        })
                        .setTitle(R.string.ekl_tutorial_title).setMessage(R.string.ekl_tutorial_message)
                        .setCancelable(false).show()
            }
        }

        /**
         * Mirrors showEklTutorial, but uses the detail flag, the detail dialog texts and
         * TYPE_EKL_DETAIL as the extra.
         */
        fun showEklDetailTutorial(c: Context) {
            type = TYPE_EKL_DETAIL
            if (!wasEklDetailShown(c)) {
                AlertDialog.Builder(c)
                        .setNegativeButton(R.string.ekl_tutorial_no_thank_you, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, which: Int) {
                                setWasShown(c, PREFERENCE_EKL_DETAIL_SHOWN)
                                di.dismiss()
                            }
                        })
                        .setPositiveButton(R.string.ekl_tutorial_yes_please, object : DialogInterface.OnClickListener {
                            override fun onClick(di: DialogInterface, which: Int) {
                                Tracker.getInstance(c).trackScreen("EinkaufslistenTutorial", "Einkaufsliste")
                                c.startActivity(Intent(c, ShoppinglistTutorialActivity::class.java).putExtra(INTENT_EXTRA_WHICH, TYPE_EKL_DETAIL))
                                di.dismiss()
                            }
                        })
                        .setTitle(R.string.ekl_detail_tutorial_title).setMessage(R.string.ekl_detail_tutorial_message)
                        .setCancelable(false).show()
            }
        }

        /**
         * Example: type 0 gives PREFERENCE_EKL_SHOWN, while type 1 or any other value gives
         * PREFERENCE_EKL_DETAIL_SHOWN.
         */
        internal val preferenceString: String
            get() = if (type != TYPE_EKL) PREFERENCE_EKL_DETAIL_SHOWN else PREFERENCE_EKL_SHOWN

        /**
         * apply updates the in-memory preferences at once and writes to disk in the background, so
         * a read right after already sees true.
         */
        internal fun setWasShown(context: Context, key: String) {
            PreferenceManager.getDefaultSharedPreferences(context)
                    .edit()
                    .putBoolean(key, true).apply()
        }

        /**
         * Clears both flags at once, so both dialogs appear again on their next show call.
         */
        fun resetTutorial(c: Context) {
            PreferenceManager.getDefaultSharedPreferences(c).edit()
                    .remove(PREFERENCE_EKL_SHOWN)
                    .remove(PREFERENCE_EKL_DETAIL_SHOWN).apply()
        }


        fun wasEklShown(context: Context): Boolean {
            return wasShown(context, PREFERENCE_EKL_SHOWN)
        }

        fun wasEklDetailShown(context: Context): Boolean {
            return wasShown(context, PREFERENCE_EKL_DETAIL_SHOWN)
        }

        /**
         * A missing key reads as false, so a fresh install or a reset counts as not shown.
         */
        private fun wasShown(context: Context, key: String): Boolean {
            return PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(key, false)
        }
    }
}
