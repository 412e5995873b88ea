package com.zendarel.ta.net.urls;

/**
 * the singleton class to get url
 */
public class UrlConfig {

    private static volatile UrlConfig instance;

    /**
     * private constructor
     */
    private UrlConfig() {
        super();
    }

    /**
     * get instance
     *
     * @return the instance of this class
     */
    public static UrlConfig getInstance() {
        if (instance == null) {
            synchronized (UrlConfig.class) {
                if (instance == null) {
                    instance = new UrlConfig();
                }
            }
        }
        return instance;
    }

    /**
     * get the api url according to the path
     *
     * @param path url path
     *
     * @return the api url
     */
    public String apiUrl(final String path) {

        StringBuilder url = new StringBuilder(apiHost());
        url.append(path);
        return url.toString();
    }


    /**
     * get the share url according to the path
     *
     * @param path url path
     *
     * @return the share url
     */
    public String shareUrl(final String path) {

        StringBuilder url = new StringBuilder(shareHost());
        url.append(path);
        return url.toString();
    }

    /**
     * get the api domain
     *
     * @return the api domain
     */
    public String apiHost() {

        return System.getProperty("ta.api.host", "http://api.app.example");
    }

    /**
     * get the share domain
     *
     * @return the share domain
     */
    private String shareHost() {

        return "http://share.app.example";
    }

    /**
     * get the image domain
     *
     * @return the image domain
     */
    public String imageHost() {

        return "http://img.app.example";
    }


}
