package com.jaldelor.api.account;

import com.jaldelor.api.request.call.ServiceCall;
import com.android.volley.Request.Method;

import java.util.ArrayList;

public class SetProfileApi extends ServiceCall {
	/** use this to set a singular value */
	public SetProfileApi(String name, String value) {
		// Exactly one profile field is sent, keyed by name.
		this.params.put(name, value);
	}
	/** pass in a list and we'll format it for the server. */
	public SetProfileApi(ArrayList<IGetProfileEx.Field> fields) {
		for(final IGetProfileEx.Field f : fields) {
			// A later field with the same name overwrites an earlier one in params.
			this.params.put(f.name, f.getValue());
		}
	}
	
	@Override
	protected String getPath() {
		return "/ISetProfile";
	}

	@Override
	public int getMethod() {
		return Method.POST;
	}

}
