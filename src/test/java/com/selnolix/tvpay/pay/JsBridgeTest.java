/*
 * Tests the bridge that the pay page calls, and the parameter processor behind it, against a pay
 * screen opened through PayActivityTest.open with the shared order. close(json) is expected to
 * finish the screen with a result code, ret_code/ret_msg extras and a toast, all taken from the
 * JSON. error() shows a toast only for a page that failed to load. encryption() turns key=value
 * params into JSON, RSA-encrypts it in 128-byte blocks, then Base64-encodes and URL-encodes it.
 * buildReturnString maps a pay channel and trade status to a ret_code/ret_msg query string.
 */
package com.selnolix.tvpay.pay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.selnolix.TestState;
import com.selnolix.standin.PayPage;
import com.selnolix.tvpay.utils.Base64Util;
import com.selnolix.tvpay.utils.RsaUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class JsBridgeTest {
    /** Longer than one block of the page's 1024-bit key (117 bytes of plain text). */
    private static final String LONG_PARAMS = PayActivityTest.ORDER + "&cp_order_id=order-0123456789";

    @Before
    public void setUp() throws Exception {
        TestState.reset();
    }

    @Test
    public void closeEndsTheScreenWithTheResultByCode() {
        // Code "0" yields RESULT_OK and the other two codes yield RESULT_CANCELED. In each case
        // the code and message reach the result intent and the toast unchanged.
        String[][] cases = {{"0", "支付成功"}, {"265014", "网络异常"}, {"265015", "支付取消"}};
        int[] expected = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_CANCELED};
        for (int i = 0; i < cases.length; i++) {
            // A new screen is opened for each case because close() finishes the screen it acts on.
            PayActivity payScreen = PayActivityTest.open(PayActivityTest.ORDER);
            PayPage.control(payScreen).close("{\"ret\":{\"ret_code\":\"" + cases[i][0]
                    + "\",\"ret_msg\":\"" + cases[i][1] + "\"}}");

            Intent result = shadowOf(payScreen).getResultIntent();
            assertEquals(expected[i], shadowOf(payScreen).getResultCode());
            assertEquals(cases[i][0], result.getStringExtra("ret_code"));
            assertEquals(cases[i][1], result.getStringExtra("ret_msg"));
            assertEquals(cases[i][1], ShadowToast.getTextOfLatestToast());
            assertTrue(payScreen.isFinishing());
        }
    }

    @Test
    public void errorToastsOnlyForAPageThatFailedToLoad() {
        JsBridge control = PayPage.control(PayActivityTest.open(PayActivityTest.ORDER));
        // A network_error leaves no toast at all, so the latest toast text is null; only
        // load_page_error shows a message.
        control.error("network_error");
        assertNull(ShadowToast.getTextOfLatestToast());
        control.error("load_page_error");
        assertEquals("加载失败，请重试", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void isNetworkConnectedFollowsTheActiveNetwork() {
        PayActivity payScreen = PayActivityTest.open(PayActivityTest.ORDER);
        JsBridge control = PayPage.control(payScreen);
        assertTrue(control.isNetworkConnected());
        ConnectivityManager connectivity = (ConnectivityManager) payScreen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network turns the answer to false on the same bridge, so the check
        // reads connectivity on each call rather than once at startup.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertFalse(control.isNetworkConnected());
    }

    @Test
    public void encryptionIsTheParamsAsJsonInRsaBlocksBase64AndUrlEncoded() throws Exception {
        JsBridge control = PayPage.control(PayActivityTest.open(PayActivityTest.ORDER));
        String encrypted = control.encryption(LONG_PARAMS);
        // LONG_PARAMS as JSON is longer than 117 bytes, so it needs two RSA blocks and decodes to
        // 2 × 128 = 256 bytes; "a=1" fits in one block and gives 128. URL decoding comes first
        // because the Base64 text is returned URL-encoded.
        assertEquals(2 * 128, Base64Util.decode(URLDecoder.decode(encrypted, "UTF-8")).length);
        assertEquals(128, Base64Util.decode(URLDecoder.decode(control.encryption("a=1"), "UTF-8")).length);

        // The processor is built with a null argument, and convertToJson and buildReturnString
        // still work with it.
        PayParamsProcessor processor = new PayParamsProcessor(null);
        // Each pair is split at its first "=", so "YWI=" keeps its trailing "=", and every value,
        // spaces included, becomes a JSON string.
        assertEquals("{\"a\":\"1\",\"b\":\"x y\"}", processor.convertToJson("a=1&b=x y"));
        // The "&" inside the goods_name value does not end that field here, the embedded quotes
        // come out escaped, and the price stays the string "6.0".
        assertEquals("{\"sign\":\"YWI=\",\"goods_name\":\"Tom & \\\"Jerry\\\"\",\"price\":\"6.0\"}",
                processor.convertToJson("sign=YWI=&goods_name=Tom & \"Jerry\"&price=6.0"));
    }

    @Test
    public void rsaRunsBlockByBlockBothWays() throws Exception {
        // A fresh 1024-bit pair has the same 128-byte block size as the page's key, so the block
        // counts match the encryption test.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String publicKey = Base64Util.encode(pair.getPublic().getEncoded());
        byte[] json = new PayParamsProcessor(null).convertToJson(LONG_PARAMS).getBytes("UTF-8");

        // The public key is passed as Base64 of its X.509 encoding, and the cipher blocks come
        // back concatenated. Decrypting each 128-byte block with the private key must give back
        // the JSON byte for byte.
        byte[] encrypted = RsaUtils.encryptByPublicKey(json, publicKey);
        assertEquals(2 * 128, encrypted.length);
        assertArrayEquals(json, inBlocks(Cipher.DECRYPT_MODE, pair.getPrivate(), encrypted, 128));

        // Reverse direction: the private key encrypts 117-byte plain slices, and
        // decryptByPublicKey must split the result back into 128-byte blocks.
        byte[] fromServer = inBlocks(Cipher.ENCRYPT_MODE, pair.getPrivate(), json, 117);
        assertArrayEquals(json, RsaUtils.decryptByPublicKey(fromServer, publicKey));
    }

    /**
     * Runs one doFinal per slice of block bytes and concatenates the outputs. With a 1024-bit key,
     * PKCS#1 padding takes 11 of 128 bytes, leaving 117 bytes of plain text per block. For
     * example, 200 bytes encrypt as slices of 117 and 83, giving 256 bytes.
     */
    private static byte[] inBlocks(int mode, Key key, byte[] data, int block) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int offset = 0; offset < data.length; offset += block) {
            out.write(cipher.doFinal(data, offset, Math.min(block, data.length - offset)));
        }
        return out.toByteArray();
    }

    @Test
    public void decryptAnswersRetCodeByChannelAndTradeStatus() {
        PayParamsProcessor processor = new PayParamsProcessor(null);
        // weixin maps SUCCESS to 0, REVOKED to 265016 and NOTPAY to 265017; zhifubao maps SUCCESS
        // to 0 and FAILED to 265017. An unhandled channel still yields both keys, with empty
        // values.
        String[][] cases = {
                {"weixin", "SUCCESS", "ret_code=0&ret_msg=支付成功"},
                {"weixin", "REVOKED", "ret_code=265016&ret_msg=支付失败"},
                {"weixin", "NOTPAY", "ret_code=265017&ret_msg=继续轮询"},
                {"zhifubao", "SUCCESS", "ret_code=0&ret_msg=支付成功"},
                {"zhifubao", "FAILED", "ret_code=265017&ret_msg=继续轮询"},
                {"unionpay", "SUCCESS", "ret_code=&ret_msg="},
        };
        for (String[] c : cases) {
            assertEquals(c[2], processor.buildReturnString(
                    "{\"pay_channel\":\"" + c[0] + "\",\"trade_status\":\"" + c[1] + "\"}"));
        }
        JsBridge control = PayPage.control(PayActivityTest.open(PayActivityTest.ORDER));
        // Decrypting a block of 128 zero bytes is expected to give an empty string rather than an
        // exception.
        assertEquals("", control.decrypt(Base64Util.encode(new byte[128])));
    }
}
