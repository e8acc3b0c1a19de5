/*
 * Holds the description of a software update as a Gson-mapped object: identifiers and revisions,
 * software and Android version data, customer and sales-item data, and a nested set of files with
 * per-file download details. Each field's JSON key comes from its SerializedName annotation, not
 * from the Java name. Callers fill the object either field by field through the setters or in one
 * step for the sales item and SPC through setSalesItem. File entries sit two levels down: the
 * outer "files" key holds a FilesRepresentation, whose own "files" key holds the list of
 * FileRepresentation entries.
 */
package com.velnenor.swup.ecs.tracking.api.xml;

import com.google.gson.annotations.SerializedName;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingEvent;
import com.velnenor.cs.ma.client.eventservice.api.events.tracking.TrackingReceiver;
import com.velnenor.cs.ma.domain.service.SalesItem;

import java.util.ArrayList;
import java.util.List;

public class UpdateInfoRepresentation implements TrackingReceiver
{
    @SerializedName("id")
    private String aId;

    @SerializedName("update-url")
    private String aUpdateUrl;

    @SerializedName("service-type")
    private String aServiceType;

    @SerializedName("metaservice-key")
    private String aMetaServiceKey;

    @SerializedName("cdf-id")
    private String aCdfId;

    @SerializedName("cdf-rev")
    private String aCdfRev;

    @SerializedName("mscdf-id")
    private String aMscdfId;

    @SerializedName("mscdf-rev")
    private String aMscdfRev;

    @SerializedName("sw-id")
    private String aSwId;

    @SerializedName("sw-ver")
    private String aSwVer;

    @SerializedName("build-variant")
    private String aBuildVariant;

    @SerializedName("domain")
    private String aDomain;

    /**
     * Starts as an empty wrapper, so a new instance, or one read by Gson from JSON without a
     * "files" key, returns a non-null wrapper from getFiles until setFiles replaces it.
     */
    @SerializedName("files")
    private FilesRepresentation aUpdateInfoFiles = new FilesRepresentation();

    @SerializedName("customer")
    private String aCustomer;

    @SerializedName("spc")
    private String aSpc;

    /**
     * Written by two setters: setSalesItemId sets only this field, while setSalesItem sets it
     * together with aSpc.
     */
    @SerializedName("sales-item")
    private String aSalesItemId;

    @SerializedName("android-version")
    private String aAndroidVersion;

    @SerializedName("ips-sn")
    private String aIpsSN;

    @SerializedName("android-version-update-type")
    private String aAndroidVersionUpdateType;

    public String getId()
    {
        return aId;
    }

    public void setId(String pId)
    {
        aId = pId;
    }

    public String getUpdateUrl()
    {
        return aUpdateUrl;
    }

    public void setUpdateUrl(String pUpdateUrl)
    {
        aUpdateUrl = pUpdateUrl;
    }

    public String getServiceType()
    {
        return aServiceType;
    }

    public void setServiceType(String pServiceType)
    {
        aServiceType = pServiceType;
    }

    public String getMetaServiceKey()
    {
        return aMetaServiceKey;
    }

    public void setMetaServiceKey(String pMetaServiceKey)
    {
        aMetaServiceKey = pMetaServiceKey;
    }

    public String getCdfId()
    {
        return aCdfId;
    }

    public void setCdfId(String pCdfId)
    {
        aCdfId = pCdfId;
    }

    public String getCdfRev()
    {
        return aCdfRev;
    }

    public void setCdfRev(String pCdfRev)
    {
        aCdfRev = pCdfRev;
    }

    public String getMscdfId()
    {
        return aMscdfId;
    }

    public void setMscdfId(String pMscdfId)
    {
        aMscdfId = pMscdfId;
    }

    public String getMscdfRev()
    {
        return aMscdfRev;
    }

    public void setMscdfRev(String pMscdfRev)
    {
        aMscdfRev = pMscdfRev;
    }

    public String getSwId()
    {
        return aSwId;
    }

    public void setSwId(String pSwId)
    {
        aSwId = pSwId;
    }

    public String getSwVer()
    {
        return aSwVer;
    }

    public void setSwVer(String pSwVer)
    {
        aSwVer = pSwVer;
    }

    /**
     * The SPC can also be set indirectly by setSalesItem, which overwrites any value stored here
     * earlier.
     */
    public String getSpc()
    {
        return aSpc;
    }

    public void setSpc(String pSpc)
    {
        aSpc = pSpc;
    }

    public String getBuildVariant()
    {
        return aBuildVariant;
    }

    public void setBuildVariant(String pBuildVariant)
    {
        aBuildVariant = pBuildVariant;
    }

    public String getDomain()
    {
        return aDomain;
    }

    public void setDomain(String pDomain)
    {
        aDomain = pDomain;
    }

    public String getSalesItemId()
    {
        return aSalesItemId;
    }

    public void setSalesItemId(String pSalesItemId)
    {
        aSalesItemId = pSalesItemId;
    }

    /**
     * A null item leaves both the sales-item id and the SPC unchanged. A non-null item overwrites
     * both, even with nulls. For example, an item with id "42" and a null SPC sets the id to "42"
     * and clears a previously stored SPC.
     */
    public void setSalesItem(SalesItem pSalesItem)
    {
        if (pSalesItem != null)
        {
            aSalesItemId = pSalesItem.getId();
            aSpc = pSalesItem.getSpc();
        }
    }

    public String getCustomer()
    {
        return aCustomer;
    }

    public void setCustomer(String pCustomer)
    {
        aCustomer = pCustomer;
    }

    /**
     * Returns the stored wrapper itself, so changes made to its list show up in this object's
     * serialized form.
     */
    public FilesRepresentation getFiles()
    {
        return aUpdateInfoFiles;
    }

    /**
     * Replaces the whole wrapper, so a null argument leaves getFiles returning null.
     */
    public void setFiles(FilesRepresentation pFiles)
    {
        aUpdateInfoFiles = pFiles;
    }

    public String getAndroidVersion()
    {
        return aAndroidVersion;
    }

    public void setAndroidVersion(String pAndroidVersion)
    {
        aAndroidVersion = pAndroidVersion;
    }

    public String getIpsSN()
    {
        return aIpsSN;
    }

    public void setIpsSN(String pIpsSN)
    {
        aIpsSN = pIpsSN;
    }

    public void setAndroidVersionUpdateType(String pAndroidVersionUpdateType)
    {
        aAndroidVersionUpdateType = pAndroidVersionUpdateType;
    }

    public String getAndroidVersionUpdateType()
    {
        return aAndroidVersionUpdateType;
    }

    /**
     * Wraps the file list in its own object, which gives the JSON shape "files": {"files": [ ...
     * ]} inside the update record.
     */
    public static class FilesRepresentation
    {
        /**
         * Starts as an empty mutable list, so callers can add entries straight after construction.
         */
        @SerializedName("files")
        private List<FileRepresentation> aFiles = new ArrayList<>();

        /**
         * Returns the held list itself, so adding to it changes the files this wrapper serializes.
         */
        public List<FileRepresentation> getUpdateInfoFiles()
        {
            return aFiles;
        }

        /**
         * Replaces the list reference outright, and later changes to the passed list are seen
         * through this wrapper.
         */
        public void setUpdateInfoFiles(List<FileRepresentation> pUpdateInfoFiles)
        {
            aFiles = pUpdateInfoFiles;
        }

    }

    public static class FileRepresentation
    {
        /**
         * Stored as a primitive long, so a missing "id" key reads back as 0 rather than null.
         */
        @SerializedName("id")
        private long aFileId;

        @SerializedName("type")
        private String aFileType;

        /**
         * Kept as a long so sizes above the int range, about 2.1 billion, fit without overflow.
         */
        @SerializedName("size")
        private long aSize;

        @SerializedName("name")
        private String aFileName;

        /**
         * Primitive int, so an absent "download-duration" gives 0, which callers cannot tell apart
         * from a real duration of 0.
         */
        @SerializedName("download-duration")
        private int aDownloadDuration;

        @SerializedName("download-source")
        private String aDownloadSource;

        @SerializedName("download-server")
        private String aDownloadServer;

        public long getId()
        {
            return aFileId;
        }

        public void setId(long pFileId)
        {
            aFileId = pFileId;
        }

        public String getType()
        {
            return aFileType;
        }

        public void setType(String pFileType)
        {
            aFileType = pFileType;
        }

        public long getSize()
        {
            return aSize;
        }

        public void setSize(long pSize)
        {
            aSize = pSize;
        }

        public String getName()
        {
            return aFileName;
        }

        public void setName(String pFilename)
        {
            aFileName = pFilename;
        }

        public int getDownloadDuration()
        {
            return aDownloadDuration;
        }

        public void setDownloadDuration(int pDownloadDuration)
        {
            aDownloadDuration = pDownloadDuration;
        }

        public String getDownloadSource()
        {
            return aDownloadSource;
        }

        public void setDownloadSource(String pDownloadSource)
        {
            aDownloadSource = pDownloadSource;
        }

        public String getDownloadServer()
        {
            return aDownloadServer;
        }

        public void setDownloadServer(String pDownloadServer)
        {
            aDownloadServer = pDownloadServer;
        }
    }

    @Override
    public boolean populate(TrackingEvent pEvent)
    {
        return false;
    }

}
