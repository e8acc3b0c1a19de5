package com.velnenor.swup.ecs.communication.api;

/**
 * POJO holding upload url, the emma log viewer url, and the log id.
 */
public class LogUploadUrls {
    /**
     * All three fields are final and set only in the constructor, so an instance never changes
     * after it is built.
     */
    private final String aUploadUrl;
    private final String aEmmaLogViewerUrl;
    private final String aLogId;

    /**
     * POJO holding three strings for the upload url, emma log viewer url, and a log id.
     *
     * @param pUploadUrl the upload url
     * @param pEmmaLogViewerUrl the emma log viewer url
     * @param pLogId the log id
     */
    public LogUploadUrls(String pUploadUrl, String pEmmaLogViewerUrl, String pLogId) {
        // Values are stored without checks, so null or empty strings are accepted and returned
        // unchanged by the getters.
        aUploadUrl = pUploadUrl;
        aEmmaLogViewerUrl = pEmmaLogViewerUrl;
        aLogId = pLogId;
    }

    /**
     * Get the url where the log upload shall be made.
     *
     * @return the upload url.
     */
    public String getUploadUrl() {
        return aUploadUrl;
    }

    /**
     * Get the url where the log can be viewed after it have been uploaded.
     *
     * @return the log viewer url.
     */
    public String getEmmaLogViewerUrl() {
        return aEmmaLogViewerUrl;
    }

    /**
     * Get the log id.
     *
     * @return the log id.
     */
    public String getLogId() {
        return aLogId;
    }

    /*
     * (non-Javadoc)
     *
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        // A null field is printed as "null" inside its brackets, for example "Log ID[null]".
        return String.format("Upload URL[%s], Emma Log Viewer URL[%s], Log ID[%s]",
                aUploadUrl, aEmmaLogViewerUrl, aLogId);
    }
}
