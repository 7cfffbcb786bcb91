package com.jaldelor.common.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.jaldelor.api.SystemMessage;
import com.jaldelor.fragments.SystemMessageDialogFragment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Host of SystemMessageDialogFragment: a message the server sends in the x-server-messages header
 * is shown here, once, over whichever screen made the request; the dialog finishes this host when
 * it goes.
 */
public class SystemMessageActivity extends AppCompatActivity {

    public static final String EXTRA_MESSAGE = "system_message";

    /** Messages already shown in this process; the request keeps handing back every message it has seen. */
    private static final Set<String> shown = new HashSet<String>();

    /** Shows each message of the two maps that has not been shown yet. */
    public static void showServerMessages(Context context, HashMap<String, SystemMessage> infoMessages,
                                          HashMap<String, SystemMessage> warningMessages) {
        if (context == null) return;
        showNew(context, infoMessages);
        showNew(context, warningMessages);
    }

    private static void showNew(Context context, HashMap<String, SystemMessage> messages) {
        if (messages == null) return;
        for (Map.Entry<String, SystemMessage> entry : messages.entrySet()) {
            final SystemMessage message = entry.getValue();
            final String key = message.type + "/" + entry.getKey() + "/" + message.messageJson;
            if (!message.isActive() || !shown.add(key)) continue;
            message.dismiss();
            final Intent intent = new Intent(context, SystemMessageActivity.class);
            intent.putExtra(EXTRA_MESSAGE, message);
            if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            final SystemMessageDialogFragment dialog = new SystemMessageDialogFragment();
            final Bundle args = new Bundle();
            args.putParcelable(EXTRA_MESSAGE, getIntent().getParcelableExtra(EXTRA_MESSAGE));
            dialog.setArguments(args);
            dialog.show(getSupportFragmentManager(), "system_message");
        }
    }
}
