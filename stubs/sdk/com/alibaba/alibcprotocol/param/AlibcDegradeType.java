/* Stand-in for Alibaba Baichuan (Alibc), the Taobao trade and sign-in SDK, which no registry serves. */
package com.alibaba.alibcprotocol.param;

public enum AlibcDegradeType {
    Download, H5, NONE
}
