/*
 * Stand-in for Tag Manager (com.google.android.gms:play-services-tagmanager): TagManager. There is
 * no network container, so loadContainerPreferNonDefault loads the default container, the raw
 * resource the app names (a plain key=value file read with java.util.Properties). The result is a
 * success when the resource reads and a failure (no container) otherwise; it is delivered on the
 * main looper. A fresh container never arrives later, so the available-listener is never called.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class TagManager {
    private final Context context;

    private TagManager(Context context) {
        this.context = context;
    }

    public static TagManager getInstance(Context context) {
        return new TagManager(context.getApplicationContext());
    }

    public void setVerboseLoggingEnabled(boolean enableVerboseLogging) {
    }

    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        Container container = null;
        try (InputStream in = context.getResources().openRawResource(defaultContainerResourceId)) {
            Properties values = new Properties();
            values.load(in);
            container = new Container(values);
        } catch (IOException | RuntimeException e) {
            container = null;
        }
        return new PendingResult<ContainerHolder>(new Holder(container));
    }

    private static final class Holder implements ContainerHolder {
        private final Container container;

        Holder(Container container) {
            this.container = container;
        }

        @Override
        public Container getContainer() {
            return container;
        }

        @Override
        public Status getStatus() {
            return container != null ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
        }

        @Override
        public void setContainerAvailableListener(ContainerAvailableListener listener) {
        }
    }
}
