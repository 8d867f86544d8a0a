/*
 * A singleton queue player. addPlay enqueues a message and starts playback when idle, and
 * clickPlayMessage overrides the queue. When playback ends, the voice callback clears playing and
 * pulls the next queued message while canAutoContinueNextPlay is true. Public methods and the end
 * callback all lock on the manager, so the queue and the playing message change under one lock.
 * Listeners sit in a copy-on-write list and are called while that lock is held.
 */
package com.ixriza.im.chat.audio;

import com.ixriza.im.chat.ui.conversation.message.model.UiMessage;
import com.ixriza.im.client.message.SoundMessageContent;
import com.ixriza.im.client.message.core.MessageStatus;
import com.ixriza.sdk.voice.msgvoice.IxriZaMsgVoice;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Plays received voice messages one after another: a queue of unplayed messages, played through
 * the voice service; each message that starts or ends playing is told to the listeners (the view
 * models), which mark it played and redraw it.
 */
public class AutoPlayManager {

    public interface IAutoPlayNotifyUiUpdate {
        void autoPlayNotifyUI(UiMessage uiMessage);
    }

    private static final AutoPlayManager INSTANCE = new AutoPlayManager();

    private final List<IAutoPlayNotifyUiUpdate> listeners = new CopyOnWriteArrayList<>();
    private final LinkedList<UiMessage> queue = new LinkedList<>();
    private UiMessage playing;
    private boolean canAutoContinueNextPlay = true;

    public static AutoPlayManager getInstance() {
        return INSTANCE;
    }

    public void addNotifyListener(IAutoPlayNotifyUiUpdate listener) {
        // Duplicate registrations are ignored, so each view model hears a change once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removerNotifyListener(IAutoPlayNotifyUiUpdate listener) {
        listeners.remove(listener);
    }

    /** A newly received voice message: played when nothing is playing, else queued. */
    public synchronized void addPlay(UiMessage uiMessage) {
        // A message already queued is not added twice.
        if (!queue.contains(uiMessage)) {
            queue.add(uiMessage);
        }
        // A new voice message turns auto-continue back on, even if a screen had switched it off.
        canAutoContinueNextPlay = true;
        if (playing == null) {
            playNext();
        }
    }

    /** A tap on a voice message: stops what plays (or it, when tapped again), else plays it. */
    public synchronized void clickPlayMessage(UiMessage uiMessage) {
        // Compares the wrapped message by identity, not the UiMessage, so two wrappers of one
        // message count as the same tap.
        boolean same = playing != null && playing.message == uiMessage.message;
        // Stopping first clears playing, so the old playback's end callback finds another value
        // and does not start the next one.
        stopPlay();
        if (!same) {
            // Taken out of the queue so it is not played a second time when the queue reaches it.
            queue.remove(uiMessage);
            play(uiMessage);
        }
    }

    public synchronized void stopPlay() {
        if (playing != null) {
            UiMessage stopped = playing;
            playing = null;
            IxriZaMsgVoice.stopPlay();
            notifyUi(stopped);
        }
    }

    /** Older unplayed messages (loaded at the list's head) go before the queued ones. */
    public synchronized void autoPlayMessagesAddAtHead(List<UiMessage> messages) {
        // Keeps the given order ahead of what was queued: queue [c] plus [a, b] becomes [a, b, c].
        queue.addAll(0, messages);
    }

    public synchronized void clear() {
        queue.clear();
    }

    /** Replaces the queue with the given messages (none when null). */
    public synchronized void clear(List<UiMessage> messages) {
        queue.clear();
        if (messages != null) {
            queue.addAll(messages);
        }
    }

    public synchronized void setCanAutoContinueNextPlay(boolean can) {
        canAutoContinueNextPlay = can;
    }

    private void playNext() {
        // poll returns null on an empty queue, and playback simply stops there.
        UiMessage next = queue.poll();
        if (next != null) {
            play(next);
        }
    }

    private void play(UiMessage uiMessage) {
        // A non-sound message is skipped without becoming playing. Reached from playNext, this
        // also ends the chain, since no end callback will come.
        if (!(uiMessage.message.content instanceof SoundMessageContent)) {
            return;
        }
        playing = uiMessage;
        SoundMessageContent sound = (SoundMessageContent) uiMessage.message.content;
        // Marked played before the sound starts, and listeners are told at once so the change
        // shows right away.
        uiMessage.message.status = MessageStatus.Played;
        notifyUi(uiMessage);
        IxriZaMsgVoice.playOrStop(sound.remoteUrl, (decibel, position) -> {
            // Non-negative positions are progress updates that only store the position, without
            // taking the lock.
            if (position >= 0) {
                uiMessage.progress = position;
                return;
            }
            // -1: playback ended; the next queued message follows when allowed.
            synchronized (AutoPlayManager.this) {
                // Only the playback still current may clear playing; a callback from a stopped or
                // replaced playback is ignored.
                if (playing == uiMessage) {
                    playing = null;
                    notifyUi(uiMessage);
                    if (canAutoContinueNextPlay) {
                        playNext();
                    }
                }
            }
        });
    }

    private void notifyUi(UiMessage uiMessage) {
        for (IAutoPlayNotifyUiUpdate listener : new ArrayList<>(listeners)) {
            listener.autoPlayNotifyUI(uiMessage);
        }
    }
}
