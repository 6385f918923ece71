package app.share.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertController;

import b.b.c.g;
import b.l.b.l;
import b.l.b.p;
import b.l.b.z;

public class ShareDialogFragment extends l {

    public interface ShareDialogFragmentListener {
        void onShare(l dialog);
    }

    /**
     * Set in E from the host context and nulled in M, so it is null while detached.
     */
    public ShareDialogFragmentListener listener;

    @Override
    public Dialog p0(Bundle savedInstanceState) {

        // activity of the fragment's host, null when not attached
        z host = this.t_2;
        g.a_2 builder = new g.a_2(host == null ? null : (p) host.b_4);
        AlertController.b_2 params = builder.a;

        params.f = "Super! La migration a été effectuée avec succès. Envoie l'application à tes amis maintenant.";
        params.g = "Partager";
        params.h = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // A click that arrives after M has run finds the listener null and does nothing.
                if(listener != null)
                    listener.onShare(ShareDialogFragment.this);

            }
        };
        params.i = "Annuler";
        params.j = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {

                // Cancel only calls o0; the listener is not told.
                ShareDialogFragment.this.o0(false, false);

            }
        };

        return builder.a();
    }


    @Override
    public void E(Context context) {
        super.E(context);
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
    public void M() {
        super.M();
        listener = null;
    }
}
