/*
 * Payment callback type that adds no members to those inherited from Callback.
 */
package com.lanbetec.ktv.pay.model;

import com.lanbetec.ktv.basics.Callback;

public class PayCallback extends Callback {
}
