/*
 * Lets an Attachment travel through an Android Parcel by writing its fields in one fixed order and
 * reading them back in the same order. writeToParcel and the CREATOR each start a fresh
 * IdentityCollection and then hand off to the static write and read. Those methods give every
 * instance an integer key, so an instance seen again is written as its key alone. The nested image
 * goes through BlurredImageWrapper$$Parcelable with the same identity map, so instances are
 * tracked across both types in one pass.
 */
package com.lanravio.common.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanravio.common.model.BlurredImageWrapper$$Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Attachment$$Parcelable
    implements Parcelable, ParcelWrapper<Attachment>
{

    /**
     * The wrapped attachment: writeToParcel serializes it and getParcel returns it.
     */
    private Attachment attachment$$0;
    /**
     * Android calls this to rebuild wrappers, and every rebuild starts with an empty identity
     * collection.
     */
    public final static Parcelable.Creator<Attachment$$Parcelable> CREATOR = new Creator<Attachment$$Parcelable>() {


        public Attachment$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new Attachment$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public Attachment$$Parcelable[] newArray(int size) {
            return new Attachment$$Parcelable[size] ;
        }

    }
    ;

    public Attachment$$Parcelable(Attachment attachment$$2) {
        attachment$$0 = attachment$$2;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(attachment$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * The first int written is always the identity key. A known instance gets only that key; a new
     * one is given a key by put and is followed by its fields. The order is image, filename, size,
     * format, pendingFileId, url, and read depends on exactly this order. The transient message
     * field is not written.
     */
    public static void write(Attachment attachment$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$2) {
        int identity$$3 = identityMap$$2 .getKey(attachment$$1);
        if (identity$$3 != -1) {
            parcel$$1 .writeInt(identity$$3);
        } else {
            parcel$$1 .writeInt(identityMap$$2 .put(attachment$$1));
            BlurredImageWrapper$$Parcelable.write(attachment$$1 .image, parcel$$1, flags, identityMap$$2);
            parcel$$1 .writeString(attachment$$1 .filename);
            parcel$$1 .writeLong(attachment$$1 .size);
            parcel$$1 .writeString(attachment$$1 .format);
            parcel$$1 .writeString(attachment$$1 .pendingFileId);
            parcel$$1 .writeString(attachment$$1 .url);
        }
    }

    public Attachment getParcel() {
        return attachment$$0;
    }

    /**
     * A key that is already stored returns the finished instance. A key that is reserved but not
     * yet filled means the object is still being built, so reading stops with an exception.
     * Otherwise a placeholder slot holds the new instance while the nested image is read, and the
     * result is stored under the read key at the end.
     */
    public static Attachment read(Parcel parcel$$3, IdentityCollection identityMap$$4) {
        int identity$$5 = parcel$$3 .readInt();
        if (identityMap$$4 .containsKey(identity$$5)) {
            if (identityMap$$4 .isReserved(identity$$5)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return ((Attachment) identityMap$$4 .get(identity$$5));
            }
        } else {
            int key$$6 = identityMap$$4 .reserve();
            Attachment attachment$$3 = new Attachment();
            identityMap$$4 .put(key$$6, attachment$$3);
            attachment$$3 .image = BlurredImageWrapper$$Parcelable.read(parcel$$3, identityMap$$4);
            attachment$$3 .filename = parcel$$3 .readString();
            attachment$$3 .size = parcel$$3 .readLong();
            attachment$$3 .format = parcel$$3 .readString();
            attachment$$3 .pendingFileId = parcel$$3 .readString();
            attachment$$3 .url = parcel$$3 .readString();
            // Registering under the streamed key lets later references to the same key resolve to
            // this instance.
            identityMap$$4 .put(identity$$5, attachment$$3);
            return attachment$$3;
        }
    }

}
