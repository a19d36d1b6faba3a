/*
 * Replacement for the App365 tracking and payment-registration client, which
 * can't be had: the payment-registration address, per environment. The addresses
 * are settings.
 */
package vn.com.vng.app51.lib.app;

import com.android.zing.directbill.DB_Environment;

public class App365 {
    public static String DEVELOPMENT_REGISTRATION_URL = "http://sandbox.app365.example/payment/register";
    public static String PRODUCTION_REGISTRATION_URL = "https://app365.example/payment/register";

    public static String getPaymentRegistrationUrl(DB_Environment env) {
        String url = env == DB_Environment.PRODUCTION ? PRODUCTION_REGISTRATION_URL : DEVELOPMENT_REGISTRATION_URL;
        return url + "?env=" + env.name().toLowerCase();
    }
}
