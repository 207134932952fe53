package com.BriteTor.start;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Camera;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.BriteTor.Ta.LauncherActivity;
import com.BriteTor.tommsframework.GuideActivity;
import com.BriteTor.tommsframework.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;

import stubs.conference.ConferenceServer;
import stubs.webapi.WebApiServer;

/**
 * The program's start (not part of the test run): starts the stand-in servers of stubs/, then runs
 * the app in its host, Robolectric, from its launcher (TApplication, then LauncherActivity with the
 * MAIN intent, or a VIEW intent for -Dstart.link). The main looper runs in real time for
 * -Dstart.seconds or until the app finishes; log lines go to standard output and each screen that
 * opens is saved as a PNG under target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        // Routes the android.util.Log lines that Robolectric captures to standard output, so the
        // app's log shows while it runs.
        ShadowLog.stream = System.out;
        ConferenceServer conference = ConferenceServer.start(Integer.getInteger("dts.port", 9001),
                Integer.getInteger("css.port", 9002), Path.of("stubs/data/conference"));
        WebApiServer webapi = WebApiServer.start(Integer.getInteger("webapi.port", 8080),
                Path.of("stubs/data/webapi.properties"), "127.0.0.1", conference.dtsPort(), conference.cssPort());
        System.out.println("web API stand-in: " + webapi.url() + ", DTS " + conference.dtsPort() + ", CSS " + conference.cssPort());
        File screens = new File("target/screens");
        // Without the directory, save() fails at FileOutputStream and prints "screen not saved";
        // an existing directory is left as is.
        screens.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        // The phone's devices: a front camera, a microphone (Robolectric's), an H.264 encoder and decoder.
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        // Camera ID 0 is the only camera registered, so the app's camera lookups find just this
        // front-facing one.
        ShadowCamera.addCameraInfo(0, front);
        for (boolean encoder : new boolean[] {true, false}) {
            String name = encoder ? "start.avc.encoder" : "start.avc.decoder";
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setIsEncoder(encoder)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                            .setMediaFormat(MediaFormat.createVideoFormat("video/avc", 1280, 720)).setIsEncoder(encoder)
                            .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar}).build())
                    .build());
            // Buffer sizes are one 720p YUV 4:2:0 frame: 1280 × 720 × 3 / 2 = 1,382,400 bytes. The
            // callback copies input to output unchanged, so both codecs pass frames straight
            // through.
            ShadowMediaCodec.CodecConfig config = new ShadowMediaCodec.CodecConfig(1280 * 720 * 3 / 2, 1280 * 720 * 3 / 2, (in, out) -> out.put(in));
            // The name must match the one added to the codec list above, so the app finds the
            // codec and can also create it.
            if (encoder) ShadowMediaCodec.addEncoder(name, config); else ShadowMediaCodec.addDecoder(name, config);
        }
        // The phone is on Wi-Fi, and the person at the phone allows what the app asks for.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Granted up front, so any runtime permission check for these four returns granted.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS);
        // An array because the anonymous callback can only capture effectively final locals; it
        // writes the slot, and the loop reads it.
        final Activity[] current = new Activity[1];
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            int count;
            public void onActivityResumed(Activity a) {
                current[0] = a;
                // n numbers screens in resume order; e.g. the third resume is saved as
                // "3-MeetingActivity.png".
                final int n = ++count;
                // Posted on the main looper, so it runs only once the loop below has idled the
                // looper 3000 ms past the resume, after layout has given the window a size.
                a.getWindow().getDecorView().postDelayed(() -> {
                    save(a, new File(screens, n + "-" + a.getClass().getSimpleName() + ".png"));
                    // The latest dialog may belong to an earlier screen or be dismissed, hence the
                    // isShowing check.
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    System.out.println(dialog != null && dialog.isShowing() ? "a dialog shows over it" : "no dialog shows over it");
                    // The first meeting shows the guide; the person at the phone closes it.
                    if (a instanceof GuideActivity) a.findViewById(R.id.btnGuideClose).performClick();
                }, 3000);
            }
            public void onActivityCreated(Activity a, Bundle b) { }
            public void onActivityStarted(Activity a) { }
            public void onActivityPaused(Activity a) { }
            public void onActivityStopped(Activity a) { }
            public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            // Cleared only when the destroyed activity is the one recorded, so an older activity
            // destroyed after a newer one resumed leaves the newer one in place.
            public void onActivityDestroyed(Activity a) { if (current[0] == a) current[0] = null; }
        });

        // An empty value, the default, selects the MAIN/LAUNCHER intent.
        String link = System.getProperty("start.link", "");
        Intent intent = link.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        // The explicit class makes LauncherActivity receive the intent whether it is MAIN or VIEW.
        intent.setClass(app, LauncherActivity.class);
        // setup() drives create, start and resume, so the callback above already sees the
        // launcher.
        Robolectric.buildActivity(LauncherActivity.class, intent).setup();

        long idleSince = System.currentTimeMillis();
        // start.seconds defaults to 20; e.g. -Dstart.seconds=60 gives 60,000 ms.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
        while (System.currentTimeMillis() < end) {
            // Each idleFor moves the looper clock 20 ms and runs due tasks. With the 20 ms sleep,
            // looper time roughly tracks wall time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            startNextActivity(app);
            Thread.sleep(20);
            // peek leaves the intent queued; startNextActivity's get removes it.
            if (current[0] != null || shadowOf(app).peekNextStartedActivity() != null) idleSince = System.currentTimeMillis();
            else if (System.currentTimeMillis() - idleSince > 5000) break; // the app has finished
        }
        // Stopped in reverse order of starting.
        webapi.stop();
        conference.stop();
    }

    /** Android starts the activities that the app asks for; here the host does it. */
    private static void startNextActivity(Application app) {
        Intent next = shadowOf(app).getNextStartedActivity();
        // Intents without a component (implicit ones) were already taken from the queue, so they
        // are dropped here.
        if (next == null || next.getComponent() == null) return;
        try {
            Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            Robolectric.buildActivity(type, next).setup();
        } catch (ClassNotFoundException e) {
            // Components whose class is not on the classpath are logged and dropped.
            System.out.println("not an activity of the app: " + next);
        }
    }

    private static void save(Activity a, File file) {
        View root = a.getWindow().getDecorView();
        // Width 0 means the window has not been laid out, and a zero-width bitmap cannot be
        // created, so nothing is saved.
        if (root.getWidth() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // With GraphicsMode NATIVE the view tree really renders into the bitmap.
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            System.out.println("screen saved: " + file);
        } catch (Exception e) {
            System.out.println("screen not saved: " + e);
        }
    }
}
