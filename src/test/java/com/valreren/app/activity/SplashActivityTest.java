/*
 * Checks how SplashActivity installs content on first start and where it routes later launches.
 * TestApp.install runs the first install and returns that splash, which has already started
 * HomeActivity. Later launches each build a fresh splash, idle the main looper and read the next
 * activity it started. The routing test changes config, app flags, events and settings step by
 * step between launches, so its order matters.
 */
package com.valreren.app.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.valreren.app.TestApp;
import com.valreren.app.application.ValrerenContext;
import com.valreren.app.model.AppEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * A singleton shared by every test here, so state set by one launch stays visible to the next
     * launch.
     */
    private final ValrerenContext context = ValrerenContext.getInstance();

    @Test
    public void firstStartInstallsContentAndOpensHome() throws Exception {
        SplashActivity splash = TestApp.install();

        assertTrue(context.getAppPref().config.installed);
        assertEquals("Opening keynote", context.getDatabaseManager().getAgendaRepository().findOneById("a1").title);
        // Survey s1 has six questions, the same six that the survey screen test indexes from 0 to
        // 5.
        assertEquals(6, context.getDatabaseManager().getSurveyRepository().findOneById("s1").getQuestionsList().size());
        assertNotNull(context.getPhotoManager().getBitMapCache("splash.png", null));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // The flags must match exactly, so the home screen starts as a new task that clears the
        // splash.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void installedAppRoutesToItsStartScreenWithTheNotification() throws Exception {
        TestApp.install();
        // With the version cleared, the next launch must set it to 40 again.
        context.getAppPref().config.databaseVersion = null;

        Intent next = launch(new Intent().putExtra("message", "Doors open"));
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Doors open", next.getStringExtra("message"));
        assertEquals(Integer.valueOf(40), context.getAppPref().config.databaseVersion);

        // multiEvent routes to MyEventsActivity. Once every AppEvent is deleted, routing goes to
        // AllEventsActivity instead.
        context.getApp().multiEvent = true;
        assertEquals(MyEventsActivity.class.getName(), launch(new Intent()).getComponent().getClassName());

        context.getDatabaseManager().getRepository(AppEvent.class).deleteBuilder().delete();
        assertEquals(AllEventsActivity.class.getName(), launch(new Intent()).getComponent().getClassName());

        // Once this setting is true, EnterCodeEventActivity wins, and no extras are passed, so the
        // notification message is not forwarded.
        context.getApp().settings.put("com.valreren.app.CNF_ASK_FOR_EVENT_CODE_ON_LAUNCH", true);
        Intent enterCode = launch(new Intent());
        assertEquals(EnterCodeEventActivity.class.getName(), enterCode.getComponent().getClassName());
        assertNull(enterCode.getExtras());
    }

    @Test
    public void failedInstallLeavesTheSplash() throws Exception {
        TestApp.server();
        // The socket binds a free port and is closed at once, so nothing listens there and the
        // install requests fail to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            context.getAppPref().config.apiUrl = "http://localhost:" + closed.getLocalPort() + "/";
        }
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Idling runs the work queued by the failed install, so the asserts see its result. The
        // app stays uninstalled and the splash stays open.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(context.getAppPref().config.installed);
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    private Intent launch(Intent intent) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        // Routing runs as work on the main looper, so idling first lets the started activity be
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(splash).getNextStartedActivity();
    }
}
