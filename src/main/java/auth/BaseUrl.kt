/*
 * Pairs a base URL with the credentials sent for Basic authorization.
 */
package auth

data class BaseUrl(
    val url: String,
    val basicAuthCredentials: String = "BASIC_AUTH_CREDENTIALS_PLACEHOLDER"
)
