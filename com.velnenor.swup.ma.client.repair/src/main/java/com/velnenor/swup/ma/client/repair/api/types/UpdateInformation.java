package com.velnenor.swup.ma.client.repair.api.types;

/**
 * Mutable holder with no validation. getFirmwareVersions returns null until set, unlike the list
 * inside ArrayOfFirmwareVersions, which is created on demand.
 */
public class UpdateInformation
{
  protected ArrayOfFirmwareVersions firmwareVersions;
  /**
   * defaultFirmwareVersion and defaultFirmwareVersionID are set independently. Nothing here keeps
   * them in step with each other or with firmwareVersions.
   */
  protected String defaultFirmwareVersion;
  protected String defaultFirmwareVersionID;
  /**
   * An int, not a boolean, stored without any range check; it is 0 until set.
   */
  protected int firmwareUpdateRecommended;
  protected boolean highLevelUpdateSupported;

  /**
   * Gets the value of the firmwareVersions property.
   *
   * @return possible object is {@link ArrayOfFirmwareVersions }
   *
   */
  public ArrayOfFirmwareVersions getFirmwareVersions()
  {
    return firmwareVersions;
  }

  /**
   * Sets the value of the firmwareVersions property.
   *
   * @param value allowed object is {@link ArrayOfFirmwareVersions }
   *
   */
  public void setFirmwareVersions(ArrayOfFirmwareVersions value)
  {
    this.firmwareVersions = value;
  }

  /**
   * Gets the value of the defaultFirmwareVersionID property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getDefaultFirmwareVersionID()
  {
    return defaultFirmwareVersionID;
  }

  /**
   * Sets the value of the defaultFirmwareVersionID property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setDefaultFirmwareVersionID(String value)
  {
    this.defaultFirmwareVersionID = value;
  }

  /**
   * Gets the value of the firmwareUpdateRecommended property.
   *
   */
  public int getFirmwareUpdateRecommended()
  {
    return firmwareUpdateRecommended;
  }

  /**
   * Sets the value of the firmwareUpdateRecommended property.
   *
   */
  public void setFirmwareUpdateRecommended(int value)
  {
    this.firmwareUpdateRecommended = value;
  }

  /**
   * Gets the value of the highLevelUpdateSupported property.
   *
   */
  public boolean isHighLevelUpdateSupported()
  {
    return highLevelUpdateSupported;
  }

  /**
   * Sets the value of the highLevelUpdateSupported property.
   *
   */
  public void setHighLevelUpdateSupported(boolean value)
  {
    this.highLevelUpdateSupported = value;
  }

  /**
   * Gets the value of the defaultFirmwareVersion property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getDefaultFirmwareVersion()
  {
    return defaultFirmwareVersion;
  }

  /**
   * Sets the value of the defaultFirmwareVersion property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setDefaultFirmwareVersion(String version)
  {
    defaultFirmwareVersion = version;
  }
}
