// Stand-in for the host platform's TreeNode: holds only what this project calls.
package kd.bos.entity.tree;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TreeNode {
    private String parentid;
    private String id;
    private String text;
    private boolean isOpened;
    private final List<TreeNode> children = new ArrayList<>();

    // builds the node of data and, under childrenKey, its children (a list of maps of the same keys)
    @SuppressWarnings("unchecked")
    public static TreeNode Parse(String parentId, Map<String, Object> data, String idKey, String nameKey,
        String childrenKey) {
        TreeNode node = new TreeNode();
        node.parentid = parentId;
        node.id = String.valueOf(data.get(idKey));
        node.text = String.valueOf(data.get(nameKey));
        Object items = data.get(childrenKey);
        if (items instanceof List) {
            for (Object item : (List<Object>) items) {
                node.children.add(Parse(node.id, (Map<String, Object>) item, idKey, nameKey, childrenKey));
            }
        }
        return node;
    }

    public void setIsOpened(boolean isOpened) {
        this.isOpened = isOpened;
    }

    public String getText() {
        return text;
    }

    public List<TreeNode> getChildren() {
        return children;
    }
}
