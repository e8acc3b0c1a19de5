/*
 * Stand-in for the native FxTool library (libfxtool): not the real flashing library, made for
 * this project's tests and local runs on machines without phones. It exports the functions that
 * com.velnenor.swup.client.fxtool.service's FxToolExported binds and answers as ONE virtual phone kept in a folder:
 *
 *   info.properties         the phone itself (the phone is "unplugged" while this file is missing):
 *                           boot.<TAG>=<value> lines make the boot info, system.<TAG>=<value> lines
 *                           the system info, both as TAG="value"; in file order
 *   ta/<partition>/<unit>.bin   TA units (decimal numbers); a partition exists as its folder
 *   partitions/<name>.img   partitions, listed by FXT_FS_GetPartitionInfoData; flashing writes them
 *   platform_config.txt     each FXT_Loader_WritePlatformConfig string, one a line
 *   loader_config.bin       the last FXT_Loader_SetLoaderConfiguration data
 *
 * The folder is the environment variable FXTOOL_PHONE_DIR, else "virtualphone" in the working
 * folder. A stream (FXT_Flash_OpenStream "<name>"), an image (FXT_Flash_UploadImageFromFileWV2
 * "<file>") and a dump (FXT_Flash_DumpFlashToBufferWithParameters "<name>" or the first quoted
 * value in it) take the partition from the base name without its extension, for example
 * "/tmp/boot.img" flashes partitions/boot.img. Calls return 1 for success and 0 for failure (the
 * image upload returns an image handle, 0 on failure); FXT_Stat_ReadErrorCode gives the last
 * error code.
 */
#include <dirent.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define NO_ERROR 0x1011
#define READ_SERIAL 0x1012               /* the phone went away */
#define INIT_COMMUNICATION_CHANNEL 0x1014 /* no phone to open */
#define BAD_INDEX 0x1015                 /* unknown handle, too small a buffer */
#define GDFS_WRITE 0x1017
#define GDFS_READ 0x1018
#define PROTOCOL_ERROR 0x101A            /* a call at the wrong time */
#define CUST_NO_FILE_ACCESS 0x103A       /* a file on this machine cannot be read */
#define GENERAL_RESPONSE_ERROR 0x1060    /* the phone refuses: no such unit or partition */

#define MAX_SESSIONS 16
#define MAX_IMAGES 16
#define LOG_SIZE 65536

typedef void (*LineLogger)(const char *pMessage, void *pUserData);

typedef struct {
    int TAUnitNumber;
    int TAUnitSize;
    void *TAUnitData;
} FXT_TA_Unit_t;

static struct {
    int aUsed;
    int aLogLevel;
    LineLogger aLogger;
    void *aRefcon;
} gSessions[MAX_SESSIONS];

static struct {
    int aUsed;
    char aFile[4096];
    char aPartition[256];
    int64_t aBytesFlashed;
} gImages[MAX_IMAGES];

static char gDir[4096];
static int gError = NO_ERROR;
static int gTaPartition = -1;
static FILE *gStream;
static char gLog[LOG_SIZE];

static int fail(int pError) {
    gError = pError;
    return 0;
}

/* Keeps the line for the loader log and passes it to the session's logger at pLevel or lower. */
static void say(int pHandle, int pLevel, const char *pFormat, ...) {
    char vLine[1024];
    va_list vArgs;
    va_start(vArgs, pFormat);
    vsnprintf(vLine, sizeof vLine - 1, pFormat, vArgs);
    va_end(vArgs);
    strcat(vLine, "\n");
    if (strlen(gLog) + strlen(vLine) >= LOG_SIZE) {
        gLog[0] = 0;
    }
    strcat(gLog, vLine);
    if (pHandle > 0 && pHandle <= MAX_SESSIONS && gSessions[pHandle - 1].aLogger
            && pLevel <= gSessions[pHandle - 1].aLogLevel) {
        gSessions[pHandle - 1].aLogger(vLine, gSessions[pHandle - 1].aRefcon);
    }
}

static const char *path(const char *pFormat, ...) {
    static char vPath[8192];
    char vRest[4096];
    va_list vArgs;
    va_start(vArgs, pFormat);
    vsnprintf(vRest, sizeof vRest, pFormat, vArgs);
    va_end(vArgs);
    snprintf(vPath, sizeof vPath, "%s/%s", gDir, vRest);
    return vPath;
}

static int plugged(void) {
    struct stat vStat;
    return gDir[0] && stat(path("info.properties"), &vStat) == 0;
}

/* A valid session handle on a phone still plugged in, else sets the error. */
static int ready(int pHandle) {
    if (pHandle <= 0 || pHandle > MAX_SESSIONS || !gSessions[pHandle - 1].aUsed) {
        return fail(BAD_INDEX);
    }
    return plugged() ? 1 : fail(READ_SERIAL);
}

/* The partition a name stands for: its base name without its extension. */
static void partition(const char *pName, char *pPartition, size_t pSize) {
    const char *vSlash = strrchr(pName, '/');
    const char *vBackslash = strrchr(pName, '\\');
    char *vDot;
    if (vBackslash > vSlash) {
        vSlash = vBackslash;
    }
    snprintf(pPartition, pSize, "%s", vSlash ? vSlash + 1 : pName);
    vDot = strrchr(pPartition, '.');
    if (vDot) {
        *vDot = 0;
    }
}

/* Copies pFrom to pTo; returns the bytes copied, -1 on failure. */
static int64_t copyFile(const char *pFrom, const char *pTo) {
    char vBuffer[65536];
    int64_t vTotal = 0;
    size_t vRead;
    FILE *vIn = fopen(pFrom, "rb");
    FILE *vOut = vIn ? fopen(pTo, "wb") : NULL;
    if (!vOut) {
        if (vIn) {
            fclose(vIn);
        }
        return -1;
    }
    while ((vRead = fread(vBuffer, 1, sizeof vBuffer, vIn)) > 0) {
        fwrite(vBuffer, 1, vRead, vOut);
        vTotal += vRead;
    }
    fclose(vIn);
    return fclose(vOut) == 0 ? vTotal : -1;
}

/* Reads a whole file into pBuffer of pCapacity bytes; returns its size, -1 if missing, -2 if too big. */
static long readFile(const char *pName, void *pBuffer, long pCapacity) {
    FILE *vIn = fopen(pName, "rb");
    long vSize;
    if (!vIn) {
        return -1;
    }
    fseek(vIn, 0, SEEK_END);
    vSize = ftell(vIn);
    rewind(vIn);
    if (vSize > pCapacity) {
        vSize = -2;
    } else {
        vSize = (long) fread(pBuffer, 1, vSize, vIn);
    }
    fclose(vIn);
    return vSize;
}

static int writeFile(const char *pName, const char *pMode, const void *pData, size_t pSize) {
    FILE *vOut = fopen(pName, pMode);
    if (!vOut) {
        return 0;
    }
    fwrite(pData, 1, pSize, vOut);
    return fclose(vOut) == 0;
}

/* The info lines with pPrefix as TAG="value"; into pBuffer (NUL-terminated, cut to pSize). */
static int info(const char *pPrefix, char *pBuffer, int pSize, int pHandle) {
    char vLine[1024];
    size_t vLength = strlen(pPrefix);
    FILE *vIn;
    if (!ready(pHandle)) {
        return 0;
    }
    vIn = fopen(path("info.properties"), "r");
    if (!vIn) {
        return fail(READ_SERIAL);
    }
    pBuffer[0] = 0;
    while (fgets(vLine, sizeof vLine, vIn)) {
        char *vEquals = strchr(vLine, '=');
        vLine[strcspn(vLine, "\r\n")] = 0;
        if (vEquals && strncmp(vLine, pPrefix, vLength) == 0) {
            *vEquals = 0;
            snprintf(pBuffer + strlen(pBuffer), pSize - strlen(pBuffer), "%s=\"%s\";",
                    vLine + vLength, vEquals + 1);
        }
    }
    fclose(vIn);
    return 1;
}

int FXT_Main_GetHandleEx(const char *pDevice, int pLoader, int pLogLevel) {
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (!gSessions[i].aUsed) {
            gSessions[i].aUsed = 1;
            gSessions[i].aLogLevel = pLogLevel;
            gSessions[i].aLogger = NULL;
            return i + 1;
        }
    }
    return 0;
}

int FXT_Main_ReleaseHandle(int pHandle) {
    if (pHandle <= 0 || pHandle > MAX_SESSIONS || !gSessions[pHandle - 1].aUsed) {
        return fail(BAD_INDEX);
    }
    gSessions[pHandle - 1].aUsed = 0;
    return 1;
}

int FXT_Main_SetLogCallback(LineLogger pLogger, void *pRefcon, int pHandle) {
    if (pHandle <= 0 || pHandle > MAX_SESSIONS || !gSessions[pHandle - 1].aUsed) {
        return fail(BAD_INDEX);
    }
    gSessions[pHandle - 1].aLogger = pLogger;
    gSessions[pHandle - 1].aRefcon = pRefcon;
    return 1;
}

/* Forgets the open TA partition and stream, as a new connection does. */
int FXT_Comm_Close(int pHandle) {
    if (pHandle <= 0 || pHandle > MAX_SESSIONS || !gSessions[pHandle - 1].aUsed) {
        return fail(BAD_INDEX);
    }
    gTaPartition = -1;
    if (gStream) {
        fclose(gStream);
        gStream = NULL;
    }
    return 1;
}

int FXT_Comm_OpenWithTimeout(const char *pPort, int pReadTimeout, int pWriteTimeout, int pHandle) {
    const char *vDir = getenv("FXTOOL_PHONE_DIR");
    snprintf(gDir, sizeof gDir, "%s", vDir && vDir[0] ? vDir : "virtualphone");
    if (pHandle <= 0 || pHandle > MAX_SESSIONS || !gSessions[pHandle - 1].aUsed) {
        return fail(BAD_INDEX);
    }
    if (!plugged()) {
        say(pHandle, 1, "No phone on %s: %s/info.properties is missing", pPort ? pPort : "", gDir);
        return fail(INIT_COMMUNICATION_CHANNEL);
    }
    say(pHandle, 3, "Opened %s: the virtual phone in %s", pPort ? pPort : "", gDir);
    return FXT_Comm_Close(pHandle);
}

/* com.velnenor.swup.client.fxtool.service passes the shutdown behaviour and then the session handle. */
int FXT_Comm_ShutdownMSWithBehaviour(int8_t pBehaviour, int pHandle) {
    if (!ready(pHandle)) {
        return 0;
    }
    say(pHandle, 3, "Shutdown, behaviour %d", pBehaviour);
    return 1;
}

int FXT_Loader_GetBootInfo(void *pBuffer, int pSize, int pHandle) {
    return info("boot.", pBuffer, pSize, pHandle);
}

int FXT_Loader_GetSystemInfo(void *pBuffer, int pSize, int pHandle) {
    return info("system.", pBuffer, pSize, pHandle);
}

/* com.velnenor.swup.client.fxtool.service passes the request, the answer's buffer and its size (in: capacity, out: length). */
int FXT_Loader_GetInfo(const char *pRequest, void *pBuffer, void *pSize, int pHandle) {
    int64_t vLength = strlen(gLog);
    if (!ready(pHandle)) {
        return 0;
    }
    if (!pRequest || strcmp(pRequest, "TYPE=\"LOG\";") != 0) {
        return fail(GENERAL_RESPONSE_ERROR);
    }
    if (vLength > *(int64_t *) pSize) {
        vLength = *(int64_t *) pSize;
    }
    memcpy(pBuffer, gLog, vLength);
    *(int64_t *) pSize = vLength;
    return 1;
}

/* com.velnenor.swup.client.fxtool.service passes the platform configuration as the first argument. */
int FXT_Loader_WritePlatformConfig(const char *pConfig, void *pPlatformNo, int64_t pNumberOfBytes,
        void *pStatusCode, void *pStatusString, int pHandle) {
    if (!ready(pHandle)) {
        return 0;
    }
    if (!writeFile(path("platform_config.txt"), "a", pConfig, strlen(pConfig))
            || !writeFile(path("platform_config.txt"), "a", "\n", 1)) {
        return fail(GDFS_WRITE);
    }
    return 1;
}

/* com.velnenor.swup.client.fxtool.service passes the configuration's length as the device type. */
int FXT_Loader_SetLoaderConfiguration(const char *pConfig, int pLength, int pHandle) {
    if (!ready(pHandle)) {
        return 0;
    }
    return writeFile(path("loader_config.bin"), "wb", pConfig, pLength) ? 1 : fail(GDFS_WRITE);
}

int FXT_Loader_DownloadAndExecuteWithTypeFromFileW(const char *pLoaderFile, int pLoaderType,
        const char *pBaudrate, void *pBuffer, int pSize, int pHandle) {
    FILE *vIn;
    if (!ready(pHandle)) {
        return 0;
    }
    vIn = fopen(pLoaderFile, "rb");
    if (!vIn) {
        say(pHandle, 1, "Cannot read the loader %s", pLoaderFile);
        return fail(CUST_NO_FILE_ACCESS);
    }
    fclose(vIn);
    snprintf(pBuffer, pSize, "LOADER=\"%s\";TYPE=\"%d\";", pLoaderFile, pLoaderType);
    say(pHandle, 3, "Loader %s runs", pLoaderFile);
    return 1;
}

/* The partition is pParameters itself or the first quoted value in it. */
int FXT_Flash_DumpFlashToBufferWithParameters(void *pData, void *pSize, const char *pParameters,
        int pHandle) {
    char vValue[256];
    char vName[256];
    const char *vQuote = strchr(pParameters, '"');
    long vLength;
    if (!ready(pHandle)) {
        return 0;
    }
    snprintf(vValue, sizeof vValue, "%s", vQuote ? vQuote + 1 : pParameters);
    vValue[strcspn(vValue, "\"")] = 0;
    partition(vValue, vName, sizeof vName);
    vLength = readFile(path("partitions/%s.img", vName), pData, *(int64_t *) pSize);
    if (vLength < 0) {
        return fail(vLength == -1 ? GENERAL_RESPONSE_ERROR : BAD_INDEX);
    }
    *(int64_t *) pSize = vLength;
    return 1;
}

int FXT_Setting_Set(const char *pSetting, int pHandle) {
    if (!ready(pHandle)) {
        return 0;
    }
    say(pHandle, 3, "Setting %s", pSetting);
    return 1;
}

int FXT_TA_Open(int8_t pPartition, int pHandle) {
    struct stat vStat;
    if (!ready(pHandle)) {
        return 0;
    }
    if (gTaPartition >= 0) {
        return fail(PROTOCOL_ERROR);
    }
    if (stat(path("ta/%d", pPartition), &vStat) != 0 || !S_ISDIR(vStat.st_mode)) {
        return fail(GENERAL_RESPONSE_ERROR);
    }
    gTaPartition = pPartition;
    return 1;
}

int FXT_TA_ReadUnit(FXT_TA_Unit_t *pUnit, int pHandle) {
    long vSize;
    if (!ready(pHandle)) {
        return 0;
    }
    if (gTaPartition < 0) {
        return fail(PROTOCOL_ERROR);
    }
    vSize = readFile(path("ta/%d/%d.bin", gTaPartition, pUnit->TAUnitNumber), pUnit->TAUnitData,
            pUnit->TAUnitSize);
    if (vSize < 0) {
        say(pHandle, 1, "No TA unit %d in partition %d", pUnit->TAUnitNumber, gTaPartition);
        return fail(vSize == -1 ? GENERAL_RESPONSE_ERROR : BAD_INDEX);
    }
    pUnit->TAUnitSize = (int) vSize;
    return 1;
}

int FXT_TA_WriteUnit(FXT_TA_Unit_t *pUnit, int pHandle) {
    if (!ready(pHandle)) {
        return 0;
    }
    if (gTaPartition < 0) {
        return fail(PROTOCOL_ERROR);
    }
    return writeFile(path("ta/%d/%d.bin", gTaPartition, pUnit->TAUnitNumber), "wb",
            pUnit->TAUnitData, pUnit->TAUnitSize) ? 1 : fail(GDFS_WRITE);
}

int FXT_TA_Close(int pHandle) {
    if (!ready(pHandle)) {
        return 0;
    }
    if (gTaPartition < 0) {
        return fail(PROTOCOL_ERROR);
    }
    gTaPartition = -1;
    return 1;
}

int FXT_Flash_OpenStream(const char *pName, void *pFileHandle, const char *pErrorBuffer,
        int pBufferSize, int pHandle) {
    char vName[256];
    if (!ready(pHandle)) {
        return 0;
    }
    if (gStream || gTaPartition >= 0) {
        return fail(PROTOCOL_ERROR);
    }
    mkdir(path("partitions"), 0777);
    partition(pName, vName, sizeof vName);
    gStream = fopen(path("partitions/%s.img", vName), "wb");
    return gStream ? 1 : fail(GDFS_WRITE);
}

int FXT_Flash_WriteStream(const char *pData, int64_t pLength, void *pUserData, const char *pFileInfo,
        int pHandle) {
    if (!ready(pHandle)) {
        return 0;
    }
    if (!gStream) {
        return fail(PROTOCOL_ERROR);
    }
    return fwrite(pData, 1, pLength, gStream) == (size_t) pLength ? 1 : fail(GDFS_WRITE);
}

/* Closing when no stream is open does nothing, so a failed open keeps its own error. */
int FXT_Flash_CloseStream(const char *pVolumeName, int pReason, int pHandle) {
    int vClosed;
    if (pHandle <= 0 || pHandle > MAX_SESSIONS || !gSessions[pHandle - 1].aUsed) {
        return fail(BAD_INDEX);
    }
    if (!gStream) {
        return 1;
    }
    vClosed = fclose(gStream) == 0;
    gStream = NULL;
    return vClosed ? 1 : fail(GDFS_WRITE);
}

int FXT_Flash_UploadImageFromFileWV2(const char *pFile) {
    FILE *vIn = fopen(pFile, "rb");
    if (!vIn) {
        return fail(CUST_NO_FILE_ACCESS);
    }
    fclose(vIn);
    for (int i = 0; i < MAX_IMAGES; i++) {
        if (!gImages[i].aUsed) {
            gImages[i].aUsed = 1;
            gImages[i].aBytesFlashed = 0;
            snprintf(gImages[i].aFile, sizeof gImages[i].aFile, "%s", pFile);
            partition(pFile, gImages[i].aPartition, sizeof gImages[i].aPartition);
            return 0x100 + i;
        }
    }
    return fail(BAD_INDEX);
}

static int image(int pImage) {
    int vIndex = pImage - 0x100;
    return vIndex >= 0 && vIndex < MAX_IMAGES && gImages[vIndex].aUsed ? vIndex : -1;
}

int FXT_Flash_ProgramImageFromHandle(int pImage, int pHandle) {
    int vIndex = image(pImage);
    int64_t vBytes;
    if (!ready(pHandle)) {
        return 0;
    }
    if (vIndex < 0) {
        return fail(BAD_INDEX);
    }
    mkdir(path("partitions"), 0777);
    vBytes = copyFile(gImages[vIndex].aFile, path("partitions/%s.img", gImages[vIndex].aPartition));
    if (vBytes < 0) {
        return fail(GDFS_WRITE);
    }
    gImages[vIndex].aBytesFlashed = vBytes;
    say(pHandle, 3, "Flashed %s to %s", gImages[vIndex].aFile, gImages[vIndex].aPartition);
    return 1;
}

int FXT_Flash_ReleaseImage(int pImage) {
    int vIndex = image(pImage);
    if (vIndex < 0) {
        return fail(BAD_INDEX);
    }
    gImages[vIndex].aUsed = 0;
    return 1;
}

/* The version 5 layout: version and count, then per partition a 56-byte id and a 72-byte UTF-16LE name. */
int FXT_FS_GetPartitionInfoData(void *pBuffer, void *pSize, int8_t pVersion, int pHandle) {
    uint8_t *vOut = pBuffer;
    int32_t vCount = 0;
    int32_t vVersion = 5;
    struct dirent **vEntries;
    int vFiles;
    if (!ready(pHandle)) {
        return 0;
    }
    vFiles = scandir(path("partitions"), &vEntries, NULL, alphasort);
    for (int f = 0; f < vFiles; f++) {
        const char *vFile = vEntries[f]->d_name;
        size_t vLength = strlen(vFile);
        uint8_t *vEntry = vOut + 8 + vCount * 128;
        if (vLength > 4 && strcmp(vFile + vLength - 4, ".img") == 0
                && 8 + (vCount + 1) * 128 <= *(int32_t *) pSize) {
            memset(vEntry, 0, 128);
            memcpy(vEntry, &vCount, 4);
            for (size_t i = 0; i < vLength - 4 && i < 36; i++) {
                vEntry[56 + 2 * i] = (uint8_t) vFile[i];
            }
            vCount++;
        }
        free(vEntries[f]);
    }
    if (vFiles >= 0) {
        free(vEntries);
    }
    memcpy(vOut, &vVersion, 4);
    memcpy(vOut + 4, &vCount, 4);
    *(int32_t *) pSize = 8 + vCount * 128;
    return 1;
}

int FXT_Comm_Abort(int pImage) {
    return 1;
}

/* com.velnenor.swup.client.fxtool.service passes the image handle. */
int FXT_Stat_GetBytesFlashedV2(void *pBytes, int pImage) {
    int vIndex = image(pImage);
    if (vIndex < 0) {
        return fail(BAD_INDEX);
    }
    *(int64_t *) pBytes = gImages[vIndex].aBytesFlashed;
    return 1;
}

int FXT_Flash_SyncWithParameters(const char *pParameters, int pHandle) {
    if (!ready(pHandle)) {
        return 0;
    }
    say(pHandle, 3, "Sync %s", pParameters);
    return 1;
}

int FXT_Stat_ReadErrorCode(int *pErrorCode, int pHandle) {
    *pErrorCode = gError;
    return 1;
}

/* com.velnenor.swup.client.fxtool.service passes the protocol, the level, the answer's buffer and size (in: capacity, out: length) and
 * the session handle. The answer is a 4-byte header (protocol, level, payload length) and 32 random
 * bytes. */
int FXT_Auth_InitWithResponseAndLevel(int pProtocol, int pLevel, void *pBuffer, int *pSize,
        int pHandle) {
    uint8_t *vOut = pBuffer;
    FILE *vRandom;
    if (!ready(pHandle)) {
        return 0;
    }
    if (*pSize < 36 || !(vRandom = fopen("/dev/urandom", "rb"))) {
        return fail(BAD_INDEX);
    }
    vOut[0] = (uint8_t) pProtocol;
    vOut[1] = (uint8_t) pLevel;
    vOut[2] = 0;
    vOut[3] = 32;
    *pSize = fread(vOut + 4, 1, 32, vRandom) == 32 ? 36 : 0;
    fclose(vRandom);
    return 1;
}

/* com.velnenor.swup.client.fxtool.service passes the response and its length; the phone takes any response that is not empty. */
int FXT_Auth_ChallengeResponse(const char *pResponse, int pLength, int pHandle) {
    if (!ready(pHandle)) {
        return 0;
    }
    return pLength > 0 ? 1 : fail(GENERAL_RESPONSE_ERROR);
}
