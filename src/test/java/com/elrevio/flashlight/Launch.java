/*
 * Sets up a device, launches the app and prints its first screen: the status text, the battery
 * reading, the toggle state, whether the banner shows, any open dialog and any permission request.
 * It asserts nothing, so it only reports.
 */
package com.elrevio.flashlight;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/**
 * The start: does Android's part (a device with a camera flash and a battery broadcast), starts
 * MainActivity through its launcher intent and prints what the screen shows. Not part of mvn test:
 * run it with mvn -q test -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() {
        Application app = RuntimeEnvironment.getApplication();
        // Must come before the activity is built, because without the flash feature the start
        // screen is the no-flash error dialog.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // Sticky, so the battery receiver registered during start gets it at once; the value is in
        // tenths of a degree, so 325 shows as 32.5 °C.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("temperature", 325));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs the work the activity posted during setup, so the printed state has settled.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("status: " + ((TextView) activity.findViewById(R.id.text)).getText());
        System.out.println("battery: " + ((TextView) activity.findViewById(R.id.batteryTemperature)).getText());
        System.out.println("toggle checked: " + ((ToggleButton) activity.findViewById(R.id.flashLight)).isChecked());
        System.out.println("ad banner shown: " + activity.findViewById(R.id.adViewFlashlight).isShown());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView message = dialog.findViewById(android.R.id.message);
            // A dialog without the standard message view is printed as the dialog object itself.
            System.out.println("dialog: " + (message == null ? dialog : message.getText()));
        }
        ShadowActivity.PermissionsRequest prompt = shadowOf(activity).getLastRequestedPermission();
        // Null when no prompt was made, as when a rationale dialog comes first.
        if (prompt != null) {
            System.out.println("permission prompt: " + Arrays.toString(prompt.requestedPermissions));
        }
    }
}
