package com.jaldelor.config;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import com.jaldelor.logging.Logger;
import com.jaldelor.logging.LoggerFactory;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import java.util.concurrent.TimeUnit;

/**
 * You MUST extend this class and implement getContainerId, getDefaultContainerId,
 * onServicesReady, and onContainerReady, and your Application class must implement the
 * GtmValueHandler interface.  
 *
 */
public abstract class GtmInitActivity extends Activity {
	
	private static final Logger logger = LoggerFactory.getLogger("GTMInitActivity");

	private boolean servicesReady;

	private boolean skipNextResumeCheck;
	
	protected abstract int getContainerId();

	protected abstract int getDefaultContainerId();

	protected abstract void onServicesReady();

	protected abstract void onContainerReady();
	
	/**
	 * When this returns false, either a resolution dialog is shown or the Activity is finished.
	 */
	private boolean checkPlayServices() {
		final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		final int result = googleAPI.isGooglePlayServicesAvailable(this);
		if (result != ConnectionResult.SUCCESS) {
			// The dialog is offered only when the user can fix the error and the platform can
			// resolve it. Otherwise the Activity closes.
			if (googleAPI.isUserResolvableError(result) && googleAPI.getErrorResolutionPendingIntent(this, result, 9000) != null) {

				// Cancelling the dialog counts the device as unsupported and finishes the
				// Activity.
				googleAPI.showErrorDialogFragment(this, result, 9000, new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						GtmInitActivity.this.showUnsupportedDevice();
					}}
				);
			} else {
				showUnsupportedDevice();
			}

			return false;
		}

		return true;
	}

	private void showUnsupportedDevice() {
		logger.info("This device is not supported.");
		Toast.makeText(this, "Google Play Services is Required", Toast.LENGTH_LONG).show();
		// The Activity closes, so none of the ready callbacks run after this.
		finish();
	}

	/**
	 * This is not called here. A subclass calls it, typically from onServicesReady.
	 */
	protected void loadContainer() {
		final TagManager tagManager = TagManager.getInstance(this);
		tagManager.setVerboseLoggingEnabled(true);
		final PendingResult<ContainerHolder> pending =
				tagManager.loadContainerPreferNonDefault(
						getResources().getString(this.getContainerId()),
						getDefaultContainerId());
		// The callback receives a result after at most 2 seconds, even if loading is still
		// running.
		pending.setResultCallback(new ResultCallback<ContainerHolder>() {
			@Override
			public void onResult(ContainerHolder containerHolder) {
				final Container container = containerHolder.getContainer();
				if (!containerHolder.getStatus().isSuccess()) {
					logger.error("failure loading container");
					// On failure the values stored earlier (or the readers' defaults) stay in use.
					GtmInitActivity.this.onContainerReady();
					return;
				}
				
				((GtmValueHandler)(GtmInitActivity.this.getApplication())).setContainerHolder(containerHolder);
				ContainerListener.setContainer(container);
				containerHolder.setContainerAvailableListener(new ContainerListener());				
				
				// After a successful load this runs once the refresh listener is registered.
				GtmInitActivity.this.onContainerReady();
			}
		}, 2, TimeUnit.SECONDS);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Check if the device is supported before anything else
		if (this.checkPlayServices()) {
			servicesReady = true;
			onServicesReady();
		} else {
			skipNextResumeCheck = true;
			logger.error("No valid Google Play Services APK found.");
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Play Services is checked again on each resume, since the user may have fixed or removed
		// it meanwhile. The first resume after a failed check in onCreate is skipped.
		if (skipNextResumeCheck) {
			skipNextResumeCheck = false;
		} else if (this.checkPlayServices() && !servicesReady) {
			servicesReady = true;
			onServicesReady();
		}
	}

	private static class ContainerListener implements ContainerHolder.ContainerAvailableListener
	{
		@Override
		public void onContainerAvailable(ContainerHolder containerHolder,
				String containerVersion) {
			// We load each container when it becomes available.
			ContainerListener.setContainer(containerHolder.getContainer());
			logger.info("GTM onContainerAvailable");
		}

		public static void setContainer(Container container) {
		}
	}
}
