/*
 * Signs raw bytes with SHA1WithRSA and returns the signature as Base64 text. The private key
 * arrives as Base64 text of a PKCS#8 encoding. It is decoded, turned into a PrivateKey by the RSA
 * KeyFactory, and used to initialize a new Signature on every call, so no state is shared between
 * calls. Bad keys or a missing algorithm are not caught here and reach the caller as checked
 * exceptions.
 */
package com.common.sign;

import com.common.download.util.Base64Util;

import demo.example.com.libex.log.LogUtil2;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSignUtil {
	public static final String ALGORITHM_RSA = "RSA";
	public static final String SIGNATURE_ALGORITHM = "SHA1WithRSA";

	/**
	 * RSA签名
	 * 
	 * @param content
	 *            待签名数据
	 * @param encodedPrivateKey
	 *            Base64编码的PKCS8私钥
	 * @return 签名值
	 */

	public static String sign(byte[] content, String encodedPrivateKey)
			throws InvalidKeyException, NoSuchAlgorithmException, SignatureException, InvalidKeySpecException {
		// Only the length of the key text is logged, not the key itself.
		LogUtil2.logDebug("SIGN privateKey>>"+encodedPrivateKey.length());

		byte[] decodedKey;
		// getBytes uses the platform default charset, which is enough for ASCII Base64 text.
		decodedKey = Base64Util.decode( encodedPrivateKey.getBytes() );
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec( decodedKey );
		KeyFactory keyFactory = KeyFactory.getInstance( ALGORITHM_RSA );
		LogUtil2.logDebug("SIGN privateKey>>"+decodedKey.length);
		PrivateKey privateKey = keyFactory.generatePrivate( keySpec );
		java.security.Signature signature = java.security.Signature.getInstance( SIGNATURE_ALGORITHM );
		signature.initSign( privateKey );
		signature.update( content );
		byte[] signed = signature.sign();
		// The Base64 output bytes are turned into a String with the platform default charset.
		return new String( Base64Util.encode( signed ) );

	}



}
