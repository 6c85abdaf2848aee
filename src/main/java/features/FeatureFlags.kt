package features

import android.content.Context
import at.billa.service.database.OrmLiteDatabaseHelper
import com.j256.ormlite.android.apptools.OpenHelperManager
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

/**
 * The features the CMS switches: a paragraph of the "FeatureFlags" content with the meta info
 * BillaAPP-IsEnabled. A feature that the CMS does not name is on.
 */
class FeatureFlags(private val context: Context) {

    val searchEnabledFlow: Flow<Boolean> = flow { emit(isEnabled("search")) }

    private fun isEnabled(name: String): Boolean {
        val contents = OpenHelperManager.getHelper(context, OrmLiteDatabaseHelper::class.java)
            .getGetCmsContentDao().queryForEq("name", "FeatureFlags")
        val flag = contents.flatMap { it.paragraphs.orEmpty() }
            .filter { it.name.equals(name, ignoreCase = true) }
            .flatMap { it.metaInfos.orEmpty() }
            .firstOrNull { it.name.equals("BillaAPP-IsEnabled", ignoreCase = true) }
        return flag?.value?.toBoolean() ?: true
    }
}
