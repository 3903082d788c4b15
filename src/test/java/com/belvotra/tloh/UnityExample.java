/*
 * Walks one MainActivity through every call in a single session, so the permission request and the
 * simulated grant affect later output. It asserts nothing and only fails if a call throws.
 */
package com.belvotra.tloh;

import static com.belvotra.tloh.MainActivityTest.onUnityThread;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * Plays the game's Unity scripts: Android starts MainActivity, then each public method is called
 * once from a thread of its own, as Unity calls it, and what comes back is printed. Run it with
 * mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {

    @Test
    public void play() throws Exception {
        // Sends Robolectric's log to the console, so the stub's Unity messages, such as the
        // permission result, print between the lines below.
        ShadowLog.stream = System.out;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        System.out.println("Helloworld -> " + onUnityThread(() -> MainActivity.Helloworld("Unity")));

        onUnityThread(() -> { activity.ShowToast("Toast from Unity"); return null; });
        System.out.println("ShowToast -> toast: " + ShadowToast.getTextOfLatestToast());

        onUnityThread(() -> { activity.ShowDialog("Dialog from Unity"); return null; });
        // The toast printed next comes from the OK button's handler, not from ShowToast.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
        System.out.println("ShowDialog, OK tapped -> toast: " + ShadowToast.getTextOfLatestToast());

        System.out.println("CheckPermission -> " + onUnityThread(activity::CheckPermission));

        onUnityThread(() -> { activity.RequestPermission(); return null; });
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        System.out.println("RequestPermission -> Android asks for " + String.join(", ", request.requestedPermissions));
        // The grant is recorded in the shadow application first, so permission checks agree with
        // the all-granted result replayed below with the request's own code and array.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });

        System.out.println("GetDeviceId -> " + onUnityThread(activity::GetDeviceId));
        System.out.println("getGoogleAdId -> " + onUnityThread(activity::getGoogleAdId));

        onUnityThread(() -> { activity.AndroidOpen_Setting(); return null; });
        // Startup starts nothing for a result, so the next recorded start is the settings intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        System.out.println("AndroidOpen_Setting -> starts " + started.intent.getAction() + " " + started.intent.getDataString()
                + ", request code " + started.requestCode);
    }
}
