/*
 * Checks that values written through the ServiceConfig and TicketConfig singletons survive
 * dropping those singletons, and that clear() removes them. Each phase is followed by forget(), so
 * the next getInstance must build a new object that reads only what was stored. The test stores
 * values, forgets, reloads and compares, then clears, forgets and checks the defaults. It forgets
 * once more at the end so no cached instance reaches later tests in the same process.
 */
package com.lorrirex.common.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.lorrirex.common.cc.connector.TicketConfig;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ConfigPersistenceTest {
    /** Drops the process-wide instance, as a new process would. */
    private static void forget(Class<?> cls) throws Exception {
        // The field is looked up by its name, so renaming mInstance in either class makes this
        // throw NoSuchFieldException.
        Field field = cls.getDeclaredField("mInstance");
        field.setAccessible(true);
        // A null receiver is accepted because the field is static.
        field.set(null, null);
    }

    @Test
    public void storedValuesReachTheNextInstance() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        forget(ServiceConfig.class);
        forget(TicketConfig.class);
        ServiceConfig config = ServiceConfig.getInstance(app);
        config.setUserId("u-1");
        config.setUserName("张三");
        config.setDynamicKey("key-1");
        config.setmToken("token-1");
        config.setRouterIP("127.0.0.1");
        config.setRouterPort("8080");
        TicketConfig.getInstance(app).setTicket("ticket-1");

        forget(ServiceConfig.class);
        forget(TicketConfig.class);
        config = ServiceConfig.getInstance(app);
        assertEquals("u-1", config.getUserId());
        assertEquals("张三", config.getUserName());
        assertEquals("key-1", config.getDynamicKey());
        assertEquals("token-1", config.getmToken());
        assertEquals("127.0.0.1", config.getRouterIP());
        assertEquals("8080", config.getRouterPort());
        assertEquals("ticket-1", TicketConfig.getInstance(app).getTicket());

        config.clear();
        TicketConfig.getInstance(app).clear();
        forget(ServiceConfig.class);
        forget(TicketConfig.class);
        // After clear the two classes read back differently: the user id is null, while the ticket
        // is the empty string.
        assertNull(ServiceConfig.getInstance(app).getUserId());
        assertEquals("", TicketConfig.getInstance(app).getTicket());
        // A final forget, so the cleared instances are not handed to the next test.
        forget(ServiceConfig.class);
        forget(TicketConfig.class);
    }
}
