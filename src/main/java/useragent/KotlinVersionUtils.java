package useragent;

import androidx.annotation.Nullable;

import kotlin.KotlinVersion;

public final class KotlinVersionUtils {
    /*
     * Attempts to obtain the current Kotlin SDK version. If the Kotlin SDK is not present, this method will return null.
     */
    @Nullable
    public static String getKotlinVersion() {
        // KotlinVersion is resolved lazily, so a missing Kotlin runtime shows up here as
        // NoClassDefFoundError rather than at class load.
        try {
            return KotlinVersion.CURRENT.toString();
        } catch (NoClassDefFoundError e) { // This error will be thrown if Kotlin is not present in the classpath.
            return null;
        }
    }
}
