/*
 * Lists the device's phone-number data rows that fit three numbering shapes, lets the user pick
 * rows in a modal multi-select list, and rewrites or removes the picked numbers in the contacts
 * provider. A CursorLoader feeds the adapter, and on the first delivery every row is checked. The
 * multi-choice callback collects checked row ids in the shared static checkedIds. The migrate
 * action copies them into pendingIds before the action mode ends and clears them.
 * MigrateContactsTask then works on that copy off the main thread, building a single batch of
 * delete or update operations. The task's integer result picks the toast, and success opens the
 * share dialog, whose onShare callback sends a plain-text share intent.
 */
package com.velterio.mnc.activities;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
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

import app.migration.ui.callbacks.ContactsPermissionCallback;

import app.contacts.adapters.ReturnToHeightCursorAdapter;
import app.share.dialog.ShareDialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velterio.mnc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own loader callback and as the share dialog's listener, so the loader and the dialog
 * report straight back to this activity.
 */
public class ReturnToHeightActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, ShareDialogFragment.ShareDialogFragmentListener{

    /**
     * The Data._ID selected here is the row id that the selection callbacks receive and that
     * doInBackground later looks up in Data.CONTENT_URI.
     */
    public static final String[] PROJECTION =
            {ContactsContract.Data._ID, ContactsContract.Data.DISPLAY_NAME_PRIMARY, ContactsContract.CommonDataKinds.Phone.NUMBER};
    public ListView listView;
    /**
     * Static and shared across instances; onCreate replaces it with a new list, and both
     * setAllChecked and onDestroyActionMode empty it.
     */
    public static List<Long> checkedIds;
    public ReturnToHeightCursorAdapter adapter;
    public ProgressBar progressBar;
    public ActivityResultLauncher<String> permissionLauncher;
    public FirebaseAnalytics analytics;
    /**
     * Makes only the first loader delivery check every row, so later redeliveries leave the user's
     * selection alone.
     */
    public boolean firstLoad = true;
    /**
     * Copy of checkedIds taken when migrating, because ending the action mode clears checkedIds
     * while the task still needs the ids.
     */
    public List<Long> pendingIds;

    /**
     * Swaps the new cursor into the adapter before checking rows, so listView.getCount() in
     * setAllChecked already counts the loaded rows.
     */
    public void onContactsLoaded(Cursor cursor) {
        adapter.swapCursor(cursor);
        if (firstLoad){
            setAllChecked(true);
            firstLoad = false;
        }
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        onContactsLoaded(cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor when the loader resets.
        adapter.swapCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Retrieves only rows for Cells that have phone numbers.
        String selection = Phone.MIMETYPE + " = '" + Phone.CONTENT_ITEM_TYPE + "' AND " +
                "("+ Data.ACCOUNT_TYPE_AND_DATA_SET +" IN ('com.google','Local Phone Account','asus.local.phone','USIM Account','asus.local.simcard2','asus.local.simcard','com.coolpad.contacts','com.coolpad.card.contacts','Local Phone Account','SIM Account','USIM Account','com.android.huawei.phone','com.android.huawei.secondsim','com.android.huawei.sim','Local Phone Account','USIM Account','com.htc.contacts.sim','com.htc.contacts.sim_slot2','com.android.huawei.phone','SIM Account','sprd.com.android.account.phone','Local Phone Account','sprd.com.android.account.usim','sprd.com.android.account.sim','USIM Account','Local Phone Account','com.android.localphone','SIM Account','com.android.sim','USIM Account','com.android.localphone','USIM Account','SIM Account','com.oppo.contacts.device','com.oppo.contacts.sim','vnd.sec.contact.phone','vnd.sec.contact.sim','vnd.sec.contact.sim2','com.sonyericsson.localcontacts','Local Phone Account','USIM Account','com.xiaomi','com.android.contacts.sim','Local Phone Account','USIM Account'))" +
                " AND"+
                " ((LENGTH(REPLACE(data1, ' ', '')) = 15 AND SUBSTR(REPLACE(data1, ' ', ''), 1, 5) = '00225') OR (LENGTH(REPLACE(data1, ' ', '')) = 14 AND SUBSTR(REPLACE(data1, ' ', ''), 1, 4) = '+225') OR (LENGTH(REPLACE(data1, ' ', '')) = 10 AND SUBSTR(REPLACE(data1, ' ', ''), 1, 2) IN ('01', '05', '07', '21', '25', '27')))";
        // The selection keeps phone rows from the listed account types whose space-stripped number
        // has one of three shapes: 15 characters starting 00225, 14 starting +225, or 10 starting
        // with one of six two-digit prefixes. These are the same shapes doInBackground rewrites.
        // Rows are sorted by display name with localized collation.
        return new CursorLoader(this, Data.CONTENT_URI, PROJECTION, selection, null, ContactsContract.Data.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_to_height);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setSubtitle(getString(R.string.toolbar_subtitle));

        // Loader id 0 with this activity as callbacks; onCreateLoader ignores both the id and the
        // args.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        analytics = FirebaseAnalytics.getInstance(this);

        checkedIds = new ArrayList<>();
        listView = findViewById(android.R.id.list);
        progressBar = findViewById(R.id.determinateBar);
        // Starts with no cursor; onLoadFinished supplies one later.
        adapter = new ReturnToHeightCursorAdapter(this, null, 0);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                // This if used to set the checkbox when the surface of the row is tapped
                CheckBox cb = listView.findViewById((int) id);
                // Uses the row id cast to int as a view id to find the row's CheckBox. Toggling
                // the box does not change the list's own checked state, so setItemChecked mirrors
                // it, and that drives the multi-choice callback below.
                cb.setChecked(!cb.isChecked());
                listView.setItemChecked(pos, cb.isChecked());
            }
        });
        // In modal mode, checking the first item starts the contextual action mode that hosts the
        // migrate and select menu.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                // The long id boxes to Long, so remove(Object) is chosen and the value is removed,
                // not an index.
                if (checked) checkedIds.add(id);
                else checkedIds.remove(id);
                adapter.notifyDataSetChanged();
                // The action-mode title is just the number of collected ids.
                mode.setTitle(checkedIds.size() + "");
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.context_menu, menu);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()){

                    case R.id.menu_migrate:
                        if (ContextCompat.checkSelfPermission(ReturnToHeightActivity.this, Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED){
                            // Snapshots the ids, because mode.finish() below triggers
                            // onDestroyActionMode, which clears checkedIds.
                            pendingIds = new ArrayList<>(checkedIds);
                            new MigrateContactsTask().execute();
                        }
                        else {
                            // Shows the rationale snackbar when the system asks for one; both
                            // branches then request the permission.
                            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)) {
                                Snackbar snackbar = Snackbar.make(listView, getString(R.string.permission), Snackbar.LENGTH_LONG);
                                snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);
                                snackbar.setBackgroundTint(ContextCompat.getColor(ReturnToHeightActivity.this, R.color.color_2));
                                snackbar.setTextColor(ContextCompat.getColor(ReturnToHeightActivity.this, R.color.white));
                                snackbar.show();
                                permissionLauncher.launch(Manifest.permission.WRITE_CONTACTS, null);

                            } else {
                                permissionLauncher.launch(Manifest.permission.WRITE_CONTACTS, null);
                            }

                        }
                        // This selection event is logged whether or not the permission was already
                        // granted.
                        Bundle commande_select = new Bundle();
                        commande_select.putString(FirebaseAnalytics.Param.ITEM_ID, "return_to_height");
                        commande_select.putString(FirebaseAnalytics.Param.ITEM_NAME, "return_to_height");
                        commande_select.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "return_to_height");
                        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, commande_select);
                        // Ends the action mode in every migrate path, which empties checkedIds
                        // through onDestroyActionMode.
                        mode.finish();
                        break;

                    case R.id.menu_select_all:
                        setAllChecked(true);
                        break;

                    case R.id.menu_deselect_all:
                        setAllChecked(false);
                        break;

                    default:
                        return false;
                }
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returns false because the menu never changes after creation.
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Whenever the action mode closes, the collected ids are dropped.
                checkedIds.clear();
            }
        });

        // Registered in onCreate because result launchers must be registered before the activity
        // starts.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), new ContactsPermissionCallback(this));
    }

    /**
     * Runs the lookups and the batch in doInBackground. Progress and the final toast run on the
     * main thread, and the task reads pendingIds and the activity's views.
     */
    public class MigrateContactsTask extends AsyncTask<Void, Integer, Integer>{

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Integer doInBackground(Void... voids) {
            // 201 means no operation was built; it becomes 500 or 200 only when the batch is
            // attempted.
            int finalResult = 201;
            String num2Compare = "";
            int progress = 0;

            ArrayList<ContentProviderOperation> operations = new ArrayList<>();

            int total = pendingIds.size();

            // Each id is queried by Data._ID to read its current number and phone-row id.
            for (long id : pendingIds) {
                Cursor cur = getContentResolver()
                        .query(
                                ContactsContract.Data.CONTENT_URI,
                                new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, Phone._ID, Data.RAW_CONTACT_ID, Phone.TYPE},
                                Data._ID + " = ?",
                                new String[]{String.valueOf(id)},
                                null
                        );
                if (cur != null) {
                    if (cur.moveToFirst()) {
                        String number = cur.getString(0);
                        long entryId = cur.getLong(1);
                        int rawContactId = cur.getInt(2);
                        String phoneType = cur.getString(3);

                        // Remove space from number
                        number = number.replace(" ", "");

                        // Rule to modify phone number
                        if (number.length() != 14 && number.length() != 15) {
                            // Numbers of any other length go through this prefix rule:
                            // "0712345678" has prefix "07" and becomes "12345678", dropping the
                            // first two digits.
                            String prefix = number.substring(0, 2);
                            if (prefix.equals("01") || prefix.equals("05") || prefix.equals("07") || prefix.equals("25")
                                    || prefix.equals("21") || prefix.equals("27")) {
                                num2Compare = number.substring(2, 10);
                            }
                        } else if (number.length() == 14) {
                            // Keeps "+225" and drops the two characters after it: "+2250712345678"
                            // becomes "+22512345678".
                            num2Compare = number.substring(0, 4) + number.substring(6, 14);
                        } else if (number.length() == 15) {
                            // Keeps "00225" and drops the two characters after it:
                            // "002250712345678" becomes "0022512345678".
                            num2Compare = number.substring(0, 5) + number.substring(7, 15);
                        }

                        // Si l'opération de modification du numéro est possible
                        if (!num2Compare.isEmpty()){

                            // To test if we wan't to delete the number to the number is modified are double
                            Cursor phoneCur = getContentResolver().query(
                                    Data.CONTENT_URI,
                                    new String[]{Phone._ID},
                                    "REPLACE (data1, ' ', '') = ? AND " + Data.MIMETYPE + " = \'" + Phone.CONTENT_ITEM_TYPE + "\' AND (" + Data.ACCOUNT_TYPE_AND_DATA_SET + " IN " +
                                            "('com.google','Local Phone Account','asus.local.phone','USIM Account','asus.local.simcard2','asus.local.simcard','com.coolpad.contacts','com.coolpad.card.contacts','Local Phone Account','SIM Account','USIM Account','com.android.huawei.phone','com.android.huawei.secondsim','com.android.huawei.sim'," +
                                            "'Local Phone Account','USIM Account','com.htc.contacts.sim','com.htc.contacts.sim_slot2','com.android.huawei.phone','SIM Account','sprd.com.android.account.phone','Local Phone Account','sprd.com.android.account.usim','sprd.com.android.account.sim','USIM Account'," +
                                            "'Local Phone Account','com.android.localphone','SIM Account','com.android.sim','USIM Account','com.android.localphone','USIM Account','SIM Account','com.oppo.contacts.device','com.oppo.contacts.sim','vnd.sec.contact.phone','vnd.sec.contact.sim','vnd.sec.contact.sim2','com.sonyericsson.localcontacts'," +
                                            "'Local Phone Account','USIM Account','com.xiaomi','com.android.contacts.sim','Local Phone Account','USIM Account'))",
                                    new String[]{num2Compare.replace(" ", "")},
                                    null);

                            // If any phone row in the same account types already holds the
                            // shortened form, this entry is deleted rather than rewritten, so the
                            // shortened number is not stored twice.
                            if (phoneCur != null) {
                                boolean willDelete = phoneCur.getCount() > 0;
                                phoneCur.close();

                                ContentProviderOperation.Builder builder;

                                if (willDelete) { // if delete number
                                    builder = ContentProviderOperation.newDelete(Data.CONTENT_URI)
                                            .withSelection(Data._ID + " = ?", new String[]{String.valueOf(entryId)});
                                } else { // if modified number
                                    // update phone number
                                    builder = ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                                            .withSelection(Data._ID + " = ?", new String[]{String.valueOf(entryId)})
                                            .withValue(Phone.NUMBER, num2Compare);
                                }
                                // Lets the provider yield between operations in this possibly long
                                // batch.
                                builder.withYieldAllowed(true);

                                operations.add(builder.build());

                            }

                        }



                    }
                    // The row cursor is closed whether or not a row was found.
                    cur.close();
                }
                // Progress is computed before incrementing, so four ids publish 0, 25, 50 and 75,
                // and onPostExecute sets the bar to 100. num2Compare is reset after each id, so a
                // number matching no rule cannot reuse the previous id's value.
                float prog = ((float) progress / total) * 100;
                publishProgress((int)prog);
                progress++;

                // Initialise the string
                num2Compare = "";
            }


            // 500 is set before applyBatch, so any exception it throws leaves the result as 500.
            if (!operations.isEmpty()){
                finalResult = 500;
                try {
                    // apply the operations
                    getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
                    finalResult = 200;
                } catch (Exception ignore) {
                }
            }
            return finalResult;
        }

        @Override
        public void onProgressUpdate(Integer... values) {
            // Runs on the main thread with the percentage published by doInBackground.
            progressBar.setProgress(values[0]);
        }

        @Override
        public void onPostExecute(Integer result) {
            progressBar.setProgress(100);
            // 200 means the batch applied, 500 that applying failed, and 201 that no number needed
            // changing.
            if (result == 200){
                Toast.makeText(ReturnToHeightActivity.this, getString(R.string.successfull_migration), Toast.LENGTH_SHORT).show();
                ShareDialogFragment shareDialogFragment = new ShareDialogFragment();
                // commitAllowingStateLoss avoids an IllegalStateException if the task finishes
                // after the activity saved its state; in that case the dialog may be lost.
                getSupportFragmentManager().beginTransaction().add(shareDialogFragment, "ShareDialogFragment").commitAllowingStateLoss();
            }else if (result == 500){
                Toast.makeText(ReturnToHeightActivity.this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            } else if (result == 201){
                Toast.makeText(ReturnToHeightActivity.this, getString(R.string.migration_already_done), Toast.LENGTH_LONG).show();
            }
            // The bar is hidden after every result.
            progressBar.setVisibility(View.GONE);
        }

    }

    @Override
    public void onShare(DialogFragment dialog) {
        Bundle commande_select = new Bundle();
        commande_select.putString(FirebaseAnalytics.Param.ITEM_ID, "share_mnc");
        commande_select.putString(FirebaseAnalytics.Param.ITEM_NAME, "share_mnc");
        commande_select.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "share");
        analytics.logEvent(FirebaseAnalytics.Event.SHARE, commande_select);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));
        startActivity(Intent.createChooser(sendIntent, getString(R.string.share_title)));
    }

    /**
     * Empties checkedIds first. In modal mode setItemChecked reports each position to the
     * multi-choice callback, which adds or removes its id, so clearing first stops ids already in
     * the list from being added twice.
     */
    public final void setAllChecked(boolean checked){
        checkedIds.clear();
        for (int position = 0; position < listView.getCount(); position++) {
            listView. setItemChecked(position, checked);
        }
    }
}
