package app.migration.ui.callbacks;

import com.velterio.mnc.activities.MainActivity;
import com.velterio.mnc.activities.SemiMigrateActivity;

/**
 * The READ_CONTACTS answer for {@link MainActivity}'s semi-migrate button: once granted,
 * {@link SemiMigrateActivity} opens.
 */
public class SemiMigratePermissionCallback extends ContactsPermissionCallback2 {

    public SemiMigratePermissionCallback(MainActivity activity) {
        super(activity, SemiMigrateActivity.class);
    }
}
