/*
 * Lists phone-number rows from the device contacts that match a set of number shapes, lets the
 * user pick rows in a multi-select list, and rewrites each picked number with a new two-digit
 * prefix in front of its old eight digits. A CursorLoader supplies the rows, and the first cursor
 * it delivers checks every row. Each check change flows through the multi-choice listener into the
 * static selectedIds list. The migrate action needs WRITE_CONTACTS; with it granted, the action
 * copies selectedIds into pendingIds before finishing the action mode, and MigrateTask then reads
 * each row in the background, builds one batch of updates or deletes and applies it. The task's
 * integer result picks the toast and, on success, adds a share dialog whose onShare callback logs
 * an event and opens a text chooser.
 */
package com.velterio.mnc.activities;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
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

import app.contacts.adapters.ContactsCursorAdapter;
import app.migration.ui.callbacks.ContactsPermissionCallback;
import app.share.dialog.ShareDialogFragment;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.velterio.mnc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Affiche la liste des contacts téléphoniques , puis fait appel à la fonction responsabe de la migration
 * des contancts téléphoiques selectionés.
 */
public class ContactsActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor>, ShareDialogFragment.ShareDialogFragmentListener {
    /**
     * Made visible in onPreExecute, advanced by onProgressUpdate and hidden again in
     * onPostExecute.
     */
    public ProgressBar progressBar;
    /**
     * Snapshot of selectedIds taken when migration starts; MigrateTask iterates this copy rather
     * than the live list.
     */
    public List<Long> pendingIds;
    // Les champs de la table dont on a besoin.
    public static final String[] PROJECTION =
            new String[]{
                    ContactsContract.Data._ID, ContactsContract.Contacts.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
            }
            ;

    // Pour gerer les elements selectionés.
    public static List<Long> selectedIds;


    /**
     * Multi-choice modal list; its check state feeds selectedIds through the listener set up in
     * onCreate.
     */
    public ListView listView;


    /**
     * True until the first cursor arrives, so only that first load checks every row.
     */
    public boolean firstLoad = true;

    /**
     * Created with no cursor; rows appear only after onCursorLoaded swaps one in, and
     * onLoaderReset swaps it back out.
     */
    public ContactsCursorAdapter adapter;


    /**
     * Obtained in onCreate and used for the migrate and share events.
     */
    public FirebaseAnalytics analytics;

    /**
     * Registered in onCreate and launched from the migrate action when WRITE_CONTACTS is missing;
     * the result goes to ContactsPermissionCallback.
     */
    public ActivityResultLauncher<String> permissionLauncher;

    /**
     * Deselectionne ou selectionne tout  les éléments de la liste des contacts.
     * @param isChecked , true pour selectionner tous les elements , false pour les desselectioner.
     */
    public final void setAllChecked(boolean isChecked)
    {
        // The list is emptied first because the listener appends ids without checking for
        // duplicates; the setItemChecked calls below are reported to onItemCheckedStateChanged,
        // which adds each id again when checked.
        selectedIds.clear();
         int count = listView.getCount();
        // Example: with 3 rows and isChecked true, selectedIds ends up holding the 3 row ids; with
        // false it stays empty.
        for (int i = 0; i < count; i++) {
           listView.setItemChecked(i, isChecked);
        }

    }
    /**
     * Recoit le curseur contenant les donnèes des contacts. Puis affiche les donnèes dans
     * le listView via l'adapteur {@link ContactsCursorAdapter}
     * @param cursor , Les donnèes des contacts.
     */
    public void onCursorLoaded(Cursor cursor) {
        // The adapter shows the new cursor; swapCursor does not close the old one, which stays
        // with the loader.
        adapter.swapCursor(cursor);
        // CursorLoader can deliver again when contact data changes, for example after a migration
        // batch, and those reloads must not reselect every row.
        if(firstLoad)
            { setAllChecked(true);
                firstLoad = false;
            }
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Forwards the cursor so the first-load selection logic lives in one place.
        onCursorLoaded(data);
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Queries data rows rather than aggregated contacts, so each result row is one phone
        // number with its own _ID. The selection keeps phone rows from a fixed list of account
        // types whose number (data1, the phone-number column), with spaces removed, is 13
        // characters starting '00225', 12 starting '+225', or 8 characters whose first two are one
        // of the prefixes MigrateTask recognises; results sort by display name in locale order.
        return new CursorLoader(
                this,
                ContactsContract.Data.CONTENT_URI,
                PROJECTION,
             "mimetype = 'vnd.android.cursor.item/phone_v2' AND " +
                        "(account_type_and_data_set IN (" + "'com.google','Local Phone Account','asus.local.phone','USIM Account','asus.local.simcard2','asus.local.simcard','com.coolpad.contacts','com.coolpad.card.contacts','Local Phone Account','SIM Account','USIM Account','com.android.huawei.phone','com.android.huawei.secondsim','com.android.huawei.sim','Local Phone Account','USIM Account','com.htc.contacts.sim','com.htc.contacts.sim_slot2','com.android.huawei.phone','SIM Account','sprd.com.android.account.phone','Local Phone Account','sprd.com.android.account.usim','sprd.com.android.account.sim','USIM Account','Local Phone Account','com.android.localphone','SIM Account','com.android.sim','USIM Account','com.android.localphone','USIM Account','SIM Account','com.oppo.contacts.device','com.oppo.contacts.sim','vnd.sec.contact.phone','vnd.sec.contact.sim','vnd.sec.contact.sim2','com.sonyericsson.localcontacts','Local Phone Account','USIM Account','com.xiaomi','com.android.contacts.sim','Local Phone Account','USIM Account'" + ")) AND " +
                        "((LENGTH(REPLACE(data1, ' ', '')) = 13 AND SUBSTR(REPLACE(data1, ' ', ''), 1, 5) = '00225') OR " +
                        "(LENGTH(REPLACE(data1, ' ', '')) = 12 AND SUBSTR(REPLACE(data1, ' ', ''), 1, 4) = '+225') OR " +
                        "(LENGTH(REPLACE(data1, ' ', '')) = 8 AND SUBSTR(REPLACE(data1, ' ', ''), 1, 2) IN ('01', '02', '03', '40', '41', '42', '43', '50', '51', '52', '53', '70', '71', '72', '73', '04', '05', '06', '44', '45', '46', '54', '55', '56', '64', '65', '66', '74', '75', '76', '84', '85', '86', '94', '95', '96', '07', '08', '09', '47', '48', '49', '57', '58', '59', '67', '68', '69', '77', '78', '79', '87', '88', '89', '97', '98', '20', '21', '22', '23', '24', '30', '31', '32', '33', '34', '35', '36')))" ,
                null,
                ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC"
        );
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference to the cursor the loader is about to release.
        adapter.swapCursor(null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setSubtitle(getString(R.string.toolbar_subtitle));
        // Starts or reconnects to loader 0; its results arrive later through onLoadFinished, once
        // the adapter below is in place.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        analytics = FirebaseAnalytics.getInstance(this);
        // selectedIds is static, so each new instance replaces it with a fresh list.
        selectedIds = new ArrayList<>();
        listView = findViewById(android.R.id.list);
        progressBar = findViewById(R.id.determinateBar);
         adapter =
                new ContactsCursorAdapter(
                        this,
                        null,
                        0);
        listView.setAdapter(adapter);
        // A plain tap flips the row's CheckBox and writes the new state into the list, which
        // reports it to the multi-choice listener below.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CheckBox checkBox = listView.findViewById((int)id);
                checkBox.setChecked(!checkBox.isChecked());
                listView.setItemChecked(position, checkBox.isChecked());
            }
        });
        // In modal multi-choice, checking a row starts the contextual action mode with the menu
        // inflated below.
        listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                    // Ids are boxed with Long.valueOf so remove resolves to List.remove(Object)
                    // and deletes the id itself, not the element at that index.
                    if(checked)
                        selectedIds.add(Long.valueOf(id));
                    else
                        selectedIds.remove(Long.valueOf(id));
                    // Redraws rows so their checkboxes follow the new state; the title then shows
                    // the count, e.g. '3' after three checks.
                    adapter.notifyDataSetChanged();
                    mode.setTitle(selectedIds.size() +"");
            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mode.getMenuInflater().inflate(R.menu.context_menu, menu);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
               // The menu does not change after creation, so no refresh is reported.
               return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.menu_select_all:
                        setAllChecked(true);
                        return true;
                    case R.id.menu_deselect_all:
                        setAllChecked(false);
                        return true;
                    // With WRITE_CONTACTS granted, selectedIds is copied into pendingIds before
                    // the task starts, because mode.finish at the end of this case runs
                    // onDestroyActionMode, which clears selectedIds. Without the grant, the
                    // launcher asks for the permission and no migration starts from this tap.
                    case R.id.menu_migrate:
                        // Checking Permission.
                        if(ContextCompat.checkSelfPermission(ContactsActivity.this, Manifest.permission.WRITE_CONTACTS)== PackageManager.PERMISSION_GRANTED)
                        { pendingIds = new ArrayList<>(selectedIds);
                            new MigrateTask().execute();
                        }
                        else
                        {
                            // When a rationale is due, the snackbar explains it before the request.
                            if(ContactsActivity.this.shouldShowRequestPermissionRationale(Manifest.permission.WRITE_CONTACTS)){
                                // Display a snack bar explaining why we need this permission.
                                Snackbar snackbar=Snackbar.make(listView,getString(R.string.permission), Snackbar.LENGTH_LONG);
                                // Configuration de l'animation .
                                snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);
                                snackbar.setBackgroundTint(ContextCompat.getColor(ContactsActivity.this,R.color.color_2));
                                snackbar.setTextColor(ContextCompat.getColor(ContactsActivity.this,R.color.white));
                                snackbar.show();
                                permissionLauncher.launch(Manifest.permission.WRITE_CONTACTS, null);
                            }
                            else {
                                // Request the permission.
                                permissionLauncher.launch(Manifest.permission.WRITE_CONTACTS,
                                        null);
                            }
                        }

                        // Extras to use for analytics.
                        Bundle extras = new Bundle();
                        // Logged whether or not the permission was granted, so the event counts
                        // taps on migrate, not completed migrations.
                        extras.putString(FirebaseAnalytics.Param.ITEM_ID, "migrate");
                        extras.putString(FirebaseAnalytics.Param.ITEM_NAME, "migrate");
                        extras.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "migrate");
                        analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, extras);

                        // Ending the mode runs onDestroyActionMode, which empties selectedIds.
                        mode.finish();
                        return true;
                    default:
                        // Unhandled items return false so the mode does not treat them as
                        // consumed.
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
               // The selection list is emptied each time the mode ends, whether through the
               // migrate action or any other way the mode closes.
               selectedIds.clear();
            }
        });
        // Registration happens in onCreate, since registerForActivityResult must run before the
        // activity reaches STARTED.
        permissionLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.RequestPermission(), new ContactsPermissionCallback(this));


    }


    /**
     * Called through ShareDialogFragment's listener; logs a SHARE event, then offers the share
     * message through the system chooser.
     */
    @Override
    public void onShare(DialogFragment dialogFragment) {
        // Logging share event, with Firebase.
        Bundle extras = new Bundle();
        extras.putString(FirebaseAnalytics.Param.ITEM_ID, "share_mnc");
        extras.putString(FirebaseAnalytics.Param.ITEM_NAME, "share_mnc");
        extras.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "share");
        analytics.logEvent(FirebaseAnalytics.Event.SHARE, extras);

            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_message));

            // The chooser lets the user pick any app that accepts plain text.
            startActivity(Intent.createChooser(intent, getString(R.string.share_title)));


    }

    /**
     * doInBackground only queries rows and builds operations, while the other callbacks update
     * views on the main thread. Progress values are percentages. The result is 200 on success, 400
     * when no operation was built and 500 when the batch throws.
     */
    public class MigrateTask extends AsyncTask<Void,Integer,Integer>  {

        @Override
        public void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Integer doInBackground(Void[] params) {
            // All changes are gathered here and applied in a single applyBatch call after the
            // loop.
            ArrayList<ContentProviderOperation> batchOperation = new ArrayList<>();
            // Declared outside the loop, but for each row every branch below reassigns
            // countryCode, madeCode, newCode and isMobile.
            String number,countryCode="",oldPhoneNumber="";
            String madeCode = "";
            String newCode = "";
            String newNumber = "";
            int currentItem=0;
            long id=-1;
            Uri uri;
            Cursor contentResolverCursor;
            Cursor returnCursor;
            int UNKNOWN_ERROR_CODE = 500;
            int EMPTY_LIST_CODE_TO_MIGRATE = 400;
            int SUCCES_CODE = 200;
            int length= 8;
            boolean isMobile = false;
            // With zero selected ids the loop never runs, the batch stays empty and the task
            // returns 400, so the progress division never sees a total of 0.
            int total =  pendingIds.size();
             for(Long selectedId : pendingIds)
                {
                    uri = ContactsContract.Data.CONTENT_URI;
                    // Looks the selected id up again to read its current number, matching it on
                    // the _id column through a bound argument.
                    contentResolverCursor = getContentResolver().query(uri, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.Contacts._ID}, ContactsContract.Contacts._ID + " = ?",
                            new String[]{String.valueOf(selectedId.longValue())}, null);
                    if(contentResolverCursor!= null) {
                        // An id with no matching row adds nothing but still counts toward
                        // progress.
                        if (contentResolverCursor.moveToFirst()) {
                            number = contentResolverCursor.getString(0);
                            id = contentResolverCursor.getLong(1);
                            // Spaces are removed so the length and prefix rules match those in the
                            // loader's selection.
                            oldPhoneNumber = number.replace(" ", "");
                            length = oldPhoneNumber.length();

                            // The length decides where the two-digit prefix sits: 13 characters
                            // give countryCode '00225' and madeCode from index 5; 12 give '+225'
                            // and index 4; any other length is treated as local, and the first two
                            // characters are read.
                            if (length == 13) {
                                countryCode = oldPhoneNumber.substring(0, 5);
                                madeCode = oldPhoneNumber.substring(5, 7);
                            } else if (length == 12) {
                                countryCode = oldPhoneNumber.substring(0, 4);
                                madeCode = oldPhoneNumber.substring(4, 6);

                            } else {
                                madeCode = oldPhoneNumber.substring(0, 2);
                               countryCode = "";

                            }

                            // Nouveau préfixe à deux chiffres, choisi d'après l'ancien préfixe.
                            newCode = "21";
                            // The first three groups set isMobile to true: the whole 8-digit local
                            // number follows the new two-digit code. The fixed-line group sets it
                            // to false, and any other code leaves newCode empty so the row is
                            // skipped.
                            if (madeCode.equals("01") || madeCode.equals("02") || madeCode.equals("03") || madeCode.equals("40") || madeCode.equals("41") || madeCode.equals("42")
                                    || madeCode.equals("43") || madeCode.equals("50") || madeCode.equals("51") || madeCode.equals("52") || madeCode.equals("53")
                                    || madeCode.equals("70") || madeCode.equals("71") || madeCode.equals("72") || madeCode.equals("73")) {
                                isMobile =  true;
                                newCode = "01";
                            } else if (madeCode.equals("04") || madeCode.equals("05") || madeCode.equals("06") || madeCode.equals("44") || madeCode.equals("45") || madeCode.equals("46")
                                    || madeCode.equals("54") || madeCode.equals("55") || madeCode.equals("56") || madeCode.equals("64") || madeCode.equals("65") || madeCode.equals("66") ||
                                    madeCode.equals("74") || madeCode.equals("75") || madeCode.equals("76") || madeCode.equals("84") ||
                                    madeCode.equals("85") || madeCode.equals("86") || madeCode.equals("94") || madeCode.equals("95") || madeCode.equals("96")) {
                                isMobile =  true;
                                newCode = "05";

                            } else if (madeCode.equals("07") || madeCode.equals("08") || madeCode.equals("09") || madeCode.equals("47") || madeCode.equals("48") || madeCode.equals("49") ||
                                    madeCode.equals("57") || madeCode.equals("58") || madeCode.equals("59") || madeCode.equals("67") || madeCode.equals("68") || madeCode.equals("69") || madeCode.equals("77") || madeCode.equals("78") || madeCode.equals("79") || madeCode.equals("87") || madeCode.equals("88")
                                    || madeCode.equals("89") || madeCode.equals("97") || madeCode.equals("98")) {
                                isMobile =  true;
                                newCode = "07";
                            } else if (madeCode.equals("20") || madeCode.equals("21") || madeCode.equals("22") || madeCode.equals("23") || madeCode.equals("24") || madeCode.equals("30") || madeCode.equals("31") || madeCode.equals("32") || madeCode.equals("33") || madeCode.equals("34") || madeCode.equals("35") || madeCode.equals("36")) {
                                // Les numéros fixes dépendent des trois premiers chiffres.
                                if (length == 13) {
                                    // Fixed-line prefixes are decided on three digits, e.g. local
                                    // '20212345' gives madeCode '202'.
                                    madeCode = oldPhoneNumber.substring(5, 8);
                                } else if (length == 12) {
                                    madeCode = oldPhoneNumber.substring(4, 7);
                                } else {
                                    madeCode = oldPhoneNumber.substring(0, 3);
                                }

                                // A three-digit code found in none of these lists leaves newCode
                                // empty, so the row is not changed.
                                if (madeCode.equals("200") || madeCode.equals("210") || madeCode.equals("220") || madeCode.equals("230") || madeCode.equals("240") || madeCode.equals("300") ||
                                        madeCode.equals("310") || madeCode.equals("320") || madeCode.equals("330")
                                        || madeCode.equals("340") || madeCode.equals("350")
                                        || madeCode.equals("360")) {
                                    newCode = "25";

                                } else if (madeCode.equals("208") || madeCode.equals("218") ||
                                        madeCode.equals("228") || madeCode.equals("238")) {
                                    newCode = "21";

                                } else if (madeCode.equals("202") || madeCode.equals("203") || madeCode.equals("212") || madeCode.equals("213") || madeCode.equals("215") ||
                                        madeCode.equals("217") || madeCode.equals("224") || madeCode.equals("225")
                                        || madeCode.equals("234") || madeCode.equals("235")
                                        || madeCode.equals("243")
                                        || madeCode.equals("244")
                                        || madeCode.equals("245")
                                        || madeCode.equals("306") || madeCode.equals("316")
                                        || madeCode.equals("319")
                                        || madeCode.equals("327")
                                        || madeCode.equals("337")
                                        || madeCode.equals("347")
                                        || madeCode.equals("359")
                                        || madeCode.equals("368")) {
                                    newCode = "27";
                                } else {
                                    newCode = "";
                                }
                                // With isMobile false, the rebuild below splits the three digits
                                // of madeCode instead of reusing two.
                                isMobile =  false;
                            } else {
                                newCode = "";
                                isMobile =  true;
                            }
                            // '00225' becomes '00 225 ' and '+225' becomes '+225 '; local numbers
                            // keep an empty country code.
                            if (!countryCode.isEmpty()) {
                                if (length == 13) {
                                    countryCode = countryCode.substring(0, 2) + " " + countryCode.substring(2);
                                }
                             countryCode = countryCode + " ";
                            }
                            // An empty newCode means the prefix is not mapped, so no operation is
                            // added for this row.
                            if (!madeCode.isEmpty() && !newCode.isEmpty()) {
                                if (isMobile) {
                                    // Example: '+22507123456' gives countryCode '+225 ', newCode
                                    // '07' and madeCode '07', so newNumber is '+225 07 07 12 34
                                    // 56'; the last six digits are taken from the end of the
                                    // stripped number.
                                    newNumber = countryCode + newCode + " " +
                                            madeCode + " " +
                                            oldPhoneNumber.substring(length - 6, length - 4) + " " +
                                            oldPhoneNumber.substring(length - 4, length - 2) + " " +
                                            oldPhoneNumber.substring(length - 2, length);
                                } else {
                                    // Example: local '20212345' gives madeCode '202' and newCode
                                    // '27'; the parts are '27', '20', '2' plus charAt(length - 5)
                                    // '1', then '23' and '45', giving '27 20 21 23 45'.
                                    newNumber = countryCode + newCode + " " +
                                            madeCode.substring(0, 2) + " " +
                                            madeCode.charAt(2) + oldPhoneNumber.charAt(length - 5) + " " +
                                            oldPhoneNumber.substring(length - 4, length - 2) + " " +
                                            oldPhoneNumber.substring(length - 2, length);

                                }
                                // Searches all data rows for one whose number, with spaces
                                // removed, already equals the new number.
                                returnCursor = getContentResolver().query(uri, new String[]{ContactsContract.Contacts._ID}, "REPLACE (" + ContactsContract.CommonDataKinds.Phone.NUMBER + ", ' ', '') = ?", new String[]{newNumber.replace(" ", "")}, null);
                                if (returnCursor != null) {
                                    // When the new number already exists, this row is deleted
                                    // instead of updated, so no second row with that number is
                                    // created.
                                    if (returnCursor.getCount() > 0) {
                                        uri = ContactsContract.Data.CONTENT_URI;
                                        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(uri).withSelection(ContactsContract.Data._ID + " = ?", new String[]{String.valueOf(id)});
                                        // Lets the provider yield between operations of this
                                        // batch.
                                        builder.withYieldAllowed(true);
                                        batchOperation.add(builder.build());
                                    } else {
                                        uri = ContactsContract.Data.CONTENT_URI;
                                        // The row keeps its id; only the number column changes,
                                        // and the spaced form is what gets stored.
                                        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(uri).withSelection(ContactsContract.CommonDataKinds.Phone._ID + " = ?", new String[]{String.valueOf(id)}).withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, newNumber);
                                        builder.withYieldAllowed(true);
                                        batchOperation.add(builder.build());
                                    }

                                    returnCursor.close();
                                }
                            }

                        }
                        // Closed whether or not a row was found.
                        contentResolverCursor.close();

                    }

                    // Progress is computed before the increment, e.g. four ids report 0, 25, 50
                    // and 75; onPostExecute then sets 100.
                    publishProgress((int)(((float)currentItem/total)*100));
                    currentItem++;

                }

            if(!batchOperation.isEmpty()) {
                try
                {
                    // All updates and deletes go to the contacts provider in one call; any
                    // exception maps to the 500 code.
                    getContentResolver().applyBatch(ContactsContract.AUTHORITY, batchOperation);

                }
                catch(Exception e)
                {return UNKNOWN_ERROR_CODE;}

            }
            else
                return EMPTY_LIST_CODE_TO_MIGRATE;

            return SUCCES_CODE;


        }

        @Override
        public void onProgressUpdate(Integer[] values) {
            // values[0] is the percentage passed to publishProgress.
            progressBar.setProgress(values[0]);
        }

        @Override
        public void onPostExecute(Integer  result) {
            progressBar.setProgress(100);
            // These literals match the codes returned by doInBackground.
            if(result==200) {
                // On success a share dialog is added as well; commitAllowingStateLoss lets that
                // transaction proceed even if the activity state has already been saved.
                Toast.makeText(ContactsActivity.this, getString(R.string.successfull_migration), Toast.LENGTH_SHORT).show();

                // Prompt the user to share the app.
                getSupportFragmentManager().beginTransaction().add(new ShareDialogFragment(), "ShareDialogFragment").commitAllowingStateLoss();


            }
            else if(result==500)
                Toast.makeText(ContactsActivity.this, getString(R.string.unknown_error), Toast.LENGTH_SHORT).show();
            else if(result==400)
                Toast.makeText(ContactsActivity.this, "Aucun contact à migrer trouvé!", Toast.LENGTH_SHORT).show();
            // Hidden after any result once the toast is shown.
            progressBar.setVisibility(View.GONE);
        }

    }
}
