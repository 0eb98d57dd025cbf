/*
 * Checks under Robolectric that the app's launcher intent resolves to CodeLoginActivity, and that
 * starting that activity from the same intent shows every login view listed below.
 */
package com.valvonor.main.activity;

import android.app.Application;
import android.content.Intent;

import com.valvonor.main.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LauncherScreenTest {
    @Test
    public void launcherOpensLoginScreenWithItsViews() {
        Application app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage returns null when no activity is declared as a launcher, so a
        // broken manifest fails on the next line with a NullPointerException rather than a failed
        // assertion.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(CodeLoginActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the views are attached to
        // a window before isShown is checked.
        ActivityController<CodeLoginActivity> c = Robolectric.buildActivity(CodeLoginActivity.class, launch).setup();
        for (int id : new int[]{R.id.iv_check, R.id.et_phone, R.id.et_code, R.id.tv_get_code,
                R.id.tv_login, R.id.tv_user_agreement, R.id.tv_privacy}) {
            // isShown is true only when the view and all its ancestors are VISIBLE and attached;
            // an id missing from the layout makes findViewById return null and throws here.
            assertTrue(c.get().findViewById(id).isShown());
        }
        c.pause().stop().destroy();
    }
}
