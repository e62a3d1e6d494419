/*
 * Runs one HTTP request off the main thread and hands the response body to a Listener. The
 * constructor picks one of two base URLs from string resources, the JSON one only for
 * HttpMethod.JSON, and the endpoint is appended to it. doInBackground builds either a GET with the
 * name/value pairs as query parameters or a form-encoded POST, runs it on the client that every
 * instance shares, and reads the body as a string. onPostExecute then passes that string and the
 * caller's RequestCode to the listener on the main thread.
 */
package com.sydavia.balancefitt;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class WebService extends AsyncTask<NameValuePair, Integer, String>{
    public enum HttpMethod{GET, POST, PUT, JSON}
    public static final String TAG = "WebService";
    /**
     * Static, so all tasks send through one client and share its parameters, including the user
     * agent that is set again before each request.
     */
    private static HttpClient sHttpClient = new DefaultHttpClient();
    private String mWebServiceUrl;
    private String mEndPoint;
    private Listener mListener;
    private HttpMethod mMethod;
    private RequestCode mRequestCode;
    /**
     * Needs to know the endpoint
     */
    public WebService(Context context, String endpoint, Listener listener, HttpMethod method) {
        // Callers that need no tag on the response get RequestCode.None.
        this(context, endpoint, listener, method, RequestCode.None);
    }

    public WebService(Context context, String endpoint, Listener listener, HttpMethod method, RequestCode requestCode) {
        if (method == HttpMethod.JSON)
            mWebServiceUrl = context.getString(R.string.sydavia_json_webservice_url);
        else
            mWebServiceUrl = context.getString(R.string.sydavia_webservice_url);
        mEndPoint = endpoint;
        mListener = listener;
        mMethod = method;
        mRequestCode = requestCode;
    }

    public interface Listener {
        void onData(String response, RequestCode request);
    }

    public enum RequestCode {
        None, GCM_Register, GCM_Unregister, CheckConfigUpdate, GetConfig, UpdateAlertSettings, CheckScriptUpdate, GetScript, LogOpenedGCM
    }

    @Override
    protected String doInBackground(NameValuePair... params) {
        // Stays empty when no request is built or when anything below throws, so the listener
        // cannot tell a failure from an empty body.
        String response = "";
        try {
            HttpRequestBase request = null;
            switch (mMethod) {
                // JSON only changes the base URL and is sent as a GET. For example, endpoint
                // "config" with the pair ("v","2") becomes base + "config?v=2", and the builder
                // percent-encodes names and values.
                case JSON:
                case GET:
                    Uri.Builder uriBuilder = Uri.parse(mWebServiceUrl + mEndPoint).buildUpon();
                    for (NameValuePair param : params)
                        uriBuilder.appendQueryParameter(param.getName(), param.getValue());
                    String url = uriBuilder.build().toString();
                    request = new HttpGet(url);
                    break;
                case POST:
                    request = new HttpPost(mWebServiceUrl + mEndPoint);
                    // The pairs become the request body, form-encoded as UTF-8.
                    UrlEncodedFormEntity entity = new UrlEncodedFormEntity(Arrays.asList(params), HTTP.UTF_8);
                    ((HttpPost) request).setEntity(entity);
                    break;

            }

            // Null for any method without a case above, PUT included, and then nothing is sent.
            if (request != null) {
                sHttpClient.getParams().setParameter(CoreProtocolPNames.USER_AGENT, "android");
                // Make request
                HttpResponse httpResponse = sHttpClient.execute(request);

                /* Get Response */
                HttpEntity respEntity = httpResponse.getEntity();
                response = EntityUtils.toString(respEntity);

            }
        } catch (Exception ex) {
            Log.e(TAG, ex.toString());
        }
        return response;

    }

    @Override
    protected void onPostExecute(String response) {
        // The request code lets one listener tell apart the responses to different requests.
        mListener.onData(response, mRequestCode);
    }

}
