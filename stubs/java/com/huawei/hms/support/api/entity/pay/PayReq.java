// Stand-in for the Huawei Mobile Services SDK: the fields of a payment request.
package com.huawei.hms.support.api.entity.pay;

public class PayReq {
    public String productName;
    public String productDesc;
    public String merchantId;
    public String applicationID;
    public String amount;
    public String requestId;
    public int sdkChannel;
    public String urlVer;
    public String url;
    public String currency;
    public String sign;
    public String merchantName;
    public String serviceCatalog;
    public String extReserved;
}
