/*
 * Rebuilds a GoogleMapOptions from a Parcel. It reads a header that gives the position where this
 * object's data ends, then loops over tagged fields until that position. Each known tag is decoded
 * into a local variable, and every other tag is skipped. Locals start at defaults, which stay in
 * place when a tag is absent: -1 for the byte flags, 0 for the ints and null for the objects.
 * After the loop, the end position goes to ensureAtEnd, and the locals are copied onto a fresh
 * GoogleMapOptions, with each byte flag converted through toBoolean. newArray supplies typed
 * arrays as the Parcelable.Creator contract requires.
 */
package maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

import parcel.ViewBindings;
import util.ProcessNameProvider;

public final class GoogleMapOptionsCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel source) {
        // The loop compares this value with dataPosition(), so it is an absolute parcel position,
        // not a length.
        int end = ViewBindings.readHeader(source);
        int mapType = 0;
        int mapColorScheme = 0;
        // Byte flags start at -1 rather than 0, so a tag missing from the parcel still goes
        // through toBoolean with that value.
        byte zOrderOnTop = -1;
        byte useViewLifecycleInFragment = -1;
        CameraPosition camera = null;
        byte zoomControlsEnabled = -1;
        byte compassEnabled = -1;
        byte scrollGesturesEnabled = -1;
        byte zoomGesturesEnabled = -1;
        byte tiltGesturesEnabled = -1;
        byte rotateGesturesEnabled = -1;
        byte liteMode = -1;
        byte mapToolbarEnabled = -1;
        byte ambientEnabled = -1;
        Float minZoomPreference = null;
        Float maxZoomPreference = null;
        LatLngBounds latLngBoundsForCameraTarget = null;
        byte scrollGesturesEnabledDuringRotateOrZoom = -1;
        Integer backgroundColor = null;
        String mapId = null;
        // Parsing stops once the read position reaches end. Fields after this object in the same
        // parcel are therefore left unread.
        while (source.dataPosition() < end) {
            int header = source.readInt();
            // Casting to char keeps only the low 16 bits as an unsigned value, so the upper bits
            // of the header never affect which case runs. For example, a header whose low 16 bits
            // equal 4 reads mapType.
            switch ((char) header) {
                case 2:
                    zOrderOnTop = ViewBindings.readByte(source, header);
                    break;
                case 3:
                    useViewLifecycleInFragment = ViewBindings.readByte(source, header);
                    break;
                case 4:
                    mapType = ViewBindings.readInt(source, header);
                    break;
                case 5:
                    camera = (CameraPosition) ViewBindings.readParcelable(source, header, CameraPosition.CREATOR);
                    break;
                case 6:
                    zoomControlsEnabled = ViewBindings.readByte(source, header);
                    break;
                case 7:
                    compassEnabled = ViewBindings.readByte(source, header);
                    break;
                case 8:
                    scrollGesturesEnabled = ViewBindings.readByte(source, header);
                    break;
                case 9:
                    zoomGesturesEnabled = ViewBindings.readByte(source, header);
                    break;
                case 10:
                    tiltGesturesEnabled = ViewBindings.readByte(source, header);
                    break;
                case 11:
                    rotateGesturesEnabled = ViewBindings.readByte(source, header);
                    break;
                case 12:
                    liteMode = ViewBindings.readByte(source, header);
                    break;
                // The position of default inside a Java switch does not matter. Tags with no case
                // here, such as 0, 1, 13 or 22, go to skipField so that reading continues at the
                // next field.
                default:
                    ViewBindings.skipField(source, header);
                    break;
                case 14:
                    mapToolbarEnabled = ViewBindings.readByte(source, header);
                    break;
                case 15:
                    ambientEnabled = ViewBindings.readByte(source, header);
                    break;
                case 16: {
                    // Nullable float encoding: a size of 0 means the value was written as null,
                    // and any other size is checked before exactly one float is read. For example,
                    // size 0 leaves minZoomPreference null, while a nonzero size yields
                    // Float.valueOf of the stored float.
                    int size = ViewBindings.readSize(source, header);
                    if (size != 0) {
                        ViewBindings.checkSize(source, size);
                        minZoomPreference = Float.valueOf(source.readFloat());
                        break;
                    } else {
                        minZoomPreference = null;
                        break;
                    }
                }
                // Same nullable encoding as field 16, stored in maxZoomPreference.
                case 17: {
                    int size = ViewBindings.readSize(source, header);
                    if (size != 0) {
                        ViewBindings.checkSize(source, size);
                        maxZoomPreference = Float.valueOf(source.readFloat());
                        break;
                    } else {
                        maxZoomPreference = null;
                        break;
                    }
                }
                case 18:
                    latLngBoundsForCameraTarget = (LatLngBounds) ViewBindings.readParcelable(source, header, LatLngBounds.CREATOR);
                    break;
                case 19:
                    scrollGesturesEnabledDuringRotateOrZoom = ViewBindings.readByte(source, header);
                    break;
                // Uses the same nullable encoding as tags 16 and 17, but reads one int and boxes
                // it, so a zero size leaves backgroundColor null.
                case 20: {
                    int size = ViewBindings.readSize(source, header);
                    if (size != 0) {
                        ViewBindings.checkSize(source, size);
                        backgroundColor = Integer.valueOf(source.readInt());
                        break;
                    } else {
                        backgroundColor = null;
                        break;
                    }
                }
                case 21:
                    mapId = ViewBindings.readString(source, header);
                    break;
                case 23:
                    mapColorScheme = ViewBindings.readInt(source, header);
                    break;
            }
        }
        ViewBindings.ensureAtEnd(source, end);
        GoogleMapOptions googleMapOptions = new GoogleMapOptions(0);
        googleMapOptions.w = -1;
        googleMapOptions.H = null;
        googleMapOptions.I = null;
        googleMapOptions.J = null;
        googleMapOptions.L = null;
        googleMapOptions.M = null;
        // Each stored byte flag, including an untouched -1 default, is converted with the same
        // toBoolean call before it is assigned.
        googleMapOptions.u = ProcessNameProvider.toBoolean(zOrderOnTop);
        googleMapOptions.v = ProcessNameProvider.toBoolean(useViewLifecycleInFragment);
        googleMapOptions.w = mapType;
        googleMapOptions.x = camera;
        googleMapOptions.y = ProcessNameProvider.toBoolean(zoomControlsEnabled);
        googleMapOptions.z = ProcessNameProvider.toBoolean(compassEnabled);
        googleMapOptions.A = ProcessNameProvider.toBoolean(scrollGesturesEnabled);
        googleMapOptions.B = ProcessNameProvider.toBoolean(zoomGesturesEnabled);
        googleMapOptions.C = ProcessNameProvider.toBoolean(tiltGesturesEnabled);
        googleMapOptions.D = ProcessNameProvider.toBoolean(rotateGesturesEnabled);
        googleMapOptions.E = ProcessNameProvider.toBoolean(liteMode);
        googleMapOptions.F = ProcessNameProvider.toBoolean(mapToolbarEnabled);
        googleMapOptions.G = ProcessNameProvider.toBoolean(ambientEnabled);
        googleMapOptions.H = minZoomPreference;
        googleMapOptions.I = maxZoomPreference;
        googleMapOptions.J = latLngBoundsForCameraTarget;
        googleMapOptions.K = ProcessNameProvider.toBoolean(scrollGesturesEnabledDuringRotateOrZoom);
        googleMapOptions.L = backgroundColor;
        googleMapOptions.M = mapId;
        googleMapOptions.N = mapColorScheme;
        return googleMapOptions;
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new GoogleMapOptions[size];
    }
}
