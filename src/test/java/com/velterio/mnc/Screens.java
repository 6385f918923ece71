package com.velterio.mnc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.DialogFragment;

import com.github.ivbaranov.mli.MaterialLetterIcon;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import stubs.ContactsProviderStub;

/** Contacts put in through the provider stand-in, and the steps a user takes on the screens. */
final class Screens {

    private Screens() {
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    static void installContactsProvider() {
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
    }

    /** Puts in a contact of the given account type with one phone number; returns its data row id. */
    static long addContact(String name, String accountType, String number) {
        ContentValues rawContact = new ContentValues();
        rawContact.put(RawContacts.ACCOUNT_TYPE, accountType);
        rawContact.put(RawContacts.DISPLAY_NAME_PRIMARY, name);
        Uri raw = resolver().insert(RawContacts.CONTENT_URI, rawContact);
        ContentValues phone = new ContentValues();
        phone.put(Data.RAW_CONTACT_ID, Long.parseLong(raw.getLastPathSegment()));
        phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, number);
        phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
        return Long.parseLong(resolver().insert(Data.CONTENT_URI, phone).getLastPathSegment());
    }

    /** Every phone row as "name|number|type", in row order. */
    static List<String> phoneRows() {
        List<String> rows = new ArrayList<>();
        try (Cursor c = resolver().query(Data.CONTENT_URI, new String[]{Data.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE}, null, null, Data._ID)) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
            }
        }
        return rows;
    }

    static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out");
    }

    static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    /** Opens a list screen, as its MainActivity button does once READ_CONTACTS is granted, and waits for its list. */
    static <T extends AppCompatActivity> ActivityController<T> openScreen(Class<T> screen) {
        grant(Manifest.permission.READ_CONTACTS);
        ActivityController<T> controller = Robolectric.buildActivity(screen).setup();
        ListView list = list(controller.get());
        idleUntil(() -> ((CursorAdapter) list.getAdapter()).getCursor() != null);
        return controller;
    }

    static <T extends AppCompatActivity> T open(Class<T> screen) {
        return openScreen(screen).get();
    }

    static ListView list(Activity activity) {
        return activity.findViewById(android.R.id.list);
    }

    static List<String> listedNames(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(((Cursor) list.getItemAtPosition(i)).getString(1));
        }
        return names;
    }

    /** The list's open action mode, or null. */
    static ActionMode mode(ListView list) {
        return ReflectionHelpers.getField(list, "mChoiceActionMode");
    }

    static void menu(ListView list, int itemId) {
        assertTrue(mode(list).getMenu().performIdentifierAction(itemId, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps migrate with WRITE_CONTACTS granted and waits for the task's toast. */
    static String migrate(ListView list) {
        grant(Manifest.permission.WRITE_CONTACTS);
        menu(list, R.id.menu_migrate);
        idleUntil(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Checks that the activity asked for the one permission, and answers its prompt. */
    static void answerPrompt(Activity activity, String permission, int answer) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{permission}, request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, new String[]{permission}, new int[]{answer});
    }

    /**
     * Lets the Snackbar on show time out and leave. A new Snackbar, on any screen and in any later
     * test, waits behind it held only weakly, so each check settles its Snackbar once read.
     */
    static void settleSnackbars() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
    }

    /** The text of the Snackbar shown in the activity, or null. */
    static String snackbarText(Activity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        View text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return text == null ? null : ((TextView) text).getText().toString();
    }

    /**
     * On a screen listing two rows, all checked: deselect all ends the selection and shows the
     * letter icons in the screen's colours, a tap toggles a row, select all checks every row.
     */
    static void checkSelection(Class<? extends AppCompatActivity> screen, Supplier<List<Long>> selection) {
        AppCompatActivity activity = open(screen);
        ListView list = list(activity);
        assertEquals(2, list.getCheckedItemCount());

        menu(list, R.id.menu_deselect_all);
        assertEquals(0, list.getCheckedItemCount());
        assertNull(mode(list));
        assertTrue(selection.get().isEmpty());
        View row = list.getChildAt(1);
        MaterialLetterIcon icon = row.findViewById(R.id.icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        int color = icon.getShapeColor();
        assertTrue(Arrays.stream(activity.getResources().getIntArray(R.array.colors)).anyMatch(c -> c == color));

        tap(list, 1);
        assertEquals(Collections.singletonList(list.getItemIdAtPosition(1)), selection.get());
        assertEquals("1", mode(list).getTitle().toString());
        assertEquals(View.INVISIBLE, icon.getVisibility());
        tap(list, 1);
        assertEquals(0, list.getCheckedItemCount());

        tap(list, 0);
        menu(list, R.id.menu_select_all);
        assertEquals(2, selection.get().size());
        assertEquals("2", mode(list).getTitle().toString());
    }

    /**
     * Taps migrate on a screen listing one row, without WRITE_CONTACTS: the screen asks, first
     * explaining when a rationale is due, and a refusal explains. The selection ends either way and
     * no row changes.
     */
    static void checkMigrateWithoutPermission(Class<? extends AppCompatActivity> screen, Supplier<List<Long>> selection, boolean rationale) {
        List<String> rows = phoneRows();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS, rationale);
        AppCompatActivity activity = open(screen);
        ListView list = list(activity);

        menu(list, R.id.menu_migrate);

        assertNull(mode(list));
        assertTrue(selection.get().isEmpty());
        assertEquals(rows, phoneRows());
        assertEquals(rationale ? activity.getString(R.string.permission) : null, snackbarText(activity));
        settleSnackbars();
        answerPrompt(activity, Manifest.permission.WRITE_CONTACTS, PackageManager.PERMISSION_DENIED);
        assertEquals(activity.getString(R.string.permission), snackbarText(activity));
        settleSnackbars();
    }

    /**
     * Taps migrate on a screen listing the number, then leaves the screen before the task's result
     * arrives: once stopped, the share dialog shows when the screen is back; once destroyed, only
     * the toast tells the result.
     */
    static void checkMigrateEndingWhileAway(Class<? extends AppCompatActivity> screen, String number) {
        grant(Manifest.permission.WRITE_CONTACTS);
        for (boolean destroyed : new boolean[]{false, true}) {
            resolver().delete(Data.CONTENT_URI, null, null);
            addContact("Awa", "com.google", number);
            ActivityController<? extends AppCompatActivity> controller = openScreen(screen);
            ListView list = list(controller.get());
            int toasts = ShadowToast.shownToastCount();

            assertTrue(mode(list).getMenu().performIdentifierAction(R.id.menu_migrate, 0));
            controller.pause().saveInstanceState(new Bundle()).stop();
            if (destroyed) {
                controller.destroy();
            }
            idleUntil(() -> ShadowToast.shownToastCount() > toasts);

            assertEquals("Migration effectuée avec succès!", ShadowToast.getTextOfLatestToast());
            if (!destroyed) {
                controller.start().resume();
                shadowOf(Looper.getMainLooper()).idle();
                DialogFragment dialog = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("ShareDialogFragment");
                assertTrue(dialog.getDialog().isShowing());
            }
        }
    }
}
