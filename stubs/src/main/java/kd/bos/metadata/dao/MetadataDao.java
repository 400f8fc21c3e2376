// Stand-in for the host platform's MetadataDao: holds only what this project calls.
package kd.bos.metadata.dao;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.metadata.form.FormMetadata;

public class MetadataDao {
    private static final Map<String, FormMetadata> BY_NUMBER = new ConcurrentHashMap<>();
    private static final Map<String, FormMetadata> BY_ID = new ConcurrentHashMap<>();

    // host plumbing: stores the form's metadata under its number and id (what the designer would publish)
    public static void save(FormMetadata metadata) {
        BY_NUMBER.put(MetaCategory.Form + ":" + metadata.getNumber(), metadata);
        BY_ID.put(MetaCategory.Form + ":" + metadata.getId(), metadata);
    }

    public static String getIdByNumber(String number, MetaCategory category) {
        FormMetadata metadata = BY_NUMBER.get(category + ":" + number);
        return metadata == null ? null : metadata.getId();
    }

    public static FormMetadata readMeta(String id, MetaCategory category) {
        return BY_ID.get(category + ":" + id);
    }
}
