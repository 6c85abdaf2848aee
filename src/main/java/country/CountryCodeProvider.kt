package country

/**
 * The country codes of the app's market; the card order defaults to Bulgaria.
 */
class CountryCodeProvider {
    val defaultCountryCode = "BGR"
}
