/*
 * Robolectric tests for the share dialog, each shown through one helper that attaches it by tag
 * and runs the main looper so the dialog exists. On each list screen the dialog shows a fixed
 * French message and cancel label, and its positive button starts a chooser wrapping a plain-text
 * send built from the app's share strings. Cancel dismisses it, removes the fragment and starts
 * nothing. A host without the listener makes showing throw.
 */
package com.velterio.mnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.velterio.mnc.activities.ContactsActivity;
import com.velterio.mnc.activities.MainActivity;
import com.velterio.mnc.activities.ReturnToHeightActivity;
import com.velterio.mnc.activities.SemiMigrateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.share.dialog.ShareDialogFragment;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogFragmentTest {

    @Before
    public void setUp() {
        // Runs before every test, ahead of any screen being opened.
        Screens.installContactsProvider();
    }

    /**
     * A fragment shown this way is committed on the main looper, so getDialog would give null
     * without the idle; the tag is the one the cancel test looks up.
     */
    private static AlertDialog show(AppCompatActivity host) {
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.show(host.getSupportFragmentManager(), "ShareDialogFragment");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void partagerOpensTheChooserOfEachListScreen() {
        // The same checks repeat for three screens, each a fresh host.
        for (Class<? extends AppCompatActivity> screen : new Class[]{ContactsActivity.class, SemiMigrateActivity.class, ReturnToHeightActivity.class}) {
            AppCompatActivity host = Screens.open(screen);
            AlertDialog dialog = show(host);
            assertEquals("Super! La migration a été effectuée avec succès. Envoie l'application à tes amis maintenant.",
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            assertEquals("Annuler", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

            // Idling after the click lets the started intent be recorded before it is read.
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // The next started intent is taken off the host's queue, so each loop reads only its
            // own chooser.
            Intent chooser = shadowOf(host).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            assertEquals(host.getString(R.string.share_title), chooser.getStringExtra(Intent.EXTRA_TITLE));
            // The chooser carries the actual send intent as its EXTRA_INTENT extra.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertEquals(host.getString(R.string.share_message), send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void annulerClosesTheDialogAndSharesNothing() {
        ContactsActivity host = Screens.open(ContactsActivity.class);
        AlertDialog dialog = show(host);
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertNull(host.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment"));
        // Null means the cancel path started no activity at all.
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void aHostThatDoesNotListenIsRefused() {
        // Built directly rather than through Screens, as a host that does not implement the
        // listener.
        MainActivity host = Robolectric.buildActivity(MainActivity.class).setup().get();
        RuntimeException refusal = assertThrows(RuntimeException.class, () -> show(host));
        // Only the suffix is checked, so the text before it may vary.
        assertTrue(refusal.getMessage().endsWith(" must implement ShareDialogFragmentListener"));
    }
}
