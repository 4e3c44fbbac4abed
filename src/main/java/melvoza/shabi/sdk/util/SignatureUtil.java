/*
 * Builds a request signature as a lowercase hex HMAC-SHA256 over the parameters, keyed with the
 * API key.
 */
package melvoza.shabi.sdk.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * リクエストの署名を作成するためのクラス
 */
public class SignatureUtil {

    private static final String ALGORITHM = "HmacSHA256";

    /**
     * パラメータをキー順に「key=value」で「&」連結し、APIキーでHMAC-SHA256署名を作成する。
     * 
     * @param params
     *            署名するパラメータ
     * @param apiKey
     *            APIキー値
     * @return 小文字16進数の署名。作成できない場合、空文字
     */
    public static String createSignature(Map<String, String> params, String apiKey) {
        StringBuilder message = new StringBuilder();
        // Copying into a TreeMap sorts the keys in natural string order, so the signature does not
        // depend on the caller's map order; for example {b=2, a=1} signs a=1&b=2. Values are
        // joined raw, without URL encoding.
        for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
            if (message.length() > 0) {
                message.append('&');
            }
            message.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance(ALGORITHM);
            mac.init(new SecretKeySpec(apiKey.getBytes(StandardCharsets.UTF_8), ALGORITHM));
            StringBuilder sb = new StringBuilder();
            for (byte b : mac.doFinal(message.toString().getBytes(StandardCharsets.UTF_8))) {
                // %02x turns each signed byte into exactly two hex digits, so the 32-byte MAC
                // becomes 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (GeneralSecurityException e) {
            LogUtil.debug(e);
            return "";
        }
    }
}
