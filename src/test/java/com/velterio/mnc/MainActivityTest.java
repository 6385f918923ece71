/*
 * Robolectric tests of the start screen: its logo, three buttons and ad banner, and how each
 * button, tapped with or without READ_CONTACTS, comes to open its list screen. BUTTONS and SCREENS
 * are read in step by index. start builds a fully set-up MainActivity, and answerPrompt taps a
 * button on a new screen and replies to the permission request it raises. Grants stay on the
 * application across loop rounds, so the loops deny READ_CONTACTS again before the next button.
 */
package com.velterio.mnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.velterio.mnc.activities.ContactsActivity;
import com.velterio.mnc.activities.MainActivity;
import com.velterio.mnc.activities.ReturnToHeightActivity;
import com.velterio.mnc.activities.SemiMigrateActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Each button's id and the screen it opens. */
    private static final int[] BUTTONS = {R.id.migrate, R.id.semi_migrate, R.id.return_to_height};
    /**
     * Must keep the same order and length as BUTTONS, since the loops pair the two arrays by
     * index.
     */
    private static final Class<?>[] SCREENS = {ContactsActivity.class, SemiMigrateActivity.class, ReturnToHeightActivity.class};

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void assertOpened(Activity activity, Class<?> screen) {
        // getNextStartedActivity takes the intent off the shadow's queue, so each call checks the
        // next screen started after the previous check.
        assertEquals(screen.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startsWithLogoThreeButtonsAndAdBanner() {
        MainActivity activity = start();

        ImageView logo = activity.findViewById(R.id.logo);
        assertNotNull(logo.getDrawable());
        assertEquals("Migrer", ((Button) activity.findViewById(R.id.migrate)).getText().toString());
        assertEquals("Ajouter le nouveau numéro", ((Button) activity.findViewById(R.id.semi_migrate)).getText().toString());
        assertEquals("Revenir à 8 chiffres", ((Button) activity.findViewById(R.id.return_to_height)).getText().toString());
        AdView adView = activity.findViewById(R.id.adView);
        assertTrue(adView == activity.adView && AdSize.BANNER.equals(adView.getAdSize()));
        // Expects MobileAds initialisation to have begun by the end of setup.
        assertNotNull(MobileAds.getInitializationStatus());
    }

    @Test
    public void eachButtonWithReadContactsOpensItsScreen() {
        // Granted before the screen starts, so each click opens its screen at once, with no
        // prompt.
        Screens.grant(Manifest.permission.READ_CONTACTS);
        MainActivity activity = start();
        for (int i = 0; i < BUTTONS.length; i++) {
            activity.findViewById(BUTTONS[i]).performClick();
            assertOpened(activity, SCREENS[i]);
        }
    }

    /** Taps the button on a new main screen and answers its READ_CONTACTS prompt. */
    private static MainActivity answerPrompt(int button, int answer) {
        MainActivity activity = start();
        activity.findViewById(button).performClick();
        // The click must first launch the system permission request. Reading it here also clears
        // it from the queue, so a later check sees only the screen, if one was started.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // The shadow's permission state is set before the answer so that it agrees with a
            // granted reply.
            Screens.grant(Manifest.permission.READ_CONTACTS);
        }
        Screens.answerPrompt(activity, Manifest.permission.READ_CONTACTS, answer);
        return activity;
    }

    @Test
    public void eachButtonWithoutReadContactsAsksAndOpensItsScreenOnlyOnceGranted() {
        for (int i = 0; i < BUTTONS.length; i++) {
            assertNull(shadowOf(answerPrompt(BUTTONS[i], PackageManager.PERMISSION_DENIED)).getNextStartedActivity());
            assertOpened(answerPrompt(BUTTONS[i], PackageManager.PERMISSION_GRANTED), SCREENS[i]);
            // Revokes the grant that the second call left on the application, so the next button
            // prompts again.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        }
    }

    @Test
    public void eachButtonWhenARationaleIsDueExplainsAndAsks() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS, true);
        for (int i = 0; i < BUTTONS.length; i++) {
            MainActivity activity = answerPrompt(BUTTONS[i], PackageManager.PERMISSION_GRANTED);
            // With a rationale due, the button first shows the permission Snackbar and still asks;
            // the granted answer then opens the screen.
            assertEquals(activity.getString(R.string.permission), Screens.snackbarText(activity));
            // Settled before the next round so that the next Snackbar is not held back behind this
            // one.
            Screens.settleSnackbars();
            assertOpened(activity, SCREENS[i]);
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        }
    }
}
