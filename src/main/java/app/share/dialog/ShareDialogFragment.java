package app.share.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

public class ShareDialogFragment extends DialogFragment {

    public interface ShareDialogFragmentListener {
        void onShare(DialogFragment dialog);
    }

    /**
     * Set in onAttach from the host context and nulled in onDetach, so it is null while detached.
     */
    public ShareDialogFragmentListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // activity of the fragment's host, null when not attached
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage("Super! La migration a été effectuée avec succès. Envoie l'application à tes amis maintenant.");
        builder.setPositiveButton("Partager", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // A click that arrives after onDetach has run finds the listener null and does nothing.
                if(listener != null)
                    listener.onShare(ShareDialogFragment.this);

            }
        });
        builder.setNegativeButton("Annuler", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Cancel only calls dismiss; the listener is not told.
                ShareDialogFragment.this.dismiss();

            }
        });

        return builder.create();
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // the host receives the share events
        if (context instanceof ShareDialogFragmentListener) {
            listener = (ShareDialogFragmentListener) context;
        } else {
            // the host does not implement ShareDialogFragmentListener
            throw new RuntimeException(context.toString()
                    + " must implement ShareDialogFragmentListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }
}
