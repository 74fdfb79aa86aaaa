/*
 * Reports whether any event is stored, by asking the context for its first event.
 */
package com.valreren.app.manager;

import com.valreren.app.application.ValrerenContext;

public class AppEventManager {

    public boolean hasEventsDownloaded() {
        return ValrerenContext.getInstance().getCurrentAppEvent() != null;
    }
}
