/*
 * Gathers the change strings of ChangeRecords into a JSON array and returns its text for sending.
 */
package co.melrenex.pinkbird.bean;

import co.melrenex.pinkbird.local.model.ChangeRecord;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PushBean {

    private JSONArray queue = new JSONArray();

    /**
     * Appends rather than replaces, so a second call adds to the records already queued. Null
     * records are dropped, and a change string that does not parse as a JSON object is logged and
     * skipped while the rest go on.
     */
    public void setQueue(List<ChangeRecord> changeRecords) {
        for(ChangeRecord r : changeRecords) {
            if(isValidItem(r)) {
                try {
                    queue.put(new JSONObject(r.getChange()));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 可在此处过滤掉无效的队列元素
     */
    private boolean isValidItem(ChangeRecord changeRecord) {
        return changeRecord != null;
    }

    /**
     * queue is set at construction and never reassigned here, so this returns the array's text,
     * which is "[]" when nothing was added.
     */
    public String getJson() {
        return queue == null ? "[]" : queue.toString();
    }

    @Override
    public String toString() {
        return "queue: " + queue;
    }
}
