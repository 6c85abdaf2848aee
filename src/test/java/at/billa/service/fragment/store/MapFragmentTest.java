/*
 * Tests the stores map page and the details map by calling the page's own OnMapReadyCallback with
 * a GoogleMap whose delegates are java.lang.reflect proxies made by fake. Those proxies put every
 * listener and the last camera update into listeners, keep added markers in order in markers, and
 * answer getVisibleRegion from inView. A test pans the map by changing inView and firing the
 * recorded camera-change listener. mapReady and field reach into MapView by reflection to run the
 * callbacks that getMapAsync queued. storesMap has to run before any other map work in a test,
 * because it installs the static factory delegates that later camera updates use.
 */
package at.billa.service.fragment.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import at.billa.service.RunningAppTest;
import at.billa.service.importer.store.model.Store;

import bg.billa.app.R;

import com.google.android.gms.dynamic.DeferredLifecycleHelper;
import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.zzab;
import com.google.android.gms.maps.internal.zzh;
import com.google.android.gms.maps.internal.zzl;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;

/**
 * Under Robolectric Play services has no map to give (MapView shows "won't run without Google Play
 * services" and never calls back), so this hands the page's own OnMapReadyCallback a map whose
 * delegate - the part the Play services APK serves on a device - is a recording proxy.
 */
public class MapFragmentTest extends RunningAppTest {

    /**
     * Keyed by delegate method name and holding that call's first argument, so a later call of the
     * same name replaces the earlier one; moveCamera also lands here, as the unwrapped camera
     * update. JUnit makes a new test instance for each test method, so this map and markers start
     * empty in each test.
     */
    final Map<String, Object> listeners = new HashMap<>();
    /**
     * Marker delegates in the order addMarker made them; the map's clear empties the list, while a
     * marker's remove drops only that marker.
     */
    final List<zzt> markers = new ArrayList<>();
    /**
     * What getVisibleRegion reports; a test reassigns it and then fires the camera-change listener
     * to move the map.
     */
    LatLngBounds inView = new LatLngBounds(new LatLng(42.6, 23.2), new LatLng(42.8, 23.4)); // Sofia

    @Test
    public void markersForStoresInViewInfoWindowOpensDetails() throws Exception {
        FragmentActivity activity = (FragmentActivity) StoresFragmentTest.openStores();
        // Held before the tap, so that its lifecycle helper can still be inspected after the
        // list's view is gone.
        MapView listMap = storesMap(activity).getView().findViewById(R.id.mapView);

        ((zzl) listeners.get("setOnCameraChangeListener")).onCameraChange(new CameraPosition(new LatLng(42.7, 23.3), 12, 0, 0));
        // With inView at the Sofia bounds, this camera change must yield four markers.
        assertEquals(4, markers.size());
        // new Marker(m) sends getSnippet and getTitle to the proxy, which answers from the
        // MarkerOptions the fragment passed to addMarker.
        zzt vitosha = markers.stream().filter(m -> new Marker(m).getSnippet().equals("bul. Vitosha 89")).findFirst().get();
        assertEquals("1463 Sofia", new Marker(vitosha).getTitle());
        // The adapter's view comes back wrapped in an IObjectWrapper; the title is the first text
        // view in its first child group.
        View info = (View) ObjectWrapper.unwrap(((zzh) listeners.get("setInfoWindowAdapter")).zzi(vitosha));
        assertEquals("1463 Sofia", ((TextView) ((ViewGroup) ((ViewGroup) info).getChildAt(0)).getChildAt(0)).getText());

        ((zzab) listeners.get("setOnInfoWindowClickListener")).zze(vitosha);
        settle(() -> false, 500);
        assertEquals("bul. Vitosha 89", DetailsStoreFragmentTest.text(activity, R.id.store_details_street));
        // the list's view is gone for the details, and its map view with it
        Object listMapHelper = field(listMap, MapView.class, "com.google.android.gms.maps.MapView$zzb");
        assertEquals("lifecycle steps left for the list's map", 0,
                ((List<?>) field(listMapHelper, DeferredLifecycleHelper.class, "java.util.LinkedList")).size());

        // the details' one-store map opens on that store
        mapReady(activity.findViewById(R.id.details_map_view).findViewById(R.id.mapView), new GoogleMap(fake(IGoogleMapDelegate.class, null)));
        // The camera update factory proxy answers each call with ObjectWrapper.wrap(name +
        // Arrays.toString(args)), so moveCamera records text such as
        // "newCameraPosition[CameraPosition{target=lat/lng: (42.6866...". That factory was
        // installed by storesMap earlier in this test, and this check depends on it.
        String camera = (String) listeners.get("moveCamera");
        assertTrue(camera, camera.startsWith("newCameraPosition[CameraPosition{target=lat/lng: (42.6866"));
    }

    @Test
    public void markersFollowTheCameraOneForEachStore() throws Exception {
        FragmentActivity activity = (FragmentActivity) StoresFragmentTest.openStores();
        storesMap(activity);
        zzl cameraChange = (zzl) listeners.get("setOnCameraChangeListener");
        // The listener is kept in a local variable so that the same one can be fired again after
        // inView changes.
        cameraChange.onCameraChange(new CameraPosition(new LatLng(42.7, 23.3), 12, 0, 0));
        assertEquals(4, markers.size());

        // panned to Plovdiv: its two stores get markers, Sofia's go
        inView = new LatLngBounds(new LatLng(42.1, 24.7), new LatLng(42.2, 24.8));
        // The bounds 42.1–42.2 by 24.7–24.8 exclude every Sofia store, so after this change only
        // the two Plovdiv markers remain, in the order they were added.
        cameraChange.onCameraChange(new CameraPosition(new LatLng(42.15, 24.75), 12, 0, 0));
        assertEquals(Arrays.asList("bul. Ruski 40", "bul. Maritsa 122"),
                markers.stream().map(m -> new Marker(m).getSnippet()).collect(Collectors.toList()));

        // a list of two stores whose latitude and longitude add up alike (66.0)
        inView = new LatLngBounds(new LatLng(42.6, 23.2), new LatLng(42.8, 23.4));
        ((StoresFragment) activity.getSupportFragmentManager().findFragmentById(R.id.content))
                .updateStoresViews(Arrays.asList(store("North", 42.75f, 23.25f), store("South", 42.625f, 23.375f)));
        settle(() -> false, 100);
        // North (42.75, 23.25) and South (42.625, 23.375) both lie inside 42.6–42.8 by 23.2–23.4,
        // so each gets its own marker.
        assertEquals(2, markers.size());
        ((zzab) listeners.get("setOnInfoWindowClickListener")).zze(markers.get(1));
        settle(() -> false, 500);
        // The second marker must lead to South and not North, even though the two coordinate sums
        // are equal.
        assertEquals("South", DetailsStoreFragmentTest.text(activity, R.id.store_details_street));
    }

    /** The stores screen's map page, its map ready. */
    private MapFragment storesMap(FragmentActivity activity) throws Exception {
        // Both factories are static and need a delegate before any camera update or marker icon is
        // made; the delegates stay set for the rest of the process.
        CameraUpdateFactory.zza(fake(ICameraUpdateFactoryDelegate.class, null));
        BitmapDescriptorFactory.zza(fake(zze.class, null));
        Fragment stores = activity.getSupportFragmentManager().findFragmentById(R.id.content);
        // The map page is a child fragment of the stores screen; the first MapFragment among the
        // children is taken.
        MapFragment page = (MapFragment) stores.getChildFragmentManager().getFragments().stream()
                .filter(f -> f instanceof MapFragment).findFirst().get();
        // A fresh map delegate proxy; its listeners and markers go into this test's shared
        // collections.
        mapReady(page.getView().findViewById(R.id.mapView), new GoogleMap(fake(IGoogleMapDelegate.class, null)));
        return page;
    }

    /**
     * A minimal store with a fixed zip; the details screen shows its street, as the second test
     * checks.
     */
    private static Store store(String street, float latitude, float longitude) {
        Store store = new Store();
        store.setStreet(street);
        store.setZipCode("1000");
        store.setLatitude(latitude);
        store.setLongitude(longitude);
        return store;
    }

    /** Answers the callbacks that getMapAsync queued while Play services was missing. */
    @SuppressWarnings("unchecked")
    static void mapReady(MapView view, GoogleMap map) throws Exception {
        // Finds the MapView's helper by the type of its field, then the helper's List field, whose
        // entries are the callbacks that getMapAsync queued.
        Object helper = field(view, MapView.class, "com.google.android.gms.maps.MapView$zzb");
        for (OnMapReadyCallback callback : (List<OnMapReadyCallback>) field(helper, helper.getClass(), "java.util.List")) {
            callback.onMapReady(map);
        }
    }

    /**
     * Matches on the declared type name of the field, not its name, and only among fields declared
     * on type itself; the first match wins. Throws NoSuchFieldException carrying the type name
     * when no field fits.
     */
    static Object field(Object target, Class<?> type, String fieldType) throws Exception {
        for (Field f : type.getDeclaredFields()) {
            if (f.getType().getName().equals(fieldType)) {
                f.setAccessible(true);
                return f.get(target);
            }
        }
        throw new NoSuchFieldException(fieldType);
    }

    /** A delegate that records listeners and markers; a marker answers from its options. */
    @SuppressWarnings("unchecked")
    <T> T fake(Class<T> type, MarkerOptions marker) {
        // One handler serves every kind of delegate; marker is non-null only for the marker
        // proxies that addMarker makes.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            String name = method.getName();
            Class<?> result = method.getReturnType();
            // Listener setters and setInfoWindowAdapter are recorded by name, then fall through to
            // the default return below.
            if (name.startsWith("set") && name.endsWith("Listener") || name.equals("setInfoWindowAdapter")) {
                listeners.put(name, args[0]);
            } else if (name.equals("addMarker")) {
                markers.add(fake(zzt.class, (MarkerOptions) args[0]));
                return markers.get(markers.size() - 1);
            } else if (name.equals("clear") || name.equals("remove")) {
                // On the map proxy marker is null, so clear or remove empties the list; on a
                // marker proxy only the entry identical to that proxy goes.
                markers.removeIf(m -> marker == null || m == proxy);
            } else if (marker != null && (name.equals("getPosition") || name.equals("getTitle") || name.equals("getSnippet"))) {
                // Marker getters call the getter of the same name on the MarkerOptions, so a
                // marker answers with what the fragment set on it.
                return MarkerOptions.class.getMethod(name).invoke(marker);
            } else if (name.equals("moveCamera")) {
                listeners.put(name, ObjectWrapper.unwrap((IObjectWrapper) args[0]));
            } else if (name.equals("getVisibleRegion")) {
                // The four corners repeat inView's southwest and northeast points, and the bounds
                // argument is inView itself.
                return new VisibleRegion(inView.southwest, inView.southwest, inView.northeast, inView.northeast, inView);
            } else if (name.equals("equals")) {
                // A proxy sends equals and hashCode to this handler too; without these branches,
                // equals would fall to the boolean default false even for the proxy itself, and
                // hashCode would fall to 0.
                return proxy == args[0];
            } else if (name.equals("hashCode")) {
                return System.identityHashCode(proxy);
            }
            // Default answers: an IObjectWrapper result wraps the call's name and arguments as
            // text, an interface result gets another recording proxy, primitives get false or
            // zero, and anything else gets null.
            if (result == IObjectWrapper.class) return ObjectWrapper.wrap(name + (args == null ? "" : Arrays.toString(args)));
            if (result.isInterface()) return fake(result, null);
            if (result == boolean.class) return false;
            if (result == int.class) return 0;
            if (result == float.class) return 0f;
            return null;
        });
    }
}
