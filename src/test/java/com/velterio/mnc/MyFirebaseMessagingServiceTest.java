/*
 * Checks through the package manager that the app declares exactly one service for Firebase
 * messaging events, and that it is MyFirebaseMessagingService.
 */
package com.velterio.mnc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

    @Test
    public void isFoundForMessagingEvents() {
        // setPackage limits the query to this app's own services.
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage("com.velterio.mnc");
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentServices(event, 0);
        assertEquals(1, found.size());
        assertEquals(MyFirebaseMessagingService.class.getName(), found.get(0).serviceInfo.name);
    }
}
