/*
 * Keeps the server's notice JSON as one string in the private "notices" preferences, with a
 * separate boolean per id for read marks. getNotices parses the string on every call, then drops
 * expired notices and filters by read state.
 */
package cn.belrotor.launcher2.hub;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The notices last fetched from the server and which of them were read. getNotices("0") gives
 * the unread ones, "1" the read ones, null all; notices past their end time are left out.
 */
public class NoticeStore {

    private final SharedPreferences prefs;

    public NoticeStore(Context context) {
        prefs = context.getSharedPreferences("notices", Context.MODE_PRIVATE);
    }

    /** Replaces the stored notices with the server's answer; read marks are kept. */
    public void save(String json) throws JSONException {
        // Parsing first makes malformed JSON, or JSON without a notices array, throw before
        // anything is written, so the stored list stays as it was.
        new JSONObject(json).getJSONArray("notices");
        // Only the list key is replaced; read marks live under their own read_ keys, so they
        // survive a refresh.
        prefs.edit().putString("list", json).commit();
    }

    public void markRead(String id) {
        prefs.edit().putBoolean("read_" + id, true).commit();
    }

    public boolean isRead(String id) {
        return prefs.getBoolean("read_" + id, false);
    }

    public List getNotices(String state) {
        List<NoticeItem> result = new ArrayList<NoticeItem>();
        try {
            // With nothing saved yet, an empty notices array is parsed and the result is an empty
            // list.
            JSONArray list = new JSONObject(prefs.getString("list", "{\"notices\":[]}"))
                    .getJSONArray("notices");
            // The current time uses a fixed-width, zero-padded pattern, so comparing it to endTime
            // as a string orders them by time, provided endTime is in the same format.
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            for (int i = 0; i < list.length(); i++) {
                NoticeItem item = parse(list.getJSONObject(i));
                String end = item.getEndTime();
                boolean read = isRead(item.getId());
                // An end time equal to now still counts as current. State "0" keeps unread
                // notices, "1" keeps read ones, and any other value keeps none.
                if ((end == null || end.compareTo(now) >= 0)
                        && (state == null || state.equals(read ? "1" : "0"))) {
                    result.add(item);
                }
            }
        } catch (JSONException e) {
            // A bad entry stops the loop; the notices collected before it are still returned.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Text fields fall back to an empty string, while type, url, the times and imageUrl fall back
     * to null, which the end-time and image checks rely on.
     */
    private static NoticeItem parse(JSONObject o) {
        NoticeItem item = new NoticeItem();
        item.setId(o.optString("id"));
        item.setType(o.optString("type", null));
        item.setTitle(o.optString("title"));
        item.setSubtitle(o.optString("subtitle"));
        item.setContent(o.optString("content"));
        item.setUrl(o.optString("url", null));
        item.setStartTime(o.optString("startTime", null));
        item.setEndTime(o.optString("endTime", null));
        item.setTagName(o.optString("tagName"));
        item.setButtonText(o.optString("buttonText"));
        item.setImageUrl(o.optString("imageUrl", null));
        return item;
    }
}
