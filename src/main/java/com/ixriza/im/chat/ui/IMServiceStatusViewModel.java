/*
 * Reports whether UIKit.isInit is set, both as the return value and by pushing it to observers of
 * the status LiveData.
 */
package com.ixriza.im.chat.ui;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.ixriza.im.chat.UIKit;

/** Whether the chat service is ready (the chat was set up), for the screens waiting on it. */
public class IMServiceStatusViewModel extends ViewModel {

    private final MutableLiveData<Boolean> status = new MutableLiveData<>();

    public LiveData<Boolean> imServiceStatusLiveData() {
        return status;
    }

    /** Looks at the service now; observers get the answer. */
    public boolean getImServiceServiceConnected() {
        boolean ready = UIKit.isInit;
        // setValue must run on the main thread, so call this from there.
        status.setValue(ready);
        return ready;
    }
}
