package cn.m15.demo.wpalbum.utils;

public class ImageUrlUtil {

    /**
     * The thumbnail of an image for the given width, e.g. url + "_540x.webp".
     */
    public static String getThumb(String url, int width) {
        return url + "_" + width + "x.webp";
    }
}
