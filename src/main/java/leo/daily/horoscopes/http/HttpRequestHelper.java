/*
 * Sends form POST requests to the horoscope API through one shared AsyncHttpClient and routes the
 * JSON replies to a listener. A caller first runs init on the singleton to set the context,
 * listener, API name and progress flag. It then calls one request method, which builds
 * RequestParams, appends an ApiName value to ApiFacade.HOST and posts with a handler from
 * getResponseHandler. That handler copies the init values when made, may show a reference-counted
 * progress dialog, and sorts replies into success, error-code or failure callbacks. The class also
 * provides the connectivity check used by ApiFacade's cache interceptor.
 */
package leo.daily.horoscopes.http;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import leo.daily.horoscopes.Const;
import leo.daily.horoscopes.R;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestHelper implements Const {

    private final static String TAG = "HttpRequestHelper";
    // 180000: Set maximum time to 180 seconds
    private final static int MAX_TIMEOUT = 180000;
    /**
     * Created lazily by getInstance; every caller shares it, so values set by one caller's init
     * apply to any later request until init runs again.
     */
    private static HttpRequestHelper m_singleTone = null;
    private OnParseResponseListener m_parseResponseListener;
    private AsyncHttpClient m_asyncHttpClient = new AsyncHttpClient();
    private ApiName m_enApi;
    private Context m_context;
    /**
     * Handle of the most recent post; each request method overwrites it, so cancelHttpRequest can
     * stop only the latest request.
     */
    private RequestHandle m_requestHandle = null;
    private boolean m_bLoading = false;
    private ProgressDialog m_dlgProgress = null;
    private boolean m_isShowProgres = false;
    /**
     * Counts pending requests that asked for the progress dialog; the dialog is dismissed only
     * when this falls back to zero.
     */
    private int m_nProgressCnt = 0;

    public static HttpRequestHelper getInstance() {
        if (m_singleTone == null) {
            m_singleTone = new HttpRequestHelper();
        }
        return m_singleTone;
    }

    /**
     * Must run before each request method, because getResponseHandler reads the context, listener
     * and flags set here; it also resets the timeout to the library default, so
     * setNeedFileTransfer(true) has to be called after init, not before.
     */
    public void init(Context context, OnParseResponseListener listener,
                     ApiName enApi, boolean isShowProgres) {
        m_context = context;
        m_enApi = enApi;
        m_parseResponseListener = listener;
        m_isShowProgres = isShowProgres;
        //various settings for http client
        setHttpClientProperty();
        //  Configure http client for text parameter fetching.
        setNeedFileTransfer(false);
    }

    public void setNeedFileTransfer(boolean bFileTransfer) {
        if (bFileTransfer) {

            // 180000 ms, that is 180 seconds, applied when a file transfer is flagged.
            m_asyncHttpClient.setTimeout(MAX_TIMEOUT);
        } else {

            m_asyncHttpClient.setTimeout(AsyncHttpClient.DEFAULT_SOCKET_TIMEOUT); // 10 seconds
        }
    }

    /**
     * Only the first caller creates the dialog; while one exists, later calls just raise the
     * count. Example: two progress requests give count 2, the first reply drops it to 1 and the
     * dialog stays, the second drops it to 0 and dismisses it.
     */
    private void showProgress(Context context, String title, String message) {
        if (m_dlgProgress != null) {
            m_nProgressCnt++;
            return;
        }
        m_dlgProgress = new ProgressDialog(context);
        m_dlgProgress.setTitle(title);
        m_dlgProgress.setMessage(message);
        m_dlgProgress.setCancelable(true);
        m_dlgProgress.setCanceledOnTouchOutside(false);
        m_dlgProgress.setIndeterminate(false);
        // setCancelable(true) lets the back key cancel the dialog, which then cancels the last
        // sent request; setCanceledOnTouchOutside(false) stops taps outside from doing the same.
        m_dlgProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancelHttpRequest();
            }
        });

        m_dlgProgress.show();
        m_nProgressCnt++;
    }

    /**
     * The response handler calls this when a request that showed progress ends; the dialog
     * reference is cleared even if the dialog was already closed, so the next showProgress builds
     * a fresh one.
     */
    public void hideProgress() {
        m_nProgressCnt--;
        if (m_nProgressCnt > 0)
            return;

        if (m_dlgProgress != null && m_dlgProgress.isShowing())
            m_dlgProgress.dismiss();

        m_dlgProgress = null;
    }

    public boolean isProgressShowing() {
        if (m_dlgProgress != null && m_dlgProgress.isShowing()) {
            return true;
        }
        return false;
    }

    // Cancels the last request sent through this singleton instance.
    // Call it before sending a new request if the old one should be stopped.
    public void cancelHttpRequest() {
        // Does nothing before the first request; the true argument lets the library interrupt a
        // request that is already running.
        if (m_requestHandle != null)
            m_requestHandle.cancel(true);
    }

    /**
     * Runs on every init; keeps the library's default connection count and retry policy, and lets
     * the underlying Apache client follow redirects that return to an earlier URL.
     */
    private void setHttpClientProperty() {
        //Set Async Client number
        m_asyncHttpClient.setMaxConnections(AsyncHttpClient.DEFAULT_MAX_CONNECTIONS);

        m_asyncHttpClient.setMaxRetriesAndTimeout(AsyncHttpClient.DEFAULT_MAX_RETRIES, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);

        // Set Client Options
        m_asyncHttpClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);

    }

    // Checks whether a Wi-Fi, mobile or WiMAX connection is currently up.
    @SuppressWarnings("deprecation")
    public boolean checkNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // Starts false, so any exception from the connectivity service is logged and reported as
        // no network; other connection types such as Ethernet also count as unavailable.
        boolean isAvailable = false;
        try {
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()
                    && (networkInfo.getType() == ConnectivityManager.TYPE_WIFI
                    || networkInfo.getType() == ConnectivityManager.TYPE_MOBILE
                    || networkInfo.getType() == ConnectivityManager.TYPE_WIMAX)) {
                isAvailable = true;
            }
        } catch (Exception ex) {
            Log.d("HttpRequester", ex.getMessage());
        }
        return isAvailable;
    }

    /**
     * Copies the fields into finals at creation, so a later init for another request does not
     * change where this reply is delivered; the progress dialog, if requested, is shown now, just
     * before the post goes out.
     */
    @SuppressWarnings("deprecation")
    private ResponseHandlerInterface getResponseHandler() {
        final Context context = m_context;
        final OnParseResponseListener parseResponseListener = m_parseResponseListener;
        final ApiName apiName = m_enApi;
        final boolean isShowProgress = m_isShowProgres;
        if (isShowProgress)
            showProgress(context, context.getString(R.string.app_name), context.getString(R.string.loading));

        return new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                if (isShowProgress)
                    hideProgress();

                try {
                    // Reads the integer resultcode field; if it is absent, or the listener's
                    // onSuccessResponse throws, the JSONException branch below takes over.
                    ApiResCode resultCode = ApiResCode.intToEnum(response.getInt(
                            Const.ApiResParamNm.resultcode.value()));

                    if (resultCode == ApiResCode.success) {
                        //Proper response is returned from server
                        parseResponseListener.onSuccessResponse(apiName, response);
                    } else {
                        // A listener that returns false handles the error itself, which skips the
                        // code mapping and toast below.
                        if (!parseResponseListener.onError(resultCode)) {
                            return;
                        }

                        // Known server codes map to a toast string; any other non-success code
                        // goes to onSuccessResponse instead, so listeners must check the result
                        // code themselves.
                        String strResMessage = "";
                        //Proc Error;
                        if (resultCode == ApiResCode.xml_file_error) {
                            strResMessage = context.getString(R.string.xml_file_error);
                        } else if (resultCode == ApiResCode.db_connect_err) {
                            strResMessage = context.getString(R.string.db_connect_err);
                        } else if (resultCode == ApiResCode.parameter_err) {
                            strResMessage = context.getString(R.string.parameter_err);
                        } else if (resultCode == ApiResCode.db_fetching_err) {
                            strResMessage = context.getString(R.string.db_fetching_err);
                        } else if (resultCode == ApiResCode.data_validation_err) {
                            strResMessage = context.getString(R.string.data_validation_err);
                        } else {
                            //Custom error code: the listener parses it, with no toast
                            parseResponseListener.onSuccessResponse(apiName, response);
                            return;
                        }

                        Toast.makeText(context.getApplicationContext(), strResMessage,
                                Toast.LENGTH_SHORT).show();

                    }
                } catch (JSONException e) {
                    e.printStackTrace();

                    // Parse failures show a generic toast and report data_parse_err through
                    // onError, whose return value is ignored here.
                    Toast.makeText(context.getApplicationContext(), R.string.data_parse_error,
                            Toast.LENGTH_SHORT).show();

                    parseResponseListener.onError(ApiResCode.data_parse_err);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                super.onSuccess(statusCode, headers, response);
                // A JSON array or plain-text body on an HTTP success is treated as a failure, and
                // no error body is passed on.
                onFailResponse(null);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                onFailResponse(null);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e,
                                  JSONObject errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);


                // Only this overload passes the server's JSON error body; the string and array
                // variants pass null.
                onFailResponse(errorResponse);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString,
                                  Throwable e) {
                super.onFailure(statusCode, headers, responseString, e);
                onFailResponse(null);

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable e,
                                  JSONArray errorResponse) {
                super.onFailure(statusCode, headers, e, errorResponse);
                onFailResponse(null);
            }

            // Common end of every failure path: hides the dialog if this request showed one, shows
            // a fetch-error toast and notifies the listener with the API name captured at
            // creation.
            public void onFailResponse(JSONObject errorResponse) {

                if (isShowProgress)
                    hideProgress();
                Toast.makeText(context.getApplicationContext(), R.string.data_fetch_error,
                        Toast.LENGTH_SHORT).show();

                parseResponseListener.onFailResponse(apiName, errorResponse);
            }
        };
    }


    /**
     * Implemented by callers of init; onError's result decides whether the helper still shows its
     * own toast, and a JSONException from onSuccessResponse becomes a parse error.
     */
    public interface OnParseResponseListener {
        void onFailResponse(ApiName enApi, JSONObject errorResponse);

        boolean onError(ApiResCode arcResultCode);

        void onSuccessResponse(ApiName enApi, JSONObject response) throws JSONException;
    }

    //Get recent article list from server
    public void get_article_list() {
        // Posts with null params, so the request carries no form fields.
        String url = ApiFacade.HOST + ApiName.article_list.value();


        //Since there is no parameter required for this API, cutomization is not required
        m_requestHandle = m_asyncHttpClient.post(url, null, getResponseHandler());
    }

    //Call this method when you need Get detail article data from server with article id argument.
    public void get_article_data(String articleId, int commentMode) {

        // Every request method follows this shape: field names from Const.ApiReqParamNm, endpoint
        // from Const.ApiName, and the handle kept for cancelling. The reply reaches the listener
        // tagged with the ApiName given to init, not the endpoint used here.
        RequestParams params = new RequestParams();

        //1. Prepare Post Params
        params.put(Const.ApiReqParamNm.article_id.value(), articleId);
        params.put(Const.ApiReqParamNm.comment_mode.value(), commentMode);

        //2. Prepare URL
        String url = ApiFacade.HOST + Const.ApiName.article_data.value();

        //3. Call API
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }


    //Call this method when you need Get more comments data from server with comment type and key arguments.
    public void get_more_comments(int commentType, String commentKey) {

        // Sends the comment type as an integer and the key as a string to the more_comments
        // endpoint.
        RequestParams params = new RequestParams();

        //1. Prepare Post Params
        params.put(Const.ApiReqParamNm.comment_type.value(), commentType);
        params.put(Const.ApiReqParamNm.comment_key.value(), commentKey);

        //2. Prepare URL
        String url = ApiFacade.HOST + Const.ApiName.more_comments.value();
        //3. Call API
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }

    //Call this method when you need to post a comment to server.
    public void post_comment(int comType, String key, String posted_name,
                             String date, int root_id, String comment_content) {


        // Sends the same six values as ApiService.postComment, but through AsyncHttpClient and the
        // init listener rather than Retrofit.
        RequestParams params = new RequestParams();

        //1. Prepare Post Params
        params.put(Const.ApiReqParamNm.comment_type.value(), comType);
        params.put(Const.ApiReqParamNm.comment_key.value(), key);
        params.put(Const.ApiReqParamNm.comment_posted_name.value(), posted_name);
        params.put(Const.ApiReqParamNm.comment_date.value(), date);
        params.put(Const.ApiReqParamNm.comment_root_id.value(), root_id);
        params.put(Const.ApiReqParamNm.comment_content.value(), comment_content);

        //2. Prepare URL
        String url = ApiFacade.HOST + Const.ApiName.comment_post.value();

        //3. Call API
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }

    /**
     * Sends the horoscope type and category as two integer fields to the daily_data endpoint.
     */
    public void get_daily_data(int dailyHorType, int dailyCateType) {
        RequestParams params = new RequestParams();

        //1. Prepare Post Params
        params.put(Const.ApiReqParamNm.daily_horo_type.value(), dailyHorType);
        params.put(Const.ApiReqParamNm.daily_categ_type.value(), dailyCateType);

        //2. Prepare URL
        String url = ApiFacade.HOST + Const.ApiName.daily_data.value();

        //3. Call API
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }

    /**
     * Reuses the comment_type parameter name to carry the zodiac type.
     */
    public void get_comments_data(int zodiacType) {

        RequestParams params = new RequestParams();

        //1. Prepare Post Params
        params.put(Const.ApiReqParamNm.comment_type.value(), zodiacType);

        //2. Prepare URL
        String url = ApiFacade.HOST + Const.ApiName.apps_comments.value();
        //3. Call API
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());

    }

    /**
     * Differs from get_year_horoscope_data below: this one sends a single yearly type to the
     * yearly_horoscope endpoint, the other a type plus category to year_horoscope.
     */
    public void get_yearly_horoscope_data(int yearlyType) {
        RequestParams params = new RequestParams();
        //1. Prepare Post Params
        params.put(Const.ApiReqParamNm.yearly_type.value(), yearlyType);

        //2. Prepare URL
        String url = ApiFacade.HOST + Const.ApiName.yearly_horoscope.value();

        //3. Call API
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());

    }


    public void get_year_horoscope_data(int yearType, int categoryType) {
        RequestParams params = new RequestParams();

        //1. Prepare Post Params
        params.put(Const.ApiReqParamNm.year_type.value(), yearType);
        params.put(Const.ApiReqParamNm.year_category_type.value(), categoryType);

        //2. Prepare URL
        String url = ApiFacade.HOST + Const.ApiName.year_horoscope.value();

        //3. Call API
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());

    }

    /**
     * Sends a single zodiac_type field to the zodiac_characteristic endpoint.
     */
    public void get_zodiac_characteristic_data(int zodiacType) {

        RequestParams params = new RequestParams();

        //1. Prepare Post Params
        params.put(Const.ApiReqParamNm.zodiac_type.value(), zodiacType);

        //2. Prepare URL
        String url = ApiFacade.HOST + Const.ApiName.zodiac_characteristic.value();

        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());

    }

    /**
     * Sends a single chinese_type field to the chinese_zodiac endpoint.
     */
    public void get_chinese_zodiac_data(int chineseType) {

        RequestParams params = new RequestParams();

        //1. Prepare Post Params
        params.put(Const.ApiReqParamNm.chinese_type.value(), chineseType);

        //2. Prepare URL
        String url = ApiFacade.HOST + Const.ApiName.chinese_zodiac.value();

        //3. Call API
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }

    /**
     * Sends both types in one request as separate man_type and woman_type fields.
     */
    public void get_compatibility_data(int manType, int womanType) {

        RequestParams params = new RequestParams();

        //1. Prepare Post Params
        params.put(Const.ApiReqParamNm.man_type.value(), manType);
        params.put(Const.ApiReqParamNm.woman_type.value(), womanType);

        //2. Prepare URL
        String url = ApiFacade.HOST + Const.ApiName.compatibility.value();
        //3. Call API
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }

    /**
     * Sends one youtube_zodiac_type field to the video_list endpoint; the reply still reaches the
     * listener as a JSON object.
     */
    public void get_video_data(int youtubeZodiacType) {

        RequestParams params = new RequestParams();

        //1. Prepare Post Params
        params.put(Const.ApiReqParamNm.youtube_zodiac_type.value(), youtubeZodiacType);

        //2. Prepare URL
        String url = ApiFacade.HOST + Const.ApiName.video_list.value();
        //3. Call API
        m_requestHandle = m_asyncHttpClient.post(url, params, getResponseHandler());
    }

}
