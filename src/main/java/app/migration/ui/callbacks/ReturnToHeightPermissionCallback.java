package app.migration.ui.callbacks;

import com.velterio.mnc.activities.MainActivity;
import com.velterio.mnc.activities.ReturnToHeightActivity;

/**
 * The READ_CONTACTS answer for {@link MainActivity}'s return to 8 digits button: once granted,
 * {@link ReturnToHeightActivity} opens.
 */
public class ReturnToHeightPermissionCallback extends ContactsPermissionCallback2 {

    public ReturnToHeightPermissionCallback(MainActivity activity) {
        super(activity, ReturnToHeightActivity.class);
    }
}
