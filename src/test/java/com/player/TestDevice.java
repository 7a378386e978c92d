package com.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.player.audiaPlayer.AudioPlayer;
import com.player.audiaPlayer.MusicService;
import com.player.utils.GlobalContentManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import standin.BillingService;
import standin.MediaScanner;

/**
 * The tests' host: lays test media on the device's storage, installs the media stand-in, and runs
 * the app's background work and the services it starts, as a device would.
 */
public final class TestDevice {

    private static PausedExecutorService background;
    private static ServiceController<MusicService> music;

    private TestDevice() {
    }

    /**
     * For @Before: the process-wide state a fresh process has, then the given files of
     * src/test/resources/media (e.g. "Movies/a.mp4") on storage under the same names.
     */
    public static void setUp(String... media) throws Exception {
        ReflectionHelpers.setStaticField(GlobalContentManager.class, "instance", null);
        MusicService.mPlayer = null;
        MusicService.mState = MusicService.State.Stopped;
        MusicService.position = 0;
        AudioPlayer.isPlaying = false;
        BillingService.reset();
        music = null;
        for (String name : media) {
            File to = file(name);
            to.getParentFile().mkdirs();
            try (InputStream in = TestDevice.class.getResourceAsStream("/media/" + name)) {
                Files.copy(in, to.toPath());
            }
        }
        MediaScanner.install(app());
        background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A file on the device's storage. */
    public static File file(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /**
     * Runs the main thread's due work, the AsyncTasks' background work and the services started
     * meanwhile, until none is left.
     */
    public static void settle() {
        boolean busy;
        do {
            ShadowLooper.idleMainLooper();
            runStartedServices();
            busy = background.runAll() > 0 || !shadowOf(Looper.getMainLooper()).isIdle();
        } while (busy);
    }

    /** Lets the given time pass on the main thread, then settles. */
    public static void pass(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        settle();
    }

    /** Delivers each intent the app sent to startService to MusicService (one instance). */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (music == null) {
                music = Robolectric.buildService(MusicService.class, intent).create();
            }
            music.withIntent(intent).startCommand(0, 1);
        }
    }

    /** Starts the app's launcher activity from the launcher intent and lets it load. */
    public static <T extends Activity> T launch(Class<T> type) {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Builds the activity that `from` started last, as Android would start it, and settles. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }
}
