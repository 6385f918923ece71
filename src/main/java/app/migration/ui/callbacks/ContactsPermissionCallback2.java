package app.migration.ui.callbacks;

import android.content.Intent;

import androidx.activity.result.ActivityResultCallback;

import com.velterio.mnc.activities.ContactsActivity;
import com.velterio.mnc.activities.MainActivity;

/**
 * Receives the answer to the READ_CONTACTS request of a {@link MainActivity} button: once granted,
 * the button's screen opens ({@link ContactsActivity} for migrate).
 */
public class ContactsPermissionCallback2 implements ActivityResultCallback<Boolean> {

    public final MainActivity activity;
    public final Class<?> screen;

    public ContactsPermissionCallback2(MainActivity activity) {
        this(activity, ContactsActivity.class);
    }

    protected ContactsPermissionCallback2(MainActivity activity, Class<?> screen) {
        this.activity = activity;
        this.screen = screen;
    }

    @Override
    public void onActivityResult(Boolean granted) {
        if (granted) {
            activity.startActivity(new Intent(activity, screen));
        }
    }
}
