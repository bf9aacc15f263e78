/* Stand-in for Alibaba Baichuan (Alibc), the Taobao trade and sign-in SDK, which no registry serves. The app's image loader for the trade pages' pictures. */
package com.alibaba.alibctriver;

import android.widget.ImageView;

public final class AlibcImageCenter {
    private static IAlibcImage sImage;

    private AlibcImageCenter() {
    }

    public interface IAlibcImage {
        void display(ImageView view, String url);
    }

    public static void registerImage(IAlibcImage image) {
        sImage = image;
    }

    public static IAlibcImage getImage() {
        return sImage;
    }
}
