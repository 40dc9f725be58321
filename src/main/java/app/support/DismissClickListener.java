package app.support;

import android.view.View;

import e.d.a.b.c.n.q;

public final class DismissClickListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        q.h.dismiss();
    }
}
