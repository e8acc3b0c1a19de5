/*
 * Immutable holder for three strings that travel as JSON under the keys uploadUrl,
 * emmaLogViewerUrl and logId: a log upload URL, a log viewer URL and a log id. It has getters and
 * value-based equality.
 */
package com.velnenor.swup.ecs.communication.impl.logviewer;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.velnenor.cs.ess.dist.representation.Representation;

import java.util.Objects;

/**
 * Encapsulates the data for fetching the log urls info.
 */
public class GetLogUploadUrlsRepresentation extends Representation
{
    @JsonProperty("uploadUrl")
    private final String aUploadUrl;

    @JsonProperty("emmaLogViewerUrl")
    private final String aEmmaLogViewerUrl;

    @JsonProperty("logId")
    private final String aLogId;

    /**
     * Builds an instance with all three values null. A mapper such as Jackson can create the
     * object this way and then fill the annotated fields.
     */
    protected GetLogUploadUrlsRepresentation()
    {
        aUploadUrl = null;
        aEmmaLogViewerUrl = null;
        aLogId = null;
    }

    public GetLogUploadUrlsRepresentation( String pUploadUrl,
                                           String pEmmaLogViewerUrl,
                                           String pLogId )
    {
        aUploadUrl = pUploadUrl;
        aEmmaLogViewerUrl = pEmmaLogViewerUrl;
        aLogId = pLogId;
    }

    /**
     * Get URL for uploading log archive.
     */
    public String getUploadUrl()
    {
        return aUploadUrl;
    }

    /**
     * Get error pattern to highlighted log view.
     */
    public String getEmmaLogViewerUrl()
    {
        return aEmmaLogViewerUrl;
    }

    /**
     * Get log id for queries in log view.
     */
    public String getLogId()
    {
        return aLogId;
    }

    @Override
    public int hashCode()
    {
        // Hashes the same three fields that equals compares, so equal instances hash alike. Null
        // fields are allowed.
        return Objects.hash( aUploadUrl, aEmmaLogViewerUrl, aLogId );
    }

    @Override
    public boolean equals( Object pObj )
    {
        // Because getClass is compared, an instance of a subclass never equals an instance of this
        // class, even with the same three strings.
        if( pObj == null || getClass() != pObj.getClass() )
        {
            return false;
        }
        GetLogUploadUrlsRepresentation vOther = (GetLogUploadUrlsRepresentation)pObj;
        return Objects.equals( aUploadUrl, vOther.aUploadUrl )
            && Objects.equals( aEmmaLogViewerUrl, vOther.aEmmaLogViewerUrl )
            && Objects.equals( aLogId, vOther.aLogId );
    }
}
