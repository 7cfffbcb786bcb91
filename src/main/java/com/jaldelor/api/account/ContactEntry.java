/*
 * One address-list contact, usable as a list item, holding only its target name.
 */
package com.jaldelor.api.account;

import com.jaldelor.common.ui.d.ListModel;

public class ContactEntry implements ListModel.ListItem {
	public String targetName;

	public ContactEntry() {
	}
	
}
