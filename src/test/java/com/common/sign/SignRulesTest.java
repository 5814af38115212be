/*
 * Checks Md5Util and SignUtil against fixed inputs, using an RSA key pair freshly generated on
 * each run.
 */
package com.common.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/** The signing helpers' rules: trimmed lowercase-hex MD5; a map's sign follows its values, not its parameter order. */
@RunWith(RobolectricTestRunner.class)
public class SignRulesTest {

    @Test
    public void md5IsLowercaseHexOfTrimmedText() {
        // The leading space and trailing newline are trimmed, so this is the MD5 of abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5(" abc\n"));
    }

    @Test
    public void mapSignFollowsValuesNotParamOrder() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        // The private key is passed as Base64 text of its encoded form, which is the form
        // buildSign takes.
        String key = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
        // The two maps hold the same pairs in different insertion orders, and LinkedHashMap
        // iterates in insertion order, so equal signs show that order does not count.
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("b", "2");
        map.put("a", "1 x");
        Map<String, String> sorted = new LinkedHashMap<String, String>();
        sorted.put("a", "1 x");
        sorted.put("b", "2");

        String sign = SignUtil.buildSign(key, map);
        assertNotNull(sign);
        assertEquals(sign, SignUtil.buildSign(key, sorted));
        // Changing one value must change the sign.
        sorted.put("b", "3");
        assertNotEquals(sign, SignUtil.buildSign(key, sorted));
        // an empty map is signed too; a key that can't sign gives no sign, not the bare MD5
        assertNotNull(SignUtil.buildSign(key, new LinkedHashMap<String, String>()));
        // A string that is not a usable private key yields null.
        assertNull(SignUtil.buildSign("bm90IGEga2V5", sorted));
    }
}
