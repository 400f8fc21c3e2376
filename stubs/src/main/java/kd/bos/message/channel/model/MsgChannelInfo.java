// Stand-in for the host platform's MsgChannelInfo: holds only what this project calls.
package kd.bos.message.channel.model;

public class MsgChannelInfo {
    private String smsapiurl;
    private String clientid;
    private String clientsecret;
    private String mobileappconfig;

    public String getSmsapiurl() {
        return smsapiurl;
    }

    public void setSmsapiurl(String smsapiurl) {
        this.smsapiurl = smsapiurl;
    }

    public String getClientid() {
        return clientid;
    }

    public void setClientid(String clientid) {
        this.clientid = clientid;
    }

    public String getClientsecret() {
        return clientsecret;
    }

    public void setClientsecret(String clientsecret) {
        this.clientsecret = clientsecret;
    }

    public String getMobileappconfig() {
        return mobileappconfig;
    }

    public void setMobileappconfig(String mobileappconfig) {
        this.mobileappconfig = mobileappconfig;
    }
}
