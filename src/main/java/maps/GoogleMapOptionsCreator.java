package maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLngBounds;

import parcel.ViewBindings;
import util.ProcessNameProvider;

/**
 * Rebuilds GoogleMapOptions from a parcel of tagged fields; ids with no case are skipped, so
 * unexpected fields do not stop decoding.
 */
public final class GoogleMapOptionsCreator implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel source) {
        // readHeader gives the end offset of this object's data, and the loop never reads past it.
        int end = ViewBindings.readHeader(source);
        int value4 = 0;
        int value23 = 0;
        // -1 marks a flag whose field never appeared; toBoolean receives that value unchanged.
        byte flag2 = -1;
        byte flag3 = -1;
        CameraPosition position = null;
        byte flag6 = -1;
        byte flag7 = -1;
        byte flag8 = -1;
        byte flag9 = -1;
        byte flag10 = -1;
        byte flag11 = -1;
        byte flag12 = -1;
        byte flag14 = -1;
        byte flag15 = -1;
        Float float16 = null;
        Float float17 = null;
        LatLngBounds bounds = null;
        byte flag19 = -1;
        Integer integer = null;
        String text = null;
        while (source.dataPosition() < end) {
            int header = source.readInt();
            // The char cast keeps only the low 16 bits as the field id, so header 0x00040005
            // selects case 5.
            switch ((char) header) {
                case 2:
                    flag2 = ViewBindings.readByte(source, header);
                    break;
                case 3:
                    flag3 = ViewBindings.readByte(source, header);
                    break;
                case 4:
                    value4 = ViewBindings.readInt(source, header);
                    break;
                case 5:
                    position = (CameraPosition) ViewBindings.readParcelable(source, header, CameraPosition.CREATOR);
                    break;
                case 6:
                    flag6 = ViewBindings.readByte(source, header);
                    break;
                case 7:
                    flag7 = ViewBindings.readByte(source, header);
                    break;
                case '\b':
                    flag8 = ViewBindings.readByte(source, header);
                    break;
                case '\t':
                    flag9 = ViewBindings.readByte(source, header);
                    break;
                case '\n':
                    flag10 = ViewBindings.readByte(source, header);
                    break;
                case 11:
                    flag11 = ViewBindings.readByte(source, header);
                    break;
                case '\f':
                    flag12 = ViewBindings.readByte(source, header);
                    break;
                // Ids with no case, including 13 and 22, go to skipField. Case order does not
                // matter because every branch breaks.
                default:
                    ViewBindings.skipField(source, header);
                    break;
                case 14:
                    flag14 = ViewBindings.readByte(source, header);
                    break;
                case 15:
                    flag15 = ViewBindings.readByte(source, header);
                    break;
                // Size 0 decodes as null; any other size goes through checkSize before exactly one
                // float is read.
                case 16: {
                    int size = ViewBindings.readSize(source, header);
                    if (size != 0) {
                        ViewBindings.checkSize(source, size);
                        float16 = Float.valueOf(source.readFloat());
                        break;
                    } else {
                        float16 = null;
                        break;
                    }
                }
                // Same nullable encoding as field 16, stored in float17.
                case 17: {
                    int size = ViewBindings.readSize(source, header);
                    if (size != 0) {
                        ViewBindings.checkSize(source, size);
                        float17 = Float.valueOf(source.readFloat());
                        break;
                    } else {
                        float17 = null;
                        break;
                    }
                }
                case 18:
                    bounds = (LatLngBounds) ViewBindings.readParcelable(source, header, LatLngBounds.CREATOR);
                    break;
                case 19:
                    flag19 = ViewBindings.readByte(source, header);
                    break;
                // Same nullable encoding, but it holds an Integer read with readInt.
                case 20: {
                    int size = ViewBindings.readSize(source, header);
                    if (size != 0) {
                        ViewBindings.checkSize(source, size);
                        integer = Integer.valueOf(source.readInt());
                        break;
                    } else {
                        integer = null;
                        break;
                    }
                }
                case 21:
                    text = ViewBindings.readString(source, header);
                    break;
                case 23:
                    value23 = ViewBindings.readInt(source, header);
                    break;
            }
        }
        // Confirms that reading stopped exactly at end before any object is built.
        ViewBindings.ensureAtEnd(source, end);
        // w and H through M are reset first, then every field is assigned from the decoded locals.
        GoogleMapOptions googleMapOptions = new GoogleMapOptions(0);
        googleMapOptions.w = -1;
        googleMapOptions.H = null;
        googleMapOptions.I = null;
        googleMapOptions.J = null;
        googleMapOptions.L = null;
        googleMapOptions.M = null;
        googleMapOptions.u = ProcessNameProvider.toBoolean(flag2);
        googleMapOptions.v = ProcessNameProvider.toBoolean(flag3);
        googleMapOptions.w = value4;
        googleMapOptions.x = position;
        googleMapOptions.y = ProcessNameProvider.toBoolean(flag6);
        googleMapOptions.z = ProcessNameProvider.toBoolean(flag7);
        googleMapOptions.A = ProcessNameProvider.toBoolean(flag8);
        googleMapOptions.B = ProcessNameProvider.toBoolean(flag9);
        googleMapOptions.C = ProcessNameProvider.toBoolean(flag10);
        googleMapOptions.D = ProcessNameProvider.toBoolean(flag11);
        googleMapOptions.E = ProcessNameProvider.toBoolean(flag12);
        googleMapOptions.F = ProcessNameProvider.toBoolean(flag14);
        googleMapOptions.G = ProcessNameProvider.toBoolean(flag15);
        googleMapOptions.H = float16;
        googleMapOptions.I = float17;
        googleMapOptions.J = bounds;
        googleMapOptions.K = ProcessNameProvider.toBoolean(flag19);
        googleMapOptions.L = integer;
        googleMapOptions.M = text;
        googleMapOptions.N = value23;
        return googleMapOptions;
    }

    /**
     * Parcelable.Creator needs a typed GoogleMapOptions array when it unparcels arrays.
     */
    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int size) {
        return new GoogleMapOptions[size];
    }
}
