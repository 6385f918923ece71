package com.velterio.mnc.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;

import app.migration.ui.callbacks.ContactsPermissionCallback2;
import app.migration.ui.callbacks.ReturnToHeightPermissionCallback;
import app.migration.ui.callbacks.SemiMigratePermissionCallback;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.snackbar.Snackbar;
import com.velterio.mnc.R;

/**
 * Propose a l'utilisateur les diffèrentes options qui lui sont offertes.
 */
public class MainActivity extends AppCompatActivity {

    public CoordinatorLayout coordinatorLayout;
    public AdView adView;

    /**
     * Each launcher requests READ_CONTACTS for its own screen and reports to its own callback. All
     * three are set at the end of onCreate.
     */
    public ActivityResultLauncher<String> migrateLauncher;

    public ActivityResultLauncher<String> semiMigrateLauncher;

    public ActivityResultLauncher<String> returnToHeightLauncher;
    /**
     * Ouvre la liste des contacts téléphoniques si la permission READ_CONTACTS est accordée.
     * Sinon, affiche au besoin un message expliquant pourquoi cette permission est nècessaire, puis la demande.
     * @param view  le bouton qui a été cliqué.
     */

    public void migrate(View view)
    {
        // All three entry methods follow the same path. With the permission granted, the target
        // screen opens. If a rationale is due, a snackbar explains it. Either way, the launcher then
        // requests the permission.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED)
        {
            Intent intent = new Intent(this,ContactsActivity.class);
            startActivity(intent);
        }
        else
        {
            // The snackbar explains, then the system prompt follows as in the other branch.
            if(shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS))
            {
                // Display a snack bar explaining why we need this permission.
                Snackbar snackbar=Snackbar.make(coordinatorLayout,getString(R.string.permission), Snackbar.LENGTH_LONG);
                // Configuration de l'animation .
                snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);
                snackbar.setBackgroundTint(getColor(R.color.color_2));
                snackbar.setTextColor(getColor(R.color.white));
                snackbar.show();
                migrateLauncher.launch(Manifest.permission.READ_CONTACTS, null);
            }
            else {
                // Request the permission.
                migrateLauncher.launch(Manifest.permission.READ_CONTACTS,
                        null);

            }
        }
    }



    /**
     * Démarre {@link SemiMigrateActivity} si la permission READ_CONTACTS est accordée.
     * Sinon, affiche au besoin un message expliquant pourquoi cette permission est nècessaire, puis la demande.
     * @param view  le bouton qui a été cliqué.
     */

    public void semiMigrate(View view)
    {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED)
        {
            Intent intent = new Intent(this,SemiMigrateActivity.class);
            startActivity(intent);
        }
        else
        {
            // As in migrate, this branch shows the snackbar, then requests.
            if(shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS))
            {
                // Display a snack bar explaining why we need this permission.
                Snackbar snackbar=Snackbar.make(coordinatorLayout,getString(R.string.permission), Snackbar.LENGTH_LONG);
                // Configuration de l'animation .
                snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);
                snackbar.setBackgroundTint(getColor(R.color.color_2));
                snackbar.setTextColor(getColor(R.color.white));
                snackbar.show();
                semiMigrateLauncher.launch(Manifest.permission.READ_CONTACTS, null);
            }
            else {
                // Request the permission.
                semiMigrateLauncher.launch(Manifest.permission.READ_CONTACTS,
                        null);
            }
        }

    }

    /**
     * Démarre {@link ReturnToHeightActivity} si la permission READ_CONTACTS est accordée.
     * Sinon, affiche au besoin un message expliquant pourquoi cette permission est nècessaire, puis la demande.
     * @param view  le bouton qui a été cliqué.
     */

    public void returnToHeight(View view)
    {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED)
        {
            Intent intent = new Intent(this,ReturnToHeightActivity.class);
            startActivity(intent);
        }
        else
        {
            // As in migrate, this branch shows the snackbar, then requests.
            if(shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS))
            {
                // Display a snack bar explaining why we need this permission.
                Snackbar snackbar=Snackbar.make(coordinatorLayout,getString(R.string.permission), Snackbar.LENGTH_LONG);
                // Configuration de l'animation .
                snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);
                snackbar.setBackgroundTint(getColor(R.color.color_2));
                snackbar.setTextColor(getColor(R.color.white));
                snackbar.show();
                returnToHeightLauncher.launch(Manifest.permission.READ_CONTACTS, null);
            }
            else {
                // Request the permission.
                returnToHeightLauncher.launch(Manifest.permission.READ_CONTACTS,
                        null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Initialisation AdMob.
        MobileAds.initialize(this);

        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        adView = findViewById(R.id.adView);

        // Création de la requête Publicité.

        // A new ad request is loaded on every onCreate, including after recreation.
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        migrateLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.RequestPermission(), new ContactsPermissionCallback2(this));

        semiMigrateLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.RequestPermission(), new SemiMigratePermissionCallback(this));


        returnToHeightLauncher =
                registerForActivityResult(
                        new ActivityResultContracts.RequestPermission(), new ReturnToHeightPermissionCallback(this));



    }

    /**
     * The banner follows the screen: paused, resumed and destroyed with it.
     */
    @Override
    public void onDestroy() {
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }
}
