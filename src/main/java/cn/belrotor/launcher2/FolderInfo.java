/*
 * Keeps a folder's items in an ordered list whose order is also each item's cellIndex, and builds
 * its icon from a base bitmap and up to nine item icons in a 3 x 3 grid. Every change raises
 * needsUpdate, so getIcon rebuilds the preview once and then reuses it. createFromItem builds a
 * folder in an item's place. setModified(true) then writes the folder, renumbers every item and
 * saves each item's container and cell, so it should follow changes made with addItem or
 * removeItem.
 */
package cn.belrotor.launcher2;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Parcelable;

import cn.belrotor.launcher2.cache.ItemCache;

import java.util.ArrayList;

/**
 * A folder of atom items. Its icon shows the first PREVIEW_COUNT items on the folder base icon;
 * it is drawn again after a change to the folder or to one of those items.
 */
public class FolderInfo extends ItemInfo {

    public static final Parcelable.Creator CREATOR = new ItemCreator(FolderInfo.class);
    public static final int MAX_ITEMS = 12;
    /**
     * The same limit as MAX_ITEMS under another name.
     */
    public static final int sMaxItemCount = MAX_ITEMS;
    /**
     * A 3 x 3 grid of slots on the icon, so items past the ninth do not show.
     */
    static final int PREVIEW_COUNT = 9;

    private final ArrayList<AtomItemInfo> contents = new ArrayList<AtomItemInfo>();
    private Bitmap icon;
    /**
     * The last built icon, returned while needsUpdate is false.
     */
    private Bitmap preview;
    private boolean opened;
    private boolean isNew;
    private boolean needsUpdate;

    FolderInfo() {
        super();
    }

    public FolderInfo(Intent intent) {
        super(intent);
    }

    public FolderInfo(ContentValues values) {
        super(values);
    }

    /** A new folder in the item's place, holding the item. */
    public static FolderInfo createFromItem(Launcher launcher, AtomItemInfo item, String name) {
        ItemCache cache = ItemCache.getInstance((LauncherApplication) launcher.getApplication());
        // A ClassCastException follows if the cache does not return a FolderInfo for a folder
        // intent.
        FolderInfo folder = (FolderInfo) cache.createItemFromIntent(cache.newFolderIntent());
        // The item's container, screen and cell are copied before addItem, which moves the item
        // into the folder and renumbers it.
        folder.container = item.getContainer();
        folder.screen = item.getScreen();
        folder.cellIndex = item.getCellIndex();
        folder.setLabel(name, false);
        folder.addItem(item);
        return folder;
    }

    /** Top-left offset of preview slot n inside the folder icon (3 x 3 slots). */
    public static int[] getPreviewOffsets(int n) {
        int cell = IconGridConfig.iconSize / 3;
        // For n = 5 and a 90 px icon, cell is 30 and the offset is (60, 30); n / 3 % 3 wraps rows,
        // so n = 9 returns to (0, 0).
        return new int[] {(n % 3) * cell, (n / 3 % 3) * cell};
    }

    public void initialize() {
        if (icon == null) {
            // Fetches the base icon only when none is set; needsUpdate is raised either way, so
            // the preview is rebuilt.
            icon = ItemCache.getInstance(null).getIcon(FolderInfo.class.getName());
        }
        needsUpdate = true;
    }

    public void setTitle(String title) {
        setLabel(title, false);
    }

    public void setIcon(Bitmap icon) {
        this.icon = icon;
        needsUpdate = true;
    }

    public ArrayList<AtomItemInfo> getContents() {
        return contents;
    }

    public int getItemCount() {
        return contents.size();
    }

    public AtomItemInfo getItem(int index) {
        return contents.get(index);
    }

    public boolean containsItem(AtomItemInfo item) {
        return contents.contains(item);
    }

    public boolean isInPreview(AtomItemInfo item) {
        int index = contents.indexOf(item);
        return index >= 0 && index < PREVIEW_COUNT;
    }

    public boolean isEmpty() {
        return contents.isEmpty();
    }

    /** True when every item it lists has been moved to another container. */
    public boolean isObsolete() {
        // An empty folder is not obsolete, and neither is one where at least one item still has
        // this folder's id as container.
        for (AtomItemInfo item : contents) {
            if (item.getContainer() == id) {
                return false;
            }
        }
        return !contents.isEmpty();
    }

    public void addItem(AtomItemInfo item) {
        // The new item takes the last slot, e.g. a fourth item gets cellIndex 3. Nothing here caps
        // the count at MAX_ITEMS, and the same item added twice is listed twice. If the folder is
        // unsaved with id -1, the item's container is -1 until setModified sets it again.
        contents.add(item);
        item.setContainer(id);
        item.setCellIndex(contents.size() - 1);
        needsUpdate = true;
    }

    /** The item goes back to the folder's own container. */
    public void removeItem(AtomItemInfo item) {
        // The remaining items keep their old cellIndex values until setModified renumbers them.
        if (contents.remove(item)) {
            item.setContainer(container);
            needsUpdate = true;
        }
    }

    @Override
    void putItemValues(ContentValues values, long container, int screen, int cellIndex) {
        super.putItemValues(values, container, screen, cellIndex);
        // The folder title is written along with the base item fields.
        values.put("title", title);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public boolean isReadOnly() {
        return isBuiltIn();
    }

    public boolean isLocked() {
        // A folder counts as locked while it is open or when it is built in.
        return opened || isReadOnly();
    }

    public void markNew() {
        isNew = true;
    }

    public void setDirty(boolean dirty) {
        // OR-ing means false never clears a pending update; only setNeedsUpdate can clear it.
        needsUpdate |= dirty;
    }

    public void setNeedsUpdate(boolean needsUpdate) {
        this.needsUpdate = needsUpdate;
    }

    /** Saves the folder (inserting a new one) and then the place of each item in it. */
    public void setModified(boolean modified) {
        if (!modified) {
            return;
        }
        ItemCache cache = ItemCache.getInstance(null);
        // A new or unsaved folder row is written before the item rows below point at its id.
        if (isNew || id == -1L) {
            ContentValues values = new ContentValues();
            fillContentValues(values);
            cache.updateItemValues(this, values);
            isNew = false;
        }
        // Renumbers every item from 0 in list order and stores its container and cellIndex,
        // closing any gaps removeItem left.
        for (int i = 0; i < contents.size(); i++) {
            AtomItemInfo item = contents.get(i);
            item.setContainer(id);
            item.setCellIndex(i);
            ContentValues values = new ContentValues();
            values.put("container", id);
            values.put("cellIndex", i);
            cache.updateItemValues(item, values);
        }
    }

    public void unbind() {
        getViews().clear();
        opened = false;
    }

    @Override
    public Bitmap getIcon(LauncherApplication app, ItemCache itemCache) {
        Bitmap base = icon != null ? icon : itemCache.getIcon(FolderInfo.class.getName());
        // With no base icon or no items, the plain base is returned, possibly null, and no preview
        // is cached.
        if (base == null || contents.isEmpty()) {
            return base;
        }
        // Reuses the last preview unless something has changed since it was built.
        if (!needsUpdate && preview != null) {
            return preview;
        }
        int size = IconGridConfig.iconSize;
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The base is scaled to iconSize. Each previewed item fills a third-size slot inset by a
        // tenth, e.g. size 90 gives 30 px slots drawn 24 px wide, 3 px in.
        canvas.drawBitmap(base, null, new Rect(0, 0, size, size), null);
        int cell = size / 3;
        for (int i = 0; i < contents.size() && i < PREVIEW_COUNT; i++) {
            Bitmap child = contents.get(i).getIcon(app, itemCache);
            // An item without an icon leaves its slot empty.
            if (child != null) {
                int[] offset = getPreviewOffsets(i);
                Rect dst = new Rect(offset[0], offset[1], offset[0] + cell, offset[1] + cell);
                dst.inset(cell / 10, cell / 10);
                canvas.drawBitmap(child, null, dst, null);
            }
        }
        preview = bitmap;
        needsUpdate = false;
        return bitmap;
    }
}
