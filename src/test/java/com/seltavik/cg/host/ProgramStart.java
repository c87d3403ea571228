package com.seltavik.cg.host;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): launches the manifest's launcher activity as Android does, follows the
 * activities it starts, and prints the texts that the screen then shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramStart {
    @Test
    public void start() throws Exception {
        Intent launch = Host.launchIntent();
        // With no launcher activity, the run prints why and passes instead of failing.
        if (launch == null) {
            System.out.println("START: SplashScreen is not in the build yet; the manifest has no launcher activity to start.");
            return;
        }
        // Set before the start, so the first screens find a connected network.
        Host.online();
        Activity shown = Host.start(launch, 3);
        System.out.println("START: " + shown.getClass().getSimpleName() + " shows:");
        for (String text : Host.visibleTexts(shown)) {
            System.out.println("  " + text);
        }
    }
}
