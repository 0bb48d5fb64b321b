/* Stand-in for the consent SDK of an ad service that is not rebuilt here: no consent form is ever required. */
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError error);
    }
}
