package app.media.util;

public final class MediaUtil {
    private MediaUtil() {}

    public static final String LABEL = "PlayerImpl";
}
