/*
 * Inflates activity_tabpage and finds its toolbar.
 */
package vi

import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.Toolbar
import bg.billa.app.R

/**
 * The views of activity_tabpage.
 */
class TabPageBinding(val root: View, val toolbar: Toolbar) {
    companion object {
        fun inflate(inflater: LayoutInflater): TabPageBinding {
            // No parent is passed, so the caller attaches the root itself.
            val root = inflater.inflate(R.layout.activity_tabpage, null, false)
            return TabPageBinding(root, root.findViewById(R.id.toolbar))
        }
    }
}
