/*
 * Step 2 of the ER index: shows the chosen severity's detail.
 */
package com.jallavik.niems.fragments.main;

import android.net.Uri;

public class SeverityItemFragment extends ItemContentFragment {

    public static SeverityItemFragment newInstance(Uri contentUri) {
        return withUri(new SeverityItemFragment(), contentUri);
    }
}
