package com.ixtatec.assistant;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.share.model.AppInviteContent;
import com.ixtatec.assistant.downloader.DownloadService;
import com.ixtatec.assistant.terrariabox.MainTabActivity;
import com.ixtatec.assistant.terrariabox.MyApplication;
import com.ixtatec.assistant.terrariabox.R;
import com.ixtatec.assistant.terrariabox.startmotor.activity.DownloadManagerActivity;
import com.ixtatec.assistant.terrariabox.startmotor.bean.DownloadInfo;
import com.ixtatec.assistant.terrariabox.startmotor.receiver.AppInstallReceiver;
import com.ixtatec.assistant.utilities.ApiConfig;
import com.melvabex.sandbox.core.PackageManagerProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;

import stubs.backend.BackendServer;

/** The game tab: its download manager entry, and its backup panel's slots. */
@RunWith(RobolectricTestRunner.class)
public class GameTabTest {
    private final String savedBase = ApiConfig.BASE_URL;
    private final Application app = RuntimeEnvironment.getApplication();
    private MainTabActivity main;

    @Before
    public void setUp() throws Exception {
        ApiConfig.BASE_URL = "http://127.0.0.1:" + BackendServer.start(0);
    }

    @After
    public void tearDown() {
        ApiConfig.BASE_URL = savedBase;
        BackendServer.stop();
    }

    private static void run(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private void openGameTab() throws Exception {
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((RadioButton) main.findViewById(R.id.main_tab_starter_rb)).performClick();
        run(300);
    }

    @Test
    public void downloadManagerOpensFromTheGameTabAndListsARunningDownload() throws Exception {
        // MyApplication asked for the download service; the system then creates it.
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        RangeFileServer server = new RangeFileServer();
        try {
            openGameTab();
            main.findViewById(R.id.tv_download_manager).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals("StartFragment", next.getStringExtra("fromPage"));
            DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class, next).setup().get();
            Fragment downloading = manager.getSupportFragmentManager().getFragments().get(0);
            ListView list = (ListView) downloading.getView();
            assertEquals(0, list.getAdapter().getCount());

            // A game version's download, as its download button enqueues it, shows up while it runs.
            DownloadInfo.DataBean.GameListBean bean = new DownloadInfo.DataBean.GameListBean("512 KB", server.url("/file"),
                    "Terraria 1.3", "terraria_13", server.bytes.length, 9, 3, "", "apk", 0);
            AppInviteContent.Builder.enqueueDownload(app, bean.getUrl(), "9", "terraria_13.apk", bean);
            View row = null;
            for (int i = 0; i < 100 && (row == null || row.findViewById(R.id.pause).getVisibility() != View.VISIBLE); i++) {
                run(50);
                row = list.getAdapter().getCount() == 1 ? list.getAdapter().getView(0, null, list) : null;
            }
            assertEquals(View.VISIBLE, row.findViewById(R.id.pause).getVisibility());
            assertEquals("Terraria 1.3", ((TextView) row.findViewById(R.id.tv_version_title)).getText().toString());
            assertEquals(manager.getString(R.string.str_downloading_task, "1"),
                    ((ViewPager) manager.findViewById(R.id.vp_manager)).getAdapter().getPageTitle(0).toString());
        } finally {
            server.stop();
        }
    }

    /**
     * Installs the game on the device (the way Robolectric allows) and hands its package-added
     * broadcast to the manifest's receiver, which installs it in the sandbox; then opens the tab.
     */
    private void installGameAndOpenTab() throws Exception {
        PackageInfo game = new PackageInfo();
        game.packageName = GameConstants.gamePackage;
        shadowOf(app.getPackageManager()).installPackage(game);
        new AppInstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + game.packageName)));
        openGameTab();
        for (int i = 0; i < 100 && AppUtils.getBackupRule(game.packageName) == null; i++) {
            run(50);
        }
    }

    /** Taps a slot of the backup panel (expanded once), and returns the dialog it opened, if any. */
    private Dialog tapSlot(int position) throws Exception {
        ListView slots = (ListView) main.findViewById(R.id.listview_backup);
        if (!slots.isShown()) {
            main.findViewById(R.id.layId_item).performClick();
        }
        ShadowDialog.reset();
        slots.getAdapter().getView(position, null, slots).performClick();
        run(100);
        return ShadowDialog.getLatestDialog();
    }

    /** Types the name into the new-backup dialog and confirms; returns the toast that follows. */
    private String name(Dialog dialog, String name, int toastRes) throws Exception {
        ShadowToast.reset();
        ((EditText) dialog.findViewById(R.id.et_backup_desc)).setText(name);
        dialog.findViewById(R.id.tv_backup).performClick();
        String expected = app.getString(toastRes);
        for (int i = 0; i < 100 && !expected.equals(ShadowToast.getTextOfLatestToast()); i++) {
            run(50);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private static File write(File file, int size) throws Exception {
        byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        out.write(bytes);
        out.close();
        return file;
    }

    @Test
    public void backupOfTheGamesDataRestoresByteForByte() throws Exception {
        installGameAndOpenTab();
        main.findViewById(R.id.tv_start_game).performClick();
        String pkg = GameConstants.gamePackage;
        // The sandboxed game's data folder, and its folder on the sandbox's sdcard.
        File data = new File(AppInviteContent.Builder.getSandboxAppDir(pkg));
        File sdcard = new File(PackageManagerProxy.getExternalPackageDir(MyApplication.getInstance().getSandboxUserId(), pkg));
        File world = write(new File(data, "files/world.dat"), 40000);
        File prefs = write(new File(data, "shared_prefs/game.xml"), 300);
        File player = write(new File(sdcard, "Players/hero.plr"), 5000);
        try {
            byte[][] before = {Files.readAllBytes(world.toPath()), Files.readAllBytes(prefs.toPath()), Files.readAllBytes(player.toPath())};
            assertEquals(app.getString(R.string.sandbox_str_backup_sucess), name(tapSlot(0), "slot 1", R.string.sandbox_str_backup_sucess));

            // The game's data changes after the backup; the slot brings it back.
            write(world, 100);
            prefs.delete();
            player.delete();
            ShadowToast.reset();
            ((AlertDialog) tapSlot(0)).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
                run(50);
            }
            assertEquals(app.getString(R.string.sandbox_str_restore_sucess), ShadowToast.getTextOfLatestToast());
            assertArrayEquals(before[0], Files.readAllBytes(world.toPath()));
            assertArrayEquals(before[1], Files.readAllBytes(prefs.toPath()));
            assertArrayEquals(before[2], Files.readAllBytes(player.toPath()));
            assertEquals("slot 1", ((TextView) main.findViewById(R.id.txtId_backup_name)).getText().toString());
        } finally {
            world.delete();
            prefs.delete();
        }
    }

    @Test
    public void backupIsRefusedBeforeTheGamesFirstStartAndForNamesOutsideTheRules() throws Exception {
        installGameAndOpenTab();
        ShadowToast.reset();
        tapSlot(0);
        assertEquals(app.getString(R.string.MainStartFragment_str_init_game), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.tv_start_game).performClick();
        BackupManager.getBackupFile(GameConstants.gamePackage, "taken").mkdirs();
        Dialog dialog = tapSlot(0);
        assertEquals(app.getString(R.string.sandbox_str_backup_desc_empty), name(dialog, "", R.string.sandbox_str_backup_desc_empty));
        assertEquals(app.getString(R.string.sandbox_str_backup_desc_max_text_count),
                name(dialog, "seventeen letters", R.string.sandbox_str_backup_desc_max_text_count));
        for (String bad : new String[]{".", "..", "a/b"}) {
            assertEquals(app.getString(R.string.sandbox_str_backup_fail), name(dialog, bad, R.string.sandbox_str_backup_fail));
        }
        assertEquals(app.getString(R.string.sandbox_str_file_exist), name(dialog, "taken", R.string.sandbox_str_file_exist));
        assertTrue(dialog.isShowing());
        File slots = BackupManager.getBackupFile(GameConstants.gamePackage, "taken").getParentFile();
        assertEquals(1, slots.list().length);
    }
}
