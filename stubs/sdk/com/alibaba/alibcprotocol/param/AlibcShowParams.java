/* Stand-in for Alibaba Baichuan (Alibc), the Taobao trade and sign-in SDK, which no registry serves. How a trade page opens: in the Taobao app, else (degradeType) the degradeUrl in H5. */
package com.alibaba.alibcprotocol.param;

public class AlibcShowParams {
    private String backUrl;
    private String degradeUrl;
    private String clientType;
    private OpenType openType = OpenType.Auto;
    private AlibcDegradeType degradeType = AlibcDegradeType.NONE;

    public String getBackUrl() { return backUrl; }
    public void setBackUrl(String backUrl) { this.backUrl = backUrl; }
    public String getDegradeUrl() { return degradeUrl; }
    public void setDegradeUrl(String degradeUrl) { this.degradeUrl = degradeUrl; }
    public String getClientType() { return clientType; }
    public void setClientType(String clientType) { this.clientType = clientType; }
    public OpenType getOpenType() { return openType; }
    public void setOpenType(OpenType openType) { this.openType = openType; }
    public AlibcDegradeType getDegradeType() { return degradeType; }
    public void setDegradeType(AlibcDegradeType degradeType) { this.degradeType = degradeType; }
}
