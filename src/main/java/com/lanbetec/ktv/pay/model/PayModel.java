/*
 * Payment model whose constructor only hands its PayCallback and HandlerModel to BaseModel.
 */
package com.lanbetec.ktv.pay.model;

import com.lanbetec.ktv.basics.BaseModel;
import com.lanbetec.ktv.basics.HandlerModel;

public class PayModel extends BaseModel<PayCallback>{
    public PayModel(PayCallback callback, HandlerModel handlerModel) {
        super(callback, handlerModel);
    }
}
