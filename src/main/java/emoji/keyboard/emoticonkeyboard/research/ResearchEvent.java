/*
 * Captures an event's name and the wall-clock time of its construction, not the time it is
 * written. toJson gives the object with "name" and "time" keys that is written as one log line.
 */
package emoji.keyboard.emoticonkeyboard.research;

import org.json.JSONException;
import org.json.JSONObject;

/** One user event queued (ResearchEventQueue) to be written to a research log file. */
public class ResearchEvent {
    public final String name;
    public final long time;

    public ResearchEvent(String name) {
        this.name = name;
        this.time = System.currentTimeMillis();
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("name", name).put("time", time);
    }
}
