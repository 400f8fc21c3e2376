package kd.bos.message;

import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.OrmLocaleValue;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.Save;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.workflow.design.util.PluginUtil;

import org.apache.commons.lang.math.NumberUtils;

/**
 * Form plugin for the message channel form. A Save goes through only when the number is valid; for a
 * "weigoutongsms" channel with a mobile app config, the ext number is also put into that config.
 */
public class WeiGouTongSMSMessageChannelPluginExt extends AbstractFormPlugin {
    private static final String NUMBER = "number";
    private static final String NAME = "name";
    private static final String MOBILE_APP_CONFIG = "mobileappconfig";
    private static final String KD_TEST_EXT_NO = "kdtest_extno";
    private static final String CATEGORY = "category";
    private static final String MSG_CHANNEL = "msg_channel";


    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        // Only a Save is checked; every other operation goes on untouched.
        if (!(args.getSource() instanceof Save)) {
            return;
        }
        String number = (String) getModel().getValue(NUMBER);
        // The number is checked for uniqueness only when the form is opened as new. On edit the
        // stored record would match its own number.
        if (Objects.equals(OperationStatus.ADDNEW, getView().getFormShowParameter().getStatus())) {
            String tips = ResManager.loadKDString("“编码”已存在。", "MessageChannelPlugin_0", "bos-message-formplugin");
            boolean checkNumberResult = isUniqueness(NUMBER, tips, number);
            if (!checkNumberResult) {
                args.setCancel(true);
                return;
            }
        }

        String name = ((OrmLocaleValue) getModel().getValue(NAME)).getLocaleValue();
        boolean checkNumberResult = isSpecialCharacter(number, name);
        if (!checkNumberResult) {
            args.setCancel(true);
            return;
        }

        // 渠道类型为短信且为微够通渠道时，按约定的扩展属性key保存
        final Object mobileAppConfig = getModel().getValue(MOBILE_APP_CONFIG);
        // A null or blank config is saved as it is.
        if (Objects.isNull(mobileAppConfig) || StringUtils.isBlank(mobileAppConfig.toString())) {
            return;
        }
        final Object category = getModel().getValue(CATEGORY);

        // Only the category "weigoutongsms" gets the ext number; any other channel is saved as it is.
        if (!Objects.equals("weigoutongsms", category)) {
            return;
        }

        // 扩展号去除首尾空格后写回
        String kdTest_ExtNo = StringUtils.trimToEmpty((String)getModel().getValue(KD_TEST_EXT_NO));
        // The trimmed value is written back first, so the field and the config copy below hold the
        // same text.
        getModel().setValue(KD_TEST_EXT_NO, kdTest_ExtNo);

        // The config must be a JSON object. The other keys are kept, and "kdtest_extno" is added
        // or overwritten. The SMS handler reads this key when it builds its request.
        final Map<Object, Object> res = SerializationUtils.fromJsonString(mobileAppConfig.toString(), Map.class);
        res.put(KD_TEST_EXT_NO, getModel().getValue(KD_TEST_EXT_NO));
        getModel().setValue(MOBILE_APP_CONFIG, SerializationUtils.toJsonString(res));
    }

    /**
     * 编码唯一性校验，不通过给出提示
     *
     * @param fieldName 字段名
     * @param tips      提示信息
     * @param number    字段值
     * @return 唯一性校验结果，校验不通过返回false
     */
    private boolean isUniqueness(String fieldName, String tips, String number) {
        QFilter filter = new QFilter(fieldName, "=", number);
        QFilter[] filters = new QFilter[]{filter};
        DynamicObject[] channelObjects = BusinessDataServiceHelper.load(MSG_CHANNEL, fieldName, filters);
        // Any existing msg_channel record with this number fails the check.
        if (channelObjects.length > NumberUtils.INTEGER_ZERO) {
            getView().showTipNotification(tips);
            return false;
        }
        return true;
    }

    private boolean isSpecialCharacter(String number, String name) {
        StringBuilder sb = new StringBuilder();
        // An empty number fails, and so does any character outside letters, digits and underscore.
        // For example, "sms_01" passes and "sms-01" fails.
        if (StringUtils.isEmpty(number) || !PluginUtil.matchPattern("^[A-Za-z0-9_]+$", number)) {
            sb.append(ResManager.loadKDString("“编码”应使用字母、数字、下划线的组合方式。","MessageChannelPlugin_8", "bos-message-formplugin"));
        }

        if (sb.length() > NumberUtils.INTEGER_ZERO) {
            getView().showTipNotification(sb.toString());
            return false;
        }
        return true;
    }

}
