/*
 * STAND-IN for the DRM agent's native library (libdrmagent_downloadable_exoplayer_jni.so), which
 * cannot be had here. It implements the JNI functions the Java agent declares `native`, as a plain
 * stand-in that lets the Java code run:
 *  - agent and content handles and success codes; content headers are read for their key id
 *    (CONTENT_ID) and license acquisition URL;
 *  - license challenges are small PlayReady-style SOAP messages; a PlayReady initiator is turned
 *    into a challenge that is handed to the agent's own HTTP callback
 *    (DRMAgentNativeBridge.nativeMakeHttpRequestCallback), as the real library does;
 *  - it holds no keys and cannot verify or install a license: rights of protected content are
 *    always NO_RIGHTS and license data is refused. Only clear (CLEARTEXT) content, which the Java
 *    side never asks about, plays. Nothing is ever decrypted;
 *  - the HLS conversion context passes bytes through unchanged;
 *  - MP4/PIFF splitting, TS muxing, the local HTTP proxy and secure decoding are not available.
 * Built by the Maven build with gcc against the JDK's include folder.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define FN(cls, name) Java_com_obmelia_drmagent_v2_internal_##cls##_##name

/* Native result codes, as in NativeErrorCode */
#define DRM_SUCCESS 0
#define DRM_FAILURE (-1)
#define DRM_NO_RIGHTS (-7)
#define DRM_ERROR_INITIALIZING_PROXY (-8)
#define DRM_NO_CONTEXT (-14)
#define DRM_NULL_PARAMETER (-15)
#define DRM_FILE_CLOSE (-27)
#define DRM_NOT_SUPPORTED (-32)
#define DRM_NETWORK (-44)
#define DRM_LICENSE (-50)

/* Values of DRMContentImpl.DRMConstraint.nativeRightsStatus */
#define RIGHTS_STATUS_NO_RIGHTS 1

/* InstallEntitlementRequestType ordinals */
#define REQUEST_PR_INITIATOR 6

#define AGENT_CONTEXT 0x1A0D
#define MAX_CONTENT 256
#define CONTENT_HANDLE_BASE 0x10000

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static int g_initialized;
static char g_device_param[256];
static __thread int t_last_error;

typedef struct {
    int used;
    char *key_id;
    char *la_url;
} content_t;

static content_t g_content[MAX_CONTENT];

/* ---- helpers ---- */

static void throw_native(JNIEnv *env, const char *msg, int code) {
    jclass cls = (*env)->FindClass(env, "com/obmelia/drmagent/v2/internal/NativeLayerException");
    if (cls == NULL) return;
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;I)V");
    jobject ex = (*env)->NewObject(env, cls, ctor, (*env)->NewStringUTF(env, msg), (jint) code);
    if (ex != NULL) (*env)->Throw(env, (jthrowable) ex);
}

/* Text of a header: UTF-16LE or single byte; NUL bytes are dropped. */
static char *header_text(const unsigned char *data, int len) {
    char *s = malloc((size_t) len + 1);
    int n = 0;
    for (int i = 0; i < len; i++) {
        if (data[i] != 0) s[n++] = (char) data[i];
    }
    s[n] = 0;
    return s;
}

/* Copy of the text between open and close tags, or NULL. */
static char *between(const char *text, const char *open, const char *close) {
    const char *a = strstr(text, open);
    if (a == NULL) return NULL;
    a += strlen(open);
    const char *b = strstr(a, close);
    if (b == NULL) return NULL;
    char *r = malloc((size_t) (b - a) + 1);
    memcpy(r, a, (size_t) (b - a));
    r[b - a] = 0;
    return r;
}

static char *key_id_of(const char *text) {
    char *kid = between(text, "<KID>", "</KID>");
    if (kid == NULL) {
        const char *tag = strstr(text, "<KID ");
        if (tag != NULL) kid = between(tag, "VALUE=\"", "\"");
    }
    if (kid != NULL && kid[0] == 0) {
        free(kid);
        kid = NULL;
    }
    return kid;
}

static jlong new_content(const char *text) {
    jlong handle = 0;
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < MAX_CONTENT; i++) {
        if (!g_content[i].used) {
            g_content[i].used = 1;
            g_content[i].key_id = text ? key_id_of(text) : NULL;
            g_content[i].la_url = text ? between(text, "<LA_URL>", "</LA_URL>") : NULL;
            handle = CONTENT_HANDLE_BASE + i;
            break;
        }
    }
    pthread_mutex_unlock(&g_lock);
    if (handle == 0) t_last_error = DRM_FAILURE;
    return handle;
}

static content_t *content_of(jlong handle) {
    long i = (long) (handle - CONTENT_HANDLE_BASE);
    if (i < 0 || i >= MAX_CONTENT || !g_content[i].used) return NULL;
    return &g_content[i];
}

static void append(char **buf, size_t *len, size_t *cap, const char *s, int escape) {
    for (; *s; s++) {
        const char *piece = NULL;
        char one[2] = {*s, 0};
        if (escape && *s == '&') piece = "&amp;";
        else if (escape && *s == '<') piece = "&lt;";
        else if (escape && *s == '>') piece = "&gt;";
        else piece = one;
        size_t pl = strlen(piece);
        if (*len + pl + 1 > *cap) {
            *cap = (*cap + pl + 1) * 2;
            *buf = realloc(*buf, *cap);
        }
        memcpy(*buf + *len, piece, pl);
        *len += pl;
        (*buf)[*len] = 0;
    }
}

/* A PlayReady-style license acquisition challenge (SOAP AcquireLicense message). */
static char *make_challenge(const char *key_id, const char *custom_data) {
    char *buf = NULL;
    size_t len = 0, cap = 0;
    append(&buf, &len, &cap, "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
           "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
           "<AcquireLicense xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols\"><challenge>"
           "<Challenge xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols/messages\">"
           "<LA xmlns=\"http://schemas.microsoft.com/DRM/2007/03/protocols\" Id=\"SignedData\"><Version>1</Version>"
           "<ContentHeader><WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\">"
           "<DATA><KID>", 0);
    append(&buf, &len, &cap, key_id ? key_id : "", 1);
    append(&buf, &len, &cap, "</KID></DATA></WRMHEADER></ContentHeader><CustomData>", 0);
    append(&buf, &len, &cap, custom_data ? custom_data : "", 1);
    append(&buf, &len, &cap, "</CustomData></LA></Challenge></challenge></AcquireLicense></soap:Body></soap:Envelope>", 0);
    return buf;
}

static jbyteArray to_bytes(JNIEnv *env, const char *s) {
    jsize n = (jsize) strlen(s);
    jbyteArray a = (*env)->NewByteArray(env, n);
    if (a != NULL) (*env)->SetByteArrayRegion(env, a, 0, n, (const jbyte *) s);
    return a;
}

static char *utf(JNIEnv *env, jstring s) {
    if (s == NULL) return NULL;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    char *r = strdup(c);
    (*env)->ReleaseStringUTFChars(env, s, c);
    return r;
}

static int get_int_field(JNIEnv *env, jobject obj, const char *name) {
    jclass cls = (*env)->GetObjectClass(env, obj);
    return (*env)->GetIntField(env, obj, (*env)->GetFieldID(env, cls, name, "I"));
}

/* ---- DRMAgentNativeBridge ---- */

JNIEXPORT jint JNICALL FN(DRMAgentNativeBridge, nativeInitializeAgent)(JNIEnv *env, jclass cls,
        jstring appPath, jstring libPath, jstring deviceParam, jint logLevel, jbyteArray agentId,
        jboolean pkiPresent, jobject radInfo) {
    if (appPath == NULL || agentId == NULL) {
        throw_native(env, "Missing initialization data", DRM_NULL_PARAMETER);
        return 0;
    }
    char *dp = utf(env, deviceParam);
    pthread_mutex_lock(&g_lock);
    snprintf(g_device_param, sizeof g_device_param, "%s", dp ? dp : "");
    g_initialized = 1;
    pthread_mutex_unlock(&g_lock);
    free(dp);
    return AGENT_CONTEXT;
}

JNIEXPORT jlong JNICALL FN(DRMAgentNativeBridge, nativeResolveDaandContextHandle)(JNIEnv *env, jclass cls) {
    return g_initialized ? AGENT_CONTEXT : 0;
}

JNIEXPORT jint JNICALL FN(DRMAgentNativeBridge, nativeUninitializeAgent)(JNIEnv *env, jclass cls, jlong ctx) {
    pthread_mutex_lock(&g_lock);
    g_initialized = 0;
    pthread_mutex_unlock(&g_lock);
    return DRM_SUCCESS;
}

JNIEXPORT jint JNICALL FN(DRMAgentNativeBridge, nativeLoadPkiCredentials)(JNIEnv *env, jclass cls,
        jbyteArray data, jint len, jint type, jstring appPath) {
    if (data == NULL || len <= 0 || type < 0 || type > 3) return DRM_FAILURE;
    return DRM_SUCCESS;
}

/* Reads the whole license or initiator data from the Java InputStream. */
static char *read_stream(JNIEnv *env, jobject input, int size) {
    if (input == NULL || size < 0) return NULL;
    jclass cls = (*env)->GetObjectClass(env, input);
    jmethodID read = (*env)->GetMethodID(env, cls, "read", "([BII)I");
    jbyteArray buf = (*env)->NewByteArray(env, size > 0 ? size : 1);
    int total = 0;
    while (total < size) {
        jint n = (*env)->CallIntMethod(env, input, read, buf, total, size - total);
        if ((*env)->ExceptionCheck(env)) return NULL;
        if (n < 0) break;
        total += n;
    }
    unsigned char *bytes = malloc((size_t) total + 1);
    (*env)->GetByteArrayRegion(env, buf, 0, total, (jbyte *) bytes);
    char *text = header_text(bytes, total);
    free(bytes);
    return text;
}

/*
 * PlayReady initiator: the challenge is sent through the agent's HTTP callback. When the agent's
 * license acquisition handler served the request (status 200, no body), the result is failure
 * with last error -27, which the Java side takes as "handled". A license answered directly cannot
 * be verified here (no keys) and is refused.
 */
static jint acquire_from_initiator(JNIEnv *env, jclass bridge, const char *initiator, const char *custom_data) {
    char *la_url = between(initiator, "<LA_URL>", "</LA_URL>");
    if (la_url == NULL) return DRM_LICENSE;
    char *kid = key_id_of(initiator);
    char *challenge = make_challenge(kid, custom_data);
    jint result;

    jmethodID cb = (*env)->GetStaticMethodID(env, bridge, "nativeMakeHttpRequestCallback",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;[B)Ljava/lang/Object;");
    jobject response = (*env)->CallStaticObjectMethod(env, bridge, cb, (*env)->NewStringUTF(env, la_url),
            (*env)->NewStringUTF(env, "POST"),
            (*env)->NewStringUTF(env, "Content-Type: text/xml; charset=utf-8\r\n"
                "SOAPAction: \"http://schemas.microsoft.com/DRM/2007/03/protocols/AcquireLicense\"\r\n"),
            to_bytes(env, challenge));
    if ((*env)->ExceptionCheck(env) || response == NULL) {
        (*env)->ExceptionClear(env);
        result = DRM_NETWORK;
    } else if (get_int_field(env, response, "mJNIError") != DRM_SUCCESS) {
        result = get_int_field(env, response, "mJNIError");
    } else if (get_int_field(env, response, "mResponseCode") == 200
            && get_int_field(env, response, "mResponseBodyLength") == 0) {
        t_last_error = DRM_FILE_CLOSE;
        result = DRM_FAILURE;
    } else {
        result = DRM_LICENSE;
    }
    free(la_url);
    free(kid);
    free(challenge);
    return result;
}

JNIEXPORT jint JNICALL FN(DRMAgentNativeBridge, nativeInstallDrmData)(JNIEnv *env, jclass cls, jlong ctx,
        jobject input, jint size, jint requestType, jstring friendlyName, jstring customData, jobject holder) {
    if (ctx != AGENT_CONTEXT || !g_initialized) return DRM_NO_CONTEXT;
    char *data = read_stream(env, input, size);
    if (data == NULL) return DRM_FAILURE;
    jint result;
    if (requestType == REQUEST_PR_INITIATOR) {
        char *cd = utf(env, customData);
        result = acquire_from_initiator(env, cls, data, cd);
        free(cd);
    } else {
        /* License responses and other entitlement data cannot be verified without keys. */
        result = DRM_LICENSE;
    }
    free(data);
    return result;
}

JNIEXPORT jbyteArray JNICALL FN(DRMAgentNativeBridge, nativeGetPlayReadyDeviceID)(JNIEnv *env, jclass cls) {
    /* 16 bytes derived (FNV-1a) from the device parameter handed over at initialization */
    unsigned char id[16];
    uint64_t h1 = 1469598103934665603ULL, h2 = 1099511628211ULL ^ 0x5bd1e995ULL;
    pthread_mutex_lock(&g_lock);
    for (const char *p = g_device_param; *p; p++) {
        h1 = (h1 ^ (unsigned char) *p) * 1099511628211ULL;
        h2 = (h2 ^ (unsigned char) *p) * 1469598103934665603ULL;
    }
    pthread_mutex_unlock(&g_lock);
    for (int i = 0; i < 8; i++) {
        id[i] = (unsigned char) (h1 >> (8 * i));
        id[8 + i] = (unsigned char) (h2 >> (8 * i));
    }
    jbyteArray a = (*env)->NewByteArray(env, 16);
    (*env)->SetByteArrayRegion(env, a, 0, 16, (jbyte *) id);
    return a;
}

JNIEXPORT jint JNICALL FN(DRMAgentNativeBridge, nativeDatabaseStoreReset)(JNIEnv *env, jclass cls) { return DRM_SUCCESS; }
JNIEXPORT jint JNICALL FN(DRMAgentNativeBridge, nativeDatabaseStoreCleanup)(JNIEnv *env, jclass cls) { return DRM_SUCCESS; }
JNIEXPORT jint JNICALL FN(DRMAgentNativeBridge, nativeSetHdmiFromBroadcast)(JNIEnv *env, jclass cls, jboolean b) { return DRM_SUCCESS; }
JNIEXPORT jint JNICALL FN(DRMAgentNativeBridge, nativeSetHdcpFromBroadcast)(JNIEnv *env, jclass cls, jboolean b) { return DRM_SUCCESS; }
JNIEXPORT jint JNICALL FN(DRMAgentNativeBridge, nativeSetMiracastFromBroadcast)(JNIEnv *env, jclass cls, jboolean b) { return DRM_SUCCESS; }
JNIEXPORT jint JNICALL FN(DRMAgentNativeBridge, nativeGetLastError)(JNIEnv *env, jclass cls) { return t_last_error; }
JNIEXPORT jint JNICALL FN(DRMAgentNativeBridge, nativeShakedown)(JNIEnv *env, jclass cls) { return DRM_SUCCESS; }
JNIEXPORT jint JNICALL FN(DRMAgentNativeBridge, nativeIsTimeTrusted)(JNIEnv *env, jclass cls) { return 1; }

/* Bit 1: file system check (su binaries or Superuser app present on the device). */
JNIEXPORT jint JNICALL FN(DRMAgentNativeBridge, nativeIsDeviceRooted)(JNIEnv *env, jclass cls) {
    static const char *paths[] = {"/system/bin/su", "/system/xbin/su", "/system/bin/failsafe/su",
                                  "/system/app/Superuser.apk", "/data/local/xbin/su", "/data/local/bin/su"};
    for (size_t i = 0; i < sizeof paths / sizeof paths[0]; i++) {
        if (access(paths[i], F_OK) == 0) return 1 << 1;
    }
    return 0;
}

JNIEXPORT jint JNICALL FN(DRMAgentNativeBridge, nativeVerifyRootDetectionSupportFeature)(JNIEnv *env, jclass cls, jlong ctx) {
    return ctx == AGENT_CONTEXT ? DRM_SUCCESS : DRM_NO_CONTEXT;
}

JNIEXPORT jobjectArray JNICALL FN(DRMAgentNativeBridge, nativeDomainsGetInfo)(JNIEnv *env, jclass cls, jlong ctx) {
    jclass rc = (*env)->FindClass(env, "com/obmelia/drmagent/v2/RetrieveJoinedDomainsResponse");
    if (rc == NULL) return NULL;
    return (*env)->NewObjectArray(env, 0, rc, NULL);
}

JNIEXPORT jobject JNICALL FN(DRMAgentNativeBridge, nativeGenerateJoinDomainChallenge)(JNIEnv *env, jclass cls,
        jlong ctx, jobject domainService, jint len, jstring customData, jstring friendlyName) {
    throw_native(env, "Domains are not supported", DRM_NOT_SUPPORTED);
    return NULL;
}

JNIEXPORT jobject JNICALL FN(DRMAgentNativeBridge, createByteBuffer)(JNIEnv *env, jclass cls, jint length) {
    void *mem = calloc(1, length > 0 ? (size_t) length : 1);
    return (*env)->NewDirectByteBuffer(env, mem, length);
}

JNIEXPORT void JNICALL FN(DRMAgentNativeBridge, releaseByteBuffer)(JNIEnv *env, jclass cls, jobject buffer) {
    if (buffer != NULL) free((*env)->GetDirectBufferAddress(env, buffer));
}

JNIEXPORT void JNICALL FN(DRMAgentNativeBridge, free)(JNIEnv *env, jclass cls, jlong pointer) {
    if (pointer != 0) free((void *) (intptr_t) pointer);
}

/* ---- DRMAgentImpl ---- */

JNIEXPORT void JNICALL FN(DRMAgentImpl, nativeSetHdmiControl)(JNIEnv *env, jobject self, jlong ctx, jint control) {}
JNIEXPORT void JNICALL FN(DRMAgentImpl, nativeVerifyQosApiSupportFeature)(JNIEnv *env, jobject self, jlong ctx) {}

/* ---- DRMContentImpl ---- */

JNIEXPORT jlong JNICALL FN(DRMContentImpl, nativeInitialize)(JNIEnv *env, jobject self, jlong ctx, jstring uri) {
    if (ctx != AGENT_CONTEXT) { t_last_error = DRM_NO_CONTEXT; return 0; }
    /* the header of a local file is not read; the content gets no key id */
    return new_content(NULL);
}

JNIEXPORT jlong JNICALL FN(DRMContentImpl, nativeInitializeFromBytes)(JNIEnv *env, jobject self, jlong ctx, jbyteArray header) {
    if (ctx != AGENT_CONTEXT) { t_last_error = DRM_NO_CONTEXT; return 0; }
    if (header == NULL) { t_last_error = DRM_NULL_PARAMETER; return 0; }
    jsize n = (*env)->GetArrayLength(env, header);
    unsigned char *bytes = malloc((size_t) n + 1);
    (*env)->GetByteArrayRegion(env, header, 0, n, (jbyte *) bytes);
    char *text = header_text(bytes, n);
    jlong handle = new_content(text);
    free(bytes);
    free(text);
    return handle;
}

JNIEXPORT jint JNICALL FN(DRMContentImpl, nativeUninitialize)(JNIEnv *env, jobject self, jlong ctx, jlong handle) {
    pthread_mutex_lock(&g_lock);
    content_t *c = content_of(handle);
    if (c != NULL) {
        free(c->key_id);
        free(c->la_url);
        memset(c, 0, sizeof *c);
    }
    pthread_mutex_unlock(&g_lock);
    return c != NULL ? DRM_SUCCESS : DRM_FAILURE;
}

/* Index is DRMMetaData.ordinal() + 1: 1 CONTENT_ID, 2 CONTENT_TYPE, 3 RI_URL_SILENT, 4 WEB_INITIATOR_URL_SILENT */
JNIEXPORT jstring JNICALL FN(DRMContentImpl, nativeGetMetaData)(JNIEnv *env, jobject self, jlong ctx, jlong handle, jint index) {
    jstring result = NULL;
    pthread_mutex_lock(&g_lock);
    content_t *c = content_of(handle);
    if (c != NULL) {
        const char *v = index == 1 ? c->key_id : index == 3 ? c->la_url : NULL;
        if (v != NULL) result = (*env)->NewStringUTF(env, v);
    }
    pthread_mutex_unlock(&g_lock);
    return result;
}

/* No license can be installed here, so protected content never has rights. */
JNIEXPORT jint JNICALL FN(DRMContentImpl, nativeGetConstraint)(JNIEnv *env, jobject self, jlong ctx, jlong handle,
        jint permission, jobject constraint) {
    if (content_of(handle) == NULL || constraint == NULL) return DRM_FAILURE;
    jclass cc = (*env)->GetObjectClass(env, constraint);
    (*env)->SetIntField(env, constraint, (*env)->GetFieldID(env, cc, "nativeRightsStatus", "I"), RIGHTS_STATUS_NO_RIGHTS);
    return DRM_SUCCESS;
}

JNIEXPORT jbyteArray JNICALL FN(DRMContentImpl, nativeGenerateLicenseChallenge)(JNIEnv *env, jobject self, jlong ctx,
        jlong handle, jstring customData, jint scheme) {
    char *kid = NULL;
    pthread_mutex_lock(&g_lock);
    content_t *c = content_of(handle);
    if (c != NULL && c->key_id != NULL) kid = strdup(c->key_id);
    pthread_mutex_unlock(&g_lock);
    if (c == NULL) { t_last_error = DRM_FAILURE; return NULL; }
    char *cd = utf(env, customData);
    char *challenge = make_challenge(kid, cd);
    jbyteArray a = to_bytes(env, challenge);
    free(kid);
    free(cd);
    free(challenge);
    return a;
}

/* drmScheme is DRMScheme.ordinal(): 0 is CLEARTEXT. Protected content has no rights here. */
JNIEXPORT jint JNICALL FN(DRMContentImpl, nativeSetContent)(JNIEnv *env, jobject self, jlong ctx, jlong handle,
        jobjectArray headers, jint format, jint scheme, jstring uri, jstring uuid, jboolean downloadAndPlay) {
    if (ctx != AGENT_CONTEXT) return DRM_NO_CONTEXT;
    return scheme == 0 ? DRM_SUCCESS : DRM_NO_RIGHTS;
}

JNIEXPORT jint JNICALL FN(DRMContentImpl, nativeDeleteRights)(JNIEnv *env, jobject self, jlong ctx, jlong handle) { return DRM_SUCCESS; }
JNIEXPORT jint JNICALL FN(DRMContentImpl, nativeVerifyDownloadFeature)(JNIEnv *env, jobject self, jlong ctx, jint format) { return DRM_SUCCESS; }
JNIEXPORT jint JNICALL FN(DRMContentImpl, nativeEmbedLicenses)(JNIEnv *env, jobject self, jlong ctx, jstring path) { return DRM_NO_RIGHTS; }
JNIEXPORT void JNICALL FN(DRMContentImpl, nativeGetLiveTvMetadata)(JNIEnv *env, jobject self, jlong ctx, jint disk, jint info, jobject meta) {}
JNIEXPORT void JNICALL FN(DRMContentImpl, nativeValidateState)(JNIEnv *env, jobject self, jlong ctx, jint format, jstring uri,
        jint player, jboolean live, jboolean protectedContent) {}

/* ---- ExoplayerNativeBridge: secure samples would need a key ---- */

JNIEXPORT void JNICALL FN(exoplayer_ExoplayerNativeBridge, queueInputBuffer)(JNIEnv *env, jclass cls, jlong a, jobject b,
        jlong c, jlong d, jbyteArray e, jobject f, jint g, jint h, jint i, jint j, jlong k, jint l, jboolean m, jboolean n) {
    throw_native(env, "No key available to decrypt the sample", DRM_NO_RIGHTS);
}

/* ---- HlsEncryptionConversionDataSource: pass-through conversion ---- */

typedef struct {
    unsigned char *data;
    size_t start, end, cap;
    jlong total;
} conversion_t;

JNIEXPORT void JNICALL FN(exoplayer_hls_HlsEncryptionConversionDataSource, nativeConversionSetup)(JNIEnv *env, jobject self, jlong ctx) {}

JNIEXPORT jlong JNICALL FN(exoplayer_hls_HlsEncryptionConversionDataSource, nativeConversionOpen)(JNIEnv *env, jobject self,
        jlong ctx, jlong len, jbyteArray key, jint keyLen, jint protection, jbyteArray iv) {
    conversion_t *c = calloc(1, sizeof *c);
    c->total = len;
    return (jlong) (intptr_t) c;
}

JNIEXPORT void JNICALL FN(exoplayer_hls_HlsEncryptionConversionDataSource, nativeConversionAddBytes)(JNIEnv *env, jobject self,
        jlong context, jbyteArray src, jint offset, jint length, jint protection) {
    conversion_t *c = (conversion_t *) (intptr_t) context;
    if (c == NULL || length <= 0) return;
    if (c->end + (size_t) length > c->cap) {
        memmove(c->data, c->data + c->start, c->end - c->start);
        c->end -= c->start;
        c->start = 0;
        if (c->end + (size_t) length > c->cap) {
            c->cap = (c->end + (size_t) length) * 2;
            c->data = realloc(c->data, c->cap);
        }
    }
    (*env)->GetByteArrayRegion(env, src, offset, length, (jbyte *) (c->data + c->end));
    c->end += (size_t) length;
}

/* Plain length equals the received length; -1 while unknown. */
JNIEXPORT jlong JNICALL FN(exoplayer_hls_HlsEncryptionConversionDataSource, nativeConversionResolveLen)(JNIEnv *env, jobject self,
        jlong context, jint protection) {
    conversion_t *c = (conversion_t *) (intptr_t) context;
    return c == NULL ? -1 : c->total;
}

/* Bytes available, or -1 when more input is needed. */
JNIEXPORT jint JNICALL FN(exoplayer_hls_HlsEncryptionConversionDataSource, nativeConversionRead)(JNIEnv *env, jobject self,
        jlong context, jbyteArray dst, jint offset, jint length, jint protection) {
    conversion_t *c = (conversion_t *) (intptr_t) context;
    if (c == NULL || c->end == c->start) return -1;
    size_t n = c->end - c->start;
    if (n > (size_t) length) n = (size_t) length;
    (*env)->SetByteArrayRegion(env, dst, offset, (jsize) n, (const jbyte *) (c->data + c->start));
    c->start += n;
    return (jint) n;
}

JNIEXPORT void JNICALL FN(exoplayer_hls_HlsEncryptionConversionDataSource, nativeConversionClose)(JNIEnv *env, jobject self,
        jlong context, jint protection) {
    conversion_t *c = (conversion_t *) (intptr_t) context;
    if (c != NULL) {
        free(c->data);
        free(c);
    }
}

/* ---- MP4/PIFF splitting: not available ---- */

JNIEXPORT void JNICALL FN(nativeplayer_mp4_MP4NativeBridge, nativeCreateMP4Context)(JNIEnv *env, jclass cls, jstring uri,
        jboolean piff, jint minFragment, jobject manifest) {
    throw_native(env, "MP4 splitting is not available", DRM_NOT_SUPPORTED);
}
JNIEXPORT jstring JNICALL FN(nativeplayer_mp4_MP4NativeBridge, nativeRetrieveVariantPlaylist)(JNIEnv *env, jclass cls, jlong p, jstring n) { return NULL; }
JNIEXPORT jobject JNICALL FN(nativeplayer_mp4_MP4NativeBridge, nativeRetrieveFragment)(JNIEnv *env, jclass cls, jlong p, jstring n, jboolean h) {
    throw_native(env, "MP4 splitting is not available", DRM_NOT_SUPPORTED);
    return NULL;
}
JNIEXPORT jint JNICALL FN(nativeplayer_mp4_MP4NativeBridge, nativeCleanup)(JNIEnv *env, jclass cls, jlong p) { return DRM_SUCCESS; }
JNIEXPORT jint JNICALL FN(nativeplayer_mp4_MP4NativeBridge, nativeRetrieveTSSegment)(JNIEnv *env, jclass cls, jlong p,
        jobjectArray headers, jstring target, jboolean decrypt, jboolean create, jboolean piff, jobject info) { return DRM_NOT_SUPPORTED; }
JNIEXPORT jbyteArray JNICALL FN(nativeplayer_mp4_MP4NativeBridge, nativeRetrieveClientManifest)(JNIEnv *env, jclass cls, jlong p) { return NULL; }
JNIEXPORT jstring JNICALL FN(nativeplayer_mp4_MP4NativeBridge, nativeRetrieveBaseLocation)(JNIEnv *env, jclass cls, jlong p) { return NULL; }
JNIEXPORT jobject JNICALL FN(nativeplayer_mp4_MP4NativeBridge, nativeRetrieveAvailableKeyIdentifiers)(JNIEnv *env, jclass cls, jlong p) {
    jclass lc = (*env)->FindClass(env, "java/util/ArrayList");
    return (*env)->NewObject(env, lc, (*env)->GetMethodID(env, lc, "<init>", "()V"));
}
JNIEXPORT jstring JNICALL FN(nativeplayer_mp4_MP4NativeBridge, nativeRetrieveAPID)(JNIEnv *env, jclass cls, jlong p) { return NULL; }
JNIEXPORT jstring JNICALL FN(nativeplayer_mp4_MP4NativeBridge, nativeRetrieveFirstVideoTrackKeyIdentifier)(JNIEnv *env, jclass cls, jlong p) { return NULL; }

/* ---- native player path: TS muxing, chunk ingestion, local HTTP proxy ---- */

JNIEXPORT jint JNICALL FN(nativeplayer_dash_SegmentSource, muxSegment)(JNIEnv *env, jclass cls, jlong agent, jobject ts,
        jobjectArray chunks, jint vs, jint vl, jlong vt, jint as, jint al, jlong at, jint nr) { return DRM_NOT_SUPPORTED; }
JNIEXPORT jint JNICALL FN(nativeplayer_smooth_SmoothStreamingSegmentator, muxSegment)(JNIEnv *env, jclass cls, jobject request,
        jobject ts) { return DRM_NOT_SUPPORTED; }
JNIEXPORT jint JNICALL FN(nativeplayer_smooth_Chunkinator, ingestDataChunkByteBuffer)(JNIEnv *env, jobject self, jlong h,
        jboolean passthrough, jobject buf, jint len, jobject chunk) { return DRM_NOT_SUPPORTED; }

JNIEXPORT void JNICALL FN(nativeplayer_proxy_ProxyClass, nativeStartHTTPD)(JNIEnv *env, jobject self, jlong h, jobject handler,
        jobject config) {
    throw_native(env, "The native HTTP proxy is not available", DRM_ERROR_INITIALIZING_PROXY);
}
JNIEXPORT jint JNICALL FN(nativeplayer_proxy_ProxyClass, nativeStopHTTPD)(JNIEnv *env, jobject self, jlong h) { return DRM_SUCCESS; }
JNIEXPORT jboolean JNICALL FN(nativeplayer_proxy_ProxyClass, nativeSetPausedState)(JNIEnv *env, jobject self, jboolean p) { return JNI_FALSE; }

JNIEXPORT jint JNICALL FN(nativeplayer_LVMediaPlayerHelper, nativeSetMediaPlayerSslData)(JNIEnv *env, jclass cls, jobject d) { return DRM_SUCCESS; }
JNIEXPORT jint JNICALL FN(nativeplayer_LVMediaPlayerHelper, nativeIsVideoShieldEnabled)(JNIEnv *env, jclass cls) { return 0; }
