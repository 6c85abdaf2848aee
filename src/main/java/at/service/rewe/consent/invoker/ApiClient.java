package at.service.rewe.consent.invoker;

/**
 * Client of the consent API: built like the app API's client; the consent API's paths start at
 * the host's root.
 */
public class ApiClient extends at.service.rewe.appapi.invoker.ApiClient {
}
