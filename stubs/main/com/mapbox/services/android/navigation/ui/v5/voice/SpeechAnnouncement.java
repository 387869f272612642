// Stand-in for the Mapbox Navigation SDK's SpeechAnnouncement: the text of a voice instruction.
package com.mapbox.services.android.navigation.ui.v5.voice;

public class SpeechAnnouncement {
    private final String announcement;

    public SpeechAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public String announcement() {
        return announcement;
    }
}
