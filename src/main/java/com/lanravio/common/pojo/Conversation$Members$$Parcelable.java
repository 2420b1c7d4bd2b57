/*
 * Lets Conversation.Members travel through an Android Parcel by writing its two lists, children
 * first and then teachers. Each list is written as a count followed by its elements, and each
 * element goes through Java serialization rather than a parcel wrapper. As with the other
 * wrappers, a fresh IdentityCollection for each top-level call keys the Members instance, so a
 * repeat of it is written as a key only. read must take the values back in the same order write
 * emits them.
 */
package com.lanravio.common.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class Conversation$Members$$Parcelable
    implements Parcelable, ParcelWrapper<Conversation.Members>
{

    /**
     * The wrapped members: writeToParcel serializes it and getParcel returns it.
     */
    private Conversation.Members members$$0;
    public final static Parcelable.Creator<Conversation$Members$$Parcelable> CREATOR = new Creator<Conversation$Members$$Parcelable>() {


        public Conversation$Members$$Parcelable createFromParcel(Parcel parcel$$2) {
            return new Conversation$Members$$Parcelable(read(parcel$$2, new IdentityCollection()));
        }

        public Conversation$Members$$Parcelable[] newArray(int size) {
            return new Conversation$Members$$Parcelable[size] ;
        }

    }
    ;

    public Conversation$Members$$Parcelable(Conversation.Members members$$2) {
        members$$0 = members$$2;
    }

    public int describeContents() {
        return  0;
    }

    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(members$$0, parcel$$0, flags, new IdentityCollection());
    }

    /**
     * A count of -1 marks a null list, which keeps it apart from an empty list (count 0). For
     * example, null children and two teachers are written as: key, -1, 2, teacher, teacher.
     */
    public static void write(Conversation.Members members$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$2) {
        int identity$$3 = identityMap$$2 .getKey(members$$1);
        if (identity$$3 != -1) {
            parcel$$1 .writeInt(identity$$3);
        } else {
            parcel$$1 .writeInt(identityMap$$2 .put(members$$1));
            // Children are written before teachers even though Members declares teachers first.
            // read follows this order, not the declaration order.
            if (members$$1 .children == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(members$$1 .children.size());
                for (Conversation.ChildrenMember childrenmember$$2 : members$$1 .children) {
                    parcel$$1 .writeSerializable(childrenmember$$2);
                }
            }
            if (members$$1 .teachers == null) {
                parcel$$1 .writeInt(-1);
            } else {
                parcel$$1 .writeInt(members$$1 .teachers.size());
                for (Conversation.TeacherMember teachermember$$1 : members$$1 .teachers) {
                    parcel$$1 .writeSerializable(teachermember$$1);
                }
            }
        }
    }

    public Conversation.Members getParcel() {
        return members$$0;
    }

    /**
     * A stored key returns the existing instance, and a reserved but unfilled key throws. A new
     * instance is placed in a reserved slot before its lists are read, and after that it is stored
     * under the key taken from the stream.
     */
    public static Conversation.Members read(Parcel parcel$$3, IdentityCollection identityMap$$4) {
        int identity$$5 = parcel$$3 .readInt();
        if (identityMap$$4 .containsKey(identity$$5)) {
            if (identityMap$$4 .isReserved(identity$$5)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return ((Conversation.Members) identityMap$$4 .get(identity$$5));
            }
        } else {
            int key$$6 = identityMap$$4 .reserve();
            Conversation.Members members$$3 = new Conversation.Members();
            identityMap$$4 .put(key$$6, members$$3);
            // Any negative count gives back a null list, and 0 gives an empty one. A count of 3
            // creates an ArrayList sized 3 and fills it with three readSerializable calls.
            int int$$10 = parcel$$3 .readInt();
            ArrayList<Conversation.ChildrenMember> list$$2;
            if (int$$10 < 0) {
                list$$2 = null;
            } else {
                list$$2 = new ArrayList<Conversation.ChildrenMember>(int$$10);
                for (int int$$11 = 0; int$$11 < int$$10; int$$11 ++) {
                    Conversation.ChildrenMember childrenmember$$0;
                    // The cast assumes the stream is still in step with write's order, so that
                    // this position holds a ChildrenMember.
                    childrenmember$$0 = ((Conversation.ChildrenMember) parcel$$3 .readSerializable());
                    list$$2 .add(childrenmember$$0);
                }
            }
            members$$3 .children = list$$2;
            // This count belongs to the teachers list because write emits teachers second.
            int int$$12 = parcel$$3 .readInt();
            ArrayList<Conversation.TeacherMember> list$$3;
            if (int$$12 < 0) {
                list$$3 = null;
            } else {
                list$$3 = new ArrayList<Conversation.TeacherMember>(int$$12);
                for (int int$$13 = 0; int$$13 < int$$12; int$$13 ++) {
                    Conversation.TeacherMember teachermember$$0;
                    teachermember$$0 = ((Conversation.TeacherMember) parcel$$3 .readSerializable());
                    list$$3 .add(teachermember$$0);
                }
            }
            members$$3 .teachers = list$$3;
            identityMap$$4 .put(identity$$5, members$$3);
            return members$$3;
        }
    }

}
