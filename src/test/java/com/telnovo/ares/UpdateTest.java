/*
 * Robolectric tests of the game's update flow against SdkServer, whose offerUpdate(status, bytes,
 * etag), down flag and requests log are static and are reset after each test. offer() sets the
 * network type, offers a 6144-byte APK, gets through the splash dialog, starts ares and returns
 * the update dialog it shows. Robolectric records started services but does not run them, so
 * service() runs DownLoadService by hand with each recorded intent. pump(), started() and alert()
 * drive the main looper until the download threads post an install prompt or a dialog. Tests cover
 * optional (status 1) and forced (status 2) updates, Wi-Fi versus mobile or no network, failures,
 * resuming, and the package-replaced broadcast.
 */
package com.telnovo.ares;

import static android.net.ConnectivityManager.*;
import static com.telnovo.ares.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.net.*;
import android.os.*;
import android.view.View;
import android.widget.*;
import com.meldelix.download.*;
import com.meldelix.server.SdkServer;
import com.meldelix.widgets.*;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import java.util.function.Supplier;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * OK is the resource name of the update dialog's positive button; the others are the settings
     * action and the exact dialog texts the assertions compare.
     */
    static final String OK = "mst_custom_dialog_positiveButton", SETTINGS = "android.settings.WIRELESS_SETTINGS",
        NOT_WIFI = "当前不是WiFi网络，继续下载将使用移动数据流量，是否下载？", OFFLINE = "网络未连接，请检查网络设置";
    Application app = RuntimeEnvironment.getApplication();
    byte[] apk = new byte[6144];
    ares game;

    @Before public void setUp() {
        // A fixed seed gives the same APK bytes on every run, so the downloaded file can be
        // compared byte for byte.
        new Random(6).nextBytes(apk);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After public void tearDown() {
        // SdkServer state is static, so the offer and the down flag must be reset or they leak
        // into the next test.
        SdkServer.offerUpdate(0, null, null);
        SdkServer.down = false;
    }

    void net(int type) {
        // A negative type means no active network (null NetworkInfo); any other value is a
        // connected network of that ConnectivityManager type.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(type < 0 ? null
            : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, true));
    }

    View offer(int status, int type) throws Exception {
        net(type);
        SdkServer.offerUpdate(status, apk, "e1");
        Activity splash = launch();
        View v = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // Ticks ck_system and presses but_ok on the splash dialog, which has to be passed before
        // ares can be started.
        click(v, "ck_system");
        click(v, "but_ok");
        game = start(ares.class, splash);
        // The update dialog appears after ares starts, so the test waits until the latest dialog
        // is a CustomDialog.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    Intent accept(View dialog) {
        click(dialog, OK);
        // Accepting first starts NetWrokServiceListener; the next recorded service intent is the
        // download one, which is then run.
        assertEquals(NetWrokServiceListener.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        return service(shadowOf(app).getNextStartedService());
    }

    Intent service(Intent i) {
        Robolectric.buildService(DownLoadService.class, i).create().startCommand(0, 1);
        return i;
    }

    /**
     * Runs main-looper tasks one at a time and samples watch after each, so short-lived states
     * such as an intermediate percentage are caught. It sleeps 10 ms when idle so download threads
     * can post, and stops once an activity is started or after 1000 rounds. It returns the
     * distinct samples in first-seen order.
     */
    String pump(Supplier<String> watch) throws Exception {
        Set<String> seen = new LinkedHashSet<>();
        ShadowLooper l = shadowOf(Looper.getMainLooper());
        for (int i = 0; i < 1000 && shadowOf(app).peekNextStartedActivity() == null; i++) {
            if (l.isIdle()) Thread.sleep(10); else l.runOneTask();
            seen.add(watch.get());
        }
        return seen.toString();
    }

    Intent started() throws InterruptedException {
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    void installAsked(String file, byte[] bytes) throws Exception {
        Intent i = started();
        // The install prompt is a VIEW intent with the APK MIME type.
        assertEquals("android.intent.action.VIEW application/vnd.android.package-archive", i.getAction() + " " + i.getType());
        String path = i.getData().getPath();
        // The file is named after the offered etag ("e1" gives e1.apk) and must hold exactly the
        // offered bytes.
        assertTrue(path.endsWith("/download/" + file));
        assertArrayEquals(bytes, Files.readAllBytes(new File(path).toPath()));
    }

    AlertDialog alert(String text) throws Exception {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && texts(ShadowAlertDialog.getLatestAlertDialog()).contains(text));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    Activity netDialog(List<String> texts) throws Exception {
        // started() pops the network dialog intent, which is then built and run through setup() so
        // its views exist.
        Activity a = Robolectric.buildActivity(MeldelixNetworkDialogActivity.class, started()).setup().get();
        View v = a.findViewById(android.R.id.content);
        assertEquals(texts, texts(v));
        click(v, "mst_network_activity_positiveButton");
        return a;
    }

    List<Thread> threads() {
        // Finds live download worker threads by class-name suffix across every thread in the JVM.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getClass().getName().endsWith("DownloadThread")).toList();
    }

    @Test public void optionalUpdateDownloadsInBackgroundWithNotification() throws Exception {
        View d = offer(1, TYPE_WIFI);
        assertEquals(List.of("游戏更新", "New version", "", "取消", "确定"), texts(d));
        waitFor(() -> ares.isMostInited);
        accept(d);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Reads the texts of notification 10086 by inflating its RemoteViews into a throwaway
        // FrameLayout; "" is sampled while no notification is posted.
        String seen = pump(() -> shadowOf(nm).size() == 0 ? ""
            : texts(shadowOf(nm).getNotification(10086).contentView.apply(app, new FrameLayout(app))).toString());
        // With three 2048-byte parts of 6144, progress passes 2048/6144 = 33% and 4096/6144 = 66%.
        assertTrue(seen, seen.contains("正在下载：33%") && seen.contains("正在下载：66%"));
        installAsked("e1.apk", apk);
        assertEquals(0, shadowOf(nm).size());
        assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
        // Range ends are inclusive: 0-2047 is 2048 bytes, and 4096-6143 ends at the last byte.
        for (String r : List.of("0-2047", "2048-4095", "4096-6143")) assertTrue(SdkServer.requests.contains("GET /update.apk bytes=" + r));
    }

    @Test public void optionalCancelGoesOnWithoutDownload() throws Exception {
        click(offer(1, TYPE_WIFI), "mst_custom_dialog_negativeButton");
        // Cancelling lets init finish and closes the dialog without starting any service.
        waitFor(() -> ares.isMostInited && !ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test public void forcedUpdateStopsInitAndDownloadsOnItsScreen() throws Exception {
        View d = offer(2, TYPE_WIFI);
        assertEquals(List.of("游戏更新", "New version", "", "确定"), texts(d));
        click(d, OK);
        var a = start(MeldelixDownloadDialogActivity.class, game);
        ProgressBar bar = a.findViewById(id("mst_download_activity_progressbar"));
        TextView text = a.findViewById(id("mst_progress_text"));
        // The forced screen's bar and text must show 50 together at some point during the
        // download.
        assertTrue(pump(() -> bar.getProgress() + " " + text.getText()).contains("50 50%"));
        installAsked("e1.apk", apk);
        assertEquals(List.of("游戏包下载完成", "100%", "下载完成，请点击安装", "安装"), texts(a.findViewById(android.R.id.content)));
        assertTrue(a.findViewById(id("mst_download_activity_positiveButton")).isEnabled());
        // After a forced update, MostIsInited still answers "0", since init does not go on.
        assertEquals("0", action("{\"action\":\"MostIsInited\"}"));
    }

    @Test public void serviceAsksOffWifiAndOffersSettingsOffline() throws Exception {
        Intent si = accept(offer(1, TYPE_MOBILE));
        // On mobile data the service opens the network dialog activity; pressing 下载 finishes it.
        assertTrue(netDialog(List.of("提示", NOT_WIFI, "取消", "下载")).isFinishing());
        // The service is started again with isNetworkAtyLaunch set, and that run completes the
        // download.
        assertTrue(service(shadowOf(app).getNextStartedService()).getBooleanExtra("isNetworkAtyLaunch", false));
        installAsked("e1.apk", apk);
        // Offline, the same service intent gives a dialog with only 确定, a toast and the wireless
        // settings screen.
        net(-1);
        service(si);
        netDialog(List.of("提示", OFFLINE, "确定"));
        assertEquals(OFFLINE, ShadowToast.getTextOfLatestToast());
        assertEquals(SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test public void forcedScreenAsksInItsOwnDialog() throws Exception {
        click(offer(2, TYPE_MOBILE), OK);
        var a = start(MeldelixDownloadDialogActivity.class, game);
        // The forced screen asks about mobile data in its own AlertDialog, not through the
        // separate network activity.
        AlertDialog d = alert(NOT_WIFI);
        assertTrue(texts(d).containsAll(List.of("取消", "下载")));
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        installAsked("e1.apk", apk);
        net(-1);
        // Rebuilding the screen offline with the same intent shows the 设置网络 alert; accepting it
        // opens settings and finishes the screen.
        a = Robolectric.buildActivity(MeldelixDownloadDialogActivity.class, a.getIntent()).setup().get();
        alert("设置网络").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(SETTINGS, started().getAction());
        assertTrue(a.isFinishing());
    }

    @Test public void forcedScreenFailuresStoreNoSegmentsAndOfferSettings() throws Exception {
        click(offer(2, TYPE_MOBILE), OK);
        var a = start(MeldelixDownloadDialogActivity.class, game);
        AlertDialog d = alert(NOT_WIFI);
        SdkServer.down = true;
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ProgressBar bar = a.findViewById(id("mst_download_activity_progressbar"));
        // With the server down, the test waits for the bar to leave indeterminate mode before
        // reading the database.
        waitFor(() -> !bar.isIndeterminate());
        // A failed download leaves no segment rows for the target path.
        assertEquals(List.of(), new DownLoadSqlTool(app).getInfos(a.getIntent().getStringExtra("path")));
        Robolectric.buildActivity(MeldelixDownloadDialogActivity.class, a.getIntent()).setup();
        alert("设置网络");
    }

    @Test public void stoppedDownloadResumesAndChangedEtagStartsAfresh() throws Exception {
        Intent si = accept(offer(1, TYPE_WIFI));
        waitFor(() -> threads().size() == 3);
        // Interrupts only the worker whose private threadId field is 2, read through reflection.
        for (Thread t : threads()) if (Objects.equals(2, org.robolectric.util.ReflectionHelpers.getField(t, "threadId"))) t.interrupt();
        waitFor(() -> threads().isEmpty());
        // The other two parts finished, so the stored complete sizes are [2048, 2048, 0].
        assertEquals(List.of(2048, 2048, 0), new DownLoadSqlTool(app).getInfos(si.getStringExtra("path")).stream()
            .map(DownLoadInfo::getCompleteSize).toList());
        int from = SdkServer.requests.size();
        service(si);
        installAsked("e1.apk", apk);
        String after = SdkServer.requests.subList(from, SdkServer.requests.size()).toString();
        // The resumed run fetches only the unfinished 4096-6143 range and never restarts from byte
        // 0.
        assertTrue(after, after.contains("=4096-6143") && !after.contains("=0-"));
        byte[] other = Arrays.copyOf(apk, 2000);
        other[0]++;
        // A 2000-byte file that differs in its first byte, under a new etag, must not reuse the
        // stored segments.
        SdkServer.offerUpdate(1, other, "e2");
        service(si);
        installAsked("e2.apk", other);
        waitFor(() -> threads().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
        // 2000 bytes split three ways gives a first range of 0-665, so the new file is fetched
        // from scratch.
        assertTrue(SdkServer.requests.contains("GET /update.apk bytes=0-665"));
    }

    @Test public void packageReplacedToastsAndClearsIsDownload() throws Exception {
        launch();
        SavePreferencesUtils.getInstance(app).put("isDownload", true);
        // Robolectric drops the manifest filter's <data> scheme
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED));
        // Runs the queued broadcast delivery on the main looper before the toast is checked.
        idle();
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        assertFalse(SavePreferencesUtils.getInstance(app).sp.getBoolean("isDownload", true));
    }
}
