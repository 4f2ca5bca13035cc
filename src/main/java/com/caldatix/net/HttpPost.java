/*
 * Fetches the body of a URL on a pooled background thread and delivers it to a callback on the
 * thread that built the object. Each setRequest variant stores its settings in instance fields
 * (address, id, isNotFilter, the callback) and then submits the one shared runnable, which reads
 * those fields when it actually runs. The runnable reads the body with HttpURLConnection and posts
 * a Message carrying a HttpInterface code, and the body on success. The handler maps that code to
 * requestSuccess or requestFail on httpData or httpBuider. Before a success is reported,
 * dirtyJsonToClean unwraps and validates the body unless isNotFilter is set.
 */
package com.caldatix.net;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;

import com.alibaba.fastjson.JSON;
import com.caldatix.interfas.HttpBuider;
import com.caldatix.interfas.HttpInterface;
import com.caldatix.util.LogSwitch;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 此类用于读取服务器端所提供的URL请求数据
 * 主要用于从服务器获取指定URL请求的数据
 *
 */
public class HttpPost {
    private final String TAG = getClass().getSimpleName();
    /**
     * Two callback styles; the handler calls httpData when it is set and falls back to httpBuider
     * only when httpData is null.
     */
    private HttpInterface httpData;
    private HttpBuider httpBuider;
    /**
     * Passed back unchanged on every httpBuider callback so one listener can tell its requests
     * apart.
     */
    private String id;
    /**
     * False, the default, decodes as UTF-8. Only setRequestByGBK, setRequestByUTF8 and setCodeType
     * change it, so the other setRequest variants reuse whatever charset was chosen last.
     */
    private boolean isGBK;
    private boolean isNotFilter;
    private String address;
    /**
     * Cached pool: each request reuses an idle thread or starts a new one. The ThreadPoolExecutor
     * casts in the setRequest methods rely on newCachedThreadPool returning that type.
     */
    private ExecutorService executorService = Executors.newCachedThreadPool();

    /**
     * Seconds, applied to both the connect and the read timeout; the default 20 becomes 20000 ms
     * in run().
     */
    private int timeOut = 20;
    /**
     * Cleared by close(); the read loop checks it between lines, and when it is false no message
     * is sent.
     */
    private boolean runState = true;

    /**
     * Returns this for chaining; because run() reads the field when it starts, only tasks that
     * start afterwards see the new value.
     */
    public HttpPost setTimeOut(int timeOut) {
        this.timeOut = timeOut;
        return this;
    }

    /**
     * StrictMode exists from API 9. These policies apply to the thread that builds this object.
     * With no penalty given, the thread policy only logs. The VM policy logs a leaked SQLite
     * object.
     */
    public HttpPost() {
        // FROYO is API 8, so this block runs on API 9 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
            StrictMode.ThreadPolicy.Builder builder = new StrictMode.ThreadPolicy.Builder();
            builder.detectDiskReads();
            builder.detectDiskWrites();
            builder.detectNetwork();
            StrictMode.setThreadPolicy(builder.build());
            StrictMode.VmPolicy.Builder policy = new StrictMode.VmPolicy.Builder();
            policy.detectLeakedSqlLiteObjects();
            policy.penaltyLog();
            // The VM policy is process-wide, so this replaces the policy for the whole app, not
            // just for this object.
            StrictMode.setVmPolicy(policy.build());
        }
    }

    /**
     * 发出请求的接口，用户在此将需要请求的地址push给该接口，该函数将自动
     * 从服务器中读取信息
     *
     * @param url  需要请求的地址
     * @param data 获取的数据，如果为null表示读取数据失败
     */
    public void setRequest(String url, HttpInterface data) {
        LogSwitch.i(TAG, "setRequest", url);
        // replaceAll takes a regex, and \n removes every newline character, so a URL containing
        // line breaks still parses.
        this.address = url.replaceAll("\\n", "");
        this.runState = true;
        // Reset so the JSON unwrap runs unless a variant asks to skip it.
        this.isNotFilter = false;
        this.httpData = data;
        // The task reads address, isGBK, timeOut and runState when it starts, not at submission.
        executorService.execute(runnable);
        int amount = ((ThreadPoolExecutor) executorService).getActiveCount();
        LogSwitch.d(TAG, "setRequest", "Thread Amount = " + amount);
    }

    /**
     * 发出请求的接口，用户在此将需要请求的地址push给该接口，该函数将自动
     * 从服务器中读取信息
     *
     * @param url        需要请求的地址
     * @param id         请求标识，回调时原样返回
     * @param httpBuider 获取的数据
     */
    public void setRequest(String url, String id, HttpBuider httpBuider) {
        LogSwitch.i(TAG, "setRequest", url);
        this.address = url.replaceAll("\\n", "");
        this.runState = true;
        this.id = id;
        this.isNotFilter = false;
        // Cleared because the handler prefers httpData, so one left over from an earlier call
        // would otherwise receive this result.
        this.httpData = null;
        this.httpBuider = httpBuider;
        executorService.execute(runnable);
        int amount = ((ThreadPoolExecutor) executorService).getActiveCount();
        LogSwitch.d(TAG, "setRequest", "Thread Amount = " + amount);
    }

    /**
     * isNotFilter set to true skips dirtyJsonToClean, so the body is passed on exactly as read.
     */
    public void setRequest(String url, String id, boolean isNotFilter, HttpBuider httpBuider) {
        LogSwitch.i(TAG, "setRequest", url);
        this.address = url.replaceAll("\\n", "");
        this.runState = true;
        this.id = id;
        this.isNotFilter = isNotFilter;
        this.httpData = null;
        this.httpBuider = httpBuider;
        executorService.execute(runnable);
        int amount = ((ThreadPoolExecutor) executorService).getActiveCount();
        LogSwitch.d(TAG, "setRequest", "Thread Amount = " + amount);
    }

    public void setRequestByGBK(String url, boolean isNotFilter, HttpInterface httpData) {
        LogSwitch.i(TAG, "setRequest", url);
        this.address = url.replaceAll("\\n", "");
        this.runState = true;
        // Stays true for later setRequest calls until setCodeType or setRequestByUTF8 changes it.
        this.isGBK = true;
        this.isNotFilter = isNotFilter;
        this.httpData = httpData;
        executorService.execute(runnable);
        int amount = ((ThreadPoolExecutor) executorService).getActiveCount();
        LogSwitch.d(TAG, "setRequest", "Thread Amount = " + amount);
    }

    public void setRequestByUTF8(String url, boolean isNotFilter, HttpInterface httpData) {
        LogSwitch.i(TAG, "setRequest", url);
        this.address = url.replaceAll("\\n", "");
        this.runState = true;
        this.isGBK = false;
        this.isNotFilter = isNotFilter;
        this.httpData = httpData;
        executorService.execute(runnable);
        int amount = ((ThreadPoolExecutor) executorService).getActiveCount();
        LogSwitch.d(TAG, "setRequest", "Thread Amount = " + amount);
    }

    /**
     * 发出请求的接口，用户在此将需要请求的地址push给该接口，该函数将自动
     * 从服务器中读取信息
     *
     * @param address 需要请求的地址
     * @param time    未使用
     * @param data    获取的数据，如果为null表示读取数据失败
     */
    public void setRequest(String address, int time, HttpInterface data) {
        LogSwitch.i(TAG, "setRequest", address);
        // The address is used as given, without the newline stripping of the other variants.
        // runState is not reset, and time is never read.
        this.address = address;
        this.isNotFilter = false;
        this.httpData = data;
        executorService.execute(runnable);
        int amount = ((ThreadPoolExecutor) executorService).getActiveCount();
        LogSwitch.d(TAG, "setRequest", "Thread Amount = " + amount);
    }

    /**
     * Clearing runState stops the read loop at the next line and suppresses the message.
     * shutdownNow interrupts running tasks and drops queued ones, and later execute calls on the
     * shut-down pool are rejected.
     */
    public void close() {
        httpData = null;
        runState = false;
        executorService.shutdownNow();
    }

    //请求的编码格式
    public void setCodeType(boolean isGBK) {
        this.isGBK = isGBK;
    }

    /**
     * Either returns early after close() or ends by posting one Message whose what is a
     * HttpInterface code. Runtime exceptions other than NullPointerException are not caught and
     * post nothing.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            Message msg = new Message();
            try {
                URL url = new URL(address);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(timeOut * 1000);
                conn.setReadTimeout(timeOut * 1000);
                // Decoding follows isGBK only; the response's content-type header is not
                // consulted.
                InputStreamReader isr = new InputStreamReader(conn.getInputStream(), isGBK ? "GBK" : "UTF-8");
                BufferedReader br = new BufferedReader(isr);
                StringBuilder stringBuilder = new StringBuilder();
                // readLine drops line terminators, so a body of a, newline, b arrives as ab.
                while (runState) {
                    String line = br.readLine();
                    if (line == null) {
                        break;
                    }
                    stringBuilder.append(line);
                }
                //关闭请求
                conn.disconnect();
                //关闭字符流
                isr.close();
                //关闭数据读取缓存
                br.close();
                // 已关闭则不再回调
                if (!runState) {
                    return;
                }
                msg.obj = stringBuilder.toString();
                msg.what = HttpInterface.Handler_Success;
                stringBuilder.setLength(0);
            } catch (MalformedURLException e) {
                msg.what = HttpInterface.Handler_URLException;
                LogSwitch.e(TAG, "runnable", e);
            } catch (SocketTimeoutException e) {
                msg.what = HttpInterface.Handler_TimeOutException;
                LogSwitch.e(TAG, "runnable", e);
            } catch (IOException e) {
                // This catch sits after the MalformedURLException and SocketTimeoutException
                // catches because both are IOException subclasses and would otherwise be reported
                // here. It also receives an HTTP error status, which makes getInputStream throw.
                msg.what = HttpInterface.Handler_IOException;
                LogSwitch.e(TAG, "runnable", e);
            } catch (NullPointerException e) {
                msg.what = HttpInterface.Handler_NullExcption;
                LogSwitch.e(TAG, "runnable", e);
            }
            // Callbacks therefore run on the handler's looper, not on the pool thread.
            handler.sendMessage(msg);
        }
    };

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (httpData != null) {
                if (msg.what == HttpInterface.Handler_Success) {
                    // An empty body counts as a failure, not as an empty success.
                    if (msg.obj == null || msg.obj.toString().length() == 0) {
                        LogSwitch.e(TAG, "handleMessage", "暂无数据");
                        httpData.requestFail("暂无数据");
                        return;
                    }
                    // A null result means the body was not valid JSON after unwrapping; with
                    // isNotFilter set the body passes through unchanged.
                    String json = dirtyJsonToClean(msg.obj.toString());
                    if (json != null) {
                        httpData.requestSuccess(json);
                    } else {
                        httpData.requestFail("错误的数据格式");
                    }
                } else if (msg.what == HttpInterface.Handler_IOException) {
                    LogSwitch.e(TAG, "handleMessage", "请求数据失败");
                    httpData.requestFail("请求数据失败");
                } else if (msg.what == HttpInterface.Handler_NullExcption) {
                    LogSwitch.e(TAG, "handleMessage", "请求数据失败");
                    httpData.requestFail("请求数据失败");
                } else if (msg.what == HttpInterface.Handler_TimeOutException) {
                    LogSwitch.e(TAG, "handleMessage", "请求数据超时");
                    httpData.requestFail("请求数据超时");
                } else if (msg.what == HttpInterface.Handler_URLException) {
                    LogSwitch.e(TAG, "handleMessage", "请求的方式不正确");
                    httpData.requestFail("请求的方式不正确");
                }
            } else if (httpBuider != null) {
                // Same dispatch as the httpData branch, with id appended to each callback. Codes
                // that have no branch here, such as Handler_Empty, produce no callback.
                if (msg.what == HttpInterface.Handler_Success) {
                    if (msg.obj == null || msg.obj.toString().length() == 0) {
                        LogSwitch.e(TAG, "handleMessage", "暂无数据");
                        httpBuider.requestFail("暂无数据", id);
                        return;
                    }
                    String json = dirtyJsonToClean(msg.obj.toString());
                    if (json != null) {
                        httpBuider.requestSuccess(json, id);
                    } else {
                        httpBuider.requestFail("错误的数据格式", id);
                    }
                } else if (msg.what == HttpInterface.Handler_IOException) {
                    LogSwitch.e(TAG, "handleMessage", "请求数据失败");
                    httpBuider.requestFail("请求数据失败", id);
                } else if (msg.what == HttpInterface.Handler_NullExcption) {
                    LogSwitch.e(TAG, "handleMessage", "请求数据失败");
                    httpBuider.requestFail("请求数据失败", id);
                } else if (msg.what == HttpInterface.Handler_TimeOutException) {
                    LogSwitch.e(TAG, "handleMessage", "请求数据超时");
                    httpBuider.requestFail("请求数据超时", id);
                } else if (msg.what == HttpInterface.Handler_URLException) {
                    LogSwitch.e(TAG, "handleMessage", "请求的方式不正确");
                    httpBuider.requestFail("请求的方式不正确", id);
                }
            }
        }
    };

    /**
     * 脏JSON数据还原成原始的干净的JSON数据<br>
     *
     * @param dirtyJson
     * @return null为非JSON数据<br>
     */
    private String dirtyJsonToClean(String dirtyJson) {
        // When set, the body is returned untouched and never checked as JSON.
        if (isNotFilter) {
            return dirtyJson;
        }
        String result = null;
        try {
            // Drops the first and last characters, the quotes around a JSON string literal. A
            // one-character body makes substring throw, and the catch then yields null.
            String json = dirtyJson.substring(1, dirtyJson.length() - 1);
            // Backslash runs are swapped for placeholders longest first, four, then three, then
            // two. Lone backslashes are deleted, and the placeholders come back one backslash
            // shorter. Longest-first keeps a run of four from being split into two pairs. Example:
            // {\"a\":1} becomes {"a":1}.
            json = json.replace("\\\\\\\\", "Mellow4");
            json = json.replace("\\\\\\", "Mellow3");
            json = json.replace("\\\\", "Mellow2");
            json = json.replace("\\", "");
            json = json.replace("Mellow2", "\\");
            json = json.replace("Mellow3", "\\\\");
            json = json.replace("Mellow4", "\\\\\\");
            // The parse results are discarded: parsing only validates. A parse error lands in the
            // catch, leaving result null.
            if (json.startsWith("{") && json.endsWith("}"))
                JSON.parseObject(json);
            else if (json.startsWith("[") && json.endsWith("]"))
                JSON.parseArray(json);
            else
                return null;
            result = json;
        } catch (Exception e) {
            LogSwitch.e(TAG, "dirtyJsonToClean", e);
        }
        return result;
    }

}
