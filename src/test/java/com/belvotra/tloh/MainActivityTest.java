/*
 * Robolectric tests that call MainActivity's Unity-facing methods the way the game does, then
 * check what Android ends up showing, starting, storing or sending. Each test gets a freshly
 * created activity. Calls go through onUnityThread, so they run off the main thread and any work
 * they post to the main looper has run before the assertions. Messages for the game are read back
 * from the "Unity" log tag that the UnityPlayer stub writes. The permission tests drive
 * onRequestPermissionsResult directly with chosen grant results and rationale answers.
 */
package com.belvotra.tloh;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Both permissions in the order RequestPermission asks for them, as
     * requestPermissionStoresFlagsAndAsksForBoth checks; it is reused as the permissions array of
     * simulated results.
     */
    private static final String[] BOTH = { permission.READ_PHONE_STATE, permission.WRITE_EXTERNAL_STORAGE };
    /**
     * Result codes matching BOTH position by position, meaning both permissions were denied.
     */
    private static final int[] DENIED = { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED };

    private MainActivity activity;

    @Before
    public void start() {
        // setup() takes the activity through create, start and resume, so onCreate has already run
        // before any test body.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Runs a call as the game's Unity scripts do, on a thread of their own, then lets Android's main thread run. */
    static <T> T onUnityThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // get() blocks until the call has finished on the other thread and rethrows anything it
        // threw, wrapped in ExecutionException.
        T answer = task.get();
        // The test thread is Android's main thread here, so whatever the call posted there only
        // runs once the looper is idled; without this, ShadowToast and ShadowDialog would still
        // see nothing.
        shadowOf(Looper.getMainLooper()).idle();
        return answer;
    }

    private static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        // Keeps only entries logged with tag "Unity", where the stub sends UnitySendMessage, in
        // logging order, so get(0) is the first message sent.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Sets what shouldShowRequestPermissionRationale answers for each permission; both answers are
     * false unless set.
     */
    private static void rationale(boolean phone, boolean storage) {
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(permission.READ_PHONE_STATE, phone);
        shadowOf(packageManager).setShouldShowRequestPermissionRationale(permission.WRITE_EXTERNAL_STORAGE, storage);
    }

    /** Denies a request made after a restart that loaded the flags the first request stored. */
    private List<String> deniedAfterRestart(boolean phoneRationale, boolean storageRationale) throws Exception {
        onUnityThread(() -> { activity.RequestPermission(); return null; });
        // This second activity is created after the first request saved its flags, so it starts
        // with them as true; the first activity loaded its flags before they were saved.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set before the restarted activity requests and receives its result, so whichever of
        // those calls reads the rationale sees these values.
        rationale(phoneRationale, storageRationale);
        onUnityThread(() -> { restarted.RequestPermission(); return null; });
        // Called directly on the test thread because Android delivers permission results on the
        // main thread.
        restarted.onRequestPermissionsResult(restarted.MYREQUESTCODE, BOTH, DENIED);
        return unityMessages();
    }

    @Test
    public void startsAsTheLauncherActivity() {
        // Robolectric resolves this from the manifest's launcher intent filter; a null result
        // would fail with a NullPointerException rather than an assertion.
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage("com.belvotra.tloh");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void helloworldPrefixesHello() throws Exception {
        assertEquals("HelloBob", onUnityThread(() -> MainActivity.Helloworld("Bob")));
    }

    @Test
    public void showToastShowsTheText() throws Exception {
        onUnityThread(() -> { activity.ShowToast("hi"); return null; });
        assertEquals("hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void showDialogButtonToastsAndCloses() throws Exception {
        onUnityThread(() -> { activity.ShowDialog("Title"); return null; });
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("Title", shadowOf(dialog).getTitle());
        // One click on the layout's OK button must both show the toast and dismiss the dialog.
        dialog.findViewById(R.id.dialogButtonOK).performClick();
        assertEquals("이미지 버튼 클릭", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void openSettingOpensTheAppDetails() throws Exception {
        onUnityThread(() -> { activity.AndroidOpen_Setting(); return null; });
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.intent.getAction());
        assertEquals("package:com.belvotra.tloh", started.intent.getDataString());
        assertEquals(0, started.requestCode);
    }

    @Test
    public void checkPermissionNeedsBoth() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).grantPermissions(permission.READ_PHONE_STATE);
        assertFalse(onUnityThread(activity::CheckPermission));
        shadowOf(application).grantPermissions(permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(onUnityThread(activity::CheckPermission));
    }

    @Test
    public void requestPermissionStoresFlagsAndAsksForBoth() throws Exception {
        onUnityThread(() -> { activity.RequestPermission(); return null; });
        // The shadow records the permissions and request code of the last requestPermissions call
        // instead of showing a system prompt.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(BOTH, request.requestedPermissions);
        assertEquals(1, request.requestCode);
        // Mode 0 is MODE_PRIVATE. Both flags must already be true right after the request, before
        // any result arrives.
        SharedPreferences saved = activity.getSharedPreferences("savePermission", 0);
        assertTrue(saved.getBoolean("READ_PHONE_STATE", false));
        assertTrue(saved.getBoolean("WRITE_EXTERNAL_STORAGE", false));
    }

    @Test
    public void requestPermissionAsksNothingWhenBothGranted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(BOTH);
        onUnityThread(() -> { activity.RequestPermission(); return null; });
        // Null means requestPermissions was never called, so Android would deliver no result to
        // handle.
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void deviceIdIsAndroidId() throws Exception {
        // Robolectric keeps Settings.Secure in memory, so the value written here is what
        // GetDeviceId must return.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", onUnityThread(activity::GetDeviceId));
    }

    @Test
    public void googleAdIdIsNullWithoutPlayServices() throws Exception {
        // Null is expected both from a worker thread and when called directly on the main thread.
        assertNull(onUnityThread(activity::getGoogleAdId));
        assertNull(activity.getGoogleAdId());
    }

    @Test
    public void c2dMessageNamesAgree() {
        // The generated Manifest classes of this package and two others must all carry exactly
        // this permission name.
        String name = "com.belvotra.tloh.permission.C2D_MESSAGE";
        assertEquals(name, Manifest.permission.C2D_MESSAGE);
        assertEquals(name, com.belvotra.tloh.resources.Manifest.permission.C2D_MESSAGE);
        assertEquals(name, com.vungle.mediation.Manifest.permission.C2D_MESSAGE);
    }

    // onRequestPermissionsResult's branches

    @Test
    public void grantedSendsTrue() {
        // No RequestPermission comes first here: an all-granted result alone is enough for
        // OnResultTrue.
        activity.onRequestPermissionsResult(activity.MYREQUESTCODE, BOTH,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED });
        assertEquals("UI_Init.OnResultTrue: OnResult True :  그냥 동의", unityMessages().get(0));
    }

    @Test
    public void firstDenialFails() throws Exception {
        onUnityThread(() -> { activity.RequestPermission(); return null; });
        // One grant plus one denial still counts as a denial. The message ends with the two
        // rationale answers, then after // the two flags this activity loaded before
        // RequestPermission saved them, so it reads false/false//false/false.
        activity.onRequestPermissionsResult(activity.MYREQUESTCODE, BOTH,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
        assertEquals("UI_Init.OnResultFail: OnResult Fail : 최초 비동의false/false//false/false", unityMessages().get(0));
    }

    @Test
    public void deniedWithBothRationalesFails() throws Exception {
        // With the flags loaded as true, any rationale answer of true gives OnResultFail; the next
        // test differs only in the message text when just one answer is true.
        assertEquals("UI_Init.OnResultFail: OnResult Fail : 비동의true/true//true/true",
                deniedAfterRestart(true, true).get(0));
    }

    @Test
    public void deniedWithOneRationaleFails() throws Exception {
        assertEquals("UI_Init.OnResultFail: OnResult Fail : 그냥(다시 섞여있어도) 비동의true/false//true/true",
                deniedAfterRestart(true, false).get(0));
    }

    @Test
    public void deniedWithNoRationaleIsNoShow() throws Exception {
        // Only when neither permission would show a rationale, and the flags were already saved,
        // does the result go to OnResultNoShow.
        assertEquals("UI_Init.OnResultNoShow: OnResult NoShow : 모두거부 다시보지않기 비동의false/false//true/true",
                deniedAfterRestart(false, false).get(0));
    }

    @Test
    public void otherRequestCodeOrEmptyResultsSendNothing() {
        // Both calls must be ignored: a request code other than MYREQUESTCODE, and empty arrays,
        // which Android sends when a request is interrupted.
        activity.onRequestPermissionsResult(0, BOTH, DENIED);
        activity.onRequestPermissionsResult(activity.MYREQUESTCODE, new String[0], new int[0]);
        assertTrue(unityMessages().isEmpty());
    }
}
