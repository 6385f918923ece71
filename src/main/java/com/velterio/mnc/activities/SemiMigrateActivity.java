/*
 * Lists phone numbers from the device's contacts in a multi-select list and adds a reformatted
 * copy of each selected number to its contact. A CursorLoader queries phone rows whose account
 * type is in a fixed list and whose space-stripped number has one of three shapes. The shapes are
 * 13 characters starting "00225", 12 starting "+225", or 8 with an accepted two-digit start.
 * Checked rows are tracked in selectedIds through the modal action mode, and the migrate action
 * copies them to pendingIds before MigrateTask rewrites each number off the main thread. The task
 * inserts all new rows in one batch and reports a status code that picks the message shown, with a
 * share dialog after a successful batch.
 */
package com.velterio.mnc.activities;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.contacts.adapters.SemiMigrateCursorAdapter;
import app.migration.ui.callbacks.ContactsPermissionCallback;
import app.share.dialog.ShareDialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velterio.mnc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Loader callbacks feed the contact cursor into the list, and the share-dialog listener receives
 * onShare from the dialog shown after a successful migration.
 */
public class SemiMigrateActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, ShareDialogFragment.ShareDialogFragmentListener {

    /**
     * Phone._ID is "_id", the column CursorAdapter requires, so list row ids are Data row ids that
     * MigrateTask later queries by _ID.
     */
    public static final String[] PROJECTION =
            new String[]{
                    Phone._ID,
                    Phone.DISPLAY_NAME,
                    Phone.NUMBER};
    public ListView listView;
    public SemiMigrateCursorAdapter contactsAdapter;
    /**
     * Static, so it is shared by every instance of the activity, and onCreate replaces it with a
     * new empty list. It holds the Data row ids currently checked, kept in step by
     * onItemCheckedStateChanged.
     */
    public static List<Long> selectedIds;
    /**
     * Snapshot of selectedIds taken when migration starts, read by MigrateTask on its background
     * thread after the action mode has cleared selectedIds.
     */
    public List<Long> pendingIds;
    public ProgressBar progressBar;
    public FirebaseAnalytics analytics;
    public ActivityResultLauncher<String> permissionLauncher;
    /**
     * True until the first cursor arrives, so only the first load checks every row.
     */
    public boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_semi_migrate);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setSubtitle(getString(R.string.toolbar_subtitle));

        // Loader id 0 with no arguments, so the query is built in onCreateLoader. Results arrive
        // in onLoadFinished once the loader has delivered.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        analytics = FirebaseAnalytics.getInstance(this);
        selectedIds = new ArrayList<>();
        listView = findViewById(android.R.id.list);
        progressBar = findViewById(R.id.determinateBar);
        // The adapter starts with no cursor, and onContactsLoaded swaps one in when the loader
        // delivers.
        contactsAdapter = new SemiMigrateCursorAdapter(this, null, 0);
        listView.setAdapter(contactsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Looks up the view whose id equals the row id cast to int, flips its checkbox,
                // and copies the new state to the list. In modal mode that change goes through
                // onItemCheckedStateChanged.
                CheckBox checkBox = listView.findViewById((int)id);
                checkBox.setChecked(!checkBox.isChecked());
                listView.setItemChecked(position, checkBox.isChecked());
            }
        });
        // Multiple-modal mode starts the action mode when the first row is checked and ends it
        // when the last one is unchecked.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode actionMode, int position, long id, boolean state) {
                if (state) {
                    // Each check of a row appends its id, so callers that re-check rows clear the
                    // list first to avoid duplicates.
                    selectedIds.add(id);
                } else {
                    // The long id is boxed to Long, so this calls remove(Object) and removes the
                    // value rather than an index.
                    selectedIds.remove(id);
                }

                contactsAdapter.notifyDataSetChanged();
                // The action-mode title is just the number of selected ids, for example "3".
                actionMode.setTitle("" + selectedIds.size());
            }

            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                actionMode.getMenuInflater().inflate(R.menu.context_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                // Returning false tells the framework the menu was not changed, so the one
                // inflated in onCreateActionMode stays as is.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    // The analytics event is logged and the action mode is closed whether or not
                    // the migration started. In the rationale branch the snackbar explains, then
                    // the permission is requested.
                    case R.id.menu_migrate:
                        int permcheck = ContextCompat.checkSelfPermission(SemiMigrateActivity.this, Manifest.permission.WRITE_CONTACTS);
                        if (permcheck == PackageManager.PERMISSION_GRANTED) {
                            // We have permission, do the thing!
                            pendingIds = new ArrayList<>(selectedIds);
                            new MigrateTask().execute();
                        } else {
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                                // We've been denied once before. Explain why we need the permission.
                                Snackbar snackbar = Snackbar.make(listView, getString(R.string.permission), Snackbar.LENGTH_LONG);
                                snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);
                                snackbar.setBackgroundTint(ContextCompat.getColor(SemiMigrateActivity.this,R.color.color_2));
                                snackbar.setTextColor(ContextCompat.getColor(SemiMigrateActivity.this,R.color.white));
                                snackbar.show();
                                permissionLauncher.launch(Manifest.permission.WRITE_CONTACTS, null);
                            } else {
                                // Otherwise request permission
                                permissionLauncher.launch(Manifest.permission.WRITE_CONTACTS, null);
                            }
                        }
                        Bundle semi_migrate_info = new Bundle();
                        semi_migrate_info.putString(FirebaseAnalytics.Param.ITEM_ID, "semi_migrate");
                        semi_migrate_info.putString(FirebaseAnalytics.Param.ITEM_NAME, "semi_migrate");
                        semi_migrate_info.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "migrate");
                        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, semi_migrate_info);
                        // Ending the mode runs onDestroyActionMode, which empties selectedIds, so
                        // only pendingIds keeps the chosen ids.
                        actionMode.finish();
                        return true;

                    case R.id.menu_select_all:
                        setAllChecked(true);
                        return true;

                    case R.id.menu_deselect_all:
                        setAllChecked(false);
                        return true;

                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                // Keeps the static list empty whenever no selection mode is active, so the next
                // mode starts counting from zero.
                selectedIds.clear();
            }
        });
        // Activity result launchers have to be registered before the activity reaches STARTED,
        // which is why this runs in onCreate and not when the menu item is tapped.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ContactsPermissionCallback(this));
    }

    /**
     * Called from onLoadFinished with each new cursor. On the first delivery every row is checked,
     * which opens the action mode with everything selected; later reloads leave the checks alone.
     */
    public void onContactsLoaded(Cursor data) {
        contactsAdapter.swapCursor(data);
        if (firstLoad) {
            setAllChecked(true);
            firstLoad = false;
        }
    }

    /**
     * Clears selectedIds first because each setItemChecked call reports through
     * onItemCheckedStateChanged while the mode is active. Without the clear, an already-checked
     * row checked again would add its id a second time. Unchecking removes ids one by one, and the
     * mode's end clears the rest.
     */
    public final void setAllChecked(boolean checked) {
        selectedIds.clear();
        int count = listView.getCount();
        for (int i = 0; i < count; i++) {
            listView.setItemChecked(i, checked);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // The selection keeps only phone rows (mimetype phone_v2) from the listed account types.
        // Spaces are stripped from data1 before testing. It accepts 13 characters beginning
        // "00225", 12 beginning "+225", or 8 characters whose first two digits are in the list.
        // For example "+225 07 12 34 56" strips to "+22507123456", 12 characters with "+225" in
        // front, so it matches. The 12- and 13-character forms are not filtered by their two-digit
        // prefix here, so MigrateTask may still skip them.
        String sentence =  "mimetype = 'vnd.android.cursor.item/phone_v2' AND " +
                "(account_type_and_data_set IN ('com.google','Local Phone Account','asus.local.phone','USIM Account','asus.local.simcard2',"+
                "'asus.local.simcard','com.coolpad.contacts','com.coolpad.card.contacts','Local Phone Account',"+
                "'SIM Account','USIM Account','com.android.huawei.phone','com.android.huawei.secondsim',"+
                "'com.android.huawei.sim','Local Phone Account','USIM Account','com.htc.contacts.sim',"+
                "'com.htc.contacts.sim_slot2','com.android.huawei.phone','SIM Account','sprd.com.android.account.phone',"+
                "'Local Phone Account','sprd.com.android.account.usim','sprd.com.android.account.sim',"+
                "'USIM Account','Local Phone Account','com.android.localphone','SIM Account',"+
                "'com.android.sim','USIM Account','com.android.localphone','USIM Account',"+
                "'SIM Account','com.oppo.contacts.device','com.oppo.contacts.sim',"+
                "'vnd.sec.contact.phone','vnd.sec.contact.sim','vnd.sec.contact.sim2',"+
                "'com.sonyericsson.localcontacts','Local Phone Account','USIM Account','com.xiaomi',"+
                "'com.android.contacts.sim','Local Phone Account','USIM Account')) " +
                "AND ((LENGTH(REPLACE(data1, ' ', '')) = 13 AND SUBSTR(REPLACE(data1, ' ', ''), 1, 5) = '00225') " +
                "OR (LENGTH(REPLACE(data1, ' ', '')) = 12 AND SUBSTR(REPLACE(data1, ' ', ''), 1, 4) = '+225') " +
                "OR (LENGTH(REPLACE(data1, ' ', '')) = 8 AND " +
                "SUBSTR(REPLACE(data1, ' ', ''), 1, 2) IN ('01', '02', '03', '40', '41', '42', '43', " +
                "'50', '51', '52', '53', '70', '71', '72', '73', '04', '05', '06', '44', '45', '46', " +
                "'54', '55', '56', '64', '65', '66', '74', '75', '76', '84', '85', '86', '94', '95', " +
                "'96', '07', '08', '09', '47', '48', '49', '57', '58', '59', '67', '68', '69', '77', " +
                "'78', '79', '87', '88', '89', '97', '98', '20', '21', '22', '23', '24', '30', '31', " +
                "'32', '33', '34', '35', '36')))";

        // Queries the generic Data table with the phone projection, sorted by display name in
        // locale order.
        return new CursorLoader(
                this, ContactsContract.Data.CONTENT_URI,
                PROJECTION,
                sentence,
                null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Route every delivered cursor through onContactsLoaded so the first-load select-all runs
        // in one place.
        onContactsLoaded(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor when the loader resets.
        contactsAdapter.swapCursor(null);
    }

    /**
     * Runs the whole migration. onPreExecute shows the progress bar, then doInBackground reformats
     * each pending number and builds the insert operations. onProgressUpdate moves the bar, and
     * onPostExecute maps the returned status to a message.
     */
    public class MigrateTask extends AsyncTask<Void, Integer, Integer> {
        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Integer doInBackground(Void... voids) {
            // Assigned inside the loop, so it is non-null at applyBatch: operations can only be
            // non-empty if the loop ran at least once.
            ContentResolver contentResolver = null;
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            // If pendingIds is empty the loop never runs, no division by totalSize happens, and
            // the task returns 201.
            int totalSize = pendingIds.size();
            int index = 0;
            for (long id : pendingIds) {
                contentResolver = getContentResolver();
                // Reads the row back by its Data _ID to get the current number, the raw contact it
                // belongs to, and its phone type.
                Cursor cursor = contentResolver.query(
                        ContactsContract.Data.CONTENT_URI,
                        new String[]{Phone.NUMBER, BaseColumns._ID, Phone.RAW_CONTACT_ID, Phone.TYPE},
                        BaseColumns._ID + " = ?",
                        new String[]{String.valueOf(id)},
                        null);
                if (cursor != null) {
                    // A row that no longer exists gives an empty cursor and is skipped, but it
                    // still counts toward progress.
                    if(cursor.moveToFirst()) {
                        String number = cursor.getString(0);
                        int rawContactId = cursor.getInt(2);
                        String type = cursor.getString(3);
                        // Every length and index check below works on the number with spaces
                        // removed, the same form the loader selection tested.
                        String cleanNumber = number.replace(" ", "");
                        int cleanNumberSize = cleanNumber.length();
                        String countryCode = "";
                        String prefix = "";
                        String newPrefix = "";
                        boolean isMobile = true;

                        // The length picks the layout: 13 means a five-character country code
                        // before the prefix, 12 a four-character one, and anything else is treated
                        // as a bare local number with the prefix at the start.
                        if (cleanNumberSize == 13) {
                            countryCode = cleanNumber.substring(0, 5);
                            prefix = cleanNumber.substring(5, 7);
                        } else if (cleanNumberSize == 12) {
                            countryCode = cleanNumber.substring(0, 4);
                            prefix = cleanNumber.substring(4, 6);
                        } else {
                            // The loader only lists 8-character local numbers, so here the first
                            // two digits are the prefix.
                            prefix = cleanNumber.substring(0, 2);
                        }
                        // Mobile prefixes map to 01, 05 or 07; fixed-line prefixes to 21, 25 or 27
                        switch (prefix) {
                            // Mobile prefixes keep their two digits after the new one. For example
                            // "40" maps to "01", so 40 12 34 56 becomes 01 40 12 34 56.
                            case "01":
                                newPrefix = "01";
                                isMobile = true;
                                break;
                            case "02":
                                newPrefix = "01";
                                isMobile = true;
                                break;
                            case "03":
                                newPrefix = "01";
                                isMobile = true;
                                break;
                            case "40":
                                newPrefix = "01";
                                isMobile = true;
                                break;
                            case "41":
                                newPrefix = "01";
                                isMobile = true;
                                break;
                            case "42":
                                newPrefix = "01";
                                isMobile = true;
                                break;
                            case "43":
                                newPrefix = "01";
                                isMobile = true;
                                break;
                            case "50":
                                newPrefix = "01";
                                isMobile = true;
                                break;
                            case "51":
                                newPrefix = "01";
                                isMobile = true;
                                break;
                            case "52":
                                newPrefix = "01";
                                isMobile = true;
                                break;
                            case "53":
                                newPrefix = "01";
                                isMobile = true;
                                break;
                            case "70":
                                newPrefix = "01";
                                isMobile = true;
                                break;
                            case "71":
                                newPrefix = "01";
                                isMobile = true;
                                break;
                            case "72":
                                newPrefix = "01";
                                isMobile = true;
                                break;
                            case "73":
                                newPrefix = "01";
                                isMobile = true;
                                break;
                            case "04":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "05":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "06":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "44":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "45":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "46":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "54":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "55":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "56":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "64":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "65":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "66":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "74":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "75":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "76":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "84":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "85":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "86":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "94":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "95":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "96":
                                newPrefix = "05";
                                isMobile = true;
                                break;
                            case "07":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "08":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "09":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "47":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "48":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "49":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "57":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "58":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "59":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "67":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "68":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "69":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "77":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "78":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "79":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "87":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "88":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "89":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "97":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "98":
                                newPrefix = "07";
                                isMobile = true;
                                break;
                            case "20": case "21": case "22": case "23": case "24": case "30":
                            case "31": case "32": case "33": case "34": case "35": case "36":
                                isMobile = false;
                                // Fixed lines are identified by their first three digits
                                if (cleanNumberSize == 13) {
                                    // For fixed lines, prefix becomes three digits. For example
                                    // "20212345" gives "202", which the inner switch maps to "27".
                                    prefix = cleanNumber.substring(5, 8);
                                } else if (cleanNumberSize == 12) {
                                    prefix = cleanNumber.substring(4, 7);
                                } else {
                                    prefix = cleanNumber.substring(0, 3);
                                }
                                // Three-digit prefixes are grouped onto the new prefix "25", "21"
                                // or "27", and any other three digits leave newPrefix empty.
                                switch (prefix) {
                                    case "200":
                                        newPrefix = "25";
                                        break;
                                    case "210":
                                        newPrefix = "25";
                                        break;
                                    case "220":
                                        newPrefix = "25";
                                        break;
                                    case "230":
                                        newPrefix = "25";
                                        break;
                                    case "240":
                                        newPrefix = "25";
                                        break;
                                    case "300":
                                        newPrefix = "25";
                                        break;
                                    case "310":
                                        newPrefix = "25";
                                        break;
                                    case "320":
                                        newPrefix = "25";
                                        break;
                                    case "330":
                                        newPrefix = "25";
                                        break;
                                    case "340":
                                        newPrefix = "25";
                                        break;
                                    case "350":
                                        newPrefix = "25";
                                        break;
                                    case "360":
                                        newPrefix = "25";
                                        break;

                                    case "208":
                                        newPrefix = "21";
                                        break;
                                    case "218":
                                        newPrefix = "21";
                                        break;
                                    case "228":
                                        newPrefix = "21";
                                        break;
                                    case "238":
                                        newPrefix = "21";
                                        break;

                                    case "202": case "203": case "212": case "213": case "215":
                                    case "217": case "224": case "225": case "234": case "235":
                                    case "243": case "244": case "245":
                                        newPrefix = "27";
                                        break;
                                    case "306": case "316": case "319": case "327": case "337":
                                    case "347": case "359": case "368":
                                        newPrefix = "27";
                                        break;
                                    // An unmapped fixed-line prefix leaves newPrefix empty, so the
                                    // check before building newNumber skips this number.
                                    default:
                                        newPrefix = "";
                                        break;
                                }
                                break;
                            // A prefix outside every case also leaves newPrefix empty. This can
                            // happen for a 12- or 13-character number, since the loader did not
                            // filter those by prefix.
                            default:
                                newPrefix = "";
                                isMobile = true;
                                break;
                        }

                        // Adds a space after the code, and for 13 characters also splits it after
                        // two digits. "00225" becomes "00 225 ", while "+225" becomes "+225 ".
                        if (!countryCode.isEmpty()) {
                            if (cleanNumberSize == 13) {
                                countryCode = countryCode.substring(0, 2) + " " + countryCode.substring(2);
                            }
                            countryCode = countryCode + " ";
                        }

                        // Nothing is inserted unless a new prefix was found, so unrecognised
                        // numbers are left as they are.
                        if (!prefix.isEmpty() && !newPrefix.isEmpty()) {
                            String newNumber;
                            if (isMobile) {
                                // Mobile layout is the country code, new prefix, old two-digit
                                // prefix, then the last six digits in pairs. "+22507123456"
                                // becomes "+225 07 07 12 34 56", and the 13-character
                                // "0022540123456" becomes "00 225 01 40 12 34 56".
                                newNumber = countryCode + newPrefix + " " + prefix + " " + cleanNumber.substring(cleanNumberSize - 6, cleanNumberSize - 4) + " " + cleanNumber.substring(cleanNumberSize - 4, cleanNumberSize - 2) + " " + cleanNumber.substring(cleanNumberSize - 2, cleanNumberSize);
                            } else {
                                // Fixed layout is the country code, new prefix, the first two
                                // digits of the three-digit prefix, then its third digit joined to
                                // the fifth digit from the end, then two pairs. The left-hand
                                // String keeps the two chars joined as text, not added as numbers.
                                // "20212345" becomes "27 20 21 23 45".
                                newNumber = countryCode + newPrefix + " " + prefix.substring(0, 2) + " " + prefix.charAt(2) + cleanNumber.charAt(cleanNumberSize - 5) + " " + cleanNumber.substring(cleanNumberSize - 4, cleanNumberSize - 2) + " " + cleanNumber.substring(cleanNumberSize - 2, cleanNumberSize);
                            }

                            // Skip numbers that already exist in the new format
                            Cursor existingCursor = contentResolver.query(
                                    ContactsContract.Data.CONTENT_URI,
                                    new String[]{BaseColumns._ID},
                                    "REPLACE (" + Phone.NUMBER + ", ' ', '') = ?",
                                    new String[]{newNumber.replace(" ", "")},
                                    null);

                            // A null cursor means the existence check gave no answer, and in that
                            // case no insert is queued.
                            if (existingCursor != null) {
                                // The space-insensitive match covers every Data row on the device,
                                // not just this contact. If the new number is stored anywhere, no
                                // row is added, which is why a second run inserts nothing.
                                if (existingCursor.getCount() == 0) {
                                    // A new phone row is added to the same raw contact with the
                                    // original type, and the original number row is left in place
                                    // beside it.
                                    ContentProviderOperation.Builder builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
                                            .withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId)
                                            .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                                            .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, newNumber)
                                            .withValue(ContactsContract.CommonDataKinds.Phone.TYPE, type);
                                    // Lets the provider yield between operations in this long
                                    // batch instead of holding the transaction for all of it.
                                    builder.withYieldAllowed(true);
                                    operations.add(builder.build());
                                }
                                // Closed only inside its null check, because a null cursor has
                                // nothing to release.
                                existingCursor.close();
                            }
                        }

                    }
                    // Closed whether or not a row was found, once per pending id.
                    cursor.close();
                }
                // Post-increment means the first id reports 0 and the last reports (n-1)/n. With 4
                // ids the values are 0, 25, 50 and 75, and onPostExecute sets the final 100.
                int progress = (int) (((float)index++ / totalSize) * 100);
                this.publishProgress(progress);
            }

            // Status 200 means the batch was applied, 500 means applyBatch threw, and 201 means
            // there was nothing to insert.
            int status_code = 200;
            if (!operations.isEmpty()){
                try {
                    // All queued inserts are sent in one batch after the loop rather than one call
                    // per contact.
                    contentResolver.applyBatch(ContactsContract.AUTHORITY, operations);
                } catch (Exception e) {
                    status_code = 500;
                }
            }else{
                // Reached when every selected number was unrecognised or already present in its
                // new form.
                status_code = 201;
            }

            return status_code;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            progressBar.setProgress(values[0]);
        }

        @Override
        public void onPostExecute(Integer status_code) {
            // Fills the bar even when the batch failed, since progress stopped one step short of
            // 100.
            progressBar.setProgress(100);
            if(status_code == 200){
                Toast.makeText(SemiMigrateActivity.this, getString(R.string.successfull_migration), Toast.LENGTH_SHORT).show();
                ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
                // commitAllowingStateLoss lets the dialog be added even if the task finishes after
                // the activity has saved its state.
                getSupportFragmentManager().beginTransaction().add(shareDialogFragment, "ShareDialogFragment").commitAllowingStateLoss();
            }else if(status_code == 500){
                Toast.makeText(SemiMigrateActivity.this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            }else if(status_code == 201){
                // A hard-coded message, shown longer than the others, for the case where the
                // selected numbers are already present in the new format.
                Toast.makeText(SemiMigrateActivity.this, "Il semble que les numéros sélectionnés ont déjà été migrés!", Toast.LENGTH_LONG).show();
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onShare(DialogFragment dialog) {
        // Runs when the share dialog reports onShare. It logs a SHARE analytics event before
        // opening the system share sheet.
        Bundle share_data_item = new Bundle();
        share_data_item.putString(FirebaseAnalytics.Param.ITEM_ID, "share_mnc");
        share_data_item.putString(FirebaseAnalytics.Param.ITEM_NAME, "share_mnc");
        share_data_item.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "share");
        analytics.logEvent(FirebaseAnalytics.Event.SHARE, share_data_item);
        // A plain-text ACTION_SEND wrapped in a chooser, so the user picks the app that receives
        // the share message.
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)));
    }
}
