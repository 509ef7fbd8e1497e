/*
 * Tests the SDK's update flow. setUpdate makes the server advertise a version and package, init
 * shows an UpdateDialog when that version is newer, and confirm() runs DownloadService by hand,
 * because Robolectric does not run started services. The package is 1 MiB of seeded random bytes,
 * so served, written and installed bytes can be compared exactly. apk is where the service writes
 * its download, and where a broken file is planted before init. The install is checked through the
 * activity intent the dialog starts.
 */
package com.obmemex.sdklibrary.platform;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalsavex.android.MyGameMainActivity;
import com.obmemex.sdklibrary.QLGameSDK;
import com.obmemex.sdklibrary.SdkTestBase;
import com.obmemex.sdklibrary.callback.SDKCallback;
import com.obmemex.sdklibrary.download.service.DownloadService;
import com.obmemex.sdklibrary.util.DevicesUtil;
import com.obmemex.sdklibrary.util.GetResIdUtil;
import com.obmemex.sdklibrary.view.activity.AccountActivity;
import com.obmemex.sdklibrary.view.dialog.UpdateDialog;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends SdkTestBase {
    /**
     * 1 << 20 = 1,048,576 bytes, large enough for the pause test to stop mid-file.
     */
    private final byte[] pkg = new byte[1 << 20];
    private MyGameMainActivity game;
    /**
     * Built on the first confirm and reused, so pause and resume reach the same running service.
     */
    private ServiceController<DownloadService> service;
    private File apk;

    @Before
    public void start() {
        ReflectionHelpers.setStaticField(UpdateDialog.class, "installCheck", false);
        // A fixed seed makes the package identical on every run.
        new Random(8).nextBytes(pkg);
        server.setUpdate("2.0.0", 1, pkg);
        game = startGame().get();
        // The expected download name is "QLGAME" + version + ".apk" in the downloads folder.
        apk = new File(DevicesUtil.getFilePath(game, "/QLGAME/downloads/"), "QLGAME2.0.0.apk");
    }

    /** QLGameSDK init on the game's activity; the update dialog it shows, or null. */
    private UpdateDialog init() throws Exception {
        // Only events after this point count, so an "init finish" from an earlier init in the same
        // test does not end the wait.
        int before = events.size();
        // A proxy that returns null for every method, since these tests ignore the callback
        // results.
        QLGameSDK.defaultSDK().init(game, (SDKCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{SDKCallback.class}, (p, m, a) -> null));
        waitFor(() -> events.subList(before, events.size()).stream().anyMatch(e -> e.getmEventType().equals("init finish")));
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is showing, so a dismissed dialog from an earlier
        // init yields null.
        return d instanceof UpdateDialog && d.isShowing() ? (UpdateDialog) d : null;
    }

    private <T extends android.view.View> T view(Dialog d, String id) {
        return d.findViewById(GetResIdUtil.getId(game, "id", id));
    }

    private String text(Dialog d, String id) {
        return ((TextView) view(d, id)).getText().toString();
    }

    /** Taps "立即更新"/pause/continue, accepts the mobile-data prompt, and runs the service intent the dialog starts. */
    private void confirm(UpdateDialog d) {
        view(d, "tvw_confirm").performClick();
        // A mobile-data prompt may appear. Accepting it and idling the main looper lets its
        // handler start the service before the intent is read.
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        if (prompt != null && prompt.isShowing()) {
            prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ShadowLooper.idleMainLooper();
        }
        Intent intent = shadowOf(game).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(DownloadService.class, intent).create();
        }
        // Later commands go to the same built service through withIntent, as the system delivers
        // them to a running service.
        service.withIntent(intent).startCommand(0, 0);
    }

    private Intent installed() {
        // Peek does not remove the intent, so waitFor can poll it; getNextStartedActivity later
        // consumes it.
        return shadowOf(game).peekNextStartedActivity();
    }

    @Test
    public void newerServerVersionShowsDialogSameDoesNot() throws Exception {
        UpdateDialog d = init();
        assertEquals("版本:2.0.0", text(d, "tvw_update_version"));
        assertEquals("暂不更新", text(d, "tvw_cancel"));
        d.dismiss();
        server.setUpdate("1.0.0", 1, pkg);
        // A server version of "1.0.0" must not show the dialog.
        assertNull(init());
    }

    @Test
    public void threeCancelsSilenceNonForcedUpdateOnly() throws Exception {
        for (int i = 0; i < 3; i++) {
            UpdateDialog d = init();
            view(d, "tvw_cancel").performClick();
            assertFalse(d.isShowing());
        }
        // After three cancels of the type-1 update, init shows nothing. The same version with type
        // 2 shows again, with "退出" on the cancel button.
        assertNull(init());
        server.setUpdate("2.0.0", 2, pkg);
        assertEquals("退出", text(init(), "tvw_cancel"));
    }

    @Test
    public void downloadReachesHundredAndInstallsOnceThroughProvider() throws Exception {
        UpdateDialog d = init();
        confirm(d);
        waitFor(() -> installed() != null);
        assertEquals(100, ((ProgressBar) view(d, "progressBar")).getProgress());
        assertEquals("文件校验成功", text(d, "tvw_download_progress"));
        // Consuming the install intent and then finding none queued proves the install was started
        // exactly once.
        Intent install = shadowOf(game).getNextStartedActivity();
        assertNull(installed());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install goes through the app's file provider as a content URI with the
        // package-archive MIME type.
        assertEquals("content://com.dalsavex.android.fileprovider/downloads/QLGAME2.0.0.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        byte[] served = new byte[pkg.length];
        // Reading through the content resolver must return exactly the served package bytes.
        new DataInputStream(game.getContentResolver().openInputStream(install.getData())).readFully(served);
        assertArrayEquals(pkg, served);
    }

    @Test
    public void wrongFileShowsErrorThenDownloadsAfresh() throws Exception {
        // Plants a 1001-byte file, the package's first 1000 bytes plus one extra byte, which
        // cannot match the package.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(pkg, 0, 1000);
            out.write(1);
        }
        UpdateDialog d = init();
        assertEquals("已下载", text(d, "tvw_update_state"));
        // A direct click without confirm(): the existing file is checked, fails, and shows the
        // error without any install.
        view(d, "tvw_confirm").performClick();
        waitFor(() -> "文件出错，请重新下载".equals(text(d, "tvw_download_progress")));
        assertNull(installed());
        confirm(d);
        waitFor(() -> installed() != null);
        assertArrayEquals(pkg, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void pauseThenStartAgainFinishesFile() throws Exception {
        UpdateDialog d = init();
        confirm(d);
        DownloadService running = service.get();
        // paused holds the file length at the moment of pausing; the loop gives up after 10
        // seconds.
        long paused = 0, end = System.currentTimeMillis() + 10000;
        while (paused == 0 && System.currentTimeMillis() < end) {
            synchronized (running) { // the service writes under its own lock: pause right after the first bytes
                if ((paused = apk.length()) > 0) {
                    confirm(d);
                }
            }
        }
        // The length unchanged after 300 ms proves writes stopped, and a length below the package
        // size proves the pause came mid-file.
        Thread.sleep(300);
        assertEquals(paused, apk.length());
        assertTrue(paused < pkg.length);
        assertEquals("继续下载", text(d, "tvw_confirm"));
        // The third tap resumes the download, and the finished file must equal the package byte
        // for byte.
        confirm(d);
        waitFor(() -> installed() != null);
        assertArrayEquals(pkg, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void accountUpdateTabOffersTheDialog() throws Exception {
        init().dismiss();
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                new Intent(game, AccountActivity.class).putExtra("selectedItem", 4)).setup().get();
        TextView version = account.findViewById(GetResIdUtil.getId(game, "id", "tvw_now_version"));
        waitFor(() -> "检测到新版本，请点击更新".equals(version.getText().toString()));
        account.findViewById(GetResIdUtil.getId(game, "id", "bt_update")).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof UpdateDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void accountUpdateTabKeepsTheVersionWhenServerHasTheSame() throws Exception {
        server.setUpdate("1.0.0", 1, pkg);
        assertNull(init());
        AccountActivity account = Robolectric.buildActivity(AccountActivity.class,
                new Intent(game, AccountActivity.class).putExtra("selectedItem", 4)).setup().get();
        Object page = ReflectionHelpers.getField(account, "mCurrentFragment");
        // Waiting until the page's updateBean is set ensures the update check has returned before
        // the version text is read.
        waitFor(() -> ReflectionHelpers.getField(page, "updateBean") != null);
        assertEquals("1.0.0", ((TextView) account.findViewById(GetResIdUtil.getId(game, "id", "tvw_now_version"))).getText().toString());
    }
}
