/*
 * Lists friends in a RecyclerView, one row per map, with a name label and three buttons that act
 * on that friend through the server. Vibrate and flash post a controlOthersPhone request carrying
 * both user ids and a type, then lock the pressed button for a ten-second countdown. Delete asks
 * for confirmation in a dialog, posts updateRelationshipInfo with flag false once for each
 * direction of the friendship, and removes the row. The list is stored by reference, so a removal
 * here also changes the caller's list.
 */
package com.example.user.wave.Adapter;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.user.wave.Helper.NetWorkHelper;
import com.example.user.wave.R;

import java.util.List;
import java.util.Map;

public class FriendsControlAdapter extends RecyclerView.Adapter<FriendsControlAdapter.ViewHolder>
{
    private List<Map<String,Object>>list;
    private Context context;
    /**
     * Self reference so the dialog callback, an anonymous class, can call notifyDataSetChanged on
     * this adapter.
     */
    private FriendsControlAdapter adapter;

    public FriendsControlAdapter(List<Map<String,Object>>list, Context context)
    {
        this.list = list;
        this.context = context;
        adapter = this;
    }

    @Override
    public FriendsControlAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friends_control, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FriendsControlAdapter.ViewHolder holder, int position)
    {
        final Map<String,Object>map = list.get(position);
        // Each row map must hold current_user_id, userid and username; calling toString on a
        // missing key throws NullPointerException.
        final String myid = map.get("current_user_id").toString();
        final String hisid =  map.get("userid").toString();
        // The position is copied at bind time; after a removal, notifyDataSetChanged rebinds every
        // row so later clicks capture updated positions.
        final int index =position;
        String username = map.get("username").toString();
        holder.tv_username.setText(username);

        holder.btn_delete.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                showDeleteDialog(myid,hisid,index);
            }
        });
        holder.btn_vibrate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String url = "https://203.0.113.10/LendMeASeat/snore_server/controlOthersPhone";
                // The type value selects the action on the other phone; both ids are joined in as
                // plain query pairs without URL encoding.
                String para = "myid="+myid+"&hisid="+hisid+"&type=virbate";
                // No handler is passed here, unlike the accept request in ReceiverAdapter.
                NetWorkHelper helper = new NetWorkHelper(url,para,null);
                helper.doIt();
                setBtn(holder.btn_vibrate,"震动");
            }
        });
        holder.btn_flash.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                String url = "https://203.0.113.10/LendMeASeat/snore_server/controlOthersPhone";
                String para = "myid="+myid+"&hisid="+hisid+"&type=splash";
                NetWorkHelper helper = new NetWorkHelper(url,para,null);
                helper.doIt();
                setBtn(holder.btn_flash,"灯光");
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tv_username;
        private Button btn_vibrate;
        private Button btn_flash;
        private Button btn_delete;
        public ViewHolder(View itemView)
        {
            super(itemView);
            tv_username = (TextView) itemView.findViewById(R.id.textView_username);
            btn_vibrate = (Button) itemView.findViewById(R.id.button_vibrate);
            btn_flash = (Button) itemView.findViewById(R.id.button_flash);
            btn_delete = (Button)itemView.findViewById(R.id.button_delete);
        }
    }

    /**
     * Disables the button for 10 seconds and ticks once a second; integer division shows whole
     * seconds left, so 4500 ms left reads "(4s)". onFinish restores the given label and makes the
     * button clickable again.
     */
    private void setBtn(final Button btn,final String btnTXT)
    {
        btn.setClickable(false);
        CountDownTimer timer = new CountDownTimer(10000, 1000)
        {
            @Override
            public void onTick(long millisUntilFinished)
            {
                btn.setText("("+millisUntilFinished/1000+"s)");
            }

            @Override
            public void onFinish()
            {
                btn.setText(btnTXT);
                btn.setClickable(true);
            }
        };
        timer.start();
    }

    private void showDeleteDialog(final String myid, final String hisid,final int index)
    {
        new MaterialDialog.Builder(context)
                .title("确定要删除该好友吗？")
                .content("同时会在对方好友列表中删除您")
                .positiveText("删除")
                .onPositive(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        String url = "https://203.0.113.10/LendMeASeat/snore_server/updateRelationshipInfo";
                        // The relationship is cleared on both sides: the second request swaps myid
                        // and hisid, so the friend's record of this user is also set to false.
                        String para = "myid="+myid+"&hisid="+hisid+"&flag="+"false";
                        NetWorkHelper helper = new NetWorkHelper(url,para,null);
                        helper.doIt();

                        String url2 = "https://203.0.113.10/LendMeASeat/snore_server/updateRelationshipInfo";
                        String para2= "myid=" + hisid + "&hisid=" + myid + "&flag=" + "false";
                        NetWorkHelper helper2 = new NetWorkHelper(url2, para2, null);
                        helper2.doIt();

                        // The row is removed locally right after both requests are started,
                        // without waiting for the server.
                        list.remove(index);
                        adapter.notifyDataSetChanged();

                        dialog.dismiss();
                    }
                })
                .negativeText("取消")
                .onNegative(new MaterialDialog.SingleButtonCallback()
                {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                    {
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
