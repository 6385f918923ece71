/*
 * Firebase messaging service whose onNewToken callback receives each new registration token and
 * takes no action.
 */
package com.velterio.mnc;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {

    }
}
