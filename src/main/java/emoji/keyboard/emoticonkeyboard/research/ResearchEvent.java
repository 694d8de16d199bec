package emoji.keyboard.emoticonkeyboard.research;

/** One user event queued (ResearchEventQueue) to be written to a research log file. */
public class ResearchEvent {
}
