/*
 * Contract the Application implements to receive the loaded container holder and answer lookups by
 * key.
 */
package com.jaldelor.config;

import com.google.android.gms.tagmanager.ContainerHolder;

public interface GtmValueHandler {
	public abstract void setContainerHolder(ContainerHolder containerHolder);
	public boolean hasValue(String key);
	public String getValue(String key);
}
