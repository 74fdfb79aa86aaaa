package com.valreren.app;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.valreren.app.activity.SplashActivity;
import com.valreren.app.application.ValrerenContext;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.ApiServer;

/**
 * The API stand-in for the tests, and the app installed from it as a first start does.
 */
public final class TestApp {

    private static ApiServer server;

    /**
     * Starts the stand-in once, serving the sample content, and points the app at it. Background
     * tasks run at once, so a task's result waits only for the main looper.
     */
    public static ApiServer server() throws IOException {
        if (server == null) {
            server = new ApiServer(Paths.get("stubs/content"), 0);
        }
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ValrerenContext.getInstance().getAppPref().config.apiUrl = "http://localhost:" + server.getPort() + "/";
        return server;
    }

    /**
     * Installs the sample content through the launch screen, which then opens the start screen.
     */
    public static SplashActivity install() throws IOException {
        server();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    /**
     * Clicks this button of the dialog showing last.
     */
    public static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
    }
}
