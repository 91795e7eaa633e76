/*
 * Reads the stored user id, asks the getFriends endpoint for that user's friends on a background
 * thread, and fills the list when the answer comes back through FriendsHandler on the main thread.
 */
package com.example.user.wave;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;

import com.example.user.wave.Adapter.FriendsControlAdapter;
import com.example.user.wave.Helper.NetWorkHelper;

import org.json.JSONException;

import java.util.List;
import java.util.Map;

/**
 * The logged-in user's friends, each with remote vibrate, flash and delete.
 */
public class FriendsControlActivity extends BackActivity {
    private RecyclerView recyclerView;
    private String myid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_control);
        initToolbar("好友控制");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        // An empty string when no user is stored, which is then sent as a bare myid=.
        myid = getSharedPreferences("CurrentUser", MODE_PRIVATE).getString("user_id", "");
        String url = "https://203.0.113.10/LendMeASeat/snore_server/getFriends";
        new NetWorkHelper(url, "myid=" + myid, new FriendsHandler()).doIt();
    }

    private class FriendsHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                List<Map<String, Object>> list = NetWorkHelper.toList(msg.obj.toString());
                for (Map<String, Object> map : list) {
                    // Each row map gets the current user's id next to the server's fields, so the
                    // adapter receives both.
                    map.put("current_user_id", myid);
                }
                recyclerView.setAdapter(new FriendsControlAdapter(list, FriendsControlActivity.this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
