package com.google.android.material.datepicker;

import android.app.Dialog;
import android.view.View;

/**
 * Click listener that dismisses the dialog it was given; type 5 is the cache sheet's Cancel.
 */
public final class l_2 implements View.OnClickListener {
    public final int type;
    public final Object dialog;

    public l_2(int i6, Object obj) {
        this.type = i6;
        this.dialog = obj;
    }

    @Override
    public final void onClick(View view) {
        ((Dialog) this.dialog).dismiss();
    }
}
