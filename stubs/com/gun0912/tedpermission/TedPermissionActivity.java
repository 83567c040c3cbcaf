// Replacement for the outside TedPermission library: the screen that asks Android for permissions.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

public class TedPermissionActivity extends Activity {
    static final String EXTRA_PERMISSIONS = "permissions";
    static final String EXTRA_RATIONALE = "rationale";
    static final String EXTRA_DENIED_MESSAGE = "denied_message";

    /** The listener of the request under way. */
    static PermissionListener listener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String rationale = getIntent().getStringExtra(EXTRA_RATIONALE);
        // The rationale, and the denied message below, appear only as long toasts here, whereas
        // the TedPermission library shows each in a dialog the user must answer.
        if (rationale != null)
            Toast.makeText(this, rationale, Toast.LENGTH_LONG).show();
        requestPermissions(getIntent().getStringArrayExtra(EXTRA_PERMISSIONS), 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ArrayList<String> denied = new ArrayList<String>();
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED)
                denied.add(permissions[i]);
        }
        PermissionListener answer = listener;
        listener = null;
        finish();
        if (denied.isEmpty()) {
            answer.onPermissionGranted();
        } else {
            String deniedMessage = getIntent().getStringExtra(EXTRA_DENIED_MESSAGE);
            if (deniedMessage != null)
                Toast.makeText(this, deniedMessage, Toast.LENGTH_LONG).show();
            answer.onPermissionDenied(denied);
        }
    }
}
