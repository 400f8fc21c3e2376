// Stand-in for the host platform's BFTrackerServiceHelper: holds only what this project calls.
package kd.bos.servicehelper.botp;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.botp.runtime.BFRowLinkDownNode;
import kd.bos.entity.botp.runtime.BFRowLinkUpNode;

public class BFTrackerServiceHelper {
    private static final String UP = "select fsrcentity e, fsrcbillid b from t_bf_link where ftgtentity = ? and ftgtbillid = ?";
    private static final String DOWN = "select ftgtentity e, ftgtbillid b from t_bf_link where fsrcentity = ? and fsrcbillid = ?";

    // host plumbing: stores that the target bill was made from the source bill (what a bill conversion records)
    public static void saveLink(String sourceEntity, Long sourceBillId, String targetEntity, Long targetBillId) {
        DB.execute(DBRoute.base, "insert into t_bf_link (fsrcentity, fsrcbillid, ftgtentity, ftgtbillid) values (?, ?, ?, ?)",
            sourceEntity, sourceBillId, targetEntity, targetBillId);
    }

    // per bill that has source bills: the bill with its sources, and theirs unless onlyDirect
    public static Map<Long, BFRowLinkUpNode> loadBillLinkUpNodes(String entityNumber, Long[] billIds, boolean onlyDirect) {
        Map<Long, BFRowLinkUpNode> result = new LinkedHashMap<>();
        for (Long billId : billIds) {
            BFRowLinkUpNode node = new BFRowLinkUpNode(entityNumber, billId);
            up(node, onlyDirect, new HashSet<>());
            if (!node.getSourceNodes().isEmpty()) {
                result.put(billId, node);
            }
        }
        return result;
    }

    // per bill that has target bills: the bill with its targets, and theirs unless onlyDirect
    public static Map<Long, BFRowLinkDownNode> loadBillLinkDownNodes(String entityNumber, Long[] billIds,
        boolean onlyDirect) {
        Map<Long, BFRowLinkDownNode> result = new LinkedHashMap<>();
        for (Long billId : billIds) {
            BFRowLinkDownNode node = new BFRowLinkDownNode(entityNumber, billId);
            down(node, onlyDirect, new HashSet<>());
            if (!node.getTargetNodes().isEmpty()) {
                result.put(billId, node);
            }
        }
        return result;
    }

    private static void up(BFRowLinkUpNode node, boolean onlyDirect, Set<String> seen) {
        seen.add(node.getEntityNumber() + "/" + node.getBillId());
        for (Row row : links(UP, node.getEntityNumber(), node.getBillId())) {
            BFRowLinkUpNode source = new BFRowLinkUpNode(row.getString("e"), row.getLong("b"));
            node.getSourceNodes().add(source);
            if (!onlyDirect && !seen.contains(source.getEntityNumber() + "/" + source.getBillId())) {
                up(source, false, seen);
            }
        }
    }

    private static void down(BFRowLinkDownNode node, boolean onlyDirect, Set<String> seen) {
        seen.add(node.getEntityNumber() + "/" + node.getBillId());
        for (Row row : links(DOWN, node.getEntityNumber(), node.getBillId())) {
            BFRowLinkDownNode target = new BFRowLinkDownNode(row.getString("e"), row.getLong("b"));
            node.getTargetNodes().add(target);
            if (!onlyDirect && !seen.contains(target.getEntityNumber() + "/" + target.getBillId())) {
                down(target, false, seen);
            }
        }
    }

    private static List<Row> links(String sql, String entityNumber, Long billId) {
        List<Row> rows = new ArrayList<>();
        try (DataSet ds = DB.queryDataSet("BFTrackerServiceHelper", DBRoute.base, sql, entityNumber, billId)) {
            ds.forEach(rows::add);
        }
        return rows;
    }
}
