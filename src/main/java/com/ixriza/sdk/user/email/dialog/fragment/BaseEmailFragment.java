/*
 * Base for the email dialog's screens: when its view is created it takes the hosting activity as
 * the navigation host, reads the optional email argument, inflates the subclass layout and wires
 * the send button to the subclass request. Subclasses supply the layout id, bind their widgets in
 * initView and do their work in sendRequest, which they can only reach through the button.
 */
package com.ixriza.sdk.user.email.dialog.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.ixriza.sdk.user.base.widget.SendButton;
import com.ixriza.sdk.user.email.R;
import com.ixriza.sdk.user.email.dialog.Navigation;

public abstract class BaseEmailFragment extends Fragment {
    protected Navigation host;
    protected String email;
    protected SendButton sendButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Throws ClassCastException if the activity does not implement Navigation.
        host = (Navigation) getActivity();
        Bundle bundle = getArguments();
        if (null != bundle) {
            email = bundle.getString("email");
            // Runs only when arguments exist, and after email is read, so subclasses can read
            // extra keys.
            parseArguments(bundle);
        }

        View view = inflater.inflate(getContentViewId(), container, false);
        sendButton = view.findViewById(R.id.btnSend);
        if (sendButton != null) {
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendRequest();
                }
            });
        }

        // Called after sendButton is looked up, so subclasses can use it here.
        initView(view);

        return view;
    }

    protected void parseArguments(Bundle bundle) {
    }

    protected abstract int getContentViewId();

    protected abstract void initView(View view);

    protected abstract void sendRequest();
}
