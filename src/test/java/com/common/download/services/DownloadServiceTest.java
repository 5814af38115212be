package com.common.download.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.common.download.util.DownloadUtils;
import com.taldalia.Avatar.AppConfig;
import com.taldalia.Avatar.Host;
import com.taldalia.Avatar.data.DownLoadData;
import com.taldalia.Avatar.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Download states through DownloadUtils → DownloadService → DownloadManager: pause, continue, cancel, failure. */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    private static final String HOST = "https://www.payservice.example";
    /**
     * 32 KiB, so the served file is 64 KiB and the stall point sits exactly in the middle.
     */
    private static final int HALF = 32 * 1024;
    private final byte[] data = new byte[2 * HALF];
    /**
     * Holds back the stalled full response; JUnit builds a new instance per test, so each test
     * gets its own closed gate.
     */
    private final CountDownLatch gate = new CountDownLatch(1);
    /**
     * Built on the first command and then kept, so later commands reach the service that is
     * running the download.
     */
    private ServiceController<DownloadService> service;

    /** A task that records the states its download reports. */
    static class Task extends DownLoadData {
        /**
         * Filled by the download's reports and read by the test thread while it polls, so a
         * copy-on-write list is used.
         */
        final List<Integer> states = new CopyOnWriteArrayList<>();

        Task(String url, String name) {
            super(url, name);
            setSilent(true);
            AppConfig.addDownLoadData(this);
        }

        @Override
        public void reportStateChanged(int state, String path) {
            states.add(state);
            super.reportStateChanged(state, path);
        }
    }

    /** Serves the first half, then waits for the gate; a Range request gets the rest at once. */
    @Before
    public void serveInTwoHalves() {
        new Random(7).nextBytes(data);
        StandInServer.handle("/download/slow.apk", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            // Non-digits are stripped, so a header such as bytes=32768- yields 32768; with no
            // header the file is sent from 0.
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            // The declared length is what remains: 65536 for a full request, 32768 for a resume
            // from 32768.
            exchange.sendResponseHeaders(range == null ? 200 : 206, data.length - from);
            try (OutputStream out = exchange.getResponseBody()) {
                if (range == null) {
                    out.write(data, 0, HALF);
                    out.flush();
                    // The full response stalls here until a test counts the gate down, or for ten
                    // seconds at most.
                    gate.await(10, TimeUnit.SECONDS);
                }
                // The rest starts at the later of the requested start and the middle, so a full
                // request sends the second half once the gate opens.
                out.write(data, Math.max(from, HALF), data.length - Math.max(from, HALF));
            } catch (InterruptedException e) {
                // Rethrown as an IOException, which the lambda may throw where an
                // InterruptedException may not.
                throw new java.io.IOException(e);
            }
        });
    }

    /** The platform hands the service the command the app sent. */
    private void deliverCommand() {
        Intent command = shadowOf(Host.app()).getNextStartedService();
        if (service == null) service = Robolectric.buildService(DownloadService.class, command).create();
        service.withIntent(command).startCommand(0, 1);
    }

    private void startAndAwaitHalf(Task task) throws Exception {
        DownloadUtils.startDownload(Host.app(), task, true);
        deliverCommand();
        // Exact equality holds because the server stalls at exactly HALF bytes.
        Host.await("first half", () -> task.getDownloadInfo().progress.currentSize == HALF);
    }

    @Test
    public void pauseThenContinueResumesWhereItStopped() throws Exception {
        Task task = new Task(HOST + "/download/slow.apk?1", "pause");
        startAndAwaitHalf(task);
        assertEquals(data.length, task.getDownloadInfo().progress.totalSize);
        DownloadUtils.pauseDownload(Host.app(), task);
        deliverCommand();
        Host.await("paused", () -> task.states.contains(23));
        // The gate opens only after the pause, so the stalled first response cannot finish the
        // file first.
        gate.countDown();
        DownloadUtils.continueDownload(Host.app(), task);
        deliverCommand();
        Host.await("finished", () -> task.states.contains(24));
        // The lists are compared exactly, so any extra, missing or reordered report fails the
        // test.
        assertEquals(Arrays.asList(21, 23, 21, 22, 24), task.states);
        // Matching bytes show that the resumed half was written after the kept first half.
        assertArrayEquals(data, Files.readAllBytes(DownloadUtils.getFile(task).toPath()));
    }

    @Test
    public void cancelDropsTaskAndPartFileAndAMissingFileFails() throws Exception {
        Task task = new Task(HOST + "/download/slow.apk?2", "cancel");
        startAndAwaitHalf(task);
        DownloadUtils.cancelDownload(Host.app(), task);
        deliverCommand();
        Host.await("canceled", () -> task.states.contains(27));
        gate.countDown();
        // The partial file is the task's file name plus .tmp, in the task's directory.
        assertFalse(new File(task.getDownloadInfo().dirPath, task.getFileName() + ".tmp").exists());
        DownloadUtils.startDownload(Host.app(), task, true);
        deliverCommand();
        Host.await("downloaded anew", () -> task.states.contains(24));
        assertEquals(Arrays.asList(21, 27, 21, 22, 24), task.states);

        // No handler is registered for this path, and the test expects only the failure state and
        // no file.
        Task missing = new Task(HOST + "/download/missing.apk", "missing");
        DownloadUtils.startDownload(Host.app(), missing, true);
        deliverCommand();
        Host.await("failed", () -> missing.states.contains(26));
        assertEquals(Arrays.asList(26), missing.states);
        assertFalse(DownloadUtils.getFile(missing).exists());
    }
}
