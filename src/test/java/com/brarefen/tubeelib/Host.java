package com.brarefen.tubeelib;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;
import android.os.Looper;

import com.brarefen.youtube.SSYouTubeVideoService;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

// What the phone's system does for the app, done by the run under Robolectric.
public class Host {
    public static SSYouTubeVideoService service;

    // delivers the binding of the video service and tells the media player how long a stream plays
    public static void start(Application app) {
        ServiceController<SSYouTubeVideoService> controller = Robolectric.buildService(SSYouTubeVideoService.class);
        service = controller.get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SSYouTubeVideoService.class), service.onBind(null));
        controller.create();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(streamSeconds(dataSource) * 1000, 0));
    }

    // the stubs server's stream URLs carry their length in seconds as dur=
    private static int streamSeconds(DataSource dataSource) {
        try {
            Field field = DataSource.class.getDeclaredField("dataSource");
            field.setAccessible(true);
            return Integer.parseInt(Uri.parse((String) field.get(dataSource)).getQueryParameter("dur"));
        } catch (Exception e) {
            return 0;
        }
    }

    // idles the main looper while network threads answer, until done or ten seconds have passed
    public static boolean idleUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }
}
