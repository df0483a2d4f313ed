/*
 * Checks three ledger services for user 2001, and the DateUtil conversions used on their dates.
 * Each service call stores its BaoZhengJinMess in an AtomicReference; records waits for it,
 * requires status 0 and returns its rows, each a map from column name to value.
 */
package com.zalravia.zjyg.service;

import static com.zalravia.zjyg.ShopStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalravia.zjyg.ShopStandIn;
import com.zalravia.zjyg.models.BaoZhengJinMess;
import com.zalravia.zjyg.utils.DateUtil;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

/** The ledger's record lists as a caller gets them, and the date conversions for their dates. */
@RunWith(RobolectricTestRunner.class)
public class RecordListsTest {

    /**
     * Restarts ShopStandIn once before the class, so the rows asserted below are the ones it holds
     * after a restart.
     */
    @BeforeClass
    public static void freshStandIn() {
        ShopStandIn.restart();
    }

    /** Waits for the list that the service call hands to the reference. */
    public static List<HashMap<String, Object>> records(AtomicReference<BaoZhengJinMess> reply) {
        waitFor(() -> reply.get() != null);
        // Because the status is asserted here, any list below fails inside this helper when its
        // service reports an error.
        assertEquals(0, reply.get().getBaostatus());
        return reply.get().getArrayList();
    }

    @Test
    public void theLedgerListsHoldTheUsersRows() {
        AtomicReference<BaoZhengJinMess> deposits = new AtomicReference<>();
        new BaoZhengJinService().getBaoZhengJinServiceResult(2001, deposits::set);
        List<HashMap<String, Object>> rows = records(deposits);
        assertEquals(2, rows.size());
        assertEquals("B20261115002", rows.get(1).get("OrderNumber"));
        // The literals are boxed, so Count must be a Double and OptType an Integer in the row map.
        assertEquals(500.0, rows.get(1).get("Count"));
        assertEquals(2, rows.get(1).get("OptType"));
        assertEquals("已退还", rows.get(1).get("Status"));

        AtomicReference<BaoZhengJinMess> payouts = new AtomicReference<>();
        new MyHuokuanService().getHuoKuanServiceResult(2001, payouts::set);
        assertEquals("已结算", records(payouts).get(0).get("Status"));

        AtomicReference<BaoZhengJinMess> topUps = new AtomicReference<>();
        new ChongZhiService().getChongZhiServiceResult(2001, topUps::set);
        rows = records(topUps);
        // Top-up rows carry Status as the number 0, while the deposit and payout rows above carry
        // it as text.
        assertEquals(0, rows.get(1).get("Status"));
        assertEquals(100.0, rows.get(1).get("Count"));
        // convertToNoSec drops the seconds, leaving the time in minutes.
        assertEquals("2026-11-25 11:30", DateUtil.convertToNoSec((String) rows.get(1).get("OptDate")));

        AtomicReference<BaoZhengJinMess> none = new AtomicReference<>();
        new ChongZhiService().getChongZhiServiceResult(1001, none::set);
        // User 1001 has no top-ups; the reply holds an empty list, since a null list would throw
        // on isEmpty.
        assertTrue(records(none).isEmpty());
    }

    @Test
    public void datesConvertAsDocumentedAndKeepWhatTheyCannotRead() throws ParseException {
        assertEquals("2026-11-05 09:10", DateUtil.convertToNoSec("2026-11-05 09:10:59"));
        // A string in another shape comes back unchanged instead of throwing.
        assertEquals("05/11/2026", DateUtil.convertToNoSec("05/11/2026"));
        // The regex accepts any weekday label in parentheses, so the check does not depend on the
        // locale's day names.
        assertTrue(DateUtil.convertToWithWeek("2026-11-05 09:10:00").matches("2026-11-05\\(.+\\) 09:10:00"));
        assertEquals("yesterday", DateUtil.convertToWithWeek("yesterday"));
        // compareDate is true when the first time equals or precedes the second, false when it is
        // later, and false when the first lacks the time part.
        assertTrue(DateUtil.compareDate("2026-11-05 09:10:00", "2026-11-05 09:10:00"));
        assertTrue(DateUtil.compareDate("2026-11-05 09:10:00", "2026-11-06 00:00:00"));
        assertFalse(DateUtil.compareDate("2026-11-06 00:00:00", "2026-11-05 09:10:00"));
        assertFalse(DateUtil.compareDate("2026-11-05", "2026-11-06 00:00:00"));
        assertEquals("2026-11-05 09:10:00", DateUtil.formatDateStandard(DateUtil.convertStringToDate("2026-11-05 09:10:00")));
        try {
            // Only ParseException is caught, so the AssertionError thrown after a successful read
            // fails the test.
            DateUtil.convertStringToDate("2026/11/05");
            throw new AssertionError("another shape was read");
        } catch (ParseException expected) {
            // only yyyy-MM-dd HH:mm:ss is read
        }
    }
}
