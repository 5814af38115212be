package com.common.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

/** The signing helpers' rules: trimmed lowercase-hex MD5 and SHA1withRSA over the salted, sorted parameters. */
@RunWith(RobolectricTestRunner.class)
public class SignRulesTest {

    @Test
    public void md5IsLowercaseHexOfTrimmedText() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5(" abc\n"));
    }

    @Test
    public void mapSignIsRsaOverSortedSaltedParams() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.getEncoder().encodeToString(pair.getPrivate().getEncoded());
        Map<String, String> map = new LinkedHashMap<String, String>();
        map.put("b", "2");
        map.put("a", "1 x");
        Map<String, String> sorted = new LinkedHashMap<String, String>();
        sorted.put("a", "1 x");
        sorted.put("b", "2");

        String sign = SignUtil.buildSign(key, map);
        assertEquals(sign, SignUtil.buildSign(key, sorted));
        Signature verifier = Signature.getInstance("SHA1WithRSA");
        verifier.initVerify(pair.getPublic());
        byte[] md5 = Md5Util.md5(URLEncoder.encode(salt() + "a1 xb2" + salt(), "UTF-8")).getBytes();
        verifier.update(md5);
        assertTrue(verifier.verify(Base64.getDecoder().decode(URLDecoder.decode(sign, "UTF-8"))));
        assertEquals(URLDecoder.decode(sign, "UTF-8"), RsaSignUtil.sign(md5, key));
    }

    private static String salt() throws Exception {
        Field field = SignUtil.class.getDeclaredField("salt");
        field.setAccessible(true);
        return (String) field.get(null);
    }
}
