/*
 * Unit tests for the request builders. A builder's validate() either returns true after filling
 * defaults into its request, or throws an exception whose class and message name a bad field.
 * sign(key) is expected to store a 32-digit upper-case hex digest that changes with the key and
 * with a signed field. The order() helper gives a base order, and each test changes one field of
 * it. assertRejected() checks both the exception class and its exact message, so rewording a
 * message in the builders breaks these tests.
 */
package com.selnolix.tvpay.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.selnolix.tvpay.data.builder.RequestBuilder;
import com.selnolix.tvpay.data.builder.SelnolixPayAuthBuilder;
import com.selnolix.tvpay.data.builder.SelnolixPayGoodsBuilder;
import com.selnolix.tvpay.data.builder.SelnolixPayInfoBuilder;
import com.selnolix.tvpay.data.builder.SelnolixPayOrderBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestTest {

    /**
     * Complete except for app_user_id. With use_selnolix_user_sys left alone, validation fails on
     * that field alone, so tests that expect success either add an app user id or turn the flag
     * on.
     */
    private static SelnolixPayOrderBuilder order() {
        return new SelnolixPayOrderBuilder().setCpId("1001").setAppId("2002").setGoodsId("g1")
                .setGoodsName("Film").setPrice(6.0f).setPayAmount(1);
    }

    /**
     * fail() throws an AssertionError, which is not a RuntimeException, so it escapes the catch
     * and fails the test when validate() returns normally. The exact class match means a subclass
     * of the expected type would not pass.
     */
    private static void assertRejected(RequestBuilder builder, Class<? extends RuntimeException> type, String message) {
        try {
            builder.validate();
            fail("expected " + message);
        } catch (RuntimeException e) {
            assertEquals(type, e.getClass());
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void eachBuilderValidatesItsOwnFields() {
        SelnolixPayOrderBuilder order = order().setAppUserId("u1");
        assertTrue(order.validate());
        // The expected string pins the field order and format: device_id and sign come first, and
        // sign prints as null before sign() is called. The float price prints as 6.0, and the
        // defaults tested in validateFillsDefaults appear as use_selnolix_user_sys=1 and
        // distribution_channels=1.
        assertEquals("device_id=TV1&sign=null&cp_id=1001&app_id=2002&goods_id=g1&goods_name=Film"
                + "&price=6.0&pay_amount=1&use_selnolix_user_sys=1&app_user_id=u1&distribution_channels=1"
                + "&wifi_mac=02:00&android_id=a1", withDevice(order).getRequest().toString());

        SelnolixPayGoodsBuilder goods = new SelnolixPayGoodsBuilder().setCpId("1").setAppId("2")
                .setGoodsId("g").setGoodsName("n").setPrice(1f).setPayAmount(1);
        assertTrue(goods.validate());
        // The auth builder is rejected for goods_id even though cp_id and app_id are set.
        assertRejected(new SelnolixPayAuthBuilder().setCpId("1").setAppId("2"),
                NullPointerException.class, "goods_id should not be NULL!");
        SelnolixPayInfoBuilder info = new SelnolixPayInfoBuilder();
        // cp_id is set on the request itself, not through a builder setter, and validate() still
        // sees it; with app_id unset, the rejection names app_id.
        info.getRequest().setCpId("1");
        assertRejected(info, NullPointerException.class, "app_id should not be NULL!");
    }

    /**
     * Adds the device fields to the same builder and returns it, giving the leading device_id and
     * the trailing wifi_mac and android_id in the expected string.
     */
    private static SelnolixPayOrderBuilder withDevice(SelnolixPayOrderBuilder order) {
        order.setDeviceId("TV1");
        return order.setWifi_mac("02:00").setAndroidId("a1");
    }

    @Test
    public void validateRejectsBadFields() {
        assertRejected(order().setCpId("-1"), IllegalStateException.class, "invalid cp_id!");
        assertRejected(order().setAppId("x2"), IllegalStateException.class, "invalid app_id!");
        // An empty goods_name is reported with the same NULL message as a missing one, so empty
        // and null are treated alike.
        assertRejected(order().setGoodsName(""), NullPointerException.class, "goods_name should not be NULL!");
        assertRejected(order().setPrice(-0.5f), IllegalStateException.class, "invalid price!");
        assertRejected(order().setPayAmount(-1), IllegalStateException.class, "invalid pay_amount!");
        // without the common account an app user id is required
        assertRejected(order(), NullPointerException.class, "app_user_id should not be EMPTY!");
    }

    @Test
    public void validateFillsDefaults() {
        SelnolixPayOrderBuilder order = order();
        // With the flag set to true, app_user_id becomes optional and the request reads the flag
        // back as "0". An order that only has an app user id reads "1".
        order.getRequest().setUseSelnolixUserSys(true);
        assertTrue(order.validate());
        assertEquals("0", order.getRequest().getUseSelnolixUserSys());
        assertEquals("1", order.getRequest().getDistributionChannels());

        // An explicit distribution channel survives validation; an unset one becomes "1".
        order = order().setAppUserId("u1").setDistributionChannels("7");
        assertTrue(order.validate());
        assertEquals("1", order.getRequest().getUseSelnolixUserSys());
        assertEquals("7", order.getRequest().getDistributionChannels());
    }

    @Test
    public void signChangesWithTheKeyAndWithASignedField() {
        SelnolixPayOrderBuilder order = order().setAppUserId("u1");
        order.sign("k1");
        String first = order.getRequest().getSign();
        // No device id is set here, so the string starts at sign, which now holds the hex digest
        // instead of null.
        assertTrue(first, first.matches("[0-9A-F]{32}"));
        assertTrue(order.getRequest().toString().startsWith("sign=" + first + "&cp_id="));

        // Re-signing with the same key gives the same digest although sign now holds a value
        // rather than null, so the sign field itself does not enter the digest.
        order.sign("k1");
        assertEquals(first, order.getRequest().getSign());
        order.sign("k2");
        assertNotEquals(first, order.getRequest().getSign());

        // setPrice returns the builder, so the change and the re-sign chain; a new price gives a
        // new digest.
        order.setPrice(7.0f).sign("k1");
        assertNotEquals(first, order.getRequest().getSign());
        // wifi_mac is not among the signed fields
        order.setPrice(6.0f).setWifi_mac("02:00").sign("k1");
        assertEquals(first, order.getRequest().getSign());
    }
}
