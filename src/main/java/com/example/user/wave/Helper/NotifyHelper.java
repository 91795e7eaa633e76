/*
 * Sends a notifyMyself request for the stored user id, and skips it when the id is "unset", the
 * default RecordHelper reads when no user is stored.
 */
package com.example.user.wave.Helper;

public class  NotifyHelper
{
    private String id = "";
    public NotifyHelper(String id)
    {
        this.id = id;
    }
    public void notifyIt()
    {
        if(!"unset".equals(id))
        {
            String url = "https://203.0.113.10/LendMeASeat/snore_server/notifyMyself";
            String data = "myid="+id;
            NetWorkHelper helper = new NetWorkHelper(url,data,null);
            helper.doIt();
        }
    }




}
