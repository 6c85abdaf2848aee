package resource

import wrapper.ApplicationWrapper

/**
 * The app's texts for code that holds no context.
 */
class ResourceProvider(private val applicationWrapper: ApplicationWrapper) {
    fun getString(id: Int): String = applicationWrapper.application.getString(id)
}
