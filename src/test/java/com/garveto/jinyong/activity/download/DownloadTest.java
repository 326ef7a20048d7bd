/*
 * Tests the download flow against AppTesting.SERVER by driving the real screens: a book's section
 * list, the main screen's Download tab, its per-book list and the download manager. Rows are found
 * by their visible text with row, then clicked or long-clicked through the list's own listeners.
 * The pause test freezes the task at chosen points. It fills the download pool, holds the server's
 * monitor and opens a SQLite transaction, so it can compare the task's in-memory state with the
 * state saved in the table (saved).
 */
package com.garveto.jinyong.activity.download;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;

import com.garveto.jinyong.AppTesting;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.activity.listenlibrary.BookDetailsActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.helper.AESHelper;
import com.garveto.jinyong.helper.DownloadInfoHelper;
import com.garveto.jinyong.helper.FileHelper;
import com.garveto.jinyong.service.PlayerService;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lzy.okhttpserver.download.DatabaseHelper;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.dao.DownloadInfo;
import com.lzy.okhttpserver.download.dao.DownloadInfoDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;

import static com.garveto.jinyong.AppTesting.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Downloads against the replacement server: from a book's section list to the Download tab and the
 * player, a pause and resume in the download manager (its "all" button, the end saved before it shows), and
 * deleting from the tab and its book screen.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void freeSectionDownloadedFromTheBookShowsInTheDownloadTabAndPlaysFromTheFile() throws Exception {
        // Tapping the download button of the first section of book 3 must end with the finished
        // mark visible in that same row.
        ListView sections = sections(3, "白马寒江");
        row(sections, "第00章").findViewById(R.id.section_download).performClick();
        AppTesting.waitFor(() -> row(sections, "第00章").findViewById(R.id.section_download_finish).getVisibility() == View.VISIBLE);

        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.radio_download).performClick();
        final ListView books = ((PullToRefreshListView) main.findViewById(R.id.download_listview)).getRefreshableView();
        AppTesting.waitFor(() -> row(books, "白马寒江") != null);
        click(books, "白马寒江");
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(DownloadBookSectionDetailsActivity.class.getName(), details.getComponent().getClassName());

        DownloadBookSectionDetailsActivity detailsActivity = start(DownloadBookSectionDetailsActivity.class, details);
        final ListView downloaded = ((PullToRefreshListView) detailsActivity.findViewById(R.id.section_listview)).getRefreshableView();
        AppTesting.waitFor(() -> row(downloaded, "第00章") != null);
        assertEquals(View.VISIBLE, row(downloaded, "第00章").findViewById(R.id.section_download_finish).getVisibility());
        click(downloaded, "第00章");
        Intent play = shadowOf(detailsActivity).getNextStartedActivity();
        // The assertions below check that playback reads the file in the cache directory, not a
        // stream.
        assertEquals("download", play.getStringExtra("action"));

        PlayerService service = playerService();
        File temp = new File(RuntimeEnvironment.getApplication().getCacheDir(), "temp.mp3");
        // Registering media info for temp.mp3 lets ShadowMediaPlayer prepare that path, with a
        // 600000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(temp.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(600000, 0)); //plays on through the test
        start(PlayerActivity4.class, play);
        AppTesting.waitFor(() -> {
            // mediaPlayer is a private field of the service, read by reflection. The wait allows
            // for it still being null.
            MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
            return player != null && player.isPlaying();
        });
        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        assertEquals(DataSource.toDataSource(temp.getAbsolutePath()), shadowOf(player).getDataSource());
        // The file starts with "RIFF", the WAV header tag, so temp.mp3 holds plain audio and not
        // the encrypted copy.
        assertEquals("RIFF", new String(Files.readAllBytes(temp.toPath()), 0, 4, "US-ASCII"));
    }

    @Test
    public void aDownloadPausedInTheManagerResumesToTheWholeFile() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        ListView sections = sections(4, "青城雨夜");
        //the pool's three threads busy: the new task waits
        final CountDownLatch busy = new CountDownLatch(1);
        // With the pool occupied, the task started by the click below is queued but does not run.
        // This leaves time to read its DownloadInfo and open the manager before any data arrives.
        for (int i = 0; i < 3; i++) {
            DownloadManager.getInstance(app).getThreadPool().getExecutor().execute(() -> {
                try {
                    busy.await();
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        row(sections, "第00章").findViewById(R.id.section_download).performClick();
        // Keeps this same DownloadInfo object. The checks below compare its in-memory state with
        // the row in the table.
        AppTesting.waitFor(() -> DownloadInfoHelper.getSectionUnFinshInfo(app, 401) != null);
        final DownloadInfo info = DownloadInfoHelper.getSectionUnFinshInfo(app, 401);

        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.radio_download).performClick();
        main.findViewById(R.id.ll_openManager).performClick();
        DownloadManagerActivity manager = start(DownloadManagerActivity.class, shadowOf(main).getNextStartedActivity());
        final ListView tasks = (ListView) manager.findViewById(R.id.listView);
        // The task saves its state through this helper's database. A transaction opened on it
        // further down holds those saves back.
        SQLiteDatabase table = DatabaseHelper.getHelper(app).getWritableDatabase();
        final File plain = new File(info.getTargetPath());
        // The wait below counts the download as done once a file with the same name exists in the
        // audios folder and the file at the target path is gone.
        final File audio = new File(FileHelper.getProjectPath("audios"), plain.getName());
        synchronized (AppTesting.SERVER) { //the server answers nothing meanwhile
            // Releasing busy lets the queued task start while the server is held, so the task sits
            // in DOWNLOADING with no data yet.
            busy.countDown();
            AppTesting.waitFor(() -> info.getState() == DownloadManager.DOWNLOADING);
            // Clicking the row of a downloading task pauses it. The row then shows the paused
            // label, and the "all" checkbox offers to start all.
            click(tasks, "青城雨夜");
            AppTesting.waitFor(() -> row(tasks, manager.getString(R.string.tv_pause_click_download)) != null);
            assertEquals(DownloadManager.PAUSE, info.getState());
            assertEquals(manager.getString(R.string.cb_all_start), text(manager, R.id.cb1));
            // A second click resumes the task. Waiting on saved rather than on info.getState makes
            // sure the table already holds DOWNLOADING before the transaction opens.
            click(tasks, "青城雨夜");
            AppTesting.waitFor(() -> saved(info) == DownloadManager.DOWNLOADING);
            table.beginTransaction(); //the task can save nothing meanwhile
        }
        AppTesting.waitFor(() -> audio.exists() && !plain.exists()); //downloaded and encrypted
        assertEquals(saved(info), info.getState()); //not finished before the table says so
        // The transaction was never marked successful. Ending it releases the lock, so the task's
        // pending save can go through.
        table.endTransaction();
        AppTesting.waitFor(() -> !listed(tasks, info)); //a finished task leaves the list
        assertEquals(DownloadManager.FINISH, info.getState());
        File wav = new File(app.getCacheDir(), "plain.wav");
        // Decrypts the stored file with the app key into a plain WAV in the cache directory.
        AESHelper.decrypt(new File(info.getTargetPath()), wav, FileHelper.key);
        byte[] bytes = Files.readAllBytes(wav.toPath());
        // The decrypted size must equal the total length the task recorded, so the resume left no
        // gap and repeated no bytes.
        assertEquals(info.getTotalLength(), bytes.length);
        // In a WAV file, bytes 4 to 7 hold the little-endian RIFF chunk size, which is the file
        // size minus 8. For a 1000-byte file it reads 992.
        assertEquals(bytes.length - 8, ByteBuffer.wrap(bytes, 4, 4).order(ByteOrder.LITTLE_ENDIAN).getInt());
    }

    @Test
    public void deletingASectionAndThenTheBookRemovesTheirFiles() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        final ListView sections = sections(1, "秋水剑录（上）");
        row(sections, "第00章").findViewById(R.id.section_download).performClick();
        row(sections, "第01章").findViewById(R.id.section_download).performClick();
        // Both downloads are identified by the section ids 101 and 102, which the helper uses to
        // look up their finished state and file paths.
        AppTesting.waitFor(() -> DownloadInfoHelper.getSectionIsDownloaded(app, 101) && DownloadInfoHelper.getSectionIsDownloaded(app, 102));
        File first = new File(DownloadInfoHelper.getSectionDownloadPath(app, 101));
        File second = new File(DownloadInfoHelper.getSectionDownloadPath(app, 102));
        assertTrue(first.exists() && second.exists());

        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.radio_download).performClick();
        final ListView books = ((PullToRefreshListView) main.findViewById(R.id.download_listview)).getRefreshableView();
        AppTesting.waitFor(() -> row(books, "秋水剑录（上）") != null);
        click(books, "秋水剑录（上）");
        DownloadBookSectionDetailsActivity details = start(DownloadBookSectionDetailsActivity.class,
                shadowOf(main).getNextStartedActivity());
        final ListView downloaded = ((PullToRefreshListView) details.findViewById(R.id.section_listview)).getRefreshableView();
        AppTesting.waitFor(() -> row(downloaded, "第00章") != null);
        // Deleting the section through the downloaded list must remove its file and show the
        // download button again in that row.
        longClick(downloaded, "第00章");
        AppTesting.waitFor(() -> true);
        assertFalse(first.exists());
        assertEquals(View.VISIBLE, row(downloaded, "第00章").findViewById(R.id.section_download).getVisibility());

        // Long-presses the book in the main screen's list, which is still attached. Deleting the
        // book must also remove the remaining section's file.
        longClick(books, "秋水剑录（上）");
        AppTesting.waitFor(() -> row(books, "秋水剑录（上）") == null);
        assertFalse(second.exists());
    }

    /**
     * Opens the book's detail screen and returns its section list once the first section row is
     * drawn. The list lives in a pager page, so the first wait is for that view to exist at all.
     */
    private static ListView sections(int bookId, String title) throws Exception {
        BookDetailsActivity book = start(BookDetailsActivity.class,
                new Intent().putExtra("bookId", bookId).putExtra("title", title));
        AppTesting.waitFor(() -> book.findViewById(R.id.book_detials_pager_listview) != null);
        final ListView sections = ((PullToRefreshListView) book.findViewById(R.id.book_detials_pager_listview)).getRefreshableView();
        AppTesting.waitFor(() -> row(sections, "第00章") != null);
        return sections;
    }

    /** The task's state as the table holds it. */
    private static int saved(DownloadInfo task) {
        // Reads every stored row and matches by URL, because the table row is a separate object
        // from the task in memory. A return of -1 means no row has that URL.
        for (DownloadInfo row : new DownloadInfoDao(RuntimeEnvironment.getApplication()).queryForAll()) {
            if (row.getUrl().equals(task.getUrl())) {
                return row.getState();
            }
        }
        return -1;
    }

    private static boolean listed(ListView list, Object item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Compares by identity, so it looks for this exact task object, not an equal copy.
            if (list.getAdapter().getItem(i) == item) {
                return true;
            }
        }
        return false;
    }

    private static void click(ListView list, String text) {
        View row = row(list, text);
        // Goes through the list's item-click listener, using the row's adapter position and id 0.
        list.performItemClick(row, list.getPositionForView(row), 0);
    }

    /** A long press on the row, confirmed in the dialog it opens. */
    private static void longClick(ListView list, String text) {
        View row = row(list, text);
        // Calls the long-click listener directly, with the row's adapter position and id 0.
        list.getOnItemLongClickListener().onItemLongClick(list, row, list.getPositionForView(row), 0);
        confirm();
    }

    /** The list row that shows a text containing the given one. */
    static View row(ListView list, String text) {
        // Only the children drawn now are searched. A row outside the drawn part is not found and
        // null is returned, and the first matching row wins.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

}
