/*
 * Covers role events sent to the track server and SDK logs. A role report must reach the server. A
 * failed report must stay in the event cache and be sent again after a restart. A log the server
 * rejects must be dropped without a retry. CoreEndpoints.trackDown and logRejects switch on the
 * server failures, and tearDown turns them off before stopping so they do not reach later tests.
 */
package com.solrotra.sdk.oversea.na.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solrotra.sdk.oversea.na.SdkTestEnv;
import com.solrotra.sdk.oversea.na.api.RastarSDKProxy;
import com.solrotra.sdk.oversea.na.framework.model.http.ApiUrl;
import com.solrotra.sdk.oversea.na.module.collect.entity.RoleInfo;
import com.solrotra.sdk.oversea.na.module.pay.entity.PayInfo;
import com.solrotra.sdk.oversea.na.track.cache.room.EventCacheDao;
import com.solrotra.sdk.oversea.na.track.cache.room.EventCacheDatabaseProvider;
import com.solrotra.sdk.oversea.na.track.cache.room.EventCacheEntity;
import com.solrotra.sdk.oversea.na.track.cache.room.EventCacheEntityV2;
import com.solrotra.stub.CoreEndpoints;
import com.solrotra.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTrackTest {

    private SdkTestEnv env;

    @Before
    public void setUp() throws Exception {
        env = SdkTestEnv.start();
    }

    @After
    public void tearDown() {
        CoreEndpoints.trackDown = false;
        CoreEndpoints.logRejects = false;
        env.stop();
    }

    private static RoleInfo role(String id, String level) {
        RoleInfo role = new RoleInfo();
        role.setRoleId(id);
        role.setRoleName("Hero" + id);
        role.setRoleLevel(level);
        role.setServerId("s1");
        role.setServerName("Scania");
        return role;
    }

    /**
     * Counts requests on the path with the given type and role_id, starting at index from so that
     * requests made before a mark are skipped.
     */
    private int reports(String path, String type, String roleId, int from) {
        int count = 0;
        List<StubServer.Request> requests = env.requests(path);
        for (int i = from; i < requests.size(); i++) {
            if (type.equals(requests.get(i).get("type")) && roleId.equals(requests.get(i).get("role_id"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Reads every row of the first event cache table. An empty list means nothing is waiting to be
     * sent again.
     */
    private List<EventCacheEntity> cached() {
        return EventCacheDatabaseProvider.getInstance(env.activity).getDatabase().getEventCacheDao().getAllCache();
    }

    @Test
    public void roleReportReachesTheTrackServer() {
        RastarSDKProxy.getInstance().roleCreate(role("r1", "1"));
        // Waiting for the cache to empty as well means the sent event has also left the table.
        SdkTestEnv.waitUntil(() -> reports(ApiUrl.PATH_TRACK_EVENT, "role_create", "r1", 0) == 1 && cached().isEmpty());

        StubServer.Request request = env.requests(ApiUrl.PATH_TRACK_EVENT).get(0);
        assertEquals(SdkTestEnv.APP_ID, request.get("app_id"));
        assertEquals("Hero" + "r1", request.get("role_name"));
        assertEquals("s1", request.get("server_id"));
        // RoleInfoCache gave the new role its create time
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(request.get("time_create"))) < 60);
    }

    @Test
    public void failedReportIsSentFromTheCacheAfterRestart() throws Exception {
        CoreEndpoints.trackDown = true;
        RastarSDKProxy.getInstance().roleUpgrade(role("r2", "7"));
        // first send (4 tries, each to the main and the backup URL), then one resend: all fail
        SdkTestEnv.waitUntil(() -> reports(ApiUrl.PATH_TRACK_EVENT_BACKUP, "role_upgrade", "r2", 0) == 5
                && cached().size() == 1 && cached().get(0).content.contains("\"times\":2"));
        // The main URL saw the same 5 attempts as the backup, so every failed try reached both.
        assertEquals(5, reports(ApiUrl.PATH_TRACK_EVENT, "role_upgrade", "r2", 0));

        // a never-tried copy of it, filed first, is loaded first and must not stall the resends
        EventCacheDao<EventCacheEntity> dao = EventCacheDatabaseProvider.getInstance(env.activity).getDatabase().getEventCacheDao();
        EventCacheEntity tried = cached().get(0);
        dao.deleteEventCacheByEventId(tried.eventId);
        // The copy carries the id "untried" and a times count of 0. It is added before the tried
        // row, so the restarted SDK meets it first.
        dao.addEventCache(new EventCacheEntity("untried", tried.content.replace(tried.eventId, "untried").replace("\"times\":2", "\"times\":0")));
        dao.addEventCache(tried);

        CoreEndpoints.trackDown = false;
        // mark is the request count before the restart, so reports after it come from the resend.
        int mark = env.requests(ApiUrl.PATH_TRACK_EVENT).size();
        env.restart();

        // Both rows are sent after the restart, giving 2 reports, and both leave the cache.
        SdkTestEnv.waitUntil(() -> reports(ApiUrl.PATH_TRACK_EVENT, "role_upgrade", "r2", mark) == 2 && cached().isEmpty());
        // The first request after the mark still carries role level 7 from the stored event.
        assertEquals("7", env.requests(ApiUrl.PATH_TRACK_EVENT).get(mark).get("role_level"));
        assertTrue(cached().isEmpty());
    }

    private int payFailLogs() {
        int count = 0;
        for (StubServer.Request request : env.requests(ApiUrl.PATH_TRACK_LOG)) {
            if (request.get("properties").contains("pay-fail")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void sdkLogRejectedByTheServerIsDroppedWithoutRetry() {
        CoreEndpoints.logRejects = true;
        RastarSDKProxy.getInstance().userPay(new PayInfo()); // not logged in: 5002, logged as pay-fail
        SdkTestEnv.waitUntil(() -> env.findResult(5002) != null && payFailLogs() == 1);
        // a retried event would be sent 4 times before it leaves the table
        SdkTestEnv.waitUntil(() -> {
            // Keeps waiting while any V2 cache row still holds the pay-fail log. Once none does,
            // the log has left the table.
            for (EventCacheEntityV2 row : EventCacheDatabaseProvider.getInstance(env.activity).getDatabase().getEventCacheV2Dao().getAllCache()) {
                if (row.content.contains("pay-fail")) {
                    return false;
                }
            }
            return true;
        });

        // There is still one pay-fail request, so the rejected log was not sent again.
        assertEquals(1, payFailLogs());
        StubServer.Request log = env.requests(ApiUrl.PATH_TRACK_LOG).get(0);
        assertEquals(SdkTestEnv.CCH_ID, log.get("cch_id"));
        assertEquals("sdk", log.get("from"));
    }
}
