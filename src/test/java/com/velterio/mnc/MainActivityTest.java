package com.velterio.mnc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;
import com.velterio.mnc.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsWithLogoThreeButtonsAndAdBanner() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        ImageView logo = activity.findViewById(R.id.logo);
        assertNotNull(logo.getDrawable());
        assertEquals("Migrer", ((Button) activity.findViewById(R.id.migrate)).getText().toString());
        assertEquals("Ajouter le nouveau numéro", ((Button) activity.findViewById(R.id.semi_migrate)).getText().toString());
        assertEquals("Revenir à 8 chiffres", ((Button) activity.findViewById(R.id.return_to_height)).getText().toString());
        AdView adView = activity.findViewById(R.id.adView);
        assertTrue(adView == activity.adView && adView.getVisibility() == View.VISIBLE);
    }
}
