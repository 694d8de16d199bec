/*
 * Mutable holder for one matched SMS and its contact details.
 */
package emoji.keyboard.searchbox.sources.sms;

public final class SmsEntry {
    String address;
    String displayName;
    String body;
    String person;
    String threadId;
    String iconRes;
    String intentAction;
    String photoUri;
}
