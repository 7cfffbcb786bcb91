/*
 * Fetches a page with a Volley GET, takes the "content" string from its JSON reply and shows it as
 * HTML in a WebView, with an indeterminate progress bar until the reply or an error arrives. The
 * "url" argument read in onCreate may be a path, which gets the API base URL prepended. Requests
 * are tagged "WebAPIFragment", the tag that onDestroy cancels, and the WebView is paused and
 * resumed with the fragment.
 */
package com.jaldelor.common.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.jaldelor.imaging.LayoutIds;
import com.jaldelor.imaging.RequestManager;
import com.jaldelor.imaging.ViewIds;
import com.jaldelor.api.request.query.RequestContext;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

public class WebApiFragment extends Fragment {

    protected String url;

    private WebView webView;

    protected ProgressBar progressBar;

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling by tag stops pending replies from being delivered to a destroyed fragment.
        RequestManager.getInstance(getActivity()).cancelAll("WebAPIFragment");

        if (webView != null) {
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onDestroyView() {
        int sdkVersion = Build.VERSION.SDK_INT;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Build.VERSION.SDK_INT >= 11) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (Build.VERSION.SDK_INT >= 11) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.url = this.getArguments().getString("url");
        // A value starting with "/" is appended to the base URL; any other value is used as given.
        if (this.url.startsWith("/")) this.url = RequestContext.getBaseUrl() + this.url; // a page path on the API server
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        // A view created again replaces the earlier WebView, so the old one is destroyed first; a
        // new request is issued each time.
        if (this.webView != null) {
            this.webView.destroy();
        }

        View view = inflater.inflate(LayoutIds.fragment_webview, container, false);
        this.webView = (WebView) view.findViewById(ViewIds.webview);
        this.progressBar = (ProgressBar) view.findViewById(ViewIds.progress);
        this.progressBar.setIndeterminate(true);

        Request<String> request = new ContentRequest<String>(Request.Method.GET,
                this.url,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        WebApiFragment.this.progressBar.setVisibility(View.GONE);
                        // The asset base URL lets relative links and resources in the HTML resolve
                        // against the app's assets.
                        WebApiFragment.this.webView.loadDataWithBaseURL(
                                "file:///android_asset/", response, "text/html",
                                "UTF-8", null);
                    }

                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        WebApiFragment.this.progressBar.setVisibility(View.GONE);
                        error.printStackTrace();
                        Toast.makeText(getActivity(), "Unable to load the page.",
                                Toast.LENGTH_LONG).show();
                    }

                }
        );
        // Must match the tag cancelled in onDestroy.
        request.setTag("WebAPIFragment");
        RequestManager.getInstance(getActivity()).getRequestQueue().add(request);

        return view;
    }

    /** Delivers the "content" value of the JSON response. */
    private static class ContentRequest<T> extends Request<T> {

        private final Response.Listener<T> listener;

        public ContentRequest(int method, String url, Response.Listener<T> listener,
                Response.ErrorListener errorListener) {
            super(method, url, errorListener);

            this.listener = listener;
        }

        @Override
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            T result;
            try {
                // A body that is not JSON or lacks "content" throws JSONException; this becomes a
                // ParseError, which reaches the error listener and shows the toast.
                result = (T) new JSONObject(new String(response.data))
                        .get("content");
            } catch (JSONException e) {
                e.printStackTrace();
                return Response.error(new ParseError(e));
            }

            // The response's cache headers decide how Volley may cache the parsed result.
            return Response.success(result,
                    HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(T response) {
            // Volley calls this on the main thread with the parsed content.
            this.listener.onResponse(response);
        }
    }
}
