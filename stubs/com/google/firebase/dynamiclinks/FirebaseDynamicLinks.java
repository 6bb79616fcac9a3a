// Stand-in for Firebase Dynamic Links' FirebaseDynamicLinks (no registry serves the Firebase SDK):
// the pending link of an intent is the deep link a long dynamic link carries in its "link"
// parameter, else the data URI itself when it is a hierarchical link (no link service resolves
// short links here); new links are built locally by DynamicLink.Builder.
package com.google.firebase.dynamiclinks;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseDynamicLinks {

    private static final FirebaseDynamicLinks INSTANCE = new FirebaseDynamicLinks();

    private FirebaseDynamicLinks() {
    }

    public static FirebaseDynamicLinks getInstance() {
        return INSTANCE;
    }

    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        if (intent == null || intent.getData() == null || !intent.getData().isHierarchical()) return Tasks.forResult(null);
        android.net.Uri data = intent.getData();
        String deepLink = data.getQueryParameter("link");
        return Tasks.forResult(new PendingDynamicLinkData(deepLink != null ? android.net.Uri.parse(deepLink) : data));
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }
}
