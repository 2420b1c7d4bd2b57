/*
 * Lets a BlurredImageWrapper travel in an Android Parcel through Parceler's ParcelWrapper
 * contract. writeToParcel and CREATOR each start a fresh IdentityCollection and pass it to the
 * static write and read. Those two can also be called with a shared collection, so an object
 * referenced twice is written once and read back as one instance. Each object goes out as an
 * identity key followed, the first time only, by its url string.
 */
package com.lanravio.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parceler wrapper for BlurredImageWrapper; read must consume values in exactly the order write
 * emits them.
 */
public class BlurredImageWrapper$$Parcelable
    implements Parcelable, ParcelWrapper<BlurredImageWrapper>
{

    /**
     * The wrapped object, possibly null; getParcel hands it back after reading.
     */
    private BlurredImageWrapper blurredImageWrapper$$0;
    public final static Parcelable.Creator<BlurredImageWrapper$$Parcelable> CREATOR = new Creator<BlurredImageWrapper$$Parcelable>() {


        public BlurredImageWrapper$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new BlurredImageWrapper$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public BlurredImageWrapper$$Parcelable[] newArray(int size) {
            return new BlurredImageWrapper$$Parcelable[size] ;
        }

    }
    ;

    public BlurredImageWrapper$$Parcelable(BlurredImageWrapper blurredImageWrapper$$2) {
        blurredImageWrapper$$0 = blurredImageWrapper$$2;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(blurredImageWrapper$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(BlurredImageWrapper blurredImageWrapper$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$2) {
        // IdentityCollection holds null under key 0, so a null wrapper is written as that key and
        // read back as null.
        int identity$$3 = identityMap$$2 .getKey(blurredImageWrapper$$1);
        // A key already in the collection means the object was written earlier in this parcel, so
        // only the key is written and read returns the same instance.
        if (identity$$3 != -1) {
            parcel$$1 .writeInt(identity$$3);
        } else {
            // put assigns a new key and records the object before its url is written, so any later
            // reference to it writes just the key.
            parcel$$1 .writeInt(identityMap$$2 .put(blurredImageWrapper$$1));
            parcel$$1 .writeString(blurredImageWrapper$$1 .url);
        }
    }

    public BlurredImageWrapper getParcel() {
        return blurredImageWrapper$$0;
    }

    public static BlurredImageWrapper read(Parcel parcel$$3, IdentityCollection identityMap$$4) {
        int identity$$5 = parcel$$3 .readInt();
        // A known key is either an object already built or a slot reserved for one still being
        // built; a reserved slot means a reference loop that read cannot resolve.
        if (identityMap$$4 .containsKey(identity$$5)) {
            if (identityMap$$4 .isReserved(identity$$5)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return ((BlurredImageWrapper) identityMap$$4 .get(identity$$5));
            }
        } else {
            // The reserved key registers the new instance before its url is read; the final put
            // under the key from the parcel lets later references to that key return this
            // instance.
            int key$$6 = identityMap$$4 .reserve();
            BlurredImageWrapper blurredImageWrapper$$3 = new BlurredImageWrapper();
            identityMap$$4 .put(key$$6, blurredImageWrapper$$3);
            blurredImageWrapper$$3 .url = parcel$$3 .readString();
            identityMap$$4 .put(identity$$5, blurredImageWrapper$$3);
            return blurredImageWrapper$$3;
        }
    }

}
