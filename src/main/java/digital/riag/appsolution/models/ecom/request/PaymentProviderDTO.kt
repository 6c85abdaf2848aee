/*
 * Lists the two payment providers a request can name, as plain constants with no data attached.
 */
package digital.riag.appsolution.models.ecom.request

enum class PaymentProviderDTO {
    PAYUNITY,
    PAYONE
}
