// Stand-in for the unserved Alipay SDK (com.alipay.sdk.app.PayTask). There is no payment service
// behind it: every payment ends unpaid, answered in the SDK's result format with status 4000
// (payment failed).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showPayLoading) {
        return "resultStatus={4000};memo={payment service not available};result={}";
    }
}
