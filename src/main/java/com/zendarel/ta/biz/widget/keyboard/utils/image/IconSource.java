package com.zendarel.ta.biz.widget.keyboard.utils.image;

/**
 * Where an emoticon icon is read from, told by the scheme of its path.
 */
public final class IconSource {

    private IconSource() {
    }

    public enum IconSourceType {
        ASSETS("assets://"), FILE("file://"), DRAWABLE("drawable://"), UNKNOWN("");

        private final String scheme;

        IconSourceType(String scheme) {
            this.scheme = scheme;
        }

        public static IconSourceType fromPath(String path) {
            if (path != null) {
                for (IconSourceType type : values()) {
                    if (type != UNKNOWN && path.startsWith(type.scheme)) {
                        return type;
                    }
                }
            }
            return UNKNOWN;
        }

        /** The path without its scheme. */
        public String crop(String path) {
            return path.substring(scheme.length());
        }
    }
}
