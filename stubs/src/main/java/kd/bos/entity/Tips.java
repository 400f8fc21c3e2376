// Stand-in for the host platform's Tips: holds only what this project calls.
package kd.bos.entity;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;

public class Tips {
    private LocaleString content;
    private List<Map<String, Object>> linkData;

    public LocaleString getContent() {
        return content;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }

    public List<Map<String, Object>> getLinkData() {
        return linkData;
    }

    public void setLinkData(List<Map<String, Object>> linkData) {
        this.linkData = linkData;
    }
}
