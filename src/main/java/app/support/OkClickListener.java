package app.support;

import android.view.View;

import e.d.a.b.c.n.q;

public final class OkClickListener implements View.OnClickListener {
    public final DialogResultListener listener;

    public OkClickListener(DialogResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        q.h.dismiss();
        if (listener != null)
            listener.onResult(DialogResult.OK);
    }
}
