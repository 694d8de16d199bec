/*
 * Collects research events in a list, appending under a lock on the list itself; any other access
 * to the field should hold that same lock.
 */
package emoji.keyboard.emoticonkeyboard.research;

import java.util.LinkedList;

public final class ResearchEventQueue {
    final LinkedList<ResearchEvent> events = new LinkedList<ResearchEvent>();

    public void add(ResearchEvent event) {
        synchronized (events) {
            events.add(event);
        }
    }
}
