/*
 * Collects the Chinese tip text and tip links of form controls and writes them as JSON into the
 * "text" field, either for one entity number read from "entitynumber" or for every entity object
 * in a fixed set of business apps. click dispatches on the button key to fetchEntityData, which
 * reads the form metadata through MetadataDao and maps each control through getTips. getTips uses
 * getAllFields to find the control's Tips-typed field by reflection, then reads content and links
 * from it. Separately, beforeDoOperation cancels a Submit when the workflow service returns no
 * process for the current data entity.
 */
package kd.bos.workflow.testing.tips;

import com.google.common.collect.Lists;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.Tips;
import kd.bos.entity.operate.Submit;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.lang.Lang;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.workflow.WorkflowServiceHelper;
import kd.bos.workflow.engine.dynprocess.freeflow.WFProcess;

/**
 * 遍历所有单据所有字段的tips
 */
@SuppressWarnings("all")
@Deprecated
public class TipsTestPlugin extends AbstractFormPlugin {

    /**
     * Only "button4" is registered here while initialize registers the two fetch buttons; click
     * has no branch for "button4", so its clicks change nothing.
     */
    @Override
    public void registerListener(EventObject e) {
        addClickListeners("button4");
    }

    @Override
    public void initialize() {
        addClickListeners("fetchentitydata", "fetchall");
    }

    @Override
    public void click(EventObject evt) {
        Control source = (Control) evt.getSource();
        String key = source.getKey();
        if ("fetchentitydata".equals(key)) {
            // A null entity number ends the click without touching "text"; a non-null value of any
            // type is turned into a string by concatenation.
            Object entityNumber = getModel().getValue("entitynumber");
            if (entityNumber == null) {
                return;
            }
            TipsData tipsData = fetchEntityData(entityNumber + "");
            String json = SerializationUtils.toJsonString(tipsData);
            getModel().setValue("text", json);

        } else if ("fetchall".equals(key)) {
            // Entity object ids are queried with an "in" filter on bizappid over this list, and
            // each returned id is passed to fetchEntityData as the entity number.
            ArrayList<String> bizAppIds = Lists.newArrayList("1ZJRZDWYHO0X", "0P2FWW95+QU6",
                    "1ZA=ZFJ59MIL", "194JD185SVFC", "L+YYPU4WNDE", "a479ec06000000ac", "2X5JFEY==B/V");
            // One TipsData per queried row, in query order; rows whose metadata cannot be resolved
            // still contribute an empty TipsData rather than being dropped.
            List<TipsData> tipsDataList = QueryServiceHelper
                .query("bos_entityobject", "id", new QFilter[] {new QFilter("bizappid", "in", bizAppIds)}).stream().map(item -> item
                    .getString("id"))
                .map(this::fetchEntityData).collect(Collectors.toList());
            String json = SerializationUtils.toJsonString(tipsDataList);
            getModel().setValue("text", json);
        }

    }

    private TipsData fetchEntityData(String entityNumber) {

        // An empty number, a number with no form id, or unreadable metadata all return the same
        // empty TipsData, so callers cannot tell these cases apart.
        if (StringUtils.isEmpty(entityNumber)) {
            return new TipsData();
        }

        String id = MetadataDao.getIdByNumber(entityNumber + "",
            MetaCategory.Form);
        if (StringUtils.isEmpty(id)) {
            return new TipsData();
        }
        FormMetadata metadata = MetadataDao.readMeta(id, MetaCategory.Form);
        if (metadata == null) {
            return new TipsData();
        }
        TipsData tipsData = new TipsData();

        tipsData.setEntityNumber(entityNumber);
        tipsData.setFormName(metadata.getName().getLocaleValue_zh_CN());

        // Controls whose cleaned tip content is blank are filtered out, which also drops the
        // ControlData that getTips returns for a null control, a control without a Tips field, a
        // null Tips, or an access failure.
        List<ControlData> controlDataList =
            metadata.getItems().stream().map(this::getTips).filter(item -> StringUtils.isNotBlank(item.getContent()))
                .collect(Collectors.toList());

        tipsData.setControlDataList(controlDataList);

        return tipsData;

    }

    private ControlData getTips(ControlAp<?> control) {
        if (control == null) {
            return new ControlData();
        }
        Class<? extends ControlAp> clazz = control.getClass();

        // The type must equal Tips exactly, so fields typed with a Tips subclass are not matched;
        // because getAllFields lists a class's own fields before its superclasses', the most
        // derived match wins.
        Optional<Field> tipsField = getAllFields(clazz).stream().filter(item -> Tips.class.equals(item.getType())).findFirst();

        ControlData controlData = new ControlData();
        if (!tipsField.isPresent()) {
            return controlData;
        }

        controlData.setControlName(Optional.ofNullable(control.getName()).map(ILocaleString::getLocaleValue_zh_CN)
            .orElseGet(() -> ""));
        controlData.setControlNumber(control.getKey());

        Field field = tipsField.get();
        // Lets field.get read a non-public field; otherwise it throws IllegalAccessException,
        // which the catch below turns into an empty ControlData.
        field.setAccessible(true);
        try {
            Tips tips = (Tips) field.get(control);
            if (tips == null) {
                return controlData;
            }
            String content = Optional.ofNullable(tips.getContent()).map(ILocaleString::getLocaleValue_zh_CN).orElseGet(() -> "");
            if (StringUtils.isEmpty(content)) {
                return controlData;
            }

            // Strips the two-character sequences backslash-n, backslash-r and backslash-t,
            // placeholders such as #{0} or #{}, then every whitespace character; for example the
            // text Fill #{0} in\n here becomes Fillinhere.
            String clearContent = content.replaceAll("\\\\n", "").replaceAll("\\\\r", "").replaceAll("\\\\t", "")
                .replaceAll("#\\{\\d*}", "").replaceAll("\\s", "");

            controlData.setContent(clearContent);
            // 处理 link
            List<Map<String, Object>> linkData = tips.getLinkData();
            // Without link data the control keeps its name, number and content but gets no link
            // list.
            if (linkData == null) {
                return controlData;
            }
            List<LinkData> linkDataList = linkData.stream().map(item -> {
                // The "code" and "index" values are passed on as the raw objects found in each
                // link map.
                LinkData link = new LinkData().setLinkCode(item.get("code")).setIndex(item.get("index"));
                Object name = item.get("name");
                // The link name may arrive as an ILocaleString or as a map keyed by language name;
                // for a map the zh_CN entry is used and a missing entry gives "", while any other
                // type leaves the name unset.
                if (name instanceof ILocaleString) {
                    ILocaleString localeName = (ILocaleString) name;
                    link.setLinkName(localeName.getLocaleValue_zh_CN());
                } else if (name instanceof Map) {
                    Map map = (Map) name;
                    Object zhName = map.get(Lang.zh_CN.name());
                    String linkName = Optional.ofNullable(zhName).map(Object::toString).orElseGet(() -> "");
                    link.setLinkName(linkName);
                }
                return link;
            }).collect(Collectors.toList());

            controlData.setLinkDataList(linkDataList);
            return controlData;

        } catch (IllegalAccessException e) {
            // Returns a fresh ControlData, discarding the name and number already set, so
            // fetchEntityData filters this control out.
            return new ControlData();
        }

    }

    /**
     * Walks from the given class up each superclass until null, collecting declared fields of
     * every visibility, subclass fields first.
     */
    public List<Field> getAllFields(Class<?> clazz) {
        List<Field> fieldList = Lists.newArrayList();
        while (clazz != null) {
            fieldList.addAll(new ArrayList<>(Arrays.asList(clazz.getDeclaredFields())));
            clazz = clazz.getSuperclass();
        }
        return fieldList;
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        Object source = args.getSource();
        // Only Submit operations are checked; the process lookup uses the current data entity and
        // the "submit" operation key, and a null result cancels with the message and shows the
        // same text as an error.
        if (source instanceof Submit) {
            DynamicObject dataEntity = this.getModel().getDataEntity(true);
            WFProcess process = WorkflowServiceHelper.getProcessInfo(dataEntity, "submit");
            if (process == null) {
                args.setCancelMessage("address fail");
                args.setCancel(true);
                getView().showErrorNotification("address fail");
            }

        }

    }
}
