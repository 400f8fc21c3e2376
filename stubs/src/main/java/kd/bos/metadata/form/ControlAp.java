// Stand-in for the host platform's ControlAp: holds only what this project calls.
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.Tips;

public class ControlAp<T> {
    private String key;
    private LocaleString name;
    private Tips tips;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public void setTips(Tips tips) {
        this.tips = tips;
    }
}
