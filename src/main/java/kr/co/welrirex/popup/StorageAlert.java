/*
 * Same alert as its parent, shown with the storage layout instead of the information one.
 */
package kr.co.welrirex.popup;

import android.content.Context;

import kr.co.welrirex.R;

public class StorageAlert extends InformationAlert {

    public StorageAlert(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.alert_storage;
    }
}
