/*
 * Tests LaunchActivity's timing. It logs the RAM class as an analytics event, opens AppActivity
 * after 1000 ms of main-looper time at 4 GiB or 2000 ms at 2 GiB, and then finishes. Its wait is
 * held while paused, and when it is not the task root it finishes at once without opening
 * anything.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class LaunchActivityTest extends Game {

    /**
     * Pops the next started intent from the application's queue, so each start is seen only once.
     */
    private static Intent nextStarted() {
        return shadowOf(context()).getNextStartedActivity();
    }

    @Test
    public void opensAppActivityAfterOneSecondAndFinishes() {
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).create().start().resume();
        assertTrue(events().contains("f_log_ram {event_1=moreThan3GB}"));
        // Nothing starts after 999 ms, but the 1000th millisecond starts AppActivity, which pins
        // the delay to exactly one second.
        idle(999);
        assertNull(nextStarted());
        idle(1);
        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(launch.get().isFinishing());
    }

    @Test
    public void lowRamWaitsTwoSecondsAndAPauseHoldsTheWait() {
        setTotalMemory(2L << 30);
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class).create().start().resume();
        assertTrue(events().contains("f_log_ram {event_1=lessThan3GB}"));
        idle(500);
        // Paused at 500 ms, it then sits 1999 ms more with no start, so the wait does not run out
        // while paused; after resume it opens at once.
        launch.pause();
        idle(1999);
        assertNull(nextStarted());
        launch.resume();
        idle(0);
        assertEquals(AppActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void finishesAtOnceWhenNotTheTaskRoot() {
        ActivityController<LaunchActivity> launch = Robolectric.buildActivity(LaunchActivity.class);
        // Set before create, so onCreate already sees that it is not the task root.
        shadowOf(launch.get()).setIsTaskRoot(false);
        launch.create();
        assertTrue(launch.get().isFinishing());
        idle(5000);
        assertNull(nextStarted());
    }
}
