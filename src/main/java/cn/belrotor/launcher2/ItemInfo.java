package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import cn.belrotor.launcher2.cache.ItemCache;
import cn.belrotor.launcher2.cache.ItemListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

/**
 * A launcher item: its launch intent, place (container, screen, cell index), title and row id.
 */
public class ItemInfo implements Parcelable, Cloneable {

    public static final Parcelable.Creator CREATOR = new ItemCreator(ItemInfo.class);

    protected long id = -1L;
    protected long container = -100L;
    protected int screen;
    protected int cellIndex;
    protected Intent intent;
    protected String title;
    protected long taskbarOrder = -1L;
    protected boolean custom;
    protected double clickRate = -1.0;
    protected long addedTime;
    protected boolean editable = true;
    protected ItemListener listener;
    private ArrayList<View> views = new ArrayList<View>();

    ItemInfo() {
        addedTime = System.currentTimeMillis();
    }

    /** The values are the column template that loadFromCursor reads the row with. */
    public ItemInfo(ContentValues values) {
        this();
    }

    public ItemInfo(Intent intent) {
        this();
        this.intent = intent;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getContainer() {
        return container;
    }

    public void setContainer(long container) {
        this.container = container;
    }

    public int getScreen() {
        return screen;
    }

    public void setScreen(int screen) {
        this.screen = screen;
    }

    public int getCellIndex() {
        return cellIndex;
    }

    public void setCellIndex(int cellIndex) {
        this.cellIndex = cellIndex;
    }

    public int getCellX() {
        return cellIndex % IconGridConfig.CELL_COUNT_X;
    }

    public int getCellY() {
        return cellIndex / IconGridConfig.CELL_COUNT_X;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public Intent getIconSource() {
        return intent;
    }

    public void setListener(ItemListener listener) {
        this.listener = listener;
    }

    public String getTitle() {
        return title;
    }

    public void setLabel(String value, boolean save) {
        title = value;
        if (save) {
            ContentValues values = new ContentValues();
            values.put("title", value);
            ItemCache.getInstance(null).updateItemValues(this, values);
        }
    }

    public void setEditable(boolean canBeEditable) {
        editable = canBeEditable;
    }

    public boolean isCustomItem() {
        return false;
    }

    public boolean isBuiltIn() {
        return false;
    }

    public boolean isBadgeEnabled() {
        return intent != null && intent.getComponent() != null;
    }

    public double getClickRate(Context context) {
        return 0;
    }

    /** The atom items in the taskbar, or null when this item is not in it. */
    ArrayList<ItemInfo> getTaskbarItems() {
        if (taskbarOrder < 0) {
            return null;
        }
        ArrayList<ItemInfo> list = new ArrayList<ItemInfo>();
        for (Object item : ItemCache.getInstance(null).getAtomItems()) {
            if (((ItemInfo) item).taskbarOrder >= 0) {
                list.add((ItemInfo) item);
            }
        }
        return list;
    }

    /** The live list of views that show this item. */
    public ArrayList<View> getViews() {
        return views;
    }

    public void bindView(View view) {
        if (!views.contains(view)) {
            views.add(view);
        }
    }

    public Bitmap getIcon(LauncherApplication app, ItemCache itemCache) {
        return itemCache.getIcon(getClass().getName());
    }

    public Bitmap loadBitmap(LauncherApplication app, ItemCache itemCache) {
        return getIcon(app, itemCache);
    }

    public ItemInfo copy() throws CloneNotSupportedException {
        ItemInfo copy = (ItemInfo) clone();
        copy.views = new ArrayList<View>();
        if (intent != null) {
            copy.intent = new Intent(intent);
        }
        return copy;
    }

    void putItemValues(ContentValues values, long container, int screen, int cellIndex) {
        values.put("container", container);
        values.put("screen", screen);
        values.put("cellIndex", cellIndex);
        values.put("intent", intent != null ? intent.toUri(0) : null);
        values.put("taskbarOrder", taskbarOrder);
        values.put("addedTime", addedTime);
    }

    void fillContentValues(ContentValues values) {
        putItemValues(values, container, screen, cellIndex);
    }

    /** Restores the row; an item stored in a folder is put back into that folder. */
    public final void loadFromCursor(LauncherApplication app, Cursor c, ContentValues values) {
        restoreFromCursor(app, c, values);
        if (this instanceof AtomItemInfo && container >= 0) {
            FolderInfo folder = ItemCache.getInstance(app).findFolderOf((AtomItemInfo) this);
            if (folder != null && !folder.containsItem((AtomItemInfo) this)) {
                folder.getContents().add((AtomItemInfo) this);
            }
        }
    }

    /** values maps column names to the cursor's column indices; missing columns are skipped. */
    public void restoreFromCursor(LauncherApplication app, Cursor c, ContentValues values) {
        if (values.containsKey("_id")) id = c.getLong(values.getAsInteger("_id"));
        if (values.containsKey("container")) container = c.getLong(values.getAsInteger("container"));
        if (values.containsKey("screen")) screen = c.getInt(values.getAsInteger("screen"));
        if (values.containsKey("cellIndex")) cellIndex = c.getInt(values.getAsInteger("cellIndex"));
        if (values.containsKey("title")) title = c.getString(values.getAsInteger("title"));
        if (values.containsKey("taskbarOrder")) taskbarOrder = c.getLong(values.getAsInteger("taskbarOrder"));
        if (values.containsKey("addedTime")) addedTime = c.getLong(values.getAsInteger("addedTime"));
    }

    /** Writes the bitmap as PNG into the "icon" column; false when it cannot be encoded. */
    public static boolean writeBitmap(ContentValues values, Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                return false;
            }
        } catch (RuntimeException e) {
            return false;
        }
        values.put("icon", out.toByteArray());
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeLong(container);
        dest.writeInt(screen);
        dest.writeInt(cellIndex);
        dest.writeParcelable(intent, flags);
        dest.writeString(title);
        dest.writeLong(taskbarOrder);
        dest.writeLong(addedTime);
        dest.writeInt(custom ? 1 : 0);
    }

    public void readFromParcel(Parcel source) {
        id = source.readLong();
        container = source.readLong();
        screen = source.readInt();
        cellIndex = source.readInt();
        intent = source.readParcelable(Intent.class.getClassLoader());
        title = source.readString();
        taskbarOrder = source.readLong();
        addedTime = source.readLong();
        custom = source.readInt() != 0;
    }
}
