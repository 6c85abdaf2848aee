package factories

import javax.inject.Provider
import pushes.PushRepository
import storage.StorageService

/**
 * Builds the push repository (kind 2) from the module's storage service; the scope, the flow
 * coordinator and the developer settings it is also handed are not needed.
 */
class CompositeFactory(
    val storageService: Provider<*>,
    val scope: Provider<*>,
    val coordinator: Provider<*>,
    val developerSettings: Provider<*>,
    val kind: Int,
) : Provider<Any> {
    override fun get(): Any = PushRepository(storageService.get() as StorageService)
}
