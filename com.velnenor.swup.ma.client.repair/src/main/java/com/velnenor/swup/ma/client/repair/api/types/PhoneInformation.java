package com.velnenor.swup.ma.client.repair.api.types;

/**
 * Mutable holder with plain accessors and no validation. Every object field starts as null and may
 * be set back to null; the security flag starts false.
 */
public class PhoneInformation
{
  private PhoneIdentifier phoneID;
  private FirmwareVersion firmwareVersion;
  private String hardwareID;
  private String modelName;
  private String serialNumber;
  /**
   * The array is stored and returned by reference, not copied, so later changes made through
   * either side show up here.
   */
  private byte[] modelImage;
  private String deviceProblem;
  private boolean aCommercialDevice;

  /**
   * Gets the value of the phoneID property.
   *
   * @return possible object is {@link PhoneIdentifier }
   *
   */
  public PhoneIdentifier getPhoneID()
  {
    return phoneID;
  }

  /**
   * Sets the value of the phoneID property.
   *
   * @param value allowed object is {@link PhoneIdentifier }
   *
   */
  public void setPhoneID(PhoneIdentifier value)
  {
    this.phoneID = value;
  }

  /**
   * Gets the value of the firmwareVersion property.
   *
   * @return possible object is {@link FirmwareVersion }
   *
   */
  public FirmwareVersion getFirmwareVersion()
  {
    return firmwareVersion;
  }

  /**
   * Sets the value of the firmwareVersion property.
   *
   * @param value allowed object is {@link FirmwareVersion }
   *
   */
  public void setFirmwareVersion(FirmwareVersion value)
  {
    this.firmwareVersion = value;
  }

  /**
   * Gets the value of the HardwareID property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getHardwareID()
  {
    return hardwareID;
  }

  /**
   * Sets the value of the HardwareID property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setHardwareID(String value)
  {
    this.hardwareID = value;
  }

  /**
   * Gets the value of the ModelName property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getModelName()
  {
    return modelName;
  }

  /**
   * Sets the value of the ModelName property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setModelName(String value)
  {
    this.modelName = value;
  }

  /**
   * Gets the value of the SerialNumber property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getSerialNumber()
  {
    return serialNumber;
  }

  /**
   * Sets the value of the SerialNumber property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setSerialNumber(String value)
  {
    this.serialNumber = value;
  }

  /**
   * Gets the value of the ModelImage property.
   *
   * @return possible object is a byte array
   *
   */
  public byte[] getModelImage()
  {
    return modelImage;
  }

  /**
   * Sets the value of the ModelImage property.
   *
   * @param value allowed object is a byte array
   *
   */
  public void setModelImage(byte[] value)
  {
    this.modelImage = value;
  }

  /**
   * Gets the value of the DeviceProblem property.
   *
   * @return possible object is {@link String }
   *
   */
  public String getDeviceProblem()
  {
    return deviceProblem;
  }

  /**
   * Sets the value of the DeviceProblem property.
   *
   * @param value allowed object is {@link String }
   *
   */
  public void setDeviceProblem(String value)
  {
    this.deviceProblem = value;
  }

  /**
   * The security state is the aCommercialDevice flag. It has no other backing field and stays
   * false until set.
   */
  public void setSecurityState(boolean pCommercialDevice)
  {
    aCommercialDevice = pCommercialDevice;
  }

  public boolean getSecurityState()
  {
    return aCommercialDevice;
  }
}
