/*
 * Business-event handler whose behaviour is chosen by the event payload. It parses the source as a
 * JSON array and reads the type of its first object: "timeOut" makes it sleep and "error" makes it
 * throw. Any other type returns 1 at once.
 */
package kd.bos.workflow.testing;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bec.api.IEventServicePlugin;
import kd.bos.bec.model.KDBizEvent;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class BecTestRulePlugin implements IEventServicePlugin {
	private final static Log logger = LogFactory.getLog(BecTestRulePlugin.class);

	public Object handleEvent(KDBizEvent e) {
		JSONObject jsonObject = new JSONObject();
		// A parse failure, a non-array payload or an empty array all end in the catch. The object
		// then stays empty, so neither type check matches and 1 is returned.
		try {
			JSONArray jsonArray = (JSONArray) JSONArray.parse(e.getSource());
			jsonObject = (JSONObject) jsonArray.get(0);
		} catch (Exception e1) {
			logger.error(e1.getMessage(), e1);
		}
		if ("timeOut".equals(jsonObject.get("type"))) {
			int overtimeDuration = 60000;
			// Without this field the wait is 60000 ms, one minute. A value that is not a JSON
			// integer makes the Integer cast throw.
			if (jsonObject.get("overtimeduration") != null) {
				overtimeDuration = (Integer) jsonObject.get("overtimeduration");
			}
			try {
				Thread.sleep(overtimeDuration);
			} catch (InterruptedException e1) {
				logger.error(e1.getMessage(), e1);
				Thread.currentThread().interrupt();
			}
		}
		if ("error".equals(jsonObject.get("type"))) {
			throw new KDBizException(new ErrorCode("BecTestRuleError", "BecTestRuleError-throw new KDBizException"));
		}
		return 1;
	}
}
