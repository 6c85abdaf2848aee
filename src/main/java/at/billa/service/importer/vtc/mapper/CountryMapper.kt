package at.billa.service.importer.vtc.mapper

import at.billa.service.importer.vtc.model.Country

/**
 * The countries of the customer API as stored rows.
 */
fun mapToDBModel(countries: List<at.service.rewe.bizapi.model.Country>): List<Country> =
    countries.map { Country(it.countryCode, it.countryName) }
