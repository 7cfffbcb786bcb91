/*
 * Stand-in for Tag Manager (com.google.android.gms:play-services-tagmanager): ContainerHolder, the
 * result of a container load.
 */
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;

public interface ContainerHolder extends Result {
    Container getContainer();

    void setContainerAvailableListener(ContainerAvailableListener listener);

    interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }
}
