// Stand-in for GalleryFinal's function configuration (see GalleryFinal): a plain holder.
package cn.finalteam.galleryfinal;

public class FunctionConfig {
    public static class Builder {
        public FunctionConfig build() {
            return new FunctionConfig();
        }
    }
}
