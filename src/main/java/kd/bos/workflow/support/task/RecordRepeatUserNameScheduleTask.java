/*
 * Finds the users added since the last run and gathers every user who shares a name with one of
 * them. Each member of a group of two or more is inserted into t_wf_secuserrepeat once. Ids
 * already in that table are loaded up front and grow as rows are inserted, so repeat runs and
 * overlapping groups add no duplicates. The high-water user id lives in wf_confcenter: it is read
 * at the start and written only after all inserts, so a run that fails midway rereads the same
 * users next time.
 */
package kd.bos.workflow.support.task;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.schedule.executor.AbstractTask;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.workflow.support.util.WfSupportUtil;

/**
 * 记录重名用户：读取上次记录的最大用户id之后的用户，与其同名的用户（含其本身）各记录一次到t_wf_secuserrepeat，
 * 再把读到的最大用户id存入配置中心
 */
public class RecordRepeatUserNameScheduleTask extends AbstractTask {
    private static final Log log = LogFactory.getLog(RecordRepeatUserNameScheduleTask.class);
    private static final String LATESTUSERID = "wf.recordRepeatUserName.latestUserId";

    @Override
    public void execute(RequestContext requestContext, Map<String, Object> param) throws KDException {
        // The request context and job parameters are not used; a scheduled run does the same work
        // as a direct call.
        execute();
    }

    public void execute() {
        long latestUserId = getLatestUserId();
        DynamicObjectCollection newUsers = QueryServiceHelper.query("bos_user", "id,name",
                new QFilter[] {new QFilter("id", ">", latestUserId)}, "id", -1);
        // No new users: the stored id is left unchanged.
        if (newUsers.isEmpty()) {
            return;
        }
        Set<String> names = new HashSet<>();
        for (DynamicObject user : newUsers) {
            // Blank names are never grouped, so users without a name are never recorded.
            if (StringUtils.isNotBlank(user.getString("name"))) {
                names.add(user.getString("name"));
            }
        }
        Map<String, DynamicObjectCollection> usersByName = new HashMap<>();
        if (!names.isEmpty()) {
            // This query spans all users, old ones included, so an old user gets a record once a
            // new user takes the same name.
            for (DynamicObject user : QueryServiceHelper.query("bos_user", "id,name",
                    new QFilter[] {new QFilter("name", "in", names)}, "id", -1)) {
                usersByName.computeIfAbsent(user.getString("name"), k -> new DynamicObjectCollection()).add(user);
            }
        }
        Set<Long> recorded = getRecordedUserIds();
        for (DynamicObjectCollection sameName : usersByName.values()) {
            // A name held by one user only is not a repeat.
            if (sameName.size() < 2) {
                continue;
            }
            for (DynamicObject user : sameName) {
                // Set.add returns false for an id already recorded, which stops a user from being
                // inserted twice, whether in a later group or a later run.
                if (recorded.add(user.getLong("id"))) {
                    DB.execute(DBRoute.workflow, "insert into t_wf_secuserrepeat (fuserid, fusername) values (?, ?)",
                            user.getLong("id"), user.getString("name"));
                }
            }
        }
        // Example: new users with ids 101, 105 and 110 store "110", and the next run reads only
        // ids above 110.
        String highestId = newUsers.get(newUsers.size() - 1).getString("id");
        log.info(String.format("RecordRepeatUserNameScheduleTask read %s users up to id %s", newUsers.size(), highestId));
        updateLatestUserId(highestId);
    }

    /**
     * 保存最大用户id，空串表示下次从第一个用户开始
     */
    public void updateLatestUserId(String userId) {
        // Written under type global, while getLatestUserId reads by key alone.
        WfSupportUtil.updateWfConfCenterInfo("global", LATESTUSERID, userId, "recordRepeatUserNameScheduleTask");
    }

    private long getLatestUserId() {
        DynamicObjectCollection confs = QueryServiceHelper.query("wf_confcenter", "value",
                new QFilter[] {new QFilter("key", "=", LATESTUSERID)});
        String value = confs.isEmpty() ? null : confs.get(0).getString("value");
        // A missing or blank value starts from 0, so every user is read; a non-numeric value
        // throws NumberFormatException.
        return StringUtils.isBlank(value) ? 0L : Long.parseLong(value.trim());
    }

    /**
     * Loads every recorded id in one query so that duplicates are checked in memory.
     */
    private Set<Long> getRecordedUserIds() {
        Set<Long> ids = new HashSet<>();
        try (DataSet ds = DB.queryDataSet("RecordRepeatUserNameScheduleTask", DBRoute.workflow,
                "select fuserid from t_wf_secuserrepeat")) {
            Iterator<Row> iterator = ds.iterator();
            while (iterator.hasNext()) {
                ids.add(iterator.next().getLong("fuserid"));
            }
        }
        return ids;
    }
}
