/*
 * Asks the user for a message to go with a friend request and sends it. showFriendRequestDialog
 * opens a dialog titled with the userName entry of params; confirming the input calls
 * sendFriendRequest, which queues the request with a result listener and an error listener. The
 * result listener shows a toast and passes success or the server error code to the caller's
 * callback. The same params map travels through every step back to that callback.
 */
package com.jaldelor.views;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.text.InputType;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.android.volley.VolleyError;

import com.jaldelor.R;
import com.jaldelor.api.account.AddFriendRequestApi;
import com.jaldelor.api.account.AddFriendRequestCall;
import com.jaldelor.api.request.callback.ErrorCallback;
import com.jaldelor.api.request.callback.ResultCallback;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.api.response.AgeResponse;
import com.jaldelor.util.AnalyticsHelper;
import com.jaldelor.util.ToastUtil;

import java.util.HashMap;

public class FriendRequestDialog {

   /**
    * Both methods get back the params map given to showFriendRequestDialog; onFailure also gets
    * the error code from the reply or the request error.
    */
   public interface FriendRequestCallback{
      public void onSuccess(HashMap<String, String> params);
      public void onFailure(HashMap<String, String> params, int errorCode);
   }

   /**
    * params must hold userName, the receiver; the shared tag lets all queued friend requests be
    * cancelled together.
    */
   private static void sendFriendRequest(final HashMap<String, String> params, final String message, final Activity activity, final Fragment fragment,
                                         final FriendRequestCallback callback){

      AnalyticsHelper.trackEvent(activity, R.string.GA_OnboardingSendFriendRequest);
      final AddFriendRequestApi request = new AddFriendRequestApi(params.get("userName"), message);
      final Request jsRequest = new AddFriendRequestCall(request, createSendListener(activity, fragment, callback, params),
                                                                  createSendErrorListener(activity, fragment, callback, params));
      jsRequest.setTag("FriendRequestDialog");
      RequestManager.getInstance(activity.getApplicationContext()).add(jsRequest);
   }

   public static void showFriendRequestDialog(final HashMap<String, String> params, final Activity activity, final Fragment fragment,
                                              final FriendRequestCallback callback){

      AnalyticsHelper.trackScreen(activity, "FriendRequestDialog");

      final MaterialDialog.Builder builder = new MaterialDialog.Builder(activity);
      String name = params.get("userName");
      builder.title(activity.getString(R.string.onboarding_friend_request_title, name));
      builder.titleGravity(GravityEnum.CENTER);
      // The length range starts at 0, so an empty message can still be sent; lengths past the
      // configured maximum are marked in orange.
      builder.inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
      builder.inputRangeRes(0, activity.getResources().getInteger(R.integer.AIRMAIL_MAX_MESSAGE_LENGTH), R.color.orange_color);
      // MaterialDialog runs this callback when the positive button is pressed; the negative button
      // only closes the dialog.
      builder.input(activity.getString(R.string.labelSendMessage), "",
                new MaterialDialog.InputCallback() {
                   @Override
                   public void onInput(MaterialDialog dialog, CharSequence input) {
                      FriendRequestDialog.sendFriendRequest(params, input.toString(), activity, fragment, callback);
                   }
                });
      builder.positiveText("Send");
      String cancel = activity.getString(R.string.cancel);
      builder.negativeText(cancel);
      builder.show();
   }

   private static ResultCallback<AgeResponse> createSendListener(final Activity activity, final Fragment fragment,
                                                                 final FriendRequestCallback callback, final HashMap<String, String> params){
      return new ResultCallback<AgeResponse>() {
         @Override
         public Activity getActivity() {
            return activity;
         }

         @Override
         public Fragment getFragment() {
            return fragment;
         }

         // A reply with success false still counts as a failure: its errorCode is tracked, picks
         // the toast and goes to callback.onFailure.
         @Override
         public void onResult(AgeResponse response) {
            if(response.success){
               AnalyticsHelper.trackEvent(activity, R.string.GA_OnboardingSendFriendRequestSuccess);
               ToastUtil.showToast(activity, activity.getResources().getString(R.string.send_friend_request_success));
               callback.onSuccess(params);
            }else{
               final HashMap<String, String> errorParams = new HashMap<>();
               errorParams.put("errorCode", Integer.toString(response.errorCode));
               AnalyticsHelper.trackEventWithParams(activity, R.string.GA_OnboardingSendFriendRequestFailed, errorParams);
               //Friend request was already sent.
               if(response.errorCode==-1062){
                  ToastUtil.showToast(activity, R.string.send_friend_request_repeat);
               }else{
                  ToastUtil.showToast(activity, R.string.send_friend_request_error);
               }
               callback.onFailure(params, response.errorCode);
            }
         }
      };
   }

   private static ErrorCallback createSendErrorListener(final Activity activity, final Fragment fragment,
                                                        final FriendRequestCallback callback, final HashMap<String, String> params ) {
      return new ErrorCallback() {
         @Override
         public Activity getActivity() {
            return activity;
         }

         @Override
         public Fragment getFragment() {
            return fragment;
         }

         // onError reports the failure to the caller; onFailure only shows the toast.
         @Override
         public void onError(VolleyError error, int errorCode) {
            AnalyticsHelper.trackEvent(activity, R.string.GA_OnboardingSendFriendRequestFailed);
            callback.onFailure(params, errorCode);
         }

         @Override
         public void onFailure(VolleyError error, int errorCode) {
            ToastUtil.showToast(activity, R.string.send_friend_request_error);
         }
      };
   }
}
