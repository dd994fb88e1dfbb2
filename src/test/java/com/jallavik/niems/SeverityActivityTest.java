/*
 * Walks SeverityActivity through the steps of one severity guide, given as an item URI and title
 * in the intent. The showing helper waits until the expected fragment class is shown and its page
 * has loaded, then checks the page HTML for a text. The test checks that next and back move
 * between steps, that the last step hides the bottom bar and drops the container's bottom margin,
 * that recreation keeps the step, and that back from the first step finishes the activity.
 */
package com.jallavik.niems;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.jallavik.niems.activities.SeverityActivity;
import com.jallavik.niems.fragments.main.SeverityItemFragment;
import com.jallavik.niems.fragments.main.SeveritySharedFragment;
import com.jallavik.niems.providers.DatabaseContract;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class SeverityActivityTest extends AppTest {
    private static void showing(SeverityActivity activity, Class<?> step, String text) throws InterruptedException {
        // Waits for both the fragment class and the loaded page, since text checked earlier could
        // come from the previous step.
        settle(() -> step.isInstance(shown(activity)) && loaded(activity));
        // The HTML is the assertion message, so a failure shows the page that was there.
        assertTrue(html(activity), html(activity).contains(text));
    }

    @Test
    public void nextStepsThroughTheIndexAndBackStepsReturn() throws Exception {
        // The title extra becomes the action bar title.
        Intent intent = new Intent().putExtra(Constants.CONTENT_URI, DatabaseContract.Severity.buildItemUri("2"))
                .putExtra(Constants.CONTENT_TITLE, "Difficulty breathing");
        ActivityController<SeverityActivity> controller = Robolectric.buildActivity(SeverityActivity.class, intent).setup();
        SeverityActivity activity = controller.get();
        // Recorded at the first step so the margin can be compared once the bar comes back.
        int margin = ((RelativeLayout.LayoutParams) activity.findViewById(R.id.container).getLayoutParams()).bottomMargin;
        assertEquals("Difficulty breathing", activity.getActionBar().getTitle());
        showing(activity, SeveritySharedFragment.class, "Step 1: Is the person awake and breathing?");

        activity.findViewById(R.id.button_next).performClick();
        showing(activity, SeverityItemFragment.class, "Cannot speak a full sentence");
        activity.findViewById(R.id.button_next).performClick();
        // The final step lists Red then Yellow headings inside one wrap-content block.
        showing(activity, SeveritySharedFragment.class, "<div class=\"wrap-content\"><h2 class=\"title\">Red: call 1669 at once.</h2><h2 class=\"title\">Yellow");

        // Turning the device at step 3 keeps the step.
        activity = controller.recreate().get();
        showing(activity, SeveritySharedFragment.class, "Red: call 1669 at once.");
        View bar = activity.findViewById(R.id.button_bottom);
        FrameLayout container = activity.findViewById(R.id.container);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        // With the bar hidden, the bottom margin drops to 0 so the content takes its space.
        assertEquals(0, ((RelativeLayout.LayoutParams) container.getLayoutParams()).bottomMargin);

        activity.onBackPressed();
        showing(activity, SeverityItemFragment.class, "Cannot speak a full sentence");
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Back from the final step shows the bar again and restores the starting margin.
        assertEquals(margin, ((RelativeLayout.LayoutParams) container.getLayoutParams()).bottomMargin);
        activity.findViewById(R.id.button_next).performClick();
        showing(activity, SeveritySharedFragment.class, "Yellow: go to the emergency room.");
        activity.onBackPressed();
        // Two backs go from step 3 to step 2, then to step 1.
        activity.onBackPressed();
        showing(activity, SeveritySharedFragment.class, "Step 1");
        activity.onBackPressed();
        // Back at the first step finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
