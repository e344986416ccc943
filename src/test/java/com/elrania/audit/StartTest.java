/*
 * Checks where the welcome screen sends the user as stored state changes: to the guide on first
 * run, to login once guided, and to the tab host once logged in. The steps share preferences, so
 * each relies on the ones before it.
 */
package com.elrania.audit;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elrania.audit.activity.GuideActivity;
import com.elrania.audit.activity.LoginActivity;
import com.elrania.audit.activity.MainTabhost;
import com.elrania.audit.activity.WelcomeActivity;
import com.elrania.audit.application.AppPreferences;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** The start screen's three routes: first run, logged out, logged in. */
public class StartTest extends AppTestCase {

    /** Opens the start screen and lets its timer run out. */
    private static WelcomeActivity welcome() {
        WelcomeActivity welcome = open(WelcomeActivity.class, null);
        // 300 ms of main-looper time must cover the welcome timer, or the finishing assertion
        // fails.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertTrue(welcome.isFinishing());
        return welcome;
    }

    @Test
    public void startGoesToGuideThenLoginThenTabs() {
        GuideActivity guide = follow(welcome(), GuideActivity.class);
        assertFalse(AppPreferences.loadIsGuided());
        click(guide, R.id.guide_btn);
        assertTrue(AppPreferences.loadIsGuided());
        assertTrue(guide.isFinishing());
        follow(guide, LoginActivity.class);

        follow(welcome(), LoginActivity.class);

        login();
        follow(welcome(), MainTabhost.class);
    }
}
