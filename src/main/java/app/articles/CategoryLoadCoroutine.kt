/*
 * Loads one category into the ContentStore and reports failures by posting a LoadErrorEvent on
 * events. Each fetch picks its remoteSource call by category name: two fixed names have their own
 * calls, and any other name goes through getItemsForCategoryR. A refresh makes one REMOTE fetch.
 * An initial load makes a CACHED fetch and then a REMOTE fetch, whatever the cached outcome. Every
 * Success is passed to ContentStore.applyLoadedData with this store, so on an initial load the
 * remote result is applied after the cached one.
 */
package app.articles

import app.content.LoadState
import app.errors.SilentLoadException
import app.model.CategoryType
import app.result.Failure
import app.result.Success
import app.util.awaitValue

/**
 * Handles category loading for both refresh and initial load operations.
 * @param categoryName The name of the category to load
 * @param isRefreshOperation True if this is a refresh operation, false for initial load
 */
private suspend fun ContentStore.loadCategory(
    categoryName: String, 
    isRefreshOperation: Boolean
) {
    // A refresh never reads the cache, so it makes exactly one remote call and posts at most one
    // error event.
    if (isRefreshOperation) {
        val result = when (categoryName) {
            "articleCategories" -> remoteSource.getOrNullR(CategoryType.REMOTE)
            "loyalty_card" -> remoteSource.getAndSaveCardRemoteR(categoryName, CategoryType.REMOTE)
            else -> {
                awaitValue(contentStoreItem.contentMode)
                // enableBanner is false only while loadState is UNSET and true for any other
                // state. The state is read only after awaitValue on contentMode returns.
                val enableBanner = contentStoreItem.loadState.value != LoadState.UNSET
                // The eleven nulls fill positional parameters. Across the four
                // getItemsForCategoryR calls in this function, only the name, the CategoryType and
                // enableBanner vary.
                remoteSource.getItemsForCategoryR(
                    categoryName, CategoryType.REMOTE,
                    null, null, null, null, null, null, null, null, null, null, null,
                    enableBanner
                )
            }
        }
        when (result) {
            is Success -> ContentStore.applyLoadedData(result.value, this)
            is Failure -> events.post(LoadErrorEvent(result.error))
        }
        // Returning here stops a refresh from falling through into the cached-then-remote path
        // below.
        return
    }

    // Initial load: read the cached category first, then fetch it again from the remote source.
    val cachedResult = when (categoryName) {
        "articleCategories" -> remoteSource.getOrNullR(CategoryType.CACHED)
        "loyalty_card" -> remoteSource.getAndSaveCardRemoteR(categoryName, CategoryType.CACHED)
        else -> {
            awaitValue(contentStoreItem.contentMode)
            val enableBanner = contentStoreItem.loadState.value != LoadState.UNSET
            // This is the same call as in the refresh path, but with CategoryType.CACHED instead
            // of REMOTE.
            remoteSource.getItemsForCategoryR(
                categoryName, CategoryType.CACHED,
                null, null, null, null, null, null, null, null, null, null, null,
                enableBanner
            )
        }
    }

    // Both branches go on to a REMOTE fetch. They differ only in whether cached data was applied
    // first and in which remote errors get posted.
    when (cachedResult) {
        is Success -> {
            // Cached data is applied before the remote call starts, so the store holds it while
            // the remote fetch runs.
            ContentStore.applyLoadedData(cachedResult.value, this)

            val result = when (categoryName) {
                "articleCategories" -> remoteSource.getOrNullR(CategoryType.REMOTE)
                "loyalty_card" -> remoteSource.getAndSaveCardRemoteR(categoryName, CategoryType.REMOTE)
                else -> {
                    awaitValue(contentStoreItem.contentMode)
                    val enableBanner = contentStoreItem.loadState.value != LoadState.UNSET
                    remoteSource.getItemsForCategoryR(
                        categoryName, CategoryType.REMOTE,
                        null, null, null, null, null, null, null, null, null, null, null,
                        enableBanner
                    )
                }
            }
            when (result) {
                is Success -> ContentStore.applyLoadedData(result.value, this)
                is Failure -> {
                    // Cached data is already shown, so these errors are not reported.
                    if (result.error !is SilentLoadException) {
                        // Only SilentLoadException failures are dropped. Any other remote error
                        // still posts an event, even though cached data was applied.
                        events.post(LoadErrorEvent(result.error))
                    }
                }
            }
        }
        is Failure -> {
            // With no cached data, the remote result is the only source, so every remote failure
            // is posted, SilentLoadException included.
            val result = when (categoryName) {
                "articleCategories" -> remoteSource.getOrNullR(CategoryType.REMOTE)
                "loyalty_card" -> remoteSource.getAndSaveCardRemoteR(categoryName, CategoryType.REMOTE)
                else -> {
                    awaitValue(contentStoreItem.contentMode)
                    val enableBanner = contentStoreItem.loadState.value != LoadState.UNSET
                    remoteSource.getItemsForCategoryR(
                        categoryName, CategoryType.REMOTE,
                        null, null, null, null, null, null, null, null, null, null, null,
                        enableBanner
                    )
                }
            }
            when (result) {
                is Success -> ContentStore.applyLoadedData(result.value, this)
                is Failure -> events.post(LoadErrorEvent(result.error))
            }
        }
    }
}
