package com.brilator.orders.app;

import android.app.ProgressDialog;
import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.brilator.orders.ui.helper.UIHelper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * REST calls through Volley. Every call is asynchronous; its listener runs on the main thread
 * with either an error or the reply body. A non-empty authHeader is sent as the
 * Authorization header.
 */
public class WebService {
	public static final String TAG = "WebService";
	private static final int TIMEOUT_MS = 30000;

	private static RequestQueue requestQueue = null;
	private static Context requestQueueContext = null;

	private final Context context;

	/**
	 * Called once per request: error is null on success, and response is null on failure.
	 */
	public interface WebServiceInterface {
		void OnCompletion(VolleyError error, String response);
	}

	public WebService(Context context) {
		this.context = context;
	}

	/**
	 * GET of url with params as its query string (values URL-encoded).
	 */
	public void getMethod(String url, Map<String, String> params, String authHeader, WebServiceInterface listener, boolean showProgress) {
		send(Request.Method.GET, UIHelper.makeGetURL(url, params), null, null, authHeader, listener, showProgress, "Please wait ...", true);
	}

	/**
	 * POST with an empty body to url + queryString; queryString starts with "?". isCancelable
	 * tells whether the progress dialog may be cancelled.
	 */
	public void postMethod(String url, String queryString, WebServiceInterface listener, boolean showProgress, String progressMessage, String authHeader, boolean isCancelable) {
		send(Request.Method.POST, url + queryString, null, null, authHeader, listener, showProgress, progressMessage, isCancelable);
	}

	/**
	 * POST of body as application/json.
	 */
	public void postJsonMethod(String url, JSONObject body, String authHeader, WebServiceInterface listener, boolean showProgress) {
		send(Request.Method.POST, url, body.toString(), null, authHeader, listener, showProgress, "Please wait ...", true);
	}

	/**
	 * POST of params as a form (application/x-www-form-urlencoded); an empty map sends no body.
	 */
	public void sendPost(String url, Map<String, String> params, String authHeader, WebServiceInterface listener, boolean showProgress) {
		send(Request.Method.POST, url, null, params, authHeader, listener, showProgress, "Please wait ...", true);
	}

	private void send(int method, String url, final String jsonBody, final Map<String, String> formParams, final String authHeader,
					  final WebServiceInterface listener, boolean showProgress, String progressMessage, boolean isCancelable) {
		final ProgressDialog progressDialog = showProgress
				? UIHelper.showProgressDialog(null, isCancelable, context, progressMessage) : null;
		StringRequest request = new StringRequest(method, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				UIHelper.hideProgress(progressDialog);
				listener.OnCompletion(null, response);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				UIHelper.hideProgress(progressDialog);
				Logger.e(TAG, error);
				listener.OnCompletion(error, null);
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				Map<String, String> headers = new HashMap<String, String>();
				if (authHeader != null && authHeader.trim().length() > 0) {
					headers.put("Authorization", authHeader);
				}
				return headers;
			}

			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return formParams;
			}

			@Override
			public String getBodyContentType() {
				if (jsonBody != null) {
					return "application/json; charset=utf-8";
				}
				return super.getBodyContentType();
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				if (jsonBody != null) {
					return jsonBody.getBytes(StandardCharsets.UTF_8);
				}
				return super.getBody();
			}
		};
		// One try only: a repeated POST could apply a change twice.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
		request.setShouldCache(false);
		getRequestQueue(context).add(request);
	}

	/**
	 * One queue per application; a new application (as in tests) gets a new queue.
	 */
	private static synchronized RequestQueue getRequestQueue(Context context) {
		Context applicationContext = context.getApplicationContext();
		if (requestQueue == null || requestQueueContext != applicationContext) {
			if (requestQueue != null) {
				requestQueue.stop();
			}
			requestQueue = Volley.newRequestQueue(applicationContext);
			requestQueueContext = applicationContext;
		}
		return requestQueue;
	}
}
