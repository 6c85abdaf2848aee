/*
 * Stores crash events as JSON files, one folder per session, and lists report files. persistEvent
 * encodes an event and writes it under the session directory with a counter-numbered name. It then
 * lists that directory through a NameFilter, sorts the entries and deletes from the front until no
 * more than the configured per-session limit remain. readFile and writeFile move whole files as
 * UTF-8 text, and listAllFiles gathers three report directories into one ordered list. The counter
 * belongs to each instance and is shared by every call on it.
 */
package crash.events;

import android.util.Log;

import core.SettingsProvider;

import filters.NameFilter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import report.Event;

import serialization.ReportSerializer;

import sessions.SessionInfo;

import sorting.FileComparator;

import util.Preconditions;

public final class EventStore {

    public static final Charset UTF8 = Charset.forName("UTF-8");
    public static final int MAX_EVENTS;
    public final FileStore fileStore;
    public final SettingsProvider settings;
    /**
     * Atomic so that concurrent persistEvent calls never get the same number; it starts at 0 for
     * each new store.
     */
    public final AtomicInteger eventCounter = new AtomicInteger(0);
    public static final ReportSerializer serializer;
    public static final FileComparator newestFirst;
    public static final NameFilter fileFilter;

    static {
        MAX_EVENTS = 15;
        serializer = new ReportSerializer();
        newestFirst = new FileComparator(7);
        fileFilter = new NameFilter(4);
    }

    public final SessionInfo sessionPaths;

    public EventStore(
            FileStore fileStore,
            SettingsProvider settings,
            SessionInfo sessionPaths) {

        this.fileStore = fileStore;
        this.settings = settings;
        this.sessionPaths = sessionPaths;
    }

    public static void deleteFiles(List<File> files) {
        for(File f: files) {
            f.delete();
        }
    }

    public static String readFile(File file) throws IOException {
        // Bytes are collected in full and decoded once at the end, so a UTF-8 character split
        // across two 8192-byte reads still decodes correctly; an empty file yields an empty
        // string.
        final byte[] bytes = new byte[8192];
        final ByteArrayOutputStream bos = new ByteArrayOutputStream();

        try (FileInputStream fis = new FileInputStream(file)) {
            int n;
            while ((n = fis.read(bytes)) > 0) {
                bos.write(bytes, 0, n);
            }
        }
        return new String(bos.toByteArray(), UTF8);
    }

    public static void writeFile(File file, String value) throws IOException {
        // FileOutputStream without append truncates any existing file, and closing the writer in
        // try-with-resources flushes the text before returning.
        try (OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(file), UTF8)) {
            writer.write(value);
        }
    }

    public final ArrayList listAllFiles() {
        ArrayList files = new ArrayList();
        FileStore fs = this.fileStore;
        files.addAll(FileStore.safeList(((File)fs.priorityReportsDir).listFiles()));
        files.addAll(FileStore.safeList(((File)fs.secondaryReportsDir).listFiles()));
        // Files from the first two directories are sorted together, while reportsDir files are
        // sorted on their own and appended, so they always come after the others whatever the
        // comparator says.
        Collections.sort(files, newestFirst);

        List<File> all = FileStore.safeList((((File)fs.reportsDir).listFiles()));
        Collections.sort(all, newestFirst);
        files.addAll(all);

        return files;

    }

    /**
     * Persist an event to disk for a given session.
     *
     * @param event The Event to persist
     * @param sessionId The session the event took place during
     * @param isHighPriority Set to true to mark the event file name with a suffix
     */
    public final void persistEvent(Event event, String sessionId, boolean isHighPriority) {
        // The limit is read on each call, so a changed setting takes effect at the next persist.
        int maxEventsToKeep = this.settings.getSettings().sessionLimits.maxEventsPerSession;
        String json = ReportSerializer.ENCODER.encode(event);
        // Parts for counter 7 with high priority are event, 0000000007 and an underscore; the
        // ten-digit padding keeps every counter the same width.
        String fileName = Preconditions.concat("event",
                String.format(Locale.US, "%010d", eventCounter.getAndIncrement()), isHighPriority ? "_" : "");
        try {
            final File eventFile = this.fileStore.getSessionFile(sessionId, fileName);
            writeFile(eventFile, json);
        } catch (IOException e) {
            Log.w("FirebaseCrashlytics", "Could not persist event for session " + sessionId, e);
        }
        File file = new File((File) this.fileStore.sessionsDir, sessionId);
        file.mkdirs();
        List<File> eventFiles = FileStore.safeList(file.listFiles(new NameFilter(3)));
        Collections.sort(eventFiles, new FileComparator(6));
        int n = eventFiles.size();
        // Remove files from the front of the sorted list until the limit is met.
        for (File eventFile : eventFiles) {
            if (n <= maxEventsToKeep) {
                break;
            }
            FileStore.deleteFile(eventFile);
            n--;
        }
    }
}
