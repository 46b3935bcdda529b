package useragent;

/** Provides the user agent string used by the SDK.
 */
public interface UserAgentProvider {

    /**
     * Provides the user agent string used by the SDK.
     */
    public String getUserAgent();

}
