/*
 * Each doIt starts a new thread that POSTs the form body to the URL and, when a handler was given,
 * sends it the whole UTF-8 answer as a message whose what is msg_what, so the handler's thread
 * gets the result. server() swaps the built-in host for the wave.server system property, and
 * toList turns a JSON array answer into a list of maps.
 */
package com.example.user.wave.Helper;

import android.os.Handler;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * POSTs a form body to the server on a background thread and sends the answer, as text, to the
 * handler with what = msg_what.
 */
public class NetWorkHelper
{
    private static final String SERVER = "https://203.0.113.10";
    private String url;
    private String para;
    private Handler handler;
    /**
     * 0 unless setMsg_what is called, which belongs before doIt since the thread reads the field
     * when it runs.
     */
    private int msg_what = 0;

    public NetWorkHelper(String url, String para, Handler handler)
    {
        // Applied here, so callers pass URLs with the built-in host.
        this.url = server(url);
        this.para = para;
        this.handler = handler;
    }

    public void setMsg_what(int msg_what)
    {
        this.msg_what = msg_what;
    }

    /*
    系统属性wave.server设置时，用它替换服务器地址
     */
    public static String server(String url)
    {
        String server = System.getProperty("wave.server");
        // Only the text matching SERVER is replaced, so the path after the host stays as it was.
        return server == null ? url : url.replace(SERVER, server);
    }

    public void doIt()
    {
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                    OutputStream out = connection.getOutputStream();
                    // para must already be form-encoded; it is sent as is.
                    out.write(para.getBytes("UTF-8"));
                    out.close();
                    // A failed connection, or a status of 400 or above, throws here, so the
                    // handler gets no message and the error is only logged.
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which stops the loop.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        answer.write(buffer, 0, n);
                    }
                    in.close();
                    // Without a handler the request is still made and the answer dropped.
                    if (handler != null) {
                        handler.obtainMessage(msg_what, answer.toString("UTF-8")).sendToTarget();
                    }
                } catch (IOException e) {
                    Log.e("NetWorkHelper", url, e);
                }
            }
        }).start();
    }

    /*
    把服务器返回的JSON数组转为列表
     */
    public static List<Map<String, Object>> toList(String answer) throws JSONException
    {
        List<Map<String, Object>> list = new ArrayList<>();
        JSONArray array = new JSONArray(answer);
        for (int i = 0; i < array.length(); i++) {
            // Every element must be an object, else getJSONObject throws; values go in as org.json
            // returns them, so nested values stay JSON types.
            JSONObject object = array.getJSONObject(i);
            Map<String, Object> map = new HashMap<>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, object.get(key));
            }
            list.add(map);
        }
        return list;
    }
}
