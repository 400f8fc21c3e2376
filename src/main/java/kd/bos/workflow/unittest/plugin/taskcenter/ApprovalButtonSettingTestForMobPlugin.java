/*
 * Customises mobile approval buttons through a custom event and wires up the buttons it adds.
 * customEvent reorders, retitles and recolours the buttons in each list of the event's map. It
 * then appends a dropdown item and a plain button to every list and writes the keys involved to
 * the page cache as a comma-joined string. onGetControl reads that string to create missing Button
 * controls and attach listeners, and click and itemClick react only to the added "test1" button
 * and "testdropdown1" item.
 */
package kd.bos.workflow.unittest.plugin.taskcenter;

import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.form.control.Button;
import kd.bos.form.control.events.ItemClickEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.OnGetControlArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSetting;
import kd.bos.workflow.taskcenter.plugin.validate.ApprovalButtonSettingCustomEvent;

public class ApprovalButtonSettingTestForMobPlugin extends AbstractFormPlugin{

    /**
     * Page cache key written by customEvent and read by onGetControl.
     */
    private static final String APPROVALBUTTONSETTINGCACHEKEY="approvalButtonSetting";

    @Override
    public void customEvent(CustomEventArgs e) {
        if(null==e){
            return;
        }
        //移动端审批流自定义扩展审批按钮，本插件只是作为测试示例，并不样式美化，如需美化需要自行扩展
        if(e instanceof ApprovalButtonSettingCustomEvent&& "approvalbuttonsettingcustomevent".equals(e.getKey())){
            ApprovalButtonSettingCustomEvent event=(ApprovalButtonSettingCustomEvent)e;
            Map<String, List<ApprovalButtonSetting>> buttonSettingMap=event.getButtonSettingMap();
            String scene = event.getScene();
            Iterator<Map.Entry<String, List<ApprovalButtonSetting>>> ite=buttonSettingMap.entrySet().iterator();

            Map.Entry<String, List<ApprovalButtonSetting>> entry=null;
            List<ApprovalButtonSetting> settings=null;
            ApprovalButtonSetting setting=null;
            // seq is shared across all lists and a button is reordered only while its index is
            // below the current seq, which then drops by one. Example: a first list of three gets
            // 4 and 3 on its first two buttons, the third keeps its order, and the next list's
            // first button gets 2.
            int seq=4;
            String key=null;
            StringBuilder keys=new StringBuilder();
            while(ite.hasNext()){
                entry=ite.next();
                settings=entry.getValue();
                //修改按钮的属性
                for(int i=0;i<settings.size();i++){
                    setting=settings.get(i);
                    //修改按钮的顺序
                    if(i<seq){
                        setting.setSeq(seq);
                        seq--;
                    }
                    //修改按钮的标题
                    setting.setTitle(new LocaleString(setting.getTitle().getLocaleValue()+i));

                    if(setting.isDropdownItem()){
                        // For dropdown items the parent key is recorded, so onGetControl attaches
                        // listeners to the parent button; non-dropdown buttons are recoloured
                        // instead.
                        keys.append(setting.getParentKey()).append(",");
                    }else{
                        //修改按钮的字体颜色和背景色
                        setting.setBackColor("#0e5fd8");
                        setting.setForeColor("#ff991c");
                    }

                }

                //新增下拉按钮
                key="test";
                // The two new buttons are added after the loop over existing settings, so they
                // keep their fixed seq 5 and 8; with n lists the cached string repeats
                // "testdropdown1,test1," n times.
                ApprovalButtonSetting set=new ApprovalButtonSetting();
                set.setTitle(new LocaleString(key+"dropdown1"));
                set.setKey(key+"dropdown1");
                set.setDropdownItem(true);
                set.setSeq(5);
                keys.append(key).append("dropdown1").append(",");
                settings.add(set);
                //新增普通按钮
                set=new ApprovalButtonSetting();
                set.setTitle(new LocaleString(key+"1"));
                set.setKey(key+"1");
                set.setBackColor("#1ba854");
                set.setForeColor("#fb2323");
                set.setSeq(8);
                keys.append(key).append("1").append(",");
                settings.add(set);
            }

            event.setButtonSettingMap(buttonSettingMap);
            this.getPageCache().put(APPROVALBUTTONSETTINGCACHEKEY,keys.toString());
            event.setModified(true);

        }

    }

    @Override
    public void onGetControl(OnGetControlArgs e) {
        if(null==e){
            return;
        }
        String key=e.getKey();
        String btnkeys=this.getPageCache().get(APPROVALBUTTONSETTINGCACHEKEY);
        // contains is a substring test on the comma-joined keys, so a key such as "test", which
        // occurs inside "test1", also passes.
        if(null==btnkeys||!btnkeys.contains(key)){
            return;
        }
        //新增的按钮在此创建控件
        Button btn=(Button)e.getControl();
        if(null==btn){
            btn=new Button();
            btn.setKey(e.getKey());
            e.setControl(btn);
        }
        //监听Button的点击事件
        btn.addClickListener(this);
        //监听下拉按钮的点击事件
        btn.addItemClickListener(this);

    }

    @Override
    public void itemClick(ItemClickEvent evt) {
        // The item key is lowercased, and only "testdropdown1" shows a notification.
        String key=evt.getItemKey().toLowerCase();
        switch(key){
            case "testdropdown1":
                this.getView().showTipNotification("itemClick"+key);
                break;
        }

    }

    @Override
    public void click(EventObject evt) {
        Button btn=(Button)evt.getSource();
        // The button key is lowercased, and only "test1" shows a notification.
        String key=btn.getKey().toLowerCase();
        switch(key){

            case "test1":
                this.getView().showTipNotification("click"+key);
                break;
        }

    }

}
