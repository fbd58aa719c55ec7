/*
 * Provides static helpers that the tests call in order: install resets the app's statics and fills
 * the media store from a folder, and launch builds MainActivity and settles it. After each action,
 * settle lets posted and background work finish. ContextShadow intercepts the app's service calls
 * for MainService and posts create, start, bind and stop to the main looper. It records them in
 * the shared fields started, startId, bound, service and binder. destroyIfUnused tears the service
 * down only once it is neither started nor bound.
 */
package com.alberio.dhol.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.ThreadPoolExecutor;

import mediastore.MediaStoreProvider;

/**
 * The Android host's part under Robolectric, shared by the start and the tests: it registers the
 * MediaStore stand-in and fills it from a music folder, tells Robolectric's MediaPlayer about the
 * files, runs MainService for real when the app starts, binds or stops it (Robolectric itself only
 * records those calls), and turns the main looper until the app's background work is done.
 */
public final class Host {

    /**
     * Shared between the posted runnables and settle; resetStatics clears them at each install.
     */
    static MediaStoreProvider mediaStore;
    static ServiceController<MainService> service;
    static IBinder binder;
    /**
     * True from a start until a stopService or a stopSelf noticed by settle; together with bound
     * it decides when the service is destroyed.
     */
    static boolean started;
    /**
     * Counts onStartCommand calls and is passed as their start id.
     */
    static int startId;
    /**
     * One entry per bindService call, and List.remove takes out only one, so a connection bound
     * twice needs two unbinds to empty it.
     */
    static final List<ServiceConnection> bound = Collections.synchronizedList(new ArrayList<>());

    private Host() {
    }

    /** Resets the app's static state, registers the MediaStore stand-in and scans musicDir into it. */
    public static MediaStoreProvider install(File musicDir) throws Exception {
        resetStatics();
        mediaStore = Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        if (musicDir != null) {
            // Every path the scan yields is also registered with the media player, so prepare
            // knows its duration.
            for (String path : mediaStore.scan(musicDir)) {
                addMedia(path);
            }
        }
        return mediaStore;
    }

    /** Tells MediaPlayer that path plays for its length. */
    public static void addMedia(String path) {
        // The duration is in milliseconds; the 0 is the preparation delay, so prepare completes at
        // once.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo((int) durationOf(new File(path)), 0));
    }

    /** Launches MainActivity from the launcher intent, as Android does, and lets it load. */
    public static ActivityController<MainActivity> launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup drives the activity through create, start, postCreate, resume and visible in that
        // order.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        settle();
        return controller;
    }

    /** Lays the activity's window out on a phone-sized screen, so lists create their rows. */
    public static void layout(Activity activity) {
        View window = activity.getWindow().getDecorView();
        // A fixed 1080x1920 px measure and layout; without one RecyclerView creates no rows to
        // find by position.
        window.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        window.layout(0, 0, 1080, 1920);
    }

    /** The running MainService, or null. */
    public static MainService service() {
        return service == null ? null : service.get();
    }

    /**
     * Turns the main looper until no posted work is due and no other thread runs the app's code
     * or its background tasks; a service that stopped itself is then destroyed.
     */
    public static void settle() {
        // Gives up after 30 s of wall time even if work never stops, so a stuck test fails on its
        // assertions instead of hanging.
        long deadline = System.currentTimeMillis() + 30000;
        int quiet = 0;
        // Needs five quiet passes in a row, because one idle pass can be followed by a background
        // thread posting more work. Each quiet pass sleeps 20 ms, so settling takes at least about
        // 100 ms.
        while (quiet < 5 && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            // A stopSelf becomes a real stop here exactly once: started is cleared, and the
            // service is destroyed if nothing is bound.
            if (service != null && shadowOf(service.get()).isStoppedBySelf() && started) {
                started = false;
                destroyIfUnused();
            }
            if (!shadowOf(Looper.getMainLooper()).isIdle() || backgroundBusy()) {
                quiet = 0;
            } else {
                quiet++;
            }
            try {
                // A busy pass sleeps only 2 ms, giving other threads a moment to run and post
                // before the next idle.
                Thread.sleep(quiet == 0 ? 2 : 20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Busy while the AsyncTask pool has active or queued work, or while any other live thread has
     * a frame from the app's own package, the mediastore package or support-library content
     * classes anywhere on its stack.
     */
    private static boolean backgroundBusy() {
        if (busy(AsyncTask.THREAD_POOL_EXECUTOR)) {
            return true;
        }
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread == Thread.currentThread() || !thread.isAlive()) {
                continue;
            }
            for (StackTraceElement frame : thread.getStackTrace()) {
                String name = frame.getClassName();
                // Any frame counts, not just the top one, so a thread blocked inside such code
                // also reads as busy until it leaves.
                if (name.startsWith("com.alberio.") || name.startsWith("mediastore.")
                        || name.startsWith("android.support.v4.content.")) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean busy(Executor executor) {
        // Executors other than a ThreadPoolExecutor never count as busy.
        return executor instanceof ThreadPoolExecutor
                && (((ThreadPoolExecutor) executor).getActiveCount() > 0 || !((ThreadPoolExecutor) executor).getQueue().isEmpty());
    }

    static long durationOf(File file) {
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            byte[] header = new byte[44];
            // Only a .wav file whose full 44-byte header is read uses the header's byte rate,
            // stored little-endian at offset 28.
            if (file.getName().toLowerCase().endsWith(".wav") && in.read(header) == 44) {
                long byteRate = (header[28] & 0xff) | (header[29] & 0xff) << 8 | (header[30] & 0xff) << 16 | (long) (header[31] & 0xff) << 24;
                if (byteRate > 0) {
                    // Example: a 13-second test file at 8000 bytes/s has 104000 data bytes, which
                    // gives 13000 ms. No result is below 1000 ms.
                    return Math.max(1000, (file.length() - 44) * 1000 / byteRate);
                }
            }
        } catch (Exception e) {
            // unreadable: estimated from the size below
        }
        // The fallback assumes 128 bits per millisecond, so a 1,600,000-byte file gives 100000 ms.
        return Math.max(1000, file.length() * 8 / 128);
    }

    private static void resetStatics() throws Exception {
        // Reflection replaces DataMainFragment's private singleton with a fresh instance, so data
        // loaded for one test is not seen by the next.
        Field instance = DataMainFragment.class.getDeclaredField("instance");
        instance.setAccessible(true);
        Constructor<DataMainFragment> constructor = DataMainFragment.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        instance.set(null, constructor.newInstance());
        // Each static the app keeps across its components goes back to its start value; a static
        // left out here carries state from one test into the next.
        MainService.isBound = false;
        MainService.paused = true;
        MainService.isPlaying = false;
        MainService.volume = -1;
        MainActivity.activityOn = false;
        MainActivity.activityVisible = false;
        MainActivity.finishActivity = false;
        MainActivity.notificationExists = false;
        MainActivity.backPressed = false;
        MainActivity.notification = null;
        MainActivity.notificationManager = null;
        MainFragment.mainFragmentLoadComplete = false;
        MainFragment.dontUseShuffle = false;
        SongInfoFragment.shuffleOn = false;
        SongInfoFragment.loopCheck = 0;
        VisualizerFragment.recordingNewSong = false;
        MyMediaPlayer.mp = null;
        service = null;
        binder = null;
        started = false;
        startId = 0;
        bound.clear();
    }

    private static boolean isMainService(Intent intent) {
        return intent.getComponent() != null && MainService.class.getName().equals(intent.getComponent().getClassName());
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static void create(Intent intent) {
        // Only one instance exists at a time; later starts and binds reuse it.
        if (service == null) {
            // Assigned first: create() turns the looper, which may run the next start or bind.
            service = Robolectric.buildService(MainService.class, intent);
            service.create();
        }
    }

    private static void destroyIfUnused() {
        // A service is destroyed only when it is neither started nor bound by any connection.
        if (service != null && !started && bound.isEmpty()) {
            service.destroy();
            service = null;
            binder = null;
        }
    }

    /** Stands in for the system's part of ContextImpl's service calls, for MainService only. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class ContextShadow extends ShadowContextImpl {

        @Implementation
        @Override
        protected ComponentName startService(Intent intent) {
            // Intents for any other component keep the default shadow behaviour.
            if (!isMainService(intent)) {
                return super.startService(intent);
            }
            // Posting makes onStartCommand run later on the main thread, so the caller's code
            // after startService runs first.
            post(() -> {
                create(intent);
                started = true;
                // Start ids begin at 1 and grow by one with each start.
                service.get().onStartCommand(intent, 0, ++startId);
            });
            return intent.getComponent();
        }

        @Implementation
        @Override
        protected boolean stopService(Intent intent) {
            if (!isMainService(intent)) {
                return super.stopService(intent);
            }
            // The result reflects the state at call time, before the posted stop runs: true only
            // if the service exists and is started.
            boolean running = service != null && started;
            post(() -> {
                started = false;
                destroyIfUnused();
            });
            return running;
        }

        @Implementation
        @Override
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            if (!isMainService(intent)) {
                return super.bindService(intent, connection, flags);
            }
            bound.add(connection);
            post(() -> {
                // && binds tighter than ||. Without BIND_AUTO_CREATE, a bind to a service that
                // does not exist does nothing, and a connection unbound before this runs is
                // skipped.
                if (service == null && (flags & Context.BIND_AUTO_CREATE) == 0 || !bound.contains(connection)) {
                    return;
                }
                create(intent);
                // onBind runs once per service instance; every later connection receives the
                // cached binder.
                if (binder == null) {
                    binder = service.get().onBind(intent);
                }
                connection.onServiceConnected(intent.getComponent(), binder);
            });
            return true;
        }

        @Implementation
        @Override
        protected void unbindService(ServiceConnection connection) {
            // Removal is immediate, so a bind still waiting on the looper finds its connection
            // gone and does nothing. Unbinding a connection that was never bound throws.
            if (!bound.remove(connection)) {
                throw new IllegalArgumentException("Service not registered: " + connection);
            }
            post(Host::destroyIfUnused);
        }
    }
}
