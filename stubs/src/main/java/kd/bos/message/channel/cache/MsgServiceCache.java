// Stand-in for the host platform's MsgServiceCache: holds only what this project calls.
package kd.bos.message.channel.cache;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.message.channel.model.MsgChannelInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

public class MsgServiceCache {
    // Read from the msg_channel entity on each call, so a changed row is seen at once.
    public static MsgChannelInfo getMsgChannel(String number) {
        List<DynamicObject> rows = QueryServiceHelper.query("msg_channel", "smsapiurl,clientid,clientsecret,mobileappconfig",
                new QFilter[] {new QFilter("number", "=", number)});
        if (rows == null || rows.isEmpty()) {
            return null;
        }
        DynamicObject row = rows.get(0);
        MsgChannelInfo info = new MsgChannelInfo();
        info.setSmsapiurl(row.getString("smsapiurl"));
        info.setClientid(row.getString("clientid"));
        info.setClientsecret(row.getString("clientsecret"));
        info.setMobileappconfig(row.getString("mobileappconfig"));
        return info;
    }
}
