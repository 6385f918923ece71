/*
 * Robolectric tests of the return to 8 digits screen, the reverse of migrate: it lists ten-digit
 * numbers and rewrites them back to eight digits. Contacts go in through Screens.addContact on the
 * provider that setUp installs. The selection, permission and leave-the-screen checks are the ones
 * Screens shares with the other list screens, reading this screen's checkedIds.
 */
package com.velterio.mnc;

import static com.velterio.mnc.Screens.addContact;
import static com.velterio.mnc.Screens.list;
import static com.velterio.mnc.Screens.listedNames;
import static com.velterio.mnc.Screens.migrate;
import static com.velterio.mnc.Screens.mode;
import static com.velterio.mnc.Screens.open;
import static com.velterio.mnc.Screens.phoneRows;
import static com.velterio.mnc.Screens.resolver;
import static org.junit.Assert.assertEquals;

import android.provider.ContactsContract.Data;
import android.widget.ListView;

import com.velterio.mnc.activities.ReturnToHeightActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ReturnToHeightActivityTest {

    @Before
    public void setUp() {
        Screens.installContactsProvider();
    }

    @Test
    public void listsNewNumbersOfListedAccountsByNameAllChecked() {
        addContact("Yao", "com.google", "07 07 12 34 56");
        addContact("Awa", "USIM Account", "+225 05 44 12 34 56");
        addContact("Koffi", "com.google", "00225 27 20 21 23 45");
        addContact("Ange", "com.google", "25 20 12 34 56");
        addContact("Zoé", "com.google", "07123456");
        addContact("Bintou", "com.google", "0907123456");
        addContact("Eric", "com.whatsapp", "0707654321");

        ListView list = list(open(ReturnToHeightActivity.class));

        // Four of the seven contacts are expected. The eight-digit number, 0907123456 and the
        // contact under an unlisted account type are left out, and the rest are ordered by name.
        assertEquals(Arrays.asList("Ange", "Awa", "Koffi", "Yao"), listedNames(list));
        assertEquals("4", mode(list).getTitle().toString());
    }

    @Test
    public void menuAndTapChangeTheSelection() {
        addContact("Awa", "com.google", "0707123456");
        addContact("Yao", "com.google", "0505123456");
        Screens.checkSelection(ReturnToHeightActivity.class, () -> ReturnToHeightActivity.checkedIds);
    }

    @Test
    public void migrateRewritesEachSelectedNumberBackToEightDigits() {
        addContact("A", "com.google", "07 07 12 34 56");
        addContact("B", "com.google", "+2250544123456");
        addContact("C", "com.google", "002252720212345");
        ReturnToHeightActivity activity = open(ReturnToHeightActivity.class);

        assertEquals("Migration effectuée avec succès!", migrate(list(activity)));

        // Rows are rewritten in place and without spaces, for example 07 07 12 34 56 to 07123456
        // and +2250544123456 to +22544123456.
        assertEquals(Arrays.asList("A|07123456|2", "B|+22544123456|2", "C|0022520212345|2"), phoneRows());
        Screens.idleUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment") != null);
    }

    @Test
    public void rowWhoseOldNumberExistsIsDeleted() {
        addContact("Awa", "com.google", "0707123456");
        addContact("Awa", "com.google", "07123456");

        assertEquals("Migration effectuée avec succès!", migrate(list(open(ReturnToHeightActivity.class))));

        // The first row's eight-digit form already exists on the contact, so that row is deleted
        // rather than rewritten.
        assertEquals(Arrays.asList("Awa|07123456|2"), phoneRows());
    }

    @Test
    public void selectionWithNothingToWriteSaysSo() {
        long row = addContact("Awa", "com.google", "0707123456");
        ReturnToHeightActivity activity = open(ReturnToHeightActivity.class);
        // Another app deletes the row before the list has reloaded.
        resolver().delete(Data.CONTENT_URI, Data._ID + " = ?", new String[]{String.valueOf(row)});

        // The checked id now matches no row, so migrate reports migration_already_done and the
        // store stays empty.
        assertEquals(activity.getString(R.string.migration_already_done), migrate(list(activity)));

        assertEquals(Arrays.asList(), phoneRows());
    }

    @Test
    public void migrateWithoutWriteContactsExplainsWhenDueAsksAndEndsTheSelection() {
        addContact("Awa", "com.google", "0707123456");
        Screens.checkMigrateWithoutPermission(ReturnToHeightActivity.class, () -> ReturnToHeightActivity.checkedIds, false);
        Screens.checkMigrateWithoutPermission(ReturnToHeightActivity.class, () -> ReturnToHeightActivity.checkedIds, true);
    }

    @Test
    public void migrateEndingWhileTheScreenIsAwayKeepsTheShareDialogForItsReturn() {
        // The number is given in the ten-digit form, so the row is listed on this screen.
        Screens.checkMigrateEndingWhileAway(ReturnToHeightActivity.class, "0707123456");
    }
}
