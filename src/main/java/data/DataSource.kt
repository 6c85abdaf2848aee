/*
 * Gives access to the local OrmLite database; each read of databaseHelper asks OpenHelperManager
 * for the helper.
 */
package data

import android.content.Context
import at.billa.service.database.OrmLiteDatabaseHelper
import com.j256.ormlite.android.apptools.OpenHelperManager

/**
 * The app's local database.
 */
class DataSource(private val context: Context) {
    val databaseHelper: OrmLiteDatabaseHelper get() = OpenHelperManager.getHelper(context, OrmLiteDatabaseHelper::class.java)
}
