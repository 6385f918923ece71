/*
 * Binds contact rows from a cursor into inflated list items, showing a title, a subtitle, a letter
 * icon in a random color, and a checkbox. newView inflates a row and attaches a ViewHolder as its
 * tag, and bindView reads that tag and fills it from the cursor's current row. Selection state
 * lives in the static ContactsActivity.selectedIds, so a row's look follows that shared collection
 * at bind time.
 */
package app.contacts.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.github.ivbaranov.mli.MaterialLetterIcon;
import com.velterio.mnc.R;
import com.velterio.mnc.activities.ContactsActivity;

import java.util.Random;

import androidx.cursoradapter.widget.CursorAdapter;

public class ContactsCursorAdapter extends CursorAdapter {
    /**
     * Static, so every adapter instance draws colors from one shared generator.
     */
    public static final Random random = new Random();
    public int[] colors;

    public ContactsCursorAdapter(Context context, Cursor cursor, int flags) {
        // the cursor argument is ignored; the adapter starts without one
        super(context, null, flags);
        Resources res = context.getResources();
        // The palette is loaded once per adapter, and bindView indexes it with
        // nextInt(colors.length), so the array must not be empty.
        colors = res.getIntArray(R.array.colors);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.contacts_list_item, parent, false);

        final ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        // Columns are read by position: 0 is the id, 1 the title and 2 the subtitle, and column 1
        // must be non-null and non-empty for charAt(0).
        final long id = cursor.getLong(0);
        String text1 = cursor.getString(1);
        String text2 = cursor.getString(2);
        holder.titleView.setText(text1);
        holder.subtitleView.setText(text2);
        holder.iconView.setLetter(text1.charAt(0) + "");
        // A new color is drawn on every bind, so a recycled or rebound row can change color.
        holder.iconView.setShapeColor(colors[random.nextInt(colors.length)]);
        holder.checkBox.setId((int) id);
        holder.checkBox.setChecked(ContactsActivity.selectedIds.contains(id));

        if (ContactsActivity.selectedIds.contains(id)) {

            holder.iconView.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.VISIBLE);

        } else {

            holder.checkBox.setVisibility(View.INVISIBLE);
            holder.iconView.setVisibility(View.VISIBLE);

        }

    }

    public static class ViewHolder {
        public final TextView titleView;
        public final TextView subtitleView;
        public final MaterialLetterIcon iconView;
        public final CheckBox checkBox;


        public ViewHolder(View view) {
            titleView = view.findViewById(android.R.id.text1);
            subtitleView = view.findViewById(android.R.id.text2);
            iconView = view.findViewById(R.id.icon);
            checkBox = view.findViewById(R.id.checkbox);

        }

    }
}
