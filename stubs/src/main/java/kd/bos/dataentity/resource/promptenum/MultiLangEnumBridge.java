// Stand-in for the host platform's MultiLangEnumBridge: holds only what this project calls.
package kd.bos.dataentity.resource.promptenum;

import kd.bos.dataentity.resource.ResManager;

public class MultiLangEnumBridge {
    private final String text;
    private final String resourceId;
    private final String project;

    public MultiLangEnumBridge(String text, String resourceId, String project) {
        this.text = text;
        this.resourceId = resourceId;
        this.project = project;
    }

    // The text, as ResManager gives it.
    @Override
    public String toString() {
        return ResManager.loadKDString(text, resourceId, project);
    }
}
