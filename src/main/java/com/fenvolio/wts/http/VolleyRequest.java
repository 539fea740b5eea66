/*
 * Wraps one request queue to send JSON POSTs, with either a JSON or a string response, and file
 * downloads. Results reach an HttpCallBack tagged with the caller's request id. Each entry point
 * first checks the network, reporting STATUS_NETWORK_ERR synchronously and queuing nothing when it
 * is unavailable. Failures are turned into a code and a message by getResponseCode and
 * getResponseMsg. POSTs are tagged with their request id so stopVolleyRequest can cancel them, and
 * downloads are cleared through the last downloader created.
 */
package com.fenvolio.wts.http;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Listener;
import com.android.volley.NetroidError;
import com.android.volley.NetroidLog;
import com.android.volley.NoConnectionError;
import com.android.volley.RequestQueue;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.Volley;
import com.android.volley.request.FileDownloadRequest;
import com.android.volley.request.JsonObjectRequest;
import com.android.volley.request.StringRequest;
import com.android.volley.toolbox.FileDownloader;
import com.fenvolio.wts.util.FileUtils;
import com.fenvolio.wts.util.NetUtils;

import java.nio.charset.Charset;
import java.util.Map;

import org.json.JSONObject;

public class VolleyRequest {

    private static final String TAG = "VolleyRequest";

    private RequestQueue queue; // 请求队列

    /**
     * Set only in downloadFile and replaced on each call.
     */
    private FileDownloader mDownloader;

    /**
     * A single queue is created per instance and shared by every POST and download this object
     * starts.
     */
    public VolleyRequest(Context mContext) {
        this.queue = Volley.newRequestQueue(mContext, null);
    }

    /**
     * Post请求
     *
     * @param requestId 请求ID
     * @param url       请求地址
     * @param params    请求参数
     */
    public void doPost(int requestId, HttpCallBack mCallback, String url, Map<String, Object> params) {
        // Uses a default timeout of 30 seconds.
        doPost(requestId, mCallback, url, params, 30);
    }

    /**
     * Post请求
     *
     * @param requestId     请求ID
     * @param url           请求地址
     * @param params        请求参数
     * @param timeoutSecond 超时等待时间（秒）
     */
    public void doPost(final int requestId, final HttpCallBack mCallback, String url, Map<String, Object> params,
                       int timeoutSecond) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        // When there is no network the callback fires immediately on the calling thread and no
        // request is queued.
        if (!NetUtils.getInstance().checkNetWork()) {
            if (mCallback != null) {
                mCallback.httpCallBack(requestId, ResponseStatus.STATUS_NETWORK_ERR,
                        "无可用网络，请检查您的网络是否正常");
            }
            return;
        }

        // A null or empty map leaves the body object null, so the POST is sent with no JSON
        // payload.
        JSONObject paramsObj = null;
        if (params != null && params.size() > 0) {
            paramsObj = new JSONObject(params);
        }
        JsonObjectRequest request = new JsonObjectRequest(JsonObjectRequest.Method.POST, url, paramsObj,
                new Listener<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (mCallback != null) {
                            mCallback.httpCallBack(requestId, ResponseStatus.STATUS_SUCCESS, response.toString());
                        }
                    }

                    @Override
                    public void onError(NetroidError error) {
                        if (mCallback != null) {
                            mCallback.httpCallBack(requestId, getResponseCode(error), getResponseMsg(error));
                        }
                        // The caller is told first, then the listener's default error handling
                        // runs.
                        super.onError(error);
                    }
                });
        // 设置超时请求
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutSecond * 1000, 0, 1.0F));
        // The retry policy above allows timeoutSecond*1000 ms with zero retries, for example 30
        // becomes 30000 ms. Tagging with requestId lets stopVolleyRequest(requestId) cancel this
        // request.
        request.setTag(requestId);
        this.queue.add(request);
    }

    /**
     * Post请求字符串
     *
     * @param requestId     请求ID
     * @param url           请求地址
     * @param params        请求参数
     * @param timeoutSecond 超时等待时间（秒）
     */
    public void doPostString(final int requestId, final HttpCallBack mCallback, String url,
                             Map<String, Object> params, int timeoutSecond) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            url = "http://" + url;
        }

        if (!NetUtils.getInstance().checkNetWork()) {
            if (mCallback != null) {
                mCallback.httpCallBack(requestId, ResponseStatus.STATUS_NETWORK_ERR,
                        "无可用网络，请检查您的网络是否正常");
            }
            return;
        }

        JSONObject paramsObj = null;
        if (params != null && params.size() > 0) {
            paramsObj = new JSONObject(params);
        }
        // The body is serialised once, here, as UTF-8 JSON bytes, and getBody returns that same
        // array. An empty or null map gives a null body.
        final byte[] body = paramsObj == null ? null : paramsObj.toString().getBytes(Charset.forName("UTF-8"));
        StringRequest request = new StringRequest(StringRequest.Method.POST, url, new Listener<String>() {
            @Override
            public void onSuccess(String response) {
                if (mCallback != null) {
                    mCallback.httpCallBack(requestId, ResponseStatus.STATUS_SUCCESS, response.toString());
                }
            }

            @Override
            public void onError(NetroidError error) {
                if (mCallback != null) {
                    mCallback.httpCallBack(requestId, getResponseCode(error), getResponseMsg(error));
                }
                super.onError(error);
            }

        }) {
            @Override
            protected byte[] getBody() {
                return body;
            }
        };
        // The JSON content type is declared only when there is a body to send.
        if (body != null) {
            request.addHeader("Content-Type", "application/json; charset=utf-8");
        }
        request.setRetryPolicy(new DefaultRetryPolicy(timeoutSecond * 1000, 0, 1.0F));
        request.setTag(requestId);
        this.queue.add(request);
    }


    public void stopVolleyRequest(Object tag) {
        // Cancels every queued or running request whose tag equals the given tag. POSTs use their
        // requestId as that tag.
        this.queue.cancelAll(tag);
    }

    /**
     * 下载文件
     */
    public void downloadFile(final int requestId, final HttpCallBack mCallback, String downloadPath, String savePath) {


        // Unlike the POST methods, this one does not add a missing scheme to downloadPath.
        if (!NetUtils.getInstance().checkNetWork()) {
            if (mCallback != null) {
                mCallback.httpCallBack(requestId, ResponseStatus.STATUS_NETWORK_ERR,
                        "无可用网络，请检查您的网络是否正常");
            }
            return;
        }
        // The target file is created before the download is queued.
        FileUtils.getInstance().createFile(savePath);
        // Each call replaces mDownloader, so stopDownloadFile only clears the most recent
        // downloader.
        mDownloader = new FileDownloader(this.queue, 1) {

            // Each download request asks for the identity encoding, meaning uncompressed bytes.
            // The extra headers are added before super.prepare() runs.
            @Override
            public FileDownloadRequest buildRequest(String storeFilePath, String url) {
                return new FileDownloadRequest(storeFilePath, url) {
                    @Override
                    public void prepare() {
                        addHeader("Accept-Encoding", "identity");
                        addHeader("Content-Type", "mp4");
                        super.prepare();
                    }
                };
            }
        };
        // Arguments go in the order save path first, then source URL.
        mDownloader.add(savePath, downloadPath, new Listener<Void>() {
            public void onPreExecute() {
                if (mCallback != null) {
                    mCallback.httpCallBack(requestId, ResponseStatus.STATUS_DOWNLOAD_START, "开始下载");
                }
            };

            public void onFinish() {
            };

            public void onSuccess(Void response) {
                if (mCallback != null) {
                    mCallback.httpCallBack(requestId, ResponseStatus.STATUS_DOWNLOAD_SUCCESS, "下载成功!");
                }
            };

            public void onError(NetroidError error) {
                NetroidLog.e(error.getMessage());
                if (mCallback != null) {
                    mCallback.httpCallBack(requestId, getResponseCode(error), getResponseMsg(error));
                }
            };

            // Sizes are reported in whole kilobytes as "total=done". For example, 2048000 and
            // 1024000 bytes become "2000=1000".
            public void onProgressChange(long fileSize, long downloadedSize) {
                if (mCallback != null) {
                    mCallback.httpCallBack(requestId, ResponseStatus.STATUS_DOWNLOAD_ING,
							fileSize / 1024 + "=" + downloadedSize / 1024);
                }
            };
        });

    }

    /**
     * 停止下载
     */
    public void stopDownloadFile() {
        // Requires an earlier downloadFile call, since that is where mDownloader is assigned.
        mDownloader.clearAll();
    }

    /**
     * 获取Http状态码
     *
     * @param error
     * @return
     */
    private int getResponseCode(NetroidError error) {
        // An HTTP status from the server takes priority, so a 404 response reports 404 even for a
        // ServerError. Callers can therefore receive either an HTTP status or a ResponseStatus
        // constant.
        if (error != null && error.networkResponse != null) {
            return error.networkResponse.statusCode;
        }

        // Errors that are not timeouts, server errors or lost connections, and have no response,
        // report 0.
        int responseCode = 0;
        if (error instanceof TimeoutError) {
            responseCode = ResponseStatus.STATUS_TIMEOUT;
        } else if (error instanceof ServerError) {
            responseCode = ResponseStatus.STATUS_SERVER_ERR;
        } else if (error instanceof NoConnectionError) {
            responseCode = ResponseStatus.STATUS_NO_CONNECTION_ERR;
        }

        return responseCode;
    }

    /**
     * 根据状态码返回异常信息
     *
     * @param error
     * @return
     */
    private String getResponseMsg(NetroidError error) {
        // Error types are checked before the HTTP status, so the 500 check applies only to other
        // error kinds. Anything unmatched keeps the "unknown error" text.
        String responseMsg = "未知错误";
        if (error instanceof TimeoutError) {
            responseMsg = "请求超时";
        } else if (error instanceof ServerError) {
            responseMsg = "服务器错误";
        } else if (error instanceof NoConnectionError) {
            responseMsg = "您的网络异常，请检查您的网络是否正常！";
        } else if (error.networkResponse != null && error.networkResponse.statusCode == 500) {
            responseMsg = "服务器错误";
        }

        return responseMsg;
    }

}
