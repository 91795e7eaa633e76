/*
 * Loads the friend requests addressed to the stored user and sends a friend request for the typed
 * id. Both requests share one FriendshipHandler, which tells the answers apart by what: 0 fills
 * the list, any other value shows a toast. The handler is also passed to ReceiverAdapter, so
 * answers started from the list reach it too.
 */
package com.example.user.wave;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.example.user.wave.Adapter.ReceiverAdapter;
import com.example.user.wave.Helper.NetWorkHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Friend requests received, each to accept, and a field to send a request by the friend's id.
 */
public class FriendshipActivity extends BackActivity {
    private RecyclerView recyclerView;
    private EditText et_hisid;
    private String myid;
    /**
     * Created with the activity on the main thread, so its messages run there and may touch views.
     */
    private Handler handler = new FriendshipHandler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friendship);
        initToolbar("好友");
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        et_hisid = (EditText) findViewById(R.id.et_hisid);
        myid = getSharedPreferences("CurrentUser", MODE_PRIVATE).getString("user_id", "");
        findViewById(R.id.btn_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFriend();
            }
        });
        String url = "https://203.0.113.10/LendMeASeat/snore_server/getRelationshipInfo";
        new NetWorkHelper(url, "myid=" + myid, handler).doIt();
    }

    private void addFriend() {
        String hisid = et_hisid.getText().toString();
        if (hisid.isEmpty()) {
            Toast.makeText(this, "请输入好友ID", Toast.LENGTH_SHORT).show();
            return;
        }
        String url = "https://203.0.113.10/LendMeASeat/snore_server/addFriend";
        try {
            // Only the typed id is URL-encoded; for example "a b" is sent as hisid=a+b.
            NetWorkHelper helper = new NetWorkHelper(url, "myid=" + myid + "&hisid=" + URLEncoder.encode(hisid, "utf-8"), handler);
            // Marks the answer as a send result; left at 0 it would be parsed as a request list.
            helper.setMsg_what(2);
            helper.doIt();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /*
    0：好友请求列表，1：通过请求的结果，2：发送请求的结果
     */
    private class FriendshipHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            try {
                if (msg.what == 0) {
                    recyclerView.setAdapter(new ReceiverAdapter(NetWorkHelper.toList(msg.obj.toString()), FriendshipActivity.this, handler));
                    return;
                }
                // Only the exact string "true" counts as success; a body without a result key
                // throws and no toast is shown.
                boolean ok = "true".equals(new JSONObject(msg.obj.toString()).getString("result"));
                // Example: what 2 with result "true" shows 好友请求已发送, while what 1 with any other
                // result shows 通过失败.
                String text = msg.what == 1 ? (ok ? "已通过好友请求" : "通过失败") : (ok ? "好友请求已发送" : "发送失败");
                Toast.makeText(FriendshipActivity.this, text, Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
