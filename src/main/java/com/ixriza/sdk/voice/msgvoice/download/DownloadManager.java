/*
 * Runs downloads one after another on a single daemon thread, keyed by task id. addTask claims the
 * id; the thread then stores the row, calls the file type helper, streams the body to a .part file
 * and renames it. cancelTask flags the id and aborts the live call, so the thread ends the task as
 * Paused. removeTask queues its deletion behind any work already queued. The maps below are shared
 * between callers and that thread, and every event goes through the main looper before listeners
 * see it.
 */
package com.ixriza.sdk.voice.msgvoice.download;

import android.os.Handler;
import android.os.Looper;

import com.ixriza.sdk.component.logger.IxriZaLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Download queue: one file at a time over HTTP on its own thread, each task stored in download.db
 * while it is known. Task events reach the listeners on the main thread.
 */
public class DownloadManager {

    public interface OnTaskEventListener {
        void onAdded(DownloadTask task);

        void onRemoved(DownloadTask task);

        void onStart(DownloadTask task);

        void onProgress(DownloadTask task);

        void onPaused(DownloadTask task);

        void onSuccess(DownloadTask task);

        void onFailure(DownloadTask task);
    }

    /**
     * Volatile so the double-checked creation in getInstance publishes a fully built instance.
     */
    private static volatile DownloadManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<OnTaskEventListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Tasks known by id from addTask until removeTask. Finished tasks stay here, so the same id
     * cannot be queued again until it is removed.
     */
    private final Map<String, DownloadTask> tasks = new ConcurrentHashMap<>();
    /**
     * The live HTTP call for each id, present only while download runs, so cancelTask can abort
     * it.
     */
    private final Map<String, Call> calls = new ConcurrentHashMap<>();
    /**
     * Ids asked to stop. They are checked before the request and when the stream fails, and
     * cleared when the id is queued again.
     */
    private final Map<String, Boolean> cancelled = new ConcurrentHashMap<>();
    private final OkHttpClient client = new OkHttpClient();
    /**
     * With one thread, downloads and removals run strictly in queue order; daemon, so it does not
     * keep the process alive.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "voice-download");
        thread.setDaemon(true);
        return thread;
    });

    public static DownloadManager getInstance() {
        if (instance == null) {
            synchronized (DownloadManager.class) {
                if (instance == null) {
                    instance = new DownloadManager();
                }
            }
        }
        return instance;
    }

    private DownloadManager() {
    }

    public void addOnTaskEventListener(OnTaskEventListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /** Queues the task; a task whose id is already queued is not added again. */
    public void addTask(final DownloadTask task) {
        // putIfAbsent checks and claims the id in one atomic step, so two callers adding the same
        // id start only one download.
        if (task == null || task.getId() == null || tasks.putIfAbsent(task.getId(), task) != null) {
            return;
        }
        // A stop left over from an earlier task with this id must not pause the new one.
        cancelled.remove(task.getId());
        executor.execute(() -> {
            AbstractFileTypeHelper helper = helper(task);
            DownloadDbManager.getInstance().insertTask(task);
            if (helper != null) {
                helper.onDownloadTaskNew(task);
                helper.onDownloadAdded(task);
            }
            post(task, Event.ADDED);
            download(task, helper);
        });
    }

    /** Stops the task's download; it ends as Paused and stays known until removed. */
    public void cancelTask(String id) {
        if (id == null || !tasks.containsKey(id)) {
            return;
        }
        // Set before the call is aborted, so the IOException that follows is read as a pause, not
        // a failure.
        cancelled.put(id, true);
        Call call = calls.get(id);
        if (call != null) {
            call.cancel();
        }
    }

    /** Forgets the task (stopping it), its stored row, and its file when its type says so. */
    public void removeTask(String id) {
        if (id == null) {
            return;
        }
        cancelTask(id);
        final DownloadTask task = tasks.remove(id);
        if (task == null) {
            return;
        }
        // Queued behind the task's own download job, so the row is deleted only after that job's
        // finish has written it.
        executor.execute(() -> {
            DownloadDbManager.getInstance().deleteTask(task);
            AbstractFileTypeHelper helper = helper(task);
            if (helper != null && helper.deleteFileWhenRemoveTask() && task.getSavePath() != null) {
                new File(task.getSavePath()).delete();
            }
            post(task, Event.REMOVED);
        });
    }

    private static AbstractFileTypeHelper helper(DownloadTask task) {
        return task.getFileType() == null ? null : VoiceFileType.getFileTypeHelper(task.getFileType());
    }

    /** Runs on the download thread: fetches into savePath + ".part", renamed when complete. */
    private void download(DownloadTask task, AbstractFileTypeHelper helper) {
        String id = task.getId();
        // Cancelled while still queued, so no request is made.
        if (cancelled.containsKey(id)) {
            finish(task, DownloadTask.State.Paused, Event.PAUSED);
            return;
        }
        task.setState(DownloadTask.State.Started);
        if (helper != null) {
            helper.onDownloadStarted(task);
        }
        post(task, Event.START);
        File target;
        File part;
        Call call;
        try {
            target = new File(task.getSavePath());
            part = new File(task.getSavePath() + ".part");
            call = client.newCall(new Request.Builder().url(task.getDownloadUrl()).build());
        } catch (RuntimeException e) {
            // Reached when an unusable URL or a null savePath throws while the request is built,
            // before any call exists.
            IxriZaLogger.logError(e);
            finish(task, DownloadTask.State.Failed, Event.FAILURE);
            return;
        }
        calls.put(id, call);
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            // Any non-2xx status counts as a failure, with the code in the logged message.
            if (!response.isSuccessful() || body == null) {
                throw new IOException("HTTP " + response.code());
            }
            File dir = target.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            // -1 when the server sends no length; no progress is then posted until the end.
            long total = body.contentLength();
            task.setTotalLength(total);
            long current = 0;
            int percent = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    current += n;
                    task.setCurLength(current);
                    // One progress event a percent (none when the length is unknown).
                    if (total > 0 && (int) (current * 100 / total) != percent) {
                        // For example, total 50000 and current 8192 give 16, and nothing is posted
                        // again until the integer percent differs from 16.
                        percent = (int) (current * 100 / total);
                        task.setProgress(current / (float) total);
                        task.setState(DownloadTask.State.Downloading);
                        post(task, Event.PROGRESS);
                    }
                }
            }
            // This code only creates the target through this rename, so savePath never holds a
            // partial file.
            if (!part.renameTo(target)) {
                throw new IOException("can't write " + target);
            }
            // Set even when the length was unknown and no progress was posted.
            task.setProgress(1f);
            if (helper != null) {
                helper.onDownloadSuccess(task);
            }
            finish(task, DownloadTask.State.Completed, Event.SUCCESS);
        } catch (IOException e) {
            // The partial file is dropped on every failure or pause, so a later attempt starts
            // again from byte zero.
            part.delete();
            if (cancelled.containsKey(id)) {
                finish(task, DownloadTask.State.Paused, Event.PAUSED);
            } else {
                IxriZaLogger.logError(e);
                finish(task, DownloadTask.State.Failed, Event.FAILURE);
            }
        } finally {
            // Removed whatever the outcome, so a later cancelTask finds no stale call.
            calls.remove(id);
        }
    }

    /**
     * The state is set first, then the stored row, then the event is posted, so the row already
     * matches the state that listeners see.
     */
    private void finish(DownloadTask task, DownloadTask.State state, Event event) {
        task.setState(state);
        DownloadDbManager.getInstance().updateTask(task);
        post(task, event);
    }

    private enum Event { ADDED, REMOVED, START, PROGRESS, PAUSED, SUCCESS, FAILURE }

    /**
     * Listeners get the live task object, so by the time the main looper runs this, a later
     * progress or state may already be in it.
     */
    private void post(final DownloadTask task, final Event event) {
        mainHandler.post(() -> {
            for (OnTaskEventListener listener : listeners) {
                switch (event) {
                    case ADDED: listener.onAdded(task); break;
                    case REMOVED: listener.onRemoved(task); break;
                    case START: listener.onStart(task); break;
                    case PROGRESS: listener.onProgress(task); break;
                    case PAUSED: listener.onPaused(task); break;
                    case SUCCESS: listener.onSuccess(task); break;
                    // Only FAILURE reaches this branch.
                    default: listener.onFailure(task); break;
                }
            }
        });
    }
}
