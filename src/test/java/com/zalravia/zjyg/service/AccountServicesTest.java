/*
 * Drives the account services as a caller would: each call gets a callback that stores the reply
 * in an AtomicReference, waitFor is given the condition that the reply is set, and then the
 * reply's fields are checked. The registration tests need GetCodeService to issue a code for a
 * phone before UserInsertService is called, and codeFor reads that issued code back.
 */
package com.zalravia.zjyg.service;

import static com.zalravia.zjyg.ShopStandIn.codeFor;
import static com.zalravia.zjyg.ShopStandIn.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalravia.zjyg.ShopStandIn;
import com.zalravia.zjyg.models.AreaMessage;
import com.zalravia.zjyg.models.BaseMessage;
import com.zalravia.zjyg.models.LoginMessage;
import com.zalravia.zjyg.models.LoginUserData;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicReference;

/** The services as their callers use them, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountServicesTest {

    /**
     * Runs ShopStandIn.restart once for the whole class, not once per test, so an account
     * registered by one test remains for the others; the two registration tests use different
     * phones so their order does not matter.
     */
    @BeforeClass
    public static void freshStandIn() {
        ShopStandIn.restart();
    }

    private static LoginMessage login(String name, String password) {
        // The AtomicReference carries the reply from the callback to the test, and null means no
        // answer has arrived yet.
        AtomicReference<LoginMessage> reply = new AtomicReference<>();
        new LoginService().getWebServiceResult(name, password, reply::set);
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void loginWithASeedAccountGivesItsData() {
        LoginUserData user = login("13800000001", "123456").getLoginUserData();
        assertEquals(1001, user.getUserId());
        assertEquals(2, user.getUserLevel());
        assertEquals("张三", user.getRealName());
        // getZyuer is a float, so it is compared within 0.001 rather than exactly.
        assertEquals(500f, user.getZyuer(), 0.001);
        assertEquals("2026-12-01 09:30:00", user.getLastLoginDate());
        assertEquals("北京市 北京市 东城区", user.getArea());
        assertTrue(!user.isFrozen());
    }

    @Test
    public void loginWithAWrongPasswordGivesTheMessageAndNoData() {
        LoginMessage reply = login("13800000001", "wrong");
        assertEquals("密码错误", reply.getMessage());
        assertTrue(reply.getStatus() != 0);
        assertNull(reply.getLoginUserData());
    }

    private static LoginMessage register(String phone, String code) {
        AtomicReference<LoginMessage> reply = new AtomicReference<>();
        // Only the phone and the code vary; the real name, the level 2 and the password abcd1234
        // are fixed, which is why the later checks log in with that password and expect level 2.
        new UserInsertService().getWebServiceResult(phone, "测试用户", 2, 201, 20101, code, "abcd1234", "5678",
                "", reply::set);
        waitFor(() -> reply.get() != null);
        return reply.get();
    }

    @Test
    public void aCodeFromGetCodeRegistersTheNewPhone() {
        AtomicReference<BaseMessage> sent = new AtomicReference<>();
        new GetCodeService().getWebServiceResult("13811112222", sent::set);
        waitFor(() -> sent.get() != null);
        // Status 0 from GetCodeService means a code was issued for the phone.
        assertEquals(0, sent.get().getStatus());

        LoginUserData user = register("13811112222", codeFor("13811112222")).getLoginUserData();
        assertNotNull(user);
        assertEquals("13811112222", user.getUserName());
        assertEquals(2, user.getUserLevel());
        // Logging in with the registration password shows the account was stored, not only echoed
        // in the registration reply.
        assertEquals("测试用户", login("13811112222", "abcd1234").getLoginUserData().getRealName());
    }

    @Test
    public void aWrongCodeRegistersNothing() {
        AtomicReference<BaseMessage> sent = new AtomicReference<>();
        new GetCodeService().getWebServiceResult("13833334444", sent::set);
        waitFor(() -> sent.get() != null);
        // Picks a code that cannot match: if the issued code is 000000 the test sends 111111,
        // otherwise it sends 000000.
        String wrong = codeFor("13833334444").equals("000000") ? "111111" : "000000";

        LoginMessage reply = register("13833334444", wrong);
        assertEquals("验证码错误或已过期", reply.getMessage());
        assertNull(reply.getLoginUserData());
        // A login for the same phone then reports that the account does not exist, so the failed
        // registration created nothing.
        assertEquals("账号不存在", login("13833334444", "abcd1234").getMessage());
    }

    @Test
    public void provincesComeAsAnAreaList() {
        AtomicReference<AreaMessage> reply = new AtomicReference<>();
        new ProvinceService().getWebServiceResult(reply::set);
        waitFor(() -> reply.get() != null);
        assertEquals(0, reply.get().getStatus());
        // assertEquals with an int boxes it, so ProvinceId must come back as an Integer; a Long or
        // a String would fail.
        assertEquals(3, reply.get().getArrayList().size());
        assertEquals(2, reply.get().getArrayList().get(1).get("ProvinceId"));
        assertEquals("广东省", reply.get().getArrayList().get(1).get("text"));
    }
}
