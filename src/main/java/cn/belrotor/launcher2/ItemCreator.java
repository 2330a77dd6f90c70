package cn.belrotor.launcher2;

import android.os.Parcel;
import android.os.Parcelable;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;

/**
 * Rebuilds an item of the given class from a parcel through its no-argument constructor.
 */
public class ItemCreator implements Parcelable.Creator {

    private final Class itemClass;

    public ItemCreator(Class itemClass) {
        this.itemClass = itemClass;
    }

    @Override
    public Object createFromParcel(Parcel source) {
        try {
            Constructor constructor = itemClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            ItemInfo item = (ItemInfo) constructor.newInstance();
            item.readFromParcel(source);
            return item;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot rebuild " + itemClass.getName(), e);
        }
    }

    @Override
    public Object[] newArray(int size) {
        return (Object[]) Array.newInstance(itemClass, size);
    }
}
