/* Stand-in for Alibaba Baichuan (Alibc), the Taobao trade and sign-in SDK, which no registry serves. The item or shop a trade page shows. */
package com.alibaba.alibcprotocol.param;

import java.util.Map;

public class AlibcBizParams {
    private String id;
    private String shopId;
    private Map<String, String> extParams;

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getShopId() { return shopId; }
    public void setShopId(String shopId) { this.shopId = shopId; }
    public Map<String, String> getExtParams() { return extParams; }
    public void setExtParams(Map<String, String> extParams) { this.extParams = extParams; }
}
