package com.velterio.mnc.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import b.b.c.h;

import c.c.b.b.a.e;
import c.c.b.b.g.a.c0;
import c.c.b.b.g.a.ha;
import c.c.b.b.g.a.ik2;
import c.c.b.b.g.a.na;
import c.c.b.b.g.a.wm2;
import c.c.b.b.g.a.xm2;
import c.c.b.b.g.a.ym2;
import app.migration.ui.callbacks.ContactsPermissionCallback2;
import app.migration.ui.callbacks.ReturnToHeightPermissionCallback;
import app.migration.ui.callbacks.SemiMigratePermissionCallback;

import com.google.android.gms.ads.AdView;
import com.google.android.material.snackbar.Snackbar;
import com.velterio.mnc.R;

/**
 * Propose a l'utilisateur les diffèrentes options qui lui sont offertes.
 */
public class MainActivity extends h {

    public CoordinatorLayout coordinatorLayout;
    public AdView adView;

    /**
     * Each launcher requests READ_CONTACTS for its own screen and reports to its own callback. All
     * three are set at the end of onCreate.
     */
    public b.a.e.c_2<String> migrateLauncher;

    public b.a.e.c_2<String> semiMigrateLauncher;

    public b.a.e.c_2<String> returnToHeightLauncher;
    /**
     * Ouvre la liste des contacts téléphoniques si la permission READ_CONTACTS est accordée.
     * Sinon, affiche un message expliquant pourquoi cette permission est nècessaire, ou la demande.
     * @param view  le bouton qui a été cliqué.
     */

    public void migrate(View view)
    {
        // All three entry methods follow the same path. With the permission granted, the target
        // screen opens. If a rationale is due, only a snackbar appears. Otherwise, the launcher
        // requests the permission.
        if(b.i.c.a_2.a(this, Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED)
        {
            Intent intent = new Intent(this,ContactsActivity.class);
            startActivity(intent);
        }
        else
        {
            // No request is made in this branch. The user must tap again to reach the system
            // prompt.
            if(shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS))
            {
                // Display a snack bar explaining why we need this permission.
                Snackbar snackbar=Snackbar.j(coordinatorLayout,getString(R.string.permission), Snackbar.LENGTH_LONG);
                // Configuration de l'animation .
                snackbar.c_4.setAnimationMode(0);
                snackbar.k(getColor(R.color.color_2));
                snackbar.l(getColor(R.color.white));
                snackbar.m();
            }
            else {
                // Request the permission.
                migrateLauncher.a(Manifest.permission.READ_CONTACTS,
                        null);

            }
        }
    }



    /**
     * Démarre {@link SemiMigrateActivity} si la permission READ_CONTACTS est accordée.
     * Sinon, affiche un message expliquant pourquoi cette permission est nècessaire, ou la demande.
     * @param view  le bouton qui a été cliqué.
     */

    public void semiMigrate(View view)
    {
        if(b.i.c.a_2.a(this, Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED)
        {
            Intent intent = new Intent(this,SemiMigrateActivity.class);
            startActivity(intent);
        }
        else
        {
            // As in migrate, this branch shows the snackbar without requesting.
            if(shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS))
            {
                // Display a snack bar explaining why we need this permission.
                Snackbar snackbar=Snackbar.j(coordinatorLayout,getString(R.string.permission), Snackbar.LENGTH_LONG);
                // Configuration de l'animation .
                snackbar.c_4.setAnimationMode(0);
                snackbar.k(getColor(R.color.color_2));
                snackbar.l(getColor(R.color.white));
                snackbar.m();
            }
            else {
                // Request the permission.
                semiMigrateLauncher.a(Manifest.permission.READ_CONTACTS,
                        null);
            }
        }

    }

    /**
     * Démarre {@link ReturnToHeightActivity} si la permission READ_CONTACTS est accordée.
     * Sinon, affiche un message expliquant pourquoi cette permission est nècessaire, ou la demande.
     * @param view  le bouton qui a été cliqué.
     */

    public void returnToHeight(View view)
    {
        if(b.i.c.a_2.a(this, Manifest.permission.READ_CONTACTS)== PackageManager.PERMISSION_GRANTED)
        {
            Intent intent = new Intent(this,ReturnToHeightActivity.class);
            startActivity(intent);
        }
        else
        {
            // As in migrate, this branch shows the snackbar without requesting.
            if(shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS))
            {
                // Display a snack bar explaining why we need this permission.
                Snackbar snackbar=Snackbar.j(coordinatorLayout,getString(R.string.permission), Snackbar.LENGTH_LONG);
                // Configuration de l'animation .
                snackbar.c_4.setAnimationMode(0);
                snackbar.k(getColor(R.color.color_2));
                snackbar.l(getColor(R.color.white));
                snackbar.m();
            }
            else {
                // Request the permission.
                returnToHeightLauncher.a(Manifest.permission.READ_CONTACTS,
                        null);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Initialisation AdMob.
        xm2 mobileAds = xm2.c();
        // The lock guards the flag check. d is set before the work starts, so a later onCreate on
        // the same object skips this block.
        synchronized (mobileAds.b) {
            if (!mobileAds.d && !mobileAds.e) {
                mobileAds.d = true;


                // A RemoteException is only logged, and the screen carries on without it.
                try {
                    if (ha.b == null) {
                        ha.b = new ha();
                    }
                    ha.b.a(this, null);
                    mobileAds.b(this);
                    mobileAds.c_4.t3(new na());


                    mobileAds.c_4.y0();
                    mobileAds.c_4.k6(null, new c.c.b.b.e.b_2<>(new wm2(mobileAds, this)));

                    c0.a(this);
                    if (!ik2.j.f.a(c0.M2).booleanValue() && !mobileAds.a().endsWith("0")) {
                        c.c.b.b.b.a_2.O2("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.");
                        mobileAds.h = new ym2(mobileAds);
                    }
                } catch (RemoteException e) {
                    c.c.b.b.b.a_2.C2("MobileAdsSettingManager initialization failed", e);
                }
            }
        }

        Button migrateBtn = findViewById(R.id.migrate);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
        adView = findViewById(R.id.adView);
        Button semiMigrateBtn = findViewById(R.id.semi_migrate);
        Button returnToHeightBtn = findViewById(R.id.return_to_height);

        ImageView logo = findViewById(R.id.logo);

        // Création de la requête Publicité.

        e.a_2 adRequest = new
                e.a_2();
        // A new ad request is loaded on every onCreate, including after recreation.
        e adRequest2 = new e(adRequest);
        adView.a(adRequest2);


        migrateLauncher =
                r(
                        new b.a.e.h.c_2(), new ContactsPermissionCallback2(this));

        semiMigrateLauncher =
                r(
                        new b.a.e.h.c_2(), new SemiMigratePermissionCallback(this));


        returnToHeightLauncher =
                r(
                        new b.a.e.h.c_2(), new ReturnToHeightPermissionCallback(this));



    }

    /**
     * These overrides only call super and add no behaviour.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
