/* Stand-in for Alibaba Baichuan (Alibc), the Taobao trade and sign-in SDK, which no registry serves. The affiliate (taoke) ids a trade is credited to. */
package com.alibaba.alibcprotocol.param;

public class AlibcTaokeParams {
    private String pid;
    private String subPid;
    private String unionId;
    private String materialSourceUrl;
    private String relationId;

    public AlibcTaokeParams(String pid) {
        this(pid, null, null);
    }

    public AlibcTaokeParams(String pid, String subPid, String unionId) {
        this.pid = pid;
        this.subPid = subPid;
        this.unionId = unionId;
    }

    public String getPid() { return pid; }
    public String getSubPid() { return subPid; }
    public String getUnionId() { return unionId; }
    public String getMaterialSourceUrl() { return materialSourceUrl; }
    public void setMaterialSourceUrl(String materialSourceUrl) { this.materialSourceUrl = materialSourceUrl; }
    public String getRelationId() { return relationId; }
    public void setRelationId(String relationId) { this.relationId = relationId; }
}
