/*
 * Builds request signatures through a fixed chain. The input is wrapped in salt and URL-encoded as
 * UTF-8, then hashed to MD5 hex by Md5Util. signParam and buildSign go on to sign that hex with
 * SHA1WithRSA through RsaSignUtil and URL-encode the Base64 result. signWithSalt skips the RSA
 * step. The private key comes from loadKey, which keeps it in the static cachedKey.
 */
package com.common.sign;

import demo.example.com.libex.log.LogUtil2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class SignUtil {
    private static String salt="SIGN_SALT_PLACEHOLDER";
    private static String CHARSET = "UTF-8";
    private static String cachedKey = null;
    /**
     * 获取私钥
     */
    private static String loadKey(){
        String key;
        if(cachedKey!=null&&cachedKey.isEmpty()){
            key=cachedKey;
        }else{
            key="SIGN_KEY_PLACEHOLDER";
            // The key is also written to cachedKey, so the static field holds it after the first
            // call.
            cachedKey="SIGN_KEY_PLACEHOLDER";
        }
        return key;
    }

    public static String signParam(String param){

        // The unsigned input is logged before any processing.
        LogUtil2.logDebug("SIGN getSign>>"+param);
        String sign = null;
        String key=loadKey();
        try {
            StringBuffer sb = new StringBuffer();
            // Salt is placed on both sides, giving salt + param + salt as the text that gets
            // encoded.
            sb.append(salt);
            sb.append(param);
            sb.append(salt);
            //urlEncode
            sign= URLEncoder.encode(sb.toString(),CHARSET);
            //md5
            sign = Md5Util.md5( sign );
            // At this point sign is the 32-character lowercase MD5 hex, and that ASCII text is
            // what RSA signs.
            LogUtil2.logDebug("SIGN getSign parameter SignMD5Util>>"+sign);
            //sha1+rsa
            sign = RsaSignUtil.sign( sign.getBytes(),key);
            // The Base64 signature can contain "+", "/" and "=", which is why it is URL-encoded
            // next.
            LogUtil2.logDebug("SIGN getSign parameter SignRSAUtil>>"+sign);
            //urlEncode
            sign= URLEncoder.encode(sign,CHARSET);
            LogUtil2.logDebug("SIGN getSign parameter end>>"+sign);
        }catch (Exception e){
            LogUtil2.logDebug("SIGN getSign Exception>>"+e);
            e.printStackTrace();
            // Resetting sign ensures a failure never returns the result of an earlier step.
            sign = null;
        }

        return sign;
    }

    /**
     * 获取签名
     * @param map 报文参数
     */
    public static String buildSign(String key,Map<String, String> map) {
        String sign = null;
        try{
            StringBuffer sb = new StringBuffer();
            StringBuffer query = new StringBuffer();
            sb.append(salt);
            // For a null or empty map, the signed text is just salt + salt.
            if(map != null && !map.isEmpty()){
                List<String> slist = new ArrayList<String>();
                List<String> nlist = new ArrayList<String>();
                for(String name : map.keySet()){
                    // Name and value are joined with no separator and sorted as whole strings. For
                    // example, {b:2, a:1} gives "a1" and "b2", so the signed text is salt + "a1b2"
                    // + salt. A null value appears as the text "null".
                    slist.add(name+map.get(name));
                    nlist.add(name+"="+map.get(name)+"&");
                }
                Collections.sort(slist);
                for(String value : slist){
                    sb.append(value);
                }
                Collections.sort(nlist);
                for(String pair : nlist){
                    query.append(pair);
                }
            }
            sb.append(salt);
            if(query.length() > 0){
                query.delete(query.length()-1, query.length());
            }
            //urlEncode
            sign= URLEncoder.encode(sb.toString(),CHARSET);

            //md5
            sign = Md5Util.md5( sign );
            //sha1+rsa
            sign = RsaSignUtil.sign( sign.getBytes(), key );
            //urlEncode
            sign= URLEncoder.encode(sign,CHARSET);
        }catch (Exception e){
            e.printStackTrace();
            // Any failure in the chain makes buildSign return null.
            sign = null;
        }
        return sign;
    }

    public static String signMap(Map<String, String> map){
        // Signs the map with the key from loadKey.
        String key=loadKey();
        return buildSign(key,map);
    }
    public static String signMapWithFlag(Map<String, String> map,boolean useprepareKey){
        String key=loadKey();
        return useprepareKey?buildSign(key,map):buildSign(key,map);
    }

    /**
     * Returns the URL-encoded MD5 hex of the salt-wrapped, URL-encoded param, with no RSA
     * signature.
     */
    public static String signWithSalt(String param){
        String sign = null;
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(salt);
            sb.append(param);
            sb.append(salt);
            //urlEncode
            sign= URLEncoder.encode(sb.toString(),CHARSET);
            //md5
            sign = Md5Util.md5( sign );
            //urlEncode
            sign= URLEncoder.encode(sign,CHARSET);
        }catch (Exception e){
            // sign is not reset here, so after a failure the method returns whatever the last
            // completed step produced.
            e.printStackTrace();
        }
        return sign;
    }
}
