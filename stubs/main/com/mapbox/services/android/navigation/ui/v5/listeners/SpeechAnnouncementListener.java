// Stand-in for the Mapbox Navigation SDK's SpeechAnnouncementListener.
package com.mapbox.services.android.navigation.ui.v5.listeners;

import com.mapbox.services.android.navigation.ui.v5.voice.SpeechAnnouncement;

public interface SpeechAnnouncementListener {
    /** Returns the announcement to speak, or null to speak none. */
    SpeechAnnouncement willVoice(SpeechAnnouncement announcement);
}
