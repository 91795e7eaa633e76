/*
 * Runs the app's main screen: a navigation drawer whose header shows the stored user name and id,
 * three alert switches, a start/stop button for RecordService and a dashboard gauge. Each switch
 * writes its state to its own SharedPreferences file under the boolean key "switch", read back
 * with a default of true. The button label and the IFRECORDING flag come from whether the service
 * appears among running services, checked in onCreate and again in onStart. Readings reach the
 * gauge through the static MainHandler field: a message with what 1 carries a Double that becomes
 * the gauge percent, and what 2 carries text shown as a long toast.
 */
package com.example.user.wave;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.anderson.dashboardview.view.DashboardView;
import com.example.user.wave.Helper.FlashLightHelper;
import com.example.user.wave.Helper.NetWorkHelper;
import com.example.user.wave.Helper.VibratorHelper;
import com.example.user.wave.Service.RecordService;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * The activity is its own drawer item listener, so setNavigationItemSelectedListener(this) in
 * onCreate routes every drawer tap to onNavigationItemSelected below.
 */
public class NavigationDrawerActivity extends CheckPermissionsActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    /*
    获取音量/播放铃声Handler
     */
    public static MainHandler handler;
    /*
    闪光灯辅助类
     */
    private FlashLightHelper flashLightHelper;

    /*
    震动
     */
    private VibratorHelper vibratorHelper;

    /*仪表盘对象*/
    private DashboardView dashboardView;

    /*状态按钮*/
    private Button btn;

    /*
    录音标志
     */
    private boolean IFRECORDING = false;
    /*
    获取service
     */

    private Intent intent;

    /**
     * Each switch mirrors a boolean kept in a SharedPreferences file named after its setting:
     * "ringtone", "flash" or "vibrator".
     */
    private Switch switch_ringtone,switch_flash,switch_vibrator;
    private View view;

    private TextView tv_username,tv_userid;
    /**
     * First header (index 0) of the NavigationView; the name and id TextViews live inside it
     * rather than in the activity layout, so they are looked up on this view.
     */
    private View headerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_drawer);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's drawer icon to the DrawerLayout; syncState after
        // registering the listener makes the icon match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // 设置昵称与用户ID
        headerView = navigationView.getHeaderView(0);
        tv_username = (TextView) headerView.findViewById(R.id.tv_username);
        tv_username.setText(getUserName());
        // Tapping the name opens an input dialog that accepts 1 to 16 characters; the text goes to
        // saveUserName, which sends it to the server, stores it locally and updates this label.
        tv_username.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(NavigationDrawerActivity.this)
                        .title("修改昵称")
                        .inputRange(1,16)
                        .input("", "", new MaterialDialog.InputCallback() {
                            @Override
                            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                                saveUserName(input.toString());
                            }
                        }).show();
            }
        });
        tv_userid = (TextView)headerView.findViewById(R.id.tv_userid);
        tv_userid.setText(getUserInfo());
        /*
        创建Service对象
         */
        intent = new Intent(this, RecordService.class);
        /*
        创建录音文件夹
         */
        createFolder();
        /*
        获取Handler
         */
        handler = new MainHandler();

        flashLightHelper = new FlashLightHelper(this);
        vibratorHelper = new VibratorHelper(this);
        /*
        获取仪表盘对象
         */
        dashboardView = (DashboardView) findViewById(R.id.panView);
        // Label and unit drawn on the gauge; its needle moves later only through MainHandler
        // messages with what 1.
        dashboardView.setText("当前呼噜分贝");
        dashboardView.setUnit("dB/");
        btn = (Button) findViewById(R.id.btn_switch);
        switch_ringtone = (Switch) findViewById(R.id.switch_voice);
        // getSettings falls back to true, so on a fresh install all three switches start checked.
        switch_ringtone.setChecked(getSettings("ringtone"));
        switch_vibrator = (Switch) findViewById(R.id.switch_vibrate);
        switch_vibrator.setChecked(getSettings("vibrator"));
        switch_flash = (Switch) findViewById(R.id.switch_flash);
        switch_flash.setChecked(getSettings("flash"));
        view = findViewById(R.id.main_view);
        // Each listener commits the new state at once, so the stored value matches the switch
        // after every tap.
        switch_ringtone.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings("ringtone",isChecked);

            }
        });
        switch_flash.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings("flash",isChecked);
            }
        });
        switch_vibrator.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setSettings("vibrator",isChecked);
            }
        });
        // The starting label comes from the system's list of running services, not from a saved
        // flag, so reopening the screen while the service runs shows 结束 and sets IFRECORDING to
        // true.
        if(isWorked("com.example.user.wave.Service.RecordService")){
            btn.setText("结束");
            IFRECORDING = true;
        }else {
            btn.setText("开始");
            IFRECORDING = false;
        }

        // IFRECORDING changes in step with the label: when true the tap stops the service and
        // shows 开始, when false it starts the service and shows 结束. The flag reflects the service
        // only as of the last check or tap.
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(IFRECORDING){
                    stopRecord();
                    btn.setText("开始");
                    IFRECORDING = false;
                }else{
                    startRecord();
                    btn.setText("结束");
                    IFRECORDING = true;
                }
            }
        });

    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Back first closes an open drawer; only when the drawer is already closed does the
        // activity handle back normally.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }
    /*
    设置阈值
     */
    private void setThreshold(CharSequence input) {
        SharedPreferences mSharedPreferences = getSharedPreferences("threshold", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putInt("value", Integer.parseInt(input.toString()));
        editor.commit();
        Log.d("number test",input.toString());
    }
    private String getThreshold() {
        SharedPreferences mSharedPreferences = getSharedPreferences("threshold", MODE_PRIVATE);
        return String.valueOf(mSharedPreferences.getInt("value", 80));
    }
    /*
    功能：启动录音Service
     */
    private void startRecord() {
        // Uses the explicit intent built in onCreate, so this must run after onCreate.
        startService(intent);
    }
    /*
    功能：结束录音Service
     */
    private void stopRecord() {
        // stopService with the same intent ends the started RecordService however many times
        // startService was called before.
        stopService(intent);
    }


    /*
    保存当前用户昵称
     */
    private void saveUserName(String username){
        //获取URL
        String url = "https://203.0.113.10/LendMeASeat/snore_server/setUsername";
        String para = null;
        try {
            // The body is form-encoded text: userid is sent as stored, while the name is
            // URL-encoded as UTF-8, so "a b" becomes "a+b".
            para = "userid="+getUserInfo() + "&username="+
                    URLEncoder.encode(username,"utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        //新建帮助类
        NetWorkHelper helper = new NetWorkHelper(url,para,null);
        //执行方法
        helper.doIt();
        // The name is saved locally and shown right after doIt returns; no result from the request
        // is checked before doing so.
        SharedPreferences mSharedPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putString("user_name", username);
        editor.commit();
        tv_username.setText(username);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Re-reads name and id every time the activity comes back to the front, so values changed
        // by other screens appear in the header.
        tv_username.setText(getUserName());
        tv_userid.setText(getUserInfo());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Rebuilds the static handler or the gauge reference only if one is null; onCreate
        // normally has set both already.
        if (handler == null) {
            handler = new MainHandler();
        }
        if (dashboardView == null) {
            dashboardView = (DashboardView) findViewById(R.id.panView);
        }
        //判断按钮状态
        if(isWorked("com.example.user.wave.Service.RecordService")){
            // Repeating the running-service check here catches the service having started or
            // stopped while the activity was not visible.
            btn.setText("结束");
            IFRECORDING = true;
        }else {
            btn.setText("开始");
            IFRECORDING = false;
        }
    }
    /*
    接收分贝用handler
     */
    public class MainHandler extends Handler {
        /**
         * The no-argument Handler binds to the Looper of the thread that creates it; here that is
         * the main thread, so handleMessage runs where updating the gauge and showing toasts is
         * allowed.
         */
        MainHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                if (dashboardView != null) {
                    // msg.obj must be a Double; intValue truncates toward zero, so 63.8 becomes 63
                    // before it is passed to the gauge as a percent.
                    dashboardView.setPercent(((Double)msg.obj).intValue());
                }
            }else if(msg.what == 2){
                // what 2 shows the text of msg.obj as a long toast; any other what value is
                // ignored.
                Toast.makeText(NavigationDrawerActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // Returning true makes the inflated menu visible in the action bar.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()){
            // Only action_discuss is handled, by opening BrowserActivity; the super call still
            // runs afterwards for every item.
            case R.id.action_discuss:
                Intent intent_discuss = new Intent(this,BrowserActivity.class);
                startActivity(intent_discuss);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    /*
    建立存储文件夹
    */
    private void createFolder() {
        // Builds <external storage>/Sleep; mkdirs also creates any missing parent folders, and a
        // folder that already exists is left as it is.
        File destDir = new File(Environment.getExternalStorageDirectory()
                        +
                        "/" + "Sleep");
        if (!destDir.exists()) {
            destDir.mkdirs();

        }
    }
    /*
    判断后台是否执行了服务
     */
    private boolean isWorked(String className) {
        ActivityManager myManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE requests every running service; the list is matched by exact fully
        // qualified class name, so callers pass the full name such as
        // com.example.user.wave.Service.RecordService.
        List<ActivityManager.RunningServiceInfo> runningService = myManager.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < runningService.size(); i++) {
            if (runningService.get(i).service.getClassName()
                    .equals(className)) {
                Log.d("service work state","is working");
                return true;//判断服务是否在运行
            }
        }
        Log.d("service work state","is not working");
        return false;
    }

    /* 更改Settings
    参数：item是要修改的设置名称
        isChecked是提供是否打开的依据
     */
    private void setSettings(String item , boolean isChecked){
        // Each setting is its own preferences file named by item, holding a single boolean under
        // "switch"; SeetingsActivity stores its own settings the same way.
        SharedPreferences mSharedPreferences = getSharedPreferences(item, MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        editor.putBoolean("switch", isChecked);
        editor.commit();
    }
    //获取Settings
    private boolean getSettings(String item){
        SharedPreferences mSharedPreferences = getSharedPreferences(item, MODE_PRIVATE);
        // A setting that was never written reads as true.
        return mSharedPreferences.getBoolean("switch", true);
    }
    /*获取SharedPreferences中的用户信息*/
    private String getUserInfo() {
        SharedPreferences mSharedPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);
        // Returns the stored user_id. The value "未设置" is the sign that no user is logged in.
        return mSharedPreferences
                .getString("user_id", "未设置");
    }
    /*获取SharedPreferences中的用户信息*/
    private String getUserName() {
        // When no name has been stored, this returns the same 未设置 value used as the id default.
        SharedPreferences mSharedPreferences = getSharedPreferences("CurrentUser", MODE_PRIVATE);
        return mSharedPreferences
                .getString("user_name", "未设置");
    }
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // nav_auto does nothing beyond the drawer closing at the end of this method, which is why
        // the empty-statement warning is suppressed.
        if (id == R.id.nav_auto) {
        } else if (id == R.id.nav_manual) {
            // Each screen is started 300 ms later through a Handler on the main thread, while
            // closeDrawer below runs at once, so the drawer begins closing before the new activity
            // starts.
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    // The friends-control and friendship screens need a stored user id; while the
                    // id is the 未设置 default, the login screen opens instead. The id is read when
                    // the runnable runs, not when the item is tapped.
                    if("未设置".equals(getUserInfo())){
                        startActivity(new Intent(NavigationDrawerActivity.this, LoginActivity.class));
                    }else{
                        startActivity(new Intent(NavigationDrawerActivity.this, FriendsControlActivity.class));
                    }
                }
            }, 300);

        } else  if(id == R.id.nav_record){
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    startActivity(new Intent(NavigationDrawerActivity.this, RecordWithTABActivity.class));
                }
            }, 300);
        }else  if(id == R.id.nav_friendship){
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    if("未设置".equals(getUserInfo())){
                        startActivity(new Intent(NavigationDrawerActivity.this, LoginActivity.class));
                    }else{
                        startActivity(new Intent(NavigationDrawerActivity.this, FriendshipActivity.class));
                    }
                }
            }, 300);
        }else if (id == R.id.nav_settings) {
            new Handler().postDelayed(new Runnable(){
                public void run() {
                    startActivity(new Intent(NavigationDrawerActivity.this,SeetingsActivity.class));
                }
            }, 300);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        // Returning true marks the item as handled and shows it as the selected item.
        return true;
    }
}
