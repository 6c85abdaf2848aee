/*
 * Backs a two-page pager in which page 0 is a store list and page 1 is a map, both built from the
 * same store list and location. setStores computes each store's distance from the location and
 * sorts the list. getItemPosition then pushes the current stores and location into existing pages
 * that implement UpdateableFragment, instead of having them recreated.
 */
package at.billa.service.view.adapter;

import android.location.Location;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import at.billa.service.fragment.UpdateableFragment;
import at.billa.service.fragment.store.MapFragment;
import at.billa.service.fragment.store.StoresListFragment;
import at.billa.service.importer.store.model.Store;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class StoresSectionsPagerAdapter extends FragmentStatePagerAdapter {


    /**
     * Holds the sorted store list, which is the caller's own list object, not a copy.
     */
    public List<Store> mStores = new ArrayList<>();

    private Location mLocation;

    public StoresSectionsPagerAdapter(FragmentManager fm, Location location) {
        super(fm);
        mLocation = location;
    }

    /**
     * Both the distance step and the sort change the caller's list and its stores in place.
     */
    public void setStores(List<Store> stores, Location location) {

        mLocation = location;

        // distanceBetween writes the distance in metres to res[0], and only that slot is read.
        float[] res = new float[3];
        // With a null location, distances are left as they were and only the sort runs.
        if(mLocation != null){
            for (Store s : stores) {
                Location.distanceBetween(s.getLatitude(), s.getLongitude(), mLocation.getLatitude(), mLocation.getLongitude(), res);
                s.setDistance(res[0]);
            }
        }

        // Store is used as its own Comparator, so Store defines the order.
        Collections.sort(stores, new Store());

        mStores = stores;

    }

    @Override
    public Fragment getItem(int position) {
        Fragment f;
        switch (position) {
            case 0:
                f = StoresListFragment.newInstance(mStores);
                break;
            case 1:
                f = MapFragment.newInstance(mStores, mLocation, false);
                break;
            default:
                // Positions outside 0 and 1 throw, in line with getCount returning 2.
                throw new RuntimeException("Toggle view pager: can not have more than 2 fragments");
        }
        return f;
    }

    @Override
    public int getItemPosition(Object object) {
        if (object instanceof UpdateableFragment) {
            if(mStores != null){
                ((UpdateableFragment) object).update(mStores, mLocation);
            }
        }
        // The default returns POSITION_UNCHANGED, so pages are kept and updated in place instead
        // of being rebuilt.
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return 2;
    }
}
