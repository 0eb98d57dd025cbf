/*
 * Tests the two in-app browser screens, which load the url extra and take an optional title extra.
 * AppWebActivity keeps a title given in the intent over the page's own and shows load progress;
 * its back button goes back in WebView history while there is some and finishes otherwise.
 * AppWeb2Activity, started with no title, shows the page's title and handles the back key the same
 * way.
 */
package com.cynetor.ad.vo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cynetor.ad.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppWebActivityTest {

    /** Starts the screen on the page; a null title leaves it to the page's own. */
    static Activity open(Class<? extends Activity> screen, String title) {
        // The url is fixed; the title extra is added only when given, so for null it is absent
        // rather than set to null.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("url", "http://ads.test/landing");
        if (title != null) {
            intent.putExtra("title", title);
        }
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void showsThePageWithTitleAndProgressAndBackStepsBackThenCloses() {
        Activity web = open(AppWebActivity.class, "Offer");
        WebView view = web.findViewById(R.id.webView);
        TextView title = web.findViewById(R.id.tv_title);
        ProgressBar progress = web.findViewById(R.id.progress_bar);
        assertEquals("http://ads.test/landing", shadowOf(view).getLastLoadedUrl());
        assertEquals("Offer", title.getText().toString());
        // Load progress at 40 shows on the bar and keeps it visible.
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
        assertEquals(40, progress.getProgress());
        assertEquals(View.VISIBLE, progress.getVisibility());
        shadowOf(view).getWebChromeClient().onReceivedTitle(view, "Page");
        // A page title does not replace the title from the intent.
        assertEquals("Offer", title.getText().toString());

        // the shadow keeps no history of loadUrl: the page and a followed link
        shadowOf(view).pushEntryToHistory("http://ads.test/landing");
        shadowOf(view).pushEntryToHistory("http://ads.test/detail");
        web.findViewById(R.id.iv_back).performClick();
        // Two history entries allow one goBack, so the first press keeps the screen open and the
        // second, with nothing left to go back to, finishes it.
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.iv_back).performClick();
        assertTrue(web.isFinishing());

        Activity web2 = open(AppWeb2Activity.class, null);
        WebView view2 = web2.findViewById(R.id.webView);
        assertEquals("http://ads.test/landing", shadowOf(view2).getLastLoadedUrl());
        shadowOf(view2).getWebChromeClient().onReceivedTitle(view2, "Page");
        // With no intent title, the page's title is shown.
        assertEquals("Page", ((TextView) web2.findViewById(R.id.tv_title)).getText().toString());
        shadowOf(view2).pushEntryToHistory("http://ads.test/landing");
        shadowOf(view2).pushEntryToHistory("http://ads.test/detail");
        // onKeyDown returns true, consuming the back key while it goes back.
        assertTrue(web2.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals(1, shadowOf(view2).getGoBackInvocations());
        assertFalse(web2.isFinishing());
        web2.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(web2.isFinishing());
    }
}
