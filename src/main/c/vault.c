/*
 * Stand-in for the native security vault library (libvault.so) that
 * com.ibm.bbp.security.vault.SecurityVault loads on Linux; the library itself is not part of this
 * tree. It implements the native methods of SecurityVault over a directory:
 *
 *   <vault dir>/<appId in hex>/        one directory per registered application id
 *   <vault dir>/<appId in hex>/<index> one file per data item, holding the data bytes
 *
 * The vault directory is the Java system property com.ibm.bbp.security.vault.dir, or
 * /var/opt/ibm/bbp/vault when it is not set; it is created (mode 0700) on first use and the data
 * files are written with mode 0600. The data is kept as given (not encrypted).
 *
 * Return codes are the vault codes of ValidationListUtils (0 ok, 2 not registered, 10 I/O error,
 * 27 already there, 28 no such data, 29 application still has data). Failures that a method
 * cannot return are thrown as SecurityVaultException(code).
 *
 * Build: gcc -shared -fPIC -I$JAVA_HOME/include -I$JAVA_HOME/include/linux -o libvault.so vault.c
 */
#include <jni.h>
#include <dirent.h>
#include <errno.h>
#include <fcntl.h>
#include <limits.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

#define VAULT_OK        0
#define VAULT_ERROR     1
#define VAULT_NOTREG    2
#define VAULT_IOERR    10
#define VAULT_NOTUNIQUE 27
#define VAULT_NOTEXIST 28
#define VAULT_NOTEMPTY 29
#define VAULT_APPID    32

#define DEFAULT_VAULT_DIR "/var/opt/ibm/bbp/vault"
#define EXC_CLASS "com/ibm/bbp/security/vault/SecurityVaultException"

static void throwVault(JNIEnv *env, int rc)
{
	jclass cls = (*env)->FindClass(env, EXC_CLASS);
	if (cls == NULL)
		return;
	jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>", "(I)V");
	if (ctor == NULL)
		return;
	jobject exc = (*env)->NewObject(env, cls, ctor, (jint) rc);
	if (exc != NULL)
		(*env)->Throw(env, (jthrowable) exc);
}

/* The vault directory, created when missing. Returns 0 or a vault code. */
static int vaultDir(JNIEnv *env, char *out, size_t len)
{
	const char *dir = DEFAULT_VAULT_DIR;
	jstring value = NULL;
	const char *chars = NULL;
	jclass sys = (*env)->FindClass(env, "java/lang/System");
	jmethodID get = sys ? (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;") : NULL;
	if (get != NULL) {
		jstring key = (*env)->NewStringUTF(env, "com.ibm.bbp.security.vault.dir");
		value = (jstring) (*env)->CallStaticObjectMethod(env, sys, get, key);
		if (value != NULL) {
			chars = (*env)->GetStringUTFChars(env, value, NULL);
			if (chars != NULL && chars[0] != '\0')
				dir = chars;
		}
	}
	if ((*env)->ExceptionCheck(env))
		(*env)->ExceptionClear(env);
	snprintf(out, len, "%s", dir);
	if (chars != NULL)
		(*env)->ReleaseStringUTFChars(env, value, chars);
	if (mkdir(out, 0700) != 0 && errno != EEXIST)
		return VAULT_IOERR;
	return VAULT_OK;
}

/* <vault dir>/<hex of the appId's UTF-8 bytes>. Returns 0 or a vault code. */
static int appDir(JNIEnv *env, jstring appId, char *out, size_t len)
{
	char base[PATH_MAX];
	int rc;
	if (appId == NULL)
		return VAULT_APPID;
	if ((rc = vaultDir(env, base, sizeof base)) != VAULT_OK)
		return rc;
	const char *id = (*env)->GetStringUTFChars(env, appId, NULL);
	if (id == NULL)
		return VAULT_ERROR;
	size_t n = strlen(id);
	if (n == 0 || strlen(base) + 2 + 2 * n + 1 > len || 2 * n > NAME_MAX) {
		(*env)->ReleaseStringUTFChars(env, appId, id);
		return VAULT_APPID;
	}
	size_t p = (size_t) snprintf(out, len, "%s/", base);
	for (size_t i = 0; i < n; i++)
		p += (size_t) snprintf(out + p, len - p, "%02x", (unsigned char) id[i]);
	(*env)->ReleaseStringUTFChars(env, appId, id);
	return VAULT_OK;
}

/* The file of one data item of a registered appId. Returns 0 or a vault code. */
static int itemFile(JNIEnv *env, jstring appId, jint index, char *out, size_t len)
{
	char dir[PATH_MAX];
	struct stat st;
	int rc = appDir(env, appId, dir, sizeof dir);
	if (rc != VAULT_OK)
		return rc;
	if (stat(dir, &st) != 0 || !S_ISDIR(st.st_mode))
		return VAULT_NOTREG;
	snprintf(out, len, "%s/%d", dir, (int) index);
	return VAULT_OK;
}

static int writeAll(int fd, const jbyte *buf, jsize len)
{
	while (len > 0) {
		ssize_t w = write(fd, buf, (size_t) len);
		if (w < 0) {
			if (errno == EINTR)
				continue;
			return -1;
		}
		buf += w;
		len -= (jsize) w;
	}
	return 0;
}

/* Writes data to path; with exclusive set an existing item gives VAULT_NOTUNIQUE. */
static int writeItem(JNIEnv *env, const char *path, jbyteArray data, int exclusive)
{
	char tmp[PATH_MAX];
	if (data == NULL)
		return VAULT_ERROR;
	if (exclusive && access(path, F_OK) == 0)
		return VAULT_NOTUNIQUE;
	snprintf(tmp, sizeof tmp, "%s.tmp", path);
	int fd = open(tmp, O_WRONLY | O_CREAT | O_TRUNC, 0600);
	if (fd < 0)
		return VAULT_IOERR;
	jsize n = (*env)->GetArrayLength(env, data);
	jbyte *bytes = (*env)->GetByteArrayElements(env, data, NULL);
	int bad = bytes == NULL || writeAll(fd, bytes, n) != 0;
	if (bytes != NULL)
		(*env)->ReleaseByteArrayElements(env, data, bytes, JNI_ABORT);
	if (close(fd) != 0 || bad || rename(tmp, path) != 0) {
		unlink(tmp);
		return VAULT_IOERR;
	}
	return VAULT_OK;
}

/* Counts (and, with out set, collects) the data indices of an application directory. */
static int listIndices(const char *dir, int *out, int max)
{
	DIR *d = opendir(dir);
	struct dirent *e;
	int count = 0;
	if (d == NULL)
		return -1;
	while ((e = readdir(d)) != NULL) {
		char *end;
		if (e->d_name[0] == '.' || strstr(e->d_name, ".tmp") != NULL)
			continue;
		long v = strtol(e->d_name, &end, 10);
		if (*end != '\0')
			continue;
		if (out != NULL && count < max)
			out[count] = (int) v;
		count++;
	}
	closedir(d);
	return count;
}

JNIEXPORT jint JNICALL Java_com_ibm_bbp_security_vault_SecurityVault_cVaultRegisterAppId(JNIEnv *env, jobject self, jstring appId)
{
	char dir[PATH_MAX];
	int rc = appDir(env, appId, dir, sizeof dir);
	if (rc == VAULT_OK && mkdir(dir, 0700) != 0)
		rc = errno == EEXIST ? VAULT_NOTUNIQUE : VAULT_IOERR;
	if (rc != VAULT_OK && rc != VAULT_NOTUNIQUE)
		throwVault(env, rc);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_ibm_bbp_security_vault_SecurityVault_cVaultUnregisterAppId(JNIEnv *env, jobject self, jstring appId)
{
	char dir[PATH_MAX];
	int rc = appDir(env, appId, dir, sizeof dir);
	if (rc == VAULT_OK && rmdir(dir) != 0)
		rc = errno == ENOENT ? VAULT_NOTREG : (errno == ENOTEMPTY || errno == EEXIST) ? VAULT_NOTEMPTY : VAULT_IOERR;
	if (rc != VAULT_OK)
		throwVault(env, rc);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_ibm_bbp_security_vault_SecurityVault_cVaultDataStore(JNIEnv *env, jobject self, jstring appId, jint index, jbyteArray data, jint flags)
{
	char path[PATH_MAX];
	int rc = itemFile(env, appId, index, path, sizeof path);
	if (rc == VAULT_OK)
		rc = writeItem(env, path, data, 1);
	/* An item already there is returned with flags 0 and thrown otherwise. */
	if (rc != VAULT_OK && !(rc == VAULT_NOTUNIQUE && flags == 0))
		throwVault(env, rc);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_ibm_bbp_security_vault_SecurityVault_cVaultDataUpdate(JNIEnv *env, jobject self, jstring appId, jint index, jbyteArray data, jint flags)
{
	char path[PATH_MAX];
	int rc = itemFile(env, appId, index, path, sizeof path);
	if (rc == VAULT_OK)
		rc = writeItem(env, path, data, 0);
	if (rc != VAULT_OK)
		throwVault(env, rc);
	return rc;
}

JNIEXPORT jbyteArray JNICALL Java_com_ibm_bbp_security_vault_SecurityVault_cVaultDataGet(JNIEnv *env, jobject self, jstring appId, jint index)
{
	char path[PATH_MAX];
	struct stat st;
	int rc = itemFile(env, appId, index, path, sizeof path);
	if (rc != VAULT_OK) {
		throwVault(env, rc);
		return NULL;
	}
	int fd = open(path, O_RDONLY);
	if (fd < 0) {
		throwVault(env, errno == ENOENT ? VAULT_NOTEXIST : VAULT_IOERR);
		return NULL;
	}
	if (fstat(fd, &st) != 0) {
		close(fd);
		throwVault(env, VAULT_IOERR);
		return NULL;
	}
	jsize n = (jsize) st.st_size;
	jbyte *buf = malloc(n > 0 ? (size_t) n : 1);
	jsize got = 0;
	while (buf != NULL && got < n) {
		ssize_t r = read(fd, buf + got, (size_t) (n - got));
		if (r < 0 && errno == EINTR)
			continue;
		if (r <= 0)
			break;
		got += (jsize) r;
	}
	close(fd);
	if (buf == NULL || got != n) {
		free(buf);
		throwVault(env, VAULT_IOERR);
		return NULL;
	}
	jbyteArray result = (*env)->NewByteArray(env, n);
	if (result != NULL)
		(*env)->SetByteArrayRegion(env, result, 0, n, buf);
	free(buf);
	return result;
}

JNIEXPORT jobjectArray JNICALL Java_com_ibm_bbp_security_vault_SecurityVault_cVaultGetRegisteredApps(JNIEnv *env, jobject self)
{
	char base[PATH_MAX];
	if (vaultDir(env, base, sizeof base) != VAULT_OK)
		return NULL;
	DIR *d = opendir(base);
	if (d == NULL)
		return NULL;
	int count = 0;
	struct dirent *e;
	while ((e = readdir(d)) != NULL)
		if (e->d_name[0] != '.')
			count++;
	jclass strCls = (*env)->FindClass(env, "java/lang/String");
	jobjectArray result = (*env)->NewObjectArray(env, count, strCls, NULL);
	rewinddir(d);
	int i = 0;
	while (result != NULL && i < count && (e = readdir(d)) != NULL) {
		if (e->d_name[0] == '.')
			continue;
		size_t n = strlen(e->d_name) / 2;
		char id[NAME_MAX + 1];
		for (size_t k = 0; k < n; k++) {
			unsigned int v = 0;
			sscanf(e->d_name + 2 * k, "%2x", &v);
			id[k] = (char) v;
		}
		id[n] = '\0';
		jstring s = (*env)->NewStringUTF(env, id);
		(*env)->SetObjectArrayElement(env, result, i++, s);
		(*env)->DeleteLocalRef(env, s);
	}
	closedir(d);
	return result;
}

JNIEXPORT jint JNICALL Java_com_ibm_bbp_security_vault_SecurityVault_cVaultDeleteDataIndex(JNIEnv *env, jobject self, jstring appId, jint index)
{
	char path[PATH_MAX];
	int rc = itemFile(env, appId, index, path, sizeof path);
	if (rc == VAULT_OK && unlink(path) != 0)
		rc = errno == ENOENT ? VAULT_NOTEXIST : VAULT_IOERR;
	if (rc != VAULT_OK)
		throwVault(env, rc);
	return rc;
}

JNIEXPORT jintArray JNICALL Java_com_ibm_bbp_security_vault_SecurityVault_cVaultDataIndexGetAll(JNIEnv *env, jobject self, jstring appId)
{
	char dir[PATH_MAX];
	if (appDir(env, appId, dir, sizeof dir) != VAULT_OK)
		return NULL;
	int count = listIndices(dir, NULL, 0);
	if (count <= 0)
		return NULL;
	int *idx = malloc(sizeof(int) * (size_t) count);
	if (idx == NULL)
		return NULL;
	count = listIndices(dir, idx, count);
	jintArray result = count > 0 ? (*env)->NewIntArray(env, count) : NULL;
	if (result != NULL)
		(*env)->SetIntArrayRegion(env, result, 0, count, (jint *) idx);
	free(idx);
	return result;
}

JNIEXPORT jint JNICALL Java_com_ibm_bbp_security_vault_SecurityVault_cVaultDeleteDataAppId(JNIEnv *env, jobject self, jstring appId)
{
	char dir[PATH_MAX];
	char path[PATH_MAX];
	struct stat st;
	int rc = appDir(env, appId, dir, sizeof dir);
	if (rc == VAULT_OK && (stat(dir, &st) != 0 || !S_ISDIR(st.st_mode)))
		rc = VAULT_NOTREG;
	if (rc == VAULT_OK) {
		DIR *d = opendir(dir);
		struct dirent *e;
		if (d == NULL)
			rc = VAULT_IOERR;
		while (d != NULL && (e = readdir(d)) != NULL) {
			if (e->d_name[0] == '.')
				continue;
			snprintf(path, sizeof path, "%s/%s", dir, e->d_name);
			if (unlink(path) != 0)
				rc = VAULT_IOERR;
		}
		if (d != NULL)
			closedir(d);
	}
	if (rc != VAULT_OK)
		throwVault(env, rc);
	return rc;
}

JNIEXPORT jint JNICALL Java_com_ibm_bbp_security_vault_SecurityVault_vaultCheckRC(JNIEnv *env, jobject self, jint rc)
{
	/* Codes this vault knows are kept; anything else is an unknown error. */
	return (rc >= 0 && rc <= VAULT_APPID) ? rc : VAULT_ERROR;
}
