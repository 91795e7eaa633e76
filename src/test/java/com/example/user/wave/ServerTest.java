/*
 * Robolectric tests of the screens that talk to the server: nickname change, login, friend
 * control, friend requests and the discussion page. Before each test a WaveServer starts on a free
 * local port and its address goes into the system property wave.server, from which the discussion
 * URL is built; after each test the property is cleared and the server stopped. The current user
 * is set by writing the CurrentUser preferences, and server state is arranged or checked by
 * calling WaveServer.answer directly, without HTTP. Checks that depend on a reply are waited for
 * with App.waitUntil.
 */
package com.example.user.wave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.WaveServer;

/** The screens that talk to the server, against the stand-in in stubs/ on this machine. */
@RunWith(RobolectricTestRunner.class)
public class ServerTest {
    private WaveServer server;
    private SharedPreferences user;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port; port() reads back the one bound.
        server = new WaveServer(0);
        System.setProperty("wave.server", "http://127.0.0.1:" + server.port());
        user = RuntimeEnvironment.getApplication().getSharedPreferences("CurrentUser", 0);
        // Calling login directly registers A and B, because the first login for an id stores its
        // password (pwA, pwB) and uses the id as the username.
        for (String id : new String[]{"A", "B"}) {
            server.answer("login", Map.of("userid", id, "password", "pw" + id));
        }
    }

    @After
    public void stopServer() {
        // Cleared so no later test is pointed at this stopped server.
        System.clearProperty("wave.server");
        server.stop();
    }

    private void login(String id) {
        // commit writes synchronously, so the id is in place before the next activity reads it;
        // nothing is sent to the server.
        user.edit().putString("user_id", id).putString("user_name", id).commit();
    }

    private void befriend(String myid, String hisid) {
        // The request must exist before updateRelationshipInfo with flag true can confirm it, and
        // addFriend accepts it only if hisid is a registered user.
        server.answer("addFriend", Map.of("myid", myid, "hisid", hisid));
        server.answer("updateRelationshipInfo", Map.of("myid", myid, "hisid", hisid, "flag", "true"));
    }

    private static View row(RecyclerView list, int position) throws Exception {
        // Rows appear only after the list is filled, so this waits until the child at position
        // exists.
        App.waitUntil(() -> list.getChildCount() > position);
        return list.getChildAt(position);
    }

    @Test
    public void nicknameIsStoredShownAndSent() throws Exception {
        login("A");
        Activity main = App.start().get();
        TextView name = ((NavigationView) main.findViewById(R.id.nav_view)).getHeaderView(0).findViewById(R.id.tv_username);
        name.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The positive button stays disabled while the input is empty.
        assertFalse(dialog.getActionButton(DialogAction.POSITIVE).isEnabled());
        dialog.getInputEditText().setText("小明");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertEquals("小明", name.getText().toString());
        assertEquals("小明", user.getString("user_name", null));
        // The name must also reach the server, which can happen after the local update, hence the
        // wait.
        App.waitUntil(() -> "小明".equals(server.users.get("A")[1]));
    }

    @Test
    public void loginStoresTheUserOnlyWithTheRightPassword() throws Exception {
        ActivityController<Activity> main = App.start();
        LoginActivity login = App.open(main.get(), R.id.nav_manual);
        EditText id = login.findViewById(R.id.et_userid), password = login.findViewById(R.id.et_password);
        // With both fields empty the screen refuses before any request.
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("用户ID和密码不能为空", ShadowToast.getTextOfLatestToast());

        id.setText("B");
        password.setText("wrong");
        login.findViewById(R.id.btn_login).performClick();
        App.waitUntil(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password must leave no user id stored.
        assertFalse(user.contains("user_id"));

        // Set on the server before the right login, so the login reply carries 小红 as B's username
        // for the header.
        server.answer("setUsername", Map.of("userid", "B", "username", "小红"));
        password.setText("pwB");
        login.findViewById(R.id.btn_login).performClick();
        App.waitUntil(login::isFinishing);
        // The test expects main to show the newly stored user once it resumes.
        main.pause().resume();
        View header = ((NavigationView) main.get().findViewById(R.id.nav_view)).getHeaderView(0);
        assertEquals("B", ((TextView) header.findViewById(R.id.tv_userid)).getText().toString());
        assertEquals("小红", ((TextView) header.findViewById(R.id.tv_username)).getText().toString());
    }

    @Test
    public void friendsControlVibratesAndDeletesAFriend() throws Exception {
        befriend("B", "A");
        server.answer("setUsername", Map.of("userid", "B", "username", "小红"));
        login("A");
        // The same nav_manual item opens LoginActivity in the login test, where no user is stored,
        // and FriendsControlActivity here with A stored.
        FriendsControlActivity screen = App.open(App.start().get(), R.id.nav_manual);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        View row = row(list, 0);
        // The confirmed relation makes B A's friend, so the first row shows B under the name 小红.
        assertEquals("小红", ((TextView) row.findViewById(R.id.textView_username)).getText().toString());

        Button vibrate = row.findViewById(R.id.button_vibrate);
        vibrate.performClick();
        // A delivery records type, sender and receiver; the type arrives spelled virbate.
        App.waitUntil(() -> server.deliveries.contains("virbate A B"));
        assertTrue(vibrate.getText().toString().matches("\\(\\d+s\\)"));

        row.findViewById(R.id.button_delete).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Deleting must remove the relation on the server and the row from the adapter.
        App.waitUntil(() -> server.relations.isEmpty());
        assertEquals(0, list.getAdapter().getItemCount());
    }

    @Test
    public void friendRequestIsSentAndAccepted() throws Exception {
        login("A");
        Activity main = App.start().get();
        FriendshipActivity mine = App.open(main, R.id.nav_friendship);
        mine.findViewById(R.id.btn_add).performClick();
        assertEquals("请输入好友ID", ShadowToast.getTextOfLatestToast());
        ((EditText) mine.findViewById(R.id.et_hisid)).setText("B");
        mine.findViewById(R.id.btn_add).performClick();
        // A request from A to B is now stored unconfirmed.
        App.waitUntil(() -> "好友请求已发送".equals(ShadowToast.getTextOfLatestToast()));

        // Switching to B only rewrites the preferences; the same main activity then opens B's
        // friendship screen, which lists the pending request from A.
        login("B");
        FriendshipActivity his = App.open(main, R.id.nav_friendship);
        View row = row(his.findViewById(R.id.recyclerView), 0);
        assertEquals("A", ((TextView) row.findViewById(R.id.textView_username)).getText().toString());
        Button accept = row.findViewById(R.id.button_action_status);
        assertEquals("通过", accept.getText().toString());
        accept.performClick();
        // The label changes at once, before the server's reply, which is why only the toast is
        // waited for.
        assertEquals("已添加", accept.getText().toString());
        App.waitUntil(() -> "已通过好友请求".equals(ShadowToast.getTextOfLatestToast()));
        // Asked straight of the server: the confirmed relation must now make B a friend of A.
        assertTrue(server.answer("getFriends", Map.of("myid", "A")).contains("\"userid\":\"B\""));
    }

    @Test
    public void discussionPageOpensFromTheMenu() throws Exception {
        Activity main = App.start().get();
        shadowOf(main).clickMenuItem(R.id.action_discuss);
        BrowserActivity browser = App.next(main);
        // The expected URL is the wave.server address followed by the server path and discuss.
        assertEquals("http://127.0.0.1:" + server.port() + "/LendMeASeat/snore_server/discuss",
                shadowOf((WebView) browser.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
