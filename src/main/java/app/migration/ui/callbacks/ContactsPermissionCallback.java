package app.migration.ui.callbacks;

import androidx.activity.result.ActivityResultCallback;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;
import com.velterio.mnc.R;

/**
 * Receives the answer to a list screen's WRITE_CONTACTS request. The request ended the selection,
 * so a grant starts nothing: the user selects again and taps migrate. A refusal shows why the
 * permission is needed, on the screen's list.
 */
public class ContactsPermissionCallback implements ActivityResultCallback<Boolean> {

    public final AppCompatActivity screen;

    public ContactsPermissionCallback(AppCompatActivity screen) {
        this.screen = screen;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        if (!granted) {
            Snackbar snackbar = Snackbar.make(screen.findViewById(android.R.id.list), screen.getString(R.string.permission), Snackbar.LENGTH_LONG);
            snackbar.setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE);
            snackbar.setBackgroundTint(ContextCompat.getColor(screen, R.color.color_2));
            snackbar.setTextColor(ContextCompat.getColor(screen, R.color.white));
            snackbar.show();
        }
    }
}
