/*
 * Checks that the executor caches, per entity number, the ids of enabled definitions ordered by
 * how many recent history instances each has. A second run returns null while the executing marker
 * from the first is still set.
 */
package kd.bos.workflow.support.service.exectors;

import static kd.bos.workflow.support.TestDb.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.sql.Timestamp;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.workflow.engine.impl.cache.WfCacheHelper;
import kd.bos.workflow.support.model.HistoryRepairTaskParam;
import kd.bos.workflow.support.model.RepairTaskState;

class CalcHiProcInstCacheExecutorTest {

    @Test
    void cachesMajorityDefinitions() throws Exception {
        reset();
        // Definition 3 is disabled, so its ten A instances never reach the cache.
        sql("insert into t_wf_procdef (fid, fenable) values (1, 'enable'), (2, 'enable'), (3, 'disable')");
        long day = 86400000L;
        inst(1, "A", 10, 0);
        inst(2, "A", 12, 0);
        inst(3, "A", 10, 0);
        inst(1, "B", 9, 0);
        // Definition 2's B instances are 40 days old, and B ends up with no cache entry even
        // though definition 1 has nine recent B rows.
        inst(2, "B", 10, 40 * day);
        CalcHiProcInstCacheExecutor executor = new CalcHiProcInstCacheExecutor();
        assertEquals(RepairTaskState.RUNNING, executor.execute(new HistoryRepairTaskParam()).getState());
        // For A, definition 2 with 12 instances comes before definition 1 with 10, giving "2,1".
        assertEquals(Map.of("A", "2,1"), WfCacheHelper.getCacheValue(WfCacheHelper.MAJORITY_DEF_IDS, 2));
        assertNotNull(WfCacheHelper.getCalcHiProcInstExecuting());
        assertNull(executor.execute(new HistoryRepairTaskParam()));
    }

    /**
     * Ids start at def * 1000 + the entity letter's char code * 100. Def 1 with A (65) gets 7501
     * to 7510 and def 2 with B (66) gets 8601 to 8610, so no two batches collide. system_range
     * yields x from 1 to n, and each row's create time is now minus age.
     */
    private static void inst(long def, String entity, int n, long age) {
        sql("insert into t_wf_hiprocinst (fid, fprocdefid, fentitynumber, fcreatedate)"
                + " select x + ?, ?, ?, ? from system_range(1, ?)", def * 1000 + entity.charAt(0) * 100, def, entity,
                new Timestamp(System.currentTimeMillis() - age), n);
    }
}
