/*
 * Loads one fixed CMS page, picks out the consent items it holds, and replaces the stored
 * communication settings with them. importConsent starts the fetch and continues on the UI thread.
 * If the fetch fails, it shows a network error toast and leaves the database as it is. Otherwise
 * getCommunicationSettingItemsFromPage maps the page children to CommunicationSettings, and
 * CommunicationSettingsHelper swaps the table contents in one batch.
 */
package at.billa.service.importer.communicationSettings

import android.content.Context
import android.widget.Toast
import at.billa.service.cms.getcmscontent.GetCmsContentTask
import at.billa.service.database.OrmLiteDatabaseHelper
import at.billa.service.importer.communicationSettings.model.CommunicationSettings
import at.service.rewe.cms.model.Child
import at.service.rewe.cms.model.Page
import bg.billa.app.R
import bolts.Task
import com.j256.ormlite.android.apptools.OpenHelperManager
import org.droidparts.util.L

private fun getCommunicationSettingItemsFromPage(page: Page): List<CommunicationSettings> {
    // If several children are named "customer", sorting first makes the one with the lowest cmsId
    // win; if none exists, first throws.
    val customerItems = page.children.sortedBy { it.cmsId }.first { it.name == "customer" }
    val communicationSettingsItems: Child = customerItems.children.first { it.name == "communicationsettingitems" }

    return communicationSettingsItems.children.map { child ->
        CommunicationSettings().apply {
            id = child.cmsId
            name = child.headline
            text = child.text
            // Only the first meta info is read, so every item must carry at least one, or indexing
            // throws.
            consentsString = child.metaInfos[0].value
        }
    }
}

fun importConsent(context: Context): Task<Unit> {
    L.d("Imprting communication settings")

    return GetCmsContentTask(context, null)
        .getCmsContent(1057388)
        .continueWith({ task ->
            L.d("received cms communication settings")

            // The UI thread executor given below is what lets this branch show a Toast.
            if (task.isFaulted) {
                L.d("Error importing communication settings " + task.isFaulted)
                Toast.makeText(context, context.getString(R.string.network_error), Toast.LENGTH_SHORT).show()
            } else {
                if (!task.isFaulted) {
                    L.d("successful importing communication settings")
                }

                CommunicationSettingsHelper(context).createCommunicationSettings(
                    getCommunicationSettingItemsFromPage(task.result)
                )
            }
        }, Task.UI_THREAD_EXECUTOR)
}

/**
 * Stores the consent items from the CMS, replacing the ones stored before.
 */
class CommunicationSettingsHelper(private val context: Context) {

    fun createCommunicationSettings(items: List<CommunicationSettings>) {
        val dao = OpenHelperManager.getHelper(context, OrmLiteDatabaseHelper::class.java).communicationSettingsDao
        // Deleting and inserting inside one batch call clears the old rows before the new list is
        // written, so the table ends up holding exactly these items.
        dao.callBatchTasks {
            dao.deleteBuilder().delete()
            items.forEach { dao.create(it) }
        }
    }
}
