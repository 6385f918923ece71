/*
 * Robolectric tests of the semi-migrate screen, which keeps each old eight-digit number and adds
 * its new form as a further phone row. Contacts go in through Screens.addContact on the provider
 * that setUp installs. The selection, permission and leave-the-screen checks come from Screens,
 * reading this screen's selectedIds.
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

import android.widget.ListView;

import com.velterio.mnc.activities.SemiMigrateActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SemiMigrateActivityTest {

    @Before
    public void setUp() {
        Screens.installContactsProvider();
    }

    @Test
    public void listsOldNumbersOfListedAccountsByNameAllChecked() {
        addContact("Yao", "com.xiaomi", "07 12 34 56");
        addContact("Awa", "SIM Account", "+225 44 12 34 56");
        addContact("Koffi", "com.google", "0022520212345");
        addContact("Zoé", "com.google", "0707123456");
        addContact("Bintou", "com.google", "12345678");
        addContact("Eric", "org.telegram", "07654321");

        ListView list = list(open(SemiMigrateActivity.class));

        // Three account types, including SIM Account, are listed here. The contact under another
        // type, the ten-digit number and 12345678 are left out, and the rest are ordered by name.
        assertEquals(Arrays.asList("Awa", "Koffi", "Yao"), listedNames(list));
        assertEquals("3", mode(list).getTitle().toString());
    }

    @Test
    public void menuAndTapChangeTheSelection() {
        addContact("Awa", "com.google", "07123456");
        addContact("Yao", "com.google", "05123456");
        Screens.checkSelection(SemiMigrateActivity.class, () -> SemiMigrateActivity.selectedIds);
    }

    @Test
    public void migrateAddsEachNewNumberBesideTheOldOne() {
        addContact("A", "com.google", "07123456");
        addContact("B", "com.google", "+22520212345");
        addContact("C", "com.google", "20112345");
        SemiMigrateActivity activity = open(SemiMigrateActivity.class);

        assertEquals("Migration effectuée avec succès!", migrate(list(activity)));

        // Old rows are kept unchanged and the new numbers are appended after them, so 07123456
        // gains 07 07 12 34 56. 20112345 gains no row, just as on the migrate screen.
        assertEquals(Arrays.asList("A|07123456|2", "B|+22520212345|2", "C|20112345|2",
                "A|07 07 12 34 56|2", "B|+225 27 20 21 23 45|2"), phoneRows());
        Screens.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment") != null);
    }

    @Test
    public void selectionWhoseNewNumbersAllExistSaysSo() {
        addContact("Awa", "com.google", "07123456");
        addContact("Awa", "com.google", "07 07 12 34 56");
        SemiMigrateActivity activity = open(SemiMigrateActivity.class);

        // Only the eight-digit row is listed. Its new number is already the contact's second row,
        // so nothing is added and no share dialog follows.
        assertEquals("Il semble que les numéros sélectionnés ont déjà été migrés!", migrate(list(activity)));

        assertEquals(Arrays.asList("Awa|07123456|2", "Awa|07 07 12 34 56|2"), phoneRows());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment"));
    }

    @Test
    public void migrateWithoutWriteContactsExplainsWhenDueAsksAndEndsTheSelection() {
        addContact("Awa", "com.google", "07123456");
        Screens.checkMigrateWithoutPermission(SemiMigrateActivity.class, () -> SemiMigrateActivity.selectedIds, false);
        Screens.checkMigrateWithoutPermission(SemiMigrateActivity.class, () -> SemiMigrateActivity.selectedIds, true);
    }

    @Test
    public void migrateEndingWhileTheScreenIsAwayKeepsTheShareDialogForItsReturn() {
        // The number is given in the eight-digit form, so the row is listed on this screen.
        Screens.checkMigrateEndingWhileAway(SemiMigrateActivity.class, "07123456");
    }
}
