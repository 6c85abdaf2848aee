/*
 * Binder stub that passes a fixed interface descriptor and the value 3 to BinderStub, and keeps
 * the click handler it was given.
 */
package maps;

import handlers.MyLocationClickHandler;
import mapsinternal.BinderStub;

public final class OnMyLocationButtonClickStub extends BinderStub {
    public final MyLocationClickHandler listener;

    public OnMyLocationButtonClickStub(MyLocationClickHandler listener) {
        super("com.google.android.gms.maps.internal.IOnMyLocationButtonClickListener", 3);
        this.listener = listener;
    }
}
