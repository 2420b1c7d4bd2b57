/*
 * Flattens an AlbumCategory into an Android Parcel and rebuilds it. An IdentityCollection ensures
 * that an instance met twice in one pass is sent once and read back as one shared object.
 * writeToParcel and createFromParcel each start a fresh IdentityCollection, while the static write
 * and read take one as a parameter so an enclosing object can share its map. Each entry begins
 * with an int key, followed by id, name and type only the first time the object is seen.
 */
package com.lanravio.teacherapp.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

/**
 * Parceler wrapper for AlbumCategory; read must consume values in exactly the order write
 * emits them.
 */
public class AlbumCategory$$Parcelable
    implements Parcelable, ParcelWrapper<AlbumCategory>
{

    private AlbumCategory albumCategory$$0;
    public final static Parcelable.Creator<AlbumCategory$$Parcelable> CREATOR = new Creator<AlbumCategory$$Parcelable>() {


        public AlbumCategory$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new AlbumCategory$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public AlbumCategory$$Parcelable[] newArray(int size) {
            return new AlbumCategory$$Parcelable[size] ;
        }

    }
    ;

    public AlbumCategory$$Parcelable(AlbumCategory albumCategory$$2) {
        albumCategory$$0 = albumCategory$$2;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(albumCategory$$0, parcel$$0, flags, new IdentityCollection());
    }

    public static void write(AlbumCategory albumCategory$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$2) {
        // IdentityCollection holds null under key 0, so a null wrapper is written as that key and
        // read back as null.
        int identity$$3 = identityMap$$2 .getKey(albumCategory$$1);
        // A key already in the map means this object was written earlier in the same pass. Only
        // the key is sent, and read resolves it to the instance it already built.
        if (identity$$3 != -1) {
            parcel$$1 .writeInt(identity$$3);
        } else {
            // On first sight, put assigns a new key, which is written before the fields. Any
            // change to the order of the three field writes needs the same change in read.
            parcel$$1 .writeInt(identityMap$$2 .put(albumCategory$$1));
            parcel$$1 .writeLong(albumCategory$$1 .id);
            parcel$$1 .writeString(albumCategory$$1 .name);
            parcel$$1 .writeInt(albumCategory$$1 .type);
        }
    }

    public AlbumCategory getParcel() {
        return albumCategory$$0;
    }

    public static AlbumCategory read(Parcel parcel$$3, IdentityCollection identityMap$$4) {
        int identity$$5 = parcel$$3 .readInt();
        if (identityMap$$4 .containsKey(identity$$5)) {
            // A reserved key marks an object whose build has not finished. Rather than hand out a
            // half-built instance, reading stops with an exception.
            if (identityMap$$4 .isReserved(identity$$5)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return ((AlbumCategory) identityMap$$4 .get(identity$$5));
            }
        } else {
            // The new object is stored under a reserved key before its fields are read, then
            // stored again under the key taken from the parcel. Later references to that key
            // therefore resolve to this same instance.
            int key$$6 = identityMap$$4 .reserve();
            AlbumCategory albumCategory$$3 = new AlbumCategory();
            identityMap$$4 .put(key$$6, albumCategory$$3);
            albumCategory$$3 .id = parcel$$3 .readLong();
            albumCategory$$3 .name = parcel$$3 .readString();
            albumCategory$$3 .type = parcel$$3 .readInt();
            identityMap$$4 .put(identity$$5, albumCategory$$3);
            return albumCategory$$3;
        }
    }

}
