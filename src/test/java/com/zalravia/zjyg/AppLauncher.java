package com.zalravia.zjyg;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zalravia.zjyg.activities.FirstLaunchActivity;
import com.zalravia.zjyg.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start: does the host's part. Starts the web-service stand-in, then the app (MyApplication,
 * SplashActivity) under Robolectric, runs past the splash delay and prints each screen it reaches:
 * its title and texts. The first-run welcome screen's one button leads on to the login screen.
 * Not a test (surefire's default names leave it out): README names the command that runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() {
        ShopStandIn.restart();
        Activity screen = Screens.open(SplashActivity.class);
        print(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        screen = Screens.next(screen);
        print(screen);
        if (screen instanceof FirstLaunchActivity) {
            screen.findViewById(R.id.btnStart).performClick();
            screen = Screens.next(screen);
            print(screen);
        }
    }

    private static void print(Activity screen) {
        System.out.println("screen: " + screen.getClass().getSimpleName());
        if (screen.findViewById(R.id.tvTitle) != null) {
            System.out.println("  title: " + Screens.title(screen));
        }
        System.out.println("  texts: " + String.join(" | ", Screens.texts(screen.findViewById(android.R.id.content))));
    }
}
