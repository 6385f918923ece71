/*
 * Robolectric tests of the migrate screen, run against the contacts provider that setUp installs.
 * Contacts are written with Screens.addContact, and the screen is opened once READ_CONTACTS is
 * granted. Rows are read back with phoneRows as name|number|type in row order. The tests check
 * which rows are listed and checked, and how migrate rewrites, deletes or leaves numbers. The
 * permission and leave-the-screen paths are checked with the helpers Screens shares with the other
 * list screens, reading this screen's selectedIds.
 */
package com.velterio.mnc;

import static com.velterio.mnc.Screens.addContact;
import static com.velterio.mnc.Screens.list;
import static com.velterio.mnc.Screens.listedNames;
import static com.velterio.mnc.Screens.migrate;
import static com.velterio.mnc.Screens.mode;
import static com.velterio.mnc.Screens.open;
import static com.velterio.mnc.Screens.phoneRows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.velterio.mnc.activities.ContactsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import app.contacts.adapters.ContactsCursorAdapter;

@RunWith(RobolectricTestRunner.class)
public class ContactsActivityTest {

    @Before
    public void setUp() {
        // Runs before each test so that addContact, the screen's loader and phoneRows all reach
        // ContactsProviderStub under the contacts authority.
        Screens.installContactsProvider();
    }

    @Test
    public void listsOldNumbersOfListedAccountsByNameAllChecked() {
        addContact("Yao", "com.google", "07 12 34 56");
        addContact("Awa", "Local Phone Account", "+225 44 12 34 56");
        addContact("Koffi", "vnd.sec.contact.phone", "00225 20 21 23 45");
        addContact("Zoé", "com.google", "07 07 12 34 56");
        addContact("Bintou", "com.google", "12345678");
        addContact("Eric", "com.whatsapp", "07654321");

        ListView list = list(open(ContactsActivity.class));

        // Only three of the six contacts are expected. The ten-digit number, 12345678 and the
        // contact under an unlisted account type are left out, and the rest come back ordered by
        // name rather than by insertion.
        assertEquals(Arrays.asList("Awa", "Koffi", "Yao"), listedNames(list));
        assertEquals(3, list.getCheckedItemCount());
        // Every listed row starts checked, so the action mode is already open and its title is the
        // checked count.
        assertEquals("3", mode(list).getTitle().toString());
        // Selected rows show their checkbox in place of the letter icon.
        ContactsCursorAdapter.ViewHolder row = (ContactsCursorAdapter.ViewHolder) list.getChildAt(0).getTag();
        assertEquals(View.VISIBLE, row.checkBox.getVisibility());
        assertEquals(View.INVISIBLE, row.iconView.getVisibility());
    }

    @Test
    public void menuAndTapChangeTheSelection() {
        addContact("Awa", "com.google", "07123456");
        addContact("Yao", "com.google", "05123456");
        Screens.checkSelection(ContactsActivity.class, () -> ContactsActivity.selectedIds);
    }

    @Test
    public void migrateRewritesEachSelectedNumberInPlace() {
        addContact("A", "com.google", "07123456");
        addContact("B", "com.google", "+22544123456");
        addContact("C", "com.google", "0022520212345");
        addContact("D", "com.google", "20812345");
        addContact("E", "com.google", "01 23 45 67");
        ContactsActivity activity = open(ContactsActivity.class);

        assertEquals("Migration effectuée avec succès!", migrate(list(activity)));

        // Each number stays on its own row, still with type 2 (Phone.TYPE_MOBILE, as addContact
        // stores it), and is rewritten in place. For example, 07123456 becomes 07 07 12 34 56 and
        // 20812345 becomes 21 20 81 23 45.
        assertEquals(Arrays.asList("A|07 07 12 34 56|2", "B|+225 05 44 12 34 56|2", "C|00 225 27 20 21 23 45|2",
                "D|21 20 81 23 45|2", "E|01 01 23 45 67|2"), phoneRows());
        // The share dialog can arrive after the toast, so the test waits for it before reading the
        // progress bar, which by then is hidden at 100.
        Screens.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment") != null);
        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertEquals(100, activity.progressBar.getProgress());
    }

    @Test
    public void rowWhoseNewNumberExistsIsDeleted() {
        addContact("Awa", "com.google", "07123456");
        addContact("Awa", "com.google", "0707123456");

        assertEquals("Migration effectuée avec succès!", migrate(list(open(ContactsActivity.class))));

        // The first row's number would become one the contact already holds, so that row is
        // deleted, and the second keeps its unspaced form.
        assertEquals(Arrays.asList("Awa|0707123456|2"), phoneRows());
    }

    @Test
    public void selectionWithNothingToWriteSaysSo() {
        addContact("Awa", "com.google", "20112345");
        ContactsActivity activity = open(ContactsActivity.class);

        // 20112345 is listed and checked, yet migrate finds nothing to write: no row changes and
        // no share dialog is added.
        assertEquals("Aucun contact à migrer trouvé!", migrate(list(activity)));

        assertEquals(Arrays.asList("Awa|20112345|2"), phoneRows());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment"));
    }

    @Test
    public void migrateWithoutWriteContactsExplainsWhenDueAsksAndEndsTheSelection() {
        addContact("Awa", "com.google", "07123456");
        // Runs once without and once with a rationale due, and each run opens a new screen on the
        // same unchanged row.
        Screens.checkMigrateWithoutPermission(ContactsActivity.class, () -> ContactsActivity.selectedIds, false);
        Screens.checkMigrateWithoutPermission(ContactsActivity.class, () -> ContactsActivity.selectedIds, true);
    }

    @Test
    public void migrateEndingWhileTheScreenIsAwayKeepsTheShareDialogForItsReturn() {
        Screens.checkMigrateEndingWhileAway(ContactsActivity.class, "07123456");
    }
}
