// Stand-in for the runtime-permission helper that no registry serves: builds and runs a request
// through Android's permission API, with a headless support Fragment that asks and gets the answer.
package com.a.a.a;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.a.a.d;
import com.a.a.e;
import com.a.a.f;

public class a implements f {
    private final FragmentActivity activity;
    private String[] permissions;
    private e explainer;
    private d listener;
    private int requestCode;

    public a(FragmentActivity activity) {
        this.activity = activity;
    }

    public a a(String[] permissions) {
        this.permissions = permissions;
        return this;
    }

    public a a(e explainer) {
        this.explainer = explainer;
        return this;
    }

    public a a(d listener) {
        this.listener = listener;
        return this;
    }

    public void a(int requestCode) {
        this.requestCode = requestCode;
        if (allGranted()) {
            listener.c(requestCode);
        } else if (anyRationale()) {
            explainer.a(this, requestCode);
        } else {
            a();
        }
    }

    @Override
    public void a() {
        Asker asker = new Asker();
        asker.request = this;
        activity.getSupportFragmentManager().beginTransaction().add(asker, "permission" + requestCode).commitNow();
        asker.requestPermissions(permissions, requestCode);
    }

    @Override
    public void b() {
        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null)));
    }

    private boolean allGranted() {
        for (String permission : permissions) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private boolean anyRationale() {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                return true;
            }
        }
        return false;
    }

    void answered(int[] grantResults) {
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            listener.c(requestCode);
        } else if (!anyRationale()) {
            explainer.b(this, requestCode);
        } else {
            listener.d(requestCode);
        }
    }

    /** Asks Android and hands its answer back to the request; it leaves once answered. */
    public static class Asker extends Fragment {
        a request;

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (request != null) {
                request.answered(grantResults);
            }
        }
    }
}
