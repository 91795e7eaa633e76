/*
 * Shows friend requests, each with its time and a status button. A row whose ifconfirm entry is
 * the string "true" shows as already added and is made unclickable. Any other row gets an orange
 * accept button. That button posts updateRelationshipInfo with flag true through a helper tied to
 * the caller's Handler and message code 1, then marks the row as added without waiting for the
 * reply.
 */
package com.example.user.wave.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.example.user.wave.Helper.NetWorkHelper;
import com.example.user.wave.R;

import java.util.List;
import java.util.Map;

public class ReceiverAdapter extends RecyclerView.Adapter<ReceiverAdapter.ViewHolder>
{
    private List<Map<String,Object>>list;
    private Context context;
    private Handler handler;
    public ReceiverAdapter(List<Map<String,Object>>list, Context context,Handler handler)
    {
        this.list = list;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public ReceiverAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_friend, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ReceiverAdapter.ViewHolder holder, int position)
    {
        Map<String,Object>map = list.get(position);
        final String myid = map.get("myid").toString();
        final String hisid = map.get("hisid").toString();
        holder.tv_time.setText(map.get("operate_time").toString());
        // The name label shows the row's myid value.
        holder.tv_username.setText(map.get("myid").toString());
        // String equals matches only the String "true"; a Boolean true or a missing entry falls
        // through to the accept branch.
        if( "true".equals( map.get("ifconfirm")))
        {
            holder.btn_action_status.setClickable(false);
            holder.btn_action_status.setText("已添加");
        }else {
            holder.btn_action_status.setTextColor(Color.parseColor("#ff9800"));
            holder.btn_action_status.setText("通过");
             holder.btn_action_status.setOnClickListener(new View.OnClickListener()
             {
                 @Override
                 public void onClick(View v)
                 {
                     String url = "https://203.0.113.10/LendMeASeat/snore_server/updateRelationshipInfo";
                     String para = "myid="+myid+"&hisid="+hisid+"&flag="+"true";
                     NetWorkHelper helper = new NetWorkHelper(url,para,handler);
                     // The code is set before doIt, which runs the request with the Handler given
                     // to this adapter.
                     helper.setMsg_what(1);
                     helper.doIt();
                     // Locks the button at once so a second tap cannot send the accept request
                     // again.
                     holder.btn_action_status.setClickable(false);
                     holder.btn_action_status.setText("已添加");
                 }
             });
        }
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder
    {
        private TextView tv_time;
        private TextView tv_username;
        private Button btn_action_status;
        public ViewHolder(View itemView)
        {
            super(itemView);
            tv_time = (TextView) itemView.findViewById(R.id.textView_time);
            tv_username = (TextView) itemView.findViewById(R.id.textView_username);
            btn_action_status = (Button)itemView.findViewById(R.id.button_action_status);
        }
    }


}
