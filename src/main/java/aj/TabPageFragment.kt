package aj

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import at.billa.service.webservices.cms.CmsTask
import bolts.Task

/**
 * The CMS page whose id the CODENAME argument gives, loaded through the app's CMS client: its name
 * is the screen's title, and each part shows its headline and text.
 */
class TabPageFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val content = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        CmsTask().getPagesForId(requireArguments().getString("CODENAME")!!.toInt()).onSuccess({ task ->
            val page = task.result
            activity?.title = page.name
            page.children.sortedBy { it.sort }.forEach { part ->
                content.addView(TextView(content.context).apply { text = part.headline })
                content.addView(TextView(content.context).apply {
                    text = HtmlCompat.fromHtml(part.text.orEmpty(), HtmlCompat.FROM_HTML_MODE_LEGACY)
                })
            }
        }, Task.UI_THREAD_EXECUTOR)
        return ScrollView(inflater.context).apply { addView(content) }
    }
}
