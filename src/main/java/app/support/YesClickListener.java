package app.support;

import android.view.View;

import e.d.a.b.c.n.q;

public final class YesClickListener implements View.OnClickListener {
    public final DialogResultListener listener;

    public YesClickListener(DialogResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        q.h.dismiss();
        if (listener != null)
            listener.onResult(DialogResult.YES);
    }
}
