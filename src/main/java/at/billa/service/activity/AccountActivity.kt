/*
 * Hosts an AccountFragment in a yellow-themed activity with a white background, letting the
 * fragment handle back presses first.
 */
package at.billa.service.activity

import android.graphics.Color
import android.os.Bundle
import at.billa.service.activity.themes.ActivityYellow
import at.billa.service.config.Config
import at.billa.service.fragment.AccountFragment

class AccountActivity : ActivityYellow() {
    private lateinit var fragment:AccountFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        fragment = AccountFragment()
        setContent(fragment, "")
    }

    override fun onBackPressed() {
        // Back closes the activity only when the fragment returns false.
        if (!fragment.onBackPressed()) super.onBackPressed()
    }

    override fun setBackground(config: Config) {
        setBackgroundColor(Color.WHITE)
    }

    companion object
}
