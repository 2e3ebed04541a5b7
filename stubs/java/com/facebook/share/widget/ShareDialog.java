/*
 * Stand-in for the Facebook SDK's ShareDialog (facebook-share). There is no Facebook app or site
 * here: show() records the content it is given in the public static list shared, which the start
 * and the tests read.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareDialog {

    /** Every content shown for sharing, oldest first. */
    public static final List<ShareContent> shared = Collections.synchronizedList(new ArrayList<ShareContent>());

    public ShareDialog(Activity activity) {
    }

    public void show(ShareContent content) {
        shared.add(content);
    }
}
