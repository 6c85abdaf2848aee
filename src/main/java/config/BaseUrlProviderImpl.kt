package config

import at.billa.service.webservices.BillaProperties
import auth.BaseUrl
import auth.BaseUrlProvider
import devsettings.DeveloperSettingsRepo
import environment.Environment

/**
 * The API's base URL in each environment. All of them are on the app's backend setting
 * (billa.backend.url): production at its root, staging and test each under its own path.
 */
data class BaseUrls(val production: BaseUrl, val staging: BaseUrl, val test: BaseUrl)

/**
 * Gives the base URL of the environment stored in the developer settings.
 */
class BaseUrlProviderImpl(val environmentRepository: DeveloperSettingsRepo) : BaseUrlProvider {

    val baseUrls: BaseUrls
        get() = BillaProperties.getInstance().baseUrl.let {
            BaseUrls(BaseUrl(it), BaseUrl(it + "staging/"), BaseUrl(it + "test/"))
        }

    override fun getBaseUrl(): String = when (environmentRepository.getEnvironment()) {
        is Environment.Staging -> baseUrls.staging
        is Environment.Test -> baseUrls.test
        else -> baseUrls.production
    }.url
}
