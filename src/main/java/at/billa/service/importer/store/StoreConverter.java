/*
 * Copies an app-API store field by field into a new local Store row, one call per store.
 */
package at.billa.service.importer.store;

import at.billa.service.importer.store.model.Store;

/**
 * Turns a store of the app API into a row of the local stores table.
 */
public class StoreConverter {

    public Store fromApiStore(at.service.rewe.appapi.model.Store apiStore) {
        Store store = new Store();
        store.setSubsidiary(apiStore.storeId);
        store.setStreet(apiStore.street);
        store.setZipCode(apiStore.zip);
        store.setCity(apiStore.city);
        // Coordinates are set only as a pair; if either is missing, both are left unset rather
        // than placing the store at a half-known point.
        if (apiStore.latitude != null && apiStore.longitude != null) {
            // floatValue converts the API values to the float fields.
            store.setLatitude(apiStore.latitude.floatValue());
            store.setLongitude(apiStore.longitude.floatValue());
        }
        store.setPhoneAreaCode(apiStore.phoneAreaCode);
        store.setPhoneNr(apiStore.phoneNumber);
        store.setBusinessHours(apiStore.openingHours);
        store.setParkingSpots(apiStore.parkingSpots);
        store.setPowerStationFree(apiStore.chargingStationsFree);
        store.setPowerStationPaid(apiStore.chargingStationsPaid);
        store.setMenuService(apiStore.menuService);
        return store;
    }
}
