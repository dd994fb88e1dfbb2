package com.jallavik.niems;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jallavik.niems.activities.ContentActivity;
import com.jallavik.niems.activities.MainActivity;
import com.jallavik.niems.fragments.main.EmergencyItemFragment;
import com.jallavik.niems.fragments.main.LearnItemFragment;
import com.jallavik.niems.providers.DatabaseContract;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ContentActivityTest extends AppTest {
    /**
     * setup() drives the activity to resumed, and the page arrives later from a loader, hence the
     * wait.
     */
    private static ContentActivity open(Uri uri) throws InterruptedException {
        Intent intent = new Intent().putExtra(Constants.CONTENT_URI, uri);
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        settle(() -> loaded(activity));
        return activity;
    }

    /**
     * Gets the WebViewClient of the WebView in the container, the part that decides where a tapped
     * link goes.
     */
    private static WebViewClient client(ContentActivity activity) {
        return shadowOf((WebView) shown(activity).getView()).getWebViewClient();
    }

    @Test
    public void anEmergencyShowsItsHtml() throws Exception {
        ContentActivity activity = open(DatabaseContract.Emergency.buildItemUri("E3"));
        assertTrue(shown(activity) instanceof EmergencyItemFragment);
        assertEquals("Severe bleeding", activity.getActionBar().getTitle());
        String html = html(activity);
        assertTrue(html.contains("Press firmly on the wound"));
        assertTrue(html, html.contains("<a href=\"content://L2\">recovery position</a>"));
        // The page points at the stylesheet in the app's assets instead of carrying the styles
        // inline.
        assertTrue(html.contains("file:///android_asset/css/style.css"));
    }

    @Test
    public void aLearnShowsItsRelatedFirstAidAndFaqsAndARelatedLinkOpensThatLearn() throws Exception {
        ContentActivity activity = open(DatabaseContract.Learn.buildItemUri("1"));
        assertTrue(shown(activity) instanceof LearnItemFragment);
        assertEquals("CPR", activity.getActionBar().getTitle());
        String html = html(activity);
        assertTrue(html.contains("<div class=\"main-content\"><p>Push hard"));
        assertTrue(html, html.contains("<li><a href=\"content://L2\">Recovery position</a></li>"));
        assertTrue(html.indexOf("Should I give rescue breaths?") < html.indexOf("When should I stop CPR?"));
        assertTrue(html.contains("src=\"file:///android_asset/js/jquery.min.js\""));

        // true means the client handled the link itself instead of letting the WebView load it.
        assertTrue(client(activity).shouldOverrideUrlLoading((WebView) shown(activity).getView(), "content://L2"));
        // The count of 2 counts the first item and the pushed one, so the first item is on the
        // back stack too.
        settle(() -> activity.getFragmentManager().getBackStackEntryCount() == 2 && loaded(activity));
        assertEquals("Recovery position", activity.getActionBar().getTitle());
        // The linked item has no related list or FAQs, so those parts of the page are left out.
        assertFalse(html(activity).contains("relate-wrapper"));
        assertFalse(html(activity).contains("faq"));

        // The first back press brings back the previous item and its page; the second must finish
        // the activity, not leave an empty container.
        activity.onBackPressed();
        settle(() -> loaded(activity));
        assertTrue(html(activity).contains("Push hard"));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void linksRouteByTheirForm() throws Exception {
        ContentActivity activity = open(DatabaseContract.Emergency.buildItemUri("E1"));
        WebView webView = (WebView) shown(activity).getView();
        assertTrue(client(activity).shouldOverrideUrlLoading(webView, "content://E2"));
        settle(() -> activity.getFragmentManager().getBackStackEntryCount() == 2 && loaded(activity));
        assertTrue(shown(activity) instanceof EmergencyItemFragment);
        assertEquals("Choking", activity.getActionBar().getTitle());

        // A tel: link is handled and leads to MainActivity, not to a dialer.
        assertTrue(client(activity).shouldOverrideUrlLoading(webView, "tel:1669"));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // false leaves an ordinary web link to the WebView, and the back stack stays at the two
        // items.
        assertFalse(client(activity).shouldOverrideUrlLoading(webView, "https://www.example.org/"));
        assertEquals(2, activity.getFragmentManager().getBackStackEntryCount());
    }
}
