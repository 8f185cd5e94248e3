// Stand-in for GalleryFinal's theme configuration (see GalleryFinal): the picker has no UI here.
package cn.finalteam.galleryfinal;

public class ThemeConfig {
    public static final ThemeConfig DEFAULT = new ThemeConfig();
}
