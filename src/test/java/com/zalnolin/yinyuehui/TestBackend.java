package com.zalnolin.yinyuehui;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Store;
import backend.StubServer;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskCacheAdapter;
import com.google.gson.JsonObject;
import com.wanlian.yinyuehui.R;
import com.zalnolin.yinyuehui.activity.HomeActivity;
import com.zalnolin.yinyuehui.activity.WelcomeActivity;
import com.zalnolin.yinyuehui.config.AppConfig;

import com.zalnolin.yinyuehui.service.PlayService;
import com.zalnolin.yinyuehui.service.RecordPlayService;
import com.zalnolin.yinyuehui.widget.PrivacyDialog;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: the backend stand-in (stubs/server) in-process on a free port, once per test class
 * loader. Touch this class (e.g. {@link #reset()} in @Before) before any app class reads ApiUrls:
 * loading it sets the system property yinyuehui.server that ApiUrls reads once.
 */
public final class TestBackend {

    public static final int PORT;
    public static final String SERVER;

    static {
        try {
            PORT = StubServer.start(0);
        } catch (IOException e) {
            throw new ExceptionInInitializerError(e);
        }
        SERVER = "http://127.0.0.1:" + PORT + "/";
        System.setProperty("yinyuehui.server", SERVER);
        // Retrofit hands callbacks to the main thread only when it sees Android's VM name; on the
        // JVM it calls them on OkHttp's threads. Let Retrofit (not OkHttp) see the device's name once,
        // so callbacks reach the main looper as on a device.
        okhttp3.internal.platform.Platform.get();
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            new retrofit2.Retrofit.Builder();
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        // The host decodes a PNG with alpha as opaque, so what Glide's disk cache stores of a cover
        // comes back as an RGB_565 JPEG, which the host's Canvas can't draw (the player's disc):
        // Glide keeps no disk cache here.
        if (!Glide.isSetup()) {
            Glide.setup(new GlideBuilder(RuntimeEnvironment.getApplication()).setDiskCache(DiskCacheAdapter::new));
        }
    }

    private TestBackend() {
    }

    /** A fresh store from seed.json; returns it. */
    public static Store reset() {
        try {
            StubServer.reset();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return store();
    }

    public static Store store() {
        return StubServer.store();
    }

    /** The network goes down: requests to the backend stand-in fail until {@link #online()}. */
    public static void offline() {
        StubServer.stop();
    }

    /** The backend stand-in answers again on the same port, with the same store. */
    public static void online() {
        try {
            StubServer.start(PORT);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A scroll to the list's end whose next-page request fails (the network down, its failure shown),
     * then a scroll that loads the page again, until loaded holds.
     */
    public static void retryFailedPage(AdapterView<?> list, BooleanSupplier loaded) {
        ShadowToast.reset();
        offline();
        try {
            scrollToEnd(list);
            idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            online();
        }
        scrollToEnd(list);
        idleUntil(loaded);
    }

    /** A swipe to the list's last row (a list's footer takes no selection). */
    private static void scrollToEnd(AdapterView<?> list) {
        list.setSelection(list.getCount() - 1 - (list instanceof ListView ? ((ListView) list).getFooterViewsCount() : 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Logs a seed or stored user in the way the app keeps it: prefs in "music_app_data". */
    public static void login(String userId) {
        JsonObject u = store().find("users", userId);
        prefs().edit()
                .putString(AppConfig.KEY_USER_ID, userId)
                .putString(AppConfig.KEY_USER_PHONE, u != null && u.has("phone") ? u.get("phone").getAsString() : "")
                .putString(AppConfig.KEY_USER_NAME, u != null && u.has("name") ? u.get("name").getAsString() : "")
                .commit();
    }

    public static void logout() {
        prefs().edit().putString(AppConfig.KEY_USER_ID, "").commit();
    }

    /** The text of the TextView with the given id. */
    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A new small PNG picture in the folder, as the image picker hands one on; returns its path. */
    public static String png(TemporaryFolder folder) throws IOException {
        File f = File.createTempFile("cover", ".png", folder.getRoot());
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getPath();
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("music_app_data", Context.MODE_PRIVATE);
    }

    /** Runs the main looper (where network callbacks land) until the condition holds; fails after 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                throw new AssertionError(e);
            }
        }
    }

    /** The services that the last bindServices made: a new process starts without them. */
    private static final List<ServiceController<?>> SERVICES = new ArrayList<>();

    /**
     * Robolectric binds no service by itself: creates the real PlayService and RecordPlayService and
     * hands their binders to the app's bindService calls, as the device would. The services of an
     * earlier test are destroyed first, as at the end of its process.
     */
    public static void bindServices() {
        for (ServiceController<?> c : SERVICES) {
            c.destroy();
        }
        SERVICES.clear();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<PlayService> play = Robolectric.buildService(PlayService.class).create();
        ServiceController<RecordPlayService> record = Robolectric.buildService(RecordPlayService.class).create();
        SERVICES.add(play);
        SERVICES.add(record);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayService.class),
                new ComponentName(app, PlayService.class), play.get().onBind(null));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, RecordPlayService.class),
                new ComponentName(app, RecordPlayService.class), record.get().onBind(null));
    }

    /**
     * A fresh launch as a user makes it: the services bindable, the launcher activity, 同意 on the
     * consent dialog, the Home it starts on the given tab, and the clock past the app's 1 s bind.
     */
    public static HomeActivity launch(int index) {
        bindServices();
        // a new process: no consent dialog yet, and the device has been up for a while
        ReflectionHelpers.setStaticField(PrivacyDialog.class, "instance", null);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_sava_dialog_confirg).performClick();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(welcome).getNextStartedActivity().putExtra("index", index)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }
}
