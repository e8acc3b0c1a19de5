package com.velnenor.swup.client.fxtool.service;

import com.velnenor.cs.ma.client.api.fxtool.FxToolSession.AuthLevel;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession.AuthProtocol;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession.BootIdentifier;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession.LoaderType;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession.LogLevel;
import com.velnenor.cs.ma.client.api.fxtool.FxToolSession.SystemIdentifier;

import java.util.EnumMap;

/**
 * FxTool type mapper
 */
@SuppressWarnings("PMD.GodClass")
final class FxToolTypeMapper {

    /**
     * Created eagerly when the class initializes, so all six tables are filled before getInstance
     * can hand it out; nothing writes to the maps after the constructor, so every caller shares
     * the same fixed lookups.
     */
    private static final FxToolTypeMapper INSTANCE = new FxToolTypeMapper();
    /**
     * Like the other maps, lookups of a constant that was never put, or of null, give null rather
     * than throwing.
     */
    private final EnumMap<SystemIdentifier, String> systemIdentifierMapper;
    private final EnumMap<BootIdentifier, String> bootIdentifierMapper;
    private final EnumMap<LoaderType, Integer> loaderMapper;
    private final EnumMap<LogLevel, Integer> logLevelMapper;
    private final EnumMap<AuthLevel, Integer> authLevelMapper;
    private final EnumMap<AuthProtocol, Integer> authProtocolMapper;

    /**
     * Returns single instance of mapper
     *
     * @return single instance of mapper
     */
    public static FxToolTypeMapper getInstance() {
        return INSTANCE;
    }

    /**
     * Each map is assigned before its populate method runs because those methods write straight
     * into the final field; swapping a pair would throw NullPointerException.
     */
    private FxToolTypeMapper() {
        systemIdentifierMapper = new EnumMap<>(SystemIdentifier.class);
        populateSystemIdentifierMapper();

        bootIdentifierMapper = new EnumMap<>(BootIdentifier.class);
        populateBootIdentifiersMapper();

        loaderMapper = new EnumMap<>(LoaderType.class);
        populateLoaderMapper();

        logLevelMapper = new EnumMap<>(LogLevel.class);
        populateLogLevelMapper();

        authLevelMapper = new EnumMap<>(AuthLevel.class);
        populateAuthLevelMapper();

        authProtocolMapper = new EnumMap<>(AuthProtocol.class);
        populateAuthProtocolMapper();

    }

    private void populateAuthProtocolMapper() {
        // Only PROTOCOL_SAKE has a code, so any other protocol constant yields null from
        // getAuthenticationProtocol.
        authProtocolMapper.put(AuthProtocol.PROTOCOL_SAKE, 3);
    }

    private void populateAuthLevelMapper() {
        // Activation and customer service share code 0, so a code cannot be mapped back to a
        // single level.
        authLevelMapper.put(AuthLevel.LEVEL_ACTIVATION, 0);
        authLevelMapper.put(AuthLevel.LEVEL_CUSTOMER_SERVICE, 0);
        authLevelMapper.put(AuthLevel.LEVEL_PRODUCTION, 1);
        authLevelMapper.put(AuthLevel.LEVEL_NONE, 2);
    }

    /**
     * Returns the wire name for the identifier, or null when it has no entry.
     */
    String getBootIdentifierName(BootIdentifier identifier) {
        return bootIdentifierMapper.get(identifier);
    }

    String getSystemIdentifierName(SystemIdentifier identifier) {
        return systemIdentifierMapper.get(identifier);
    }

    /**
     * Returns a boxed Integer; unboxing a null result for an unmapped type into int throws
     * NullPointerException.
     */
    Integer getLoaderIntegral(LoaderType type) {
        return loaderMapper.get(type);
    }

    Integer getLogLevelIntegral(LogLevel level) {
        return logLevelMapper.get(level);
    }

    private void populateSystemIdentifierMapper() {
        // These names equal the constant names, whereas the boot names below mix cases and
        // hyphens, so neither table can simply be replaced by name().
        systemIdentifierMapper.put(SystemIdentifier.IMEI, "IMEI");
        systemIdentifierMapper.put(SystemIdentifier.UFS_INFO, "UFS_INFO");
        systemIdentifierMapper.put(SystemIdentifier.EMMC_INFO, "EMMC_INFO");
        systemIdentifierMapper.put(SystemIdentifier.PHONE_ID, "PHONE_ID");
        systemIdentifierMapper.put(SystemIdentifier.ROOTING_STATUS, "ROOTING_STATUS");
        systemIdentifierMapper.put(SystemIdentifier.DEFAULT_SECURITY, "DEFAULT_SECURITY");
        systemIdentifierMapper.put(SystemIdentifier.SECURITY_STATE, "SECURITY_STATE");
        systemIdentifierMapper.put(SystemIdentifier.LOADER_VERSION, "LOADER_VERSION");
        systemIdentifierMapper.put(SystemIdentifier.BATTERY, "BATTERY");
    }

    private void populateBootIdentifiersMapper() {
        // The key is spelled AUTL_LEVEL as declared in the enum, while its mapped name reads
        // "Auth-level".
        bootIdentifierMapper.put(BootIdentifier.AUTL_LEVEL, "Auth-level");
        bootIdentifierMapper.put(BootIdentifier.BOOTLOADER_VERSION, "BOOTLOADER_VERSION");
        bootIdentifierMapper.put(BootIdentifier.DEVICE_ID, "Device-id");
        bootIdentifierMapper.put(BootIdentifier.PLATFORM_ID, "Platform-id");
        bootIdentifierMapper.put(BootIdentifier.PRODUCT, "product");
        bootIdentifierMapper.put(BootIdentifier.RAM_INFO, "Ram-info");
        bootIdentifierMapper.put(BootIdentifier.DEVICE_SERIAL_NR, "DEVICE_SERIAL_NBR");
        // The name is stored literally, including the angle-bracket placeholder; no index is
        // substituted here.
        bootIdentifierMapper.put(BootIdentifier.SUBSYSTEM_ID, "Subsystem-id<n>");
        bootIdentifierMapper.put(BootIdentifier.PROT_VERSION, "PROT_VERSION");
        bootIdentifierMapper.put(BootIdentifier.ASIC_VERSION, "ASIC_VERSION");
        bootIdentifierMapper.put(BootIdentifier.VERSION_SONY, "Version-sony");
    }

    private void populateLoaderMapper() {

        // Insertion order has no effect, since EnumMap always iterates in the enum's declaration
        // order.
        loaderMapper.put(LoaderType.SOMC_FASTBOOT, 27);
        loaderMapper.put(LoaderType.NO_LOADER, 0);
        loaderMapper.put(LoaderType.S1_LOADER, 10);
    }

    private void populateLogLevelMapper() {
        // Codes rise by one in the order listed, from 0 for NONE to 6 for DUMP; for example WRN
        // maps to 2.
        logLevelMapper.put(LogLevel.NONE, 0);
        logLevelMapper.put(LogLevel.ERR, 1);
        logLevelMapper.put(LogLevel.WRN, 2);
        logLevelMapper.put(LogLevel.INFO, 3);
        logLevelMapper.put(LogLevel.DEB, 4);
        logLevelMapper.put(LogLevel.LOG, 5);
        logLevelMapper.put(LogLevel.DUMP, 6);
    }

    /**
     * Retrieves FxTool specific authentication protocol integer from session enum specifier
     *
     * @param protocol authentication protocol
     * @return authentication protocol
     */
    public Integer getAuthenticationProtocol(AuthProtocol protocol) {
        // Looks the protocol up in the table filled at construction; an unmapped protocol gives
        // null.
        return authProtocolMapper.get(protocol);
    }

    /**
     * Retrieves FxTool specific authentication level from session enum specifier
     *
     * @param level authentication level
     * @return authentication level
     */
    public Integer getAuthenticationLevel(AuthLevel level) {
        // For example LEVEL_PRODUCTION gives 1 and LEVEL_NONE gives 2, while an unmapped level
        // gives null.
        return authLevelMapper.get(level);
    }

}
